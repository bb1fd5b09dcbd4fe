/*
 * Loads reports from dbo_Report and, on find, attaches their value rows from dbo_ReportValues.
 * Both tables go through BaseRepository: the outer class maps report rows, and the inner
 * ValuesRepository maps value rows using the outer database.
 */
package pl.zallatia.android.wapromobile.repository.report

import ZallaTia.Common.Entity.EntityIdentity
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import pl.zallatia.android.wapromobile.entity.report.Report
import pl.zallatia.android.wapromobile.entity.report.ReportValues
import pl.zallatia.android.wapromobile.repository.BaseRepository
import pl.zallatia.android.wapromobile.repository.date
import pl.zallatia.android.wapromobile.repository.dec
import pl.zallatia.android.wapromobile.repository.int
import pl.zallatia.android.wapromobile.repository.str

class ReportRepository(db: SQLiteDatabase?) : BaseRepository(db) {
    override val table = "dbo_Report"

    override fun read(c: Cursor) = Report(c.int("ReportId"), c.str("Name"), c.str("NameValue1"), c.str("NameValue2"),
        c.int("TypeValue1"), c.int("TypeValue2"), c.date("DateFrom"), c.date("DateTo"), c.int("Status"))

    /**
     * Raport razem z jego wierszami dbo_ReportValues w details.
     */
    override fun find(identity: EntityIdentity): Any? {
        // A missing report returns null before any value query runs.
        val report = super.find(identity) as Report? ?: return null
        // Value rows are selected by ReportId and ordered by ResourceId. Only find attaches them,
        // so select returns reports without details.
        report.addAllDetails(ValuesRepository().select(EntityIdentity("ReportId", report.reportId), " ORDER BY ResourceId").map { it as ReportValues })
        return report
    }

    /**
     * Declared inner so it can reuse the outer repository's db.
     */
    private inner class ValuesRepository : BaseRepository(db) {
        override val table = "dbo_ReportValues"
        override fun read(c: Cursor) = ReportValues(c.int("ReportId"), c.int("ResourceId"), c.str("Name"), c.dec("Value1"), c.dec("Value2"))
    }
}
