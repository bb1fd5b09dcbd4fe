/*
 * Keeps two stores for each entity: a key-value map and an ordered list of elements. Inner
 * containers are created on first write. Entities match by name, so two Entity objects with the
 * same name share their data.
 */
package ZallaTia.Common.Entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Dane przekazywane między oknami: nazwane wartości i elementy, pogrupowane według encji.
 */
public class EntityData {
    private final HashMap<Entity, HashMap<String, Object>> _values = new HashMap<>();
    private final HashMap<Entity, List<Object>> _elements = new HashMap<>();

    public void setValue(Entity entity, String key, Object value) {
        _values.computeIfAbsent(entity, e -> new HashMap<>()).put(key, value);
    }

    /**
     * Returns null both for a missing key and for a stored null. isEntityValueFromDataCollection
     * tells the two apart.
     */
    public Object getValue(Entity entity, String key) {
        HashMap<String, Object> values = _values.get(entity);
        return values == null ? null : values.get(key);
    }

    public boolean isEntityValueFromDataCollection(String key, Entity entity) {
        HashMap<String, Object> values = _values.get(entity);
        return values != null && values.containsKey(key);
    }

    public void addEntityElement(Entity entity, Object element) {
        _elements.computeIfAbsent(entity, e -> new ArrayList<>()).add(element);
    }

    /**
     * Null when no element was added for the entity.
     */
    public Object getFirstElement(Entity entity) {
        List<Object> elements = _elements.get(entity);
        return elements == null || elements.isEmpty() ? null : elements.get(0);
    }
}
