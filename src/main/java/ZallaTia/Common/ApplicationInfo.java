package ZallaTia.Common;

/**
 * Dane zalogowanego użytkownika; userId 0 oznacza brak zalogowanego.
 */
public class ApplicationInfo {
    private int _userId;

    public int getUserId() {
        return _userId;
    }
}
