package ZallaTia.Common;

/**
 * Okno edycji, które przekazuje się kontrolkom kreatora.
 */
public interface IActivity {
}
