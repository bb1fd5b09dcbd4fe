/*
 * Holds the identity and save state shared by persisted entities. State starts as New, modified()
 * moves it to Modified, and persist() finds the repository through the EntityType named like the
 * entity and hands the object to it.
 */
package pl.zallatia.android.wapromobile.entity;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import pl.zallatia.android.wapromobile.repository.BaseRepository;

/**
 * Encja zapisywana w bazie: stan (New, Unchanged, Modified, Deleted) decyduje, co persist() zleca
 * repozytorium jej typu.
 */
public class BasePersistanceEntityElement {
    private final Entity _entity;
    private EntityIdentity _identity;
    private EntityState _state = EntityState.New;

    public BasePersistanceEntityElement(Entity entity) {
        _entity = entity;
    }

    public EntityIdentity getIdentity() {
        return _identity;
    }

    public void setIdentity(EntityIdentity identity) {
        _identity = identity;
    }

    public EntityState getState() {
        return _state;
    }

    public void setState(EntityState state) {
        _state = state;
    }

    /**
     * Nowa encja pozostaje nowa; pozostałe stają się zmienione.
     */
    public void modified() {
        if (_state != EntityState.New) _state = EntityState.Modified;
    }

    public void persist() throws Exception {
        // valueOf throws for a name outside EntityType. Only User and UserMessage have a
        // repository there, so other types end in LibraryException unless a subclass overrides
        // persist, as Document does.
        BaseRepository repository = EntityType.valueOf(_entity.getName()).repository();
        if (repository == null) throw new LibraryException("Brak repozytorium dla " + _entity.getName());
        repository.persist(this);
    }
}
