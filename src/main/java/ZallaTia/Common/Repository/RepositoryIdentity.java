package ZallaTia.Common.Repository;

/**
 * Wskazuje zapytanie (repozytorium), z którego lista wczytuje wiersze.
 */
public class RepositoryIdentity {
    private final int _value;

    public RepositoryIdentity(int value) { _value = value; }

    public int getValue() { return _value; }
}
