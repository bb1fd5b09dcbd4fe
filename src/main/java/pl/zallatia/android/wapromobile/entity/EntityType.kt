/*
 * Lists entity kinds by name, with an optional factory for the repository that saves each kind.
 */
package pl.zallatia.android.wapromobile.entity

import pl.zallatia.android.wapromobile.repository.BaseRepository
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.UserRepository
import pl.zallatia.android.wapromobile.repository.usermessage.UserMessageRepository

/**
 * Typy encji; value to nazwa encji, a repository() daje repozytorium, któremu persist() zleca zapis.
 */
enum class EntityType(private val factory: (() -> BaseRepository)? = null) {
    Report, ReportValues, User({ UserRepository(null) }), UserMessage({ UserMessageRepository(null) }), Document, DocumentEdit,
    DocumentCreate, DocumentDetail, DocumentType, Customer, ProductWarehouse, ProductAssignment;

    val value: String get() = name

    /**
     * Builds a new repository on each call. Only User and UserMessage have one; every other type
     * returns null.
     */
    fun repository(): BaseRepository? = factory?.invoke()
}
