package pl.zallatia.android.wapromobile.repository.airemarks

import android.database.sqlite.SQLiteDatabase
import pl.zallatia.android.wapromobile.repository.database

/**
 * Szkice uwag do dokumentów (dbo_AIRemarks).
 */
class AIRemarksRepository(db: SQLiteDatabase?) {
    private val db = database(db)

    /** Usuwa szkice dokumentów, których już nie ma. */
    fun deleteRubbishEntity() {
        db.execSQL("DELETE FROM dbo_AIRemarks WHERE DocumentId NOT IN (SELECT DocumentId FROM dbo_Document)")
    }
}
