/*
 * Keeps one shared in-memory map of dictionary entries, keyed by entity type and id. Each entry is
 * fetched through its type's repository on first request and kept for the life of the single
 * instance.
 */
package pl.zallatia.android.wapromobile.cacheddictionary

import ZallaTia.Common.Entity.EntityIdentity
import pl.zallatia.android.wapromobile.entity.EntityType

/**
 * Słowniki odczytane raz z bazy (po kluczu <Typ>Id) i trzymane w pamięci.
 */
class CachedDictionaryManager private constructor() {
    private val cache = HashMap<Pair<EntityType, Any?>, Any?>()

    fun getDictionaryElement(type: EntityType, id: Any?): Any? =
        cache.getOrPut(Pair(type, id)) { type.repository()?.find(EntityIdentity(type.value + "Id", id)) }

    companion object {
        private val instance = CachedDictionaryManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
