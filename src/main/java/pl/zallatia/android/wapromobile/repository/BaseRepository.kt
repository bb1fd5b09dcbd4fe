/*
 * Gives each table repository a shared read and write path. Subclasses name the table and map a
 * row in read. select and find turn an EntityIdentity into a WHERE clause, and query marks every
 * entity it reads as Unchanged. persist picks insert, update or delete from the entity state and
 * then resets the state. Top-level helpers format query arguments and read typed nullable cursor
 * columns.
 */
package pl.zallatia.android.wapromobile.repository

import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Entity.EntityState
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement

/**
 * Repozytorium jednej tabeli dbo_<Encja>; db równe null oznacza bazę aplikacji.
 */
abstract class BaseRepository(db: SQLiteDatabase?) {
    /**
     * A null argument resolves to the application database.
     */
    protected val db: SQLiteDatabase = database(db)
    protected abstract val table: String

    /** Buduje encję z bieżącego wiersza. */
    protected abstract fun read(c: Cursor): BasePersistanceEntityElement

    /** Kolumny zapisywane przez persist(). */
    protected open fun values(element: BasePersistanceEntityElement): ContentValues =
        throw UnsupportedOperationException("$table: zapis nieobsługiwany")

    /**
     * Returns the first row in the database's order, or null when none match.
     */
    open fun find(identity: EntityIdentity): Any? = select(identity).firstOrNull()

    fun select(identity: EntityIdentity, orderBy: String = ""): List<BasePersistanceEntityElement> {
        val (where, args) = where(identity)
        // orderBy is appended verbatim, so it must start with a space, e.g. " ORDER BY Name". An
        // empty identity selects every row.
        return query("SELECT * FROM $table" + (if (where.isEmpty()) "" else " WHERE $where") + orderBy, args)
    }

    protected fun query(sql: String, args: Array<String> = arrayOf()): List<BasePersistanceEntityElement> =
        db.rawQuery(sql, args).use { c ->
            val list = ArrayList<BasePersistanceEntityElement>()
            // Freshly read entities count as Unchanged, so persist skips them until their state
            // changes.
            while (c.moveToNext()) list.add(read(c).also { it.state = EntityState.Unchanged })
            list
        }

    open fun persist(element: BasePersistanceEntityElement) {
        // Throws when identity is null, even for states that would not write.
        val (where, args) = where(element.identity!!)
        when (element.state) {
            // Fails with an exception when the insert fails, and the state is then left as New.
            EntityState.New -> db.insertOrThrow(table, null, values(element))
            // Only New and Modified call values, so repositories that do not override it can still
            // delete.
            EntityState.Modified -> db.update(table, values(element), where, args)
            EntityState.Deleted -> db.delete(table, where, args)
            else -> return
        }
        // Not reached when a write throws.
        element.state = EntityState.Unchanged
    }

    /**
     * A null value becomes "IS NULL" with no argument, so the placeholders and arguments stay
     * aligned; {CustomerId=5, Deleted=null} gives "CustomerId=? AND Deleted IS NULL" with ["5"].
     */
    private fun where(identity: EntityIdentity): Pair<String, Array<String>> = Pair(
        identity.values.entries.joinToString(" AND ") { if (it.value == null) "${it.key} IS NULL" else "${it.key}=?" },
        identity.values.values.filterNotNull().map { sqlText(it) }.toTypedArray())
}

/** Baza do użycia: db albo, gdy null, baza aplikacji. */
fun database(db: SQLiteDatabase?): SQLiteDatabase = db ?: Application.getInstance().application.database

/** Pierwsza kolumna pierwszego wiersza zapytania albo null. */
fun SQLiteDatabase.firstString(sql: String, vararg args: Any): String? =
    rawQuery(sql, args.map { sqlText(it) }.toTypedArray()).use { if (it.moveToFirst()) it.getString(0) else null }

/**
 * A new formatter is built on every call. Locale.US keeps the digits ASCII, and this format is the
 * one date() expects.
 */
private fun dateFormat() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

/** Wartość parametru zapytania: daty jako tekst, logiczne jako 1/0. */
fun sqlText(value: Any): String = when (value) {
    is Date -> dateFormat().format(value)
    is Boolean -> if (value) "1" else "0"
    else -> value.toString()
}

/**
 * A null date stores SQL NULL.
 */
fun ContentValues.putDate(key: String, value: Date?) = put(key, value?.let { dateFormat().format(it) })

/**
 * Throws for a missing column and returns null for SQL NULL.
 */
fun Cursor.int(column: String): Int? = getColumnIndexOrThrow(column).let { if (isNull(it)) null else getInt(it) }
fun Cursor.str(column: String): String? = getColumnIndexOrThrow(column).let { if (isNull(it)) null else getString(it) }
/**
 * Parses the text form of the column and throws on non-numeric text.
 */
fun Cursor.dec(column: String): BigDecimal? = str(column)?.let { BigDecimal(it) }
/**
 * Any non-zero value reads as true.
 */
fun Cursor.bool(column: String): Boolean? = int(column)?.let { it != 0 }
/**
 * Throws when the stored text does not match yyyy-MM-dd HH:mm:ss.
 */
fun Cursor.date(column: String): Date? = str(column)?.let { dateFormat().parse(it) }
