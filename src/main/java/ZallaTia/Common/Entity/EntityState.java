/*
 * Lifecycle states of an entity: new, unchanged, modified or deleted.
 */
package ZallaTia.Common.Entity;

public enum EntityState {
    New, Unchanged, Modified, Deleted
}
