package ZallaTia.Common.Entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Klucz encji: uporządkowane pary nazwa kolumny - wartość, po których repozytorium szuka.
 */
public class EntityIdentity {
    private final LinkedHashMap<String, Object> _values = new LinkedHashMap<>();

    public EntityIdentity() {
    }

    public EntityIdentity(String name, Object value) {
        addValue(name, value);
    }

    public void addValue(String name, Object value) {
        _values.put(name, value);
    }

    public Map<String, Object> getValues() {
        return _values;
    }
}
