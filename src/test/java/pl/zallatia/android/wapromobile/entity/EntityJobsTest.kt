/*
 * Robolectric tests that insert rows with raw SQL into the application's database and check what
 * the Report, User and UserMessage lookups read back. Each test writes its fixtures through
 * db.execSQL before calling the find methods. The UserMessage test reads the Status column back
 * through its own query instead of through the entity.
 */
package pl.zallatia.android.wapromobile.entity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.zallatia.android.wapromobile.WaproMobileApplication
import pl.zallatia.android.wapromobile.entity.report.Report
import pl.zallatia.android.wapromobile.entity.user.User
import pl.zallatia.android.wapromobile.entity.usermessage.UserMessage

@RunWith(RobolectricTestRunner::class)
class EntityJobsTest {
    private val db = (RuntimeEnvironment.getApplication() as WaproMobileApplication).database

    @Test
    fun reportFindLoadsItsDetailRows() {
        db.execSQL("INSERT INTO dbo_Report (ReportId, Name, DateFrom, Status) VALUES (7, 'Sprzedaż', '2026-01-01 00:00:00', 2)")
        // The second column sets the detail order. Styczeń (1) must come before Luty (2) although
        // it was inserted later, and the row for report 8 must not appear.
        db.execSQL("INSERT INTO dbo_ReportValues VALUES (7, 2, 'Luty', 20.5, 1), (7, 1, 'Styczeń', 10, 2), (8, 1, 'Inny', 1, 1)")
        val report = Report.find(7)!!
        assertEquals("Sprzedaż", report.name)
        assertEquals(2, report.status)
        assertEquals(listOf("Styczeń", "Luty"), report.details.map { it.name })
        assertEquals("20.5", report.details[1].value1.toString())
        assertNull(Report.find(9))
    }

    @Test
    fun userFindByIdByLoginAndFirst() {
        // This runs before any user row exists: on an empty table findFirst throws instead of
        // returning null.
        assertThrows(NullPointerException::class.java) { User.findFirst() }
        db.execSQL("INSERT INTO dbo_User (UserId, Name, Login, Password, IsAdmin) VALUES (3, 'Anna', 'anna', 'tajne', 1), (2, 'Jan', 'jan', 'x', 0)")
        assertEquals("Anna", User.find(3)!!.name)
        assertEquals(3, User.find("anna", "tajne")!!.userId)
        assertNull(User.find("anna", "złe"))
        // The test expects Jan, UserId 2, although Anna's row was inserted first.
        assertEquals("Jan", User.findFirst().name)
    }

    @Test
    fun userMessageSetReadedStoresStatus() {
        db.execSQL("INSERT INTO dbo_UserMessage VALUES (5, '2026-12-01 10:00:00', 'Inwentaryzacja jutro', 0)")
        val message = UserMessage.find(5)!!
        message.setReaded(true)
        assertEquals(1, status(5))
        message.setReaded(false)
        assertEquals(0, status(5))
        assertEquals("Inwentaryzacja jutro", UserMessage.find(5)!!.messageBody)
    }

    /**
     * Reads Status from the first matching row; use closes the cursor afterwards.
     */
    private fun status(id: Int) = db.rawQuery("SELECT Status FROM dbo_UserMessage WHERE MessageId=?", arrayOf("$id")).use { it.moveToFirst(); it.getInt(0) }
}
