package ZallaTia.Common.Entity;

/**
 * Nazwa typu encji (wartość EntityType); dwie encje są równe, gdy mają tę samą nazwę.
 */
public class Entity {
    private final String _name;

    public Entity(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Entity && _name.equals(((Entity) o)._name);
    }

    @Override
    public int hashCode() {
        return _name.hashCode();
    }
}
