/*
 * Launches MainActivity as the launcher would, through a MAIN/LAUNCHER intent, with native
 * graphics and a fixed 360x640 dp xhdpi screen. The first test waits for the start-up progress
 * dialog to close, then checks the key views, the open Room database, and renders the screen to a
 * PNG. The second test stores the Japanese language setting before launch and checks the resulting
 * locale. The last test writes a database file whose schema differs from Room's entity, then
 * expects the open to throw.
 */
package com.telbedor.quickshoppingcalculator

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

/** The start: MainActivity and its Globals, run as the launcher starts them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartTest {

    private fun launch(): MainActivity {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(RuntimeEnvironment.getApplication(), MainActivity::class.java.name)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    @Test
    fun firstLaunchShowsTheCalculatorAndClosesTheProgressDialog() {
        val activity = launch()
        // Right after setup the progress dialog is still showing, because loading runs in the
        // background. waitFor then runs the looper until it closes.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        for (id in intArrayOf(R.id.MAIN_TextView_TaxedDiscountPrice, R.id.MAIN_TextView_RegularPrice,
                R.id.MAIN_TextView_Quantity, R.id.MAIN_Tab_List, R.id.MAIN_Tab_Setting, R.id.MAIN_Button_Operation)) {
            assertEquals(View.VISIBLE, activity.findViewById<View>(id).visibility)
        }
        assertTrue(activity.findViewById<TextView>(R.id.MAIN_TextView_Quantity).text.isNotEmpty())
        val database = (activity.application as Globals).getItemDatabase().openHelper.readableDatabase
        assertTrue(database.isOpen)

        val root = activity.window.decorView
        // The bitmap takes the decor view's laid-out size, which the Config qualifiers fix at
        // 360x640 dp, or 720x1280 pixels at xhdpi's factor of two. Native graphics mode makes the
        // drawing produce real pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        FileOutputStream(File("target", "main-screen.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun theScreenLocaleFollowsTheLanguageSetting() {
        val app = RuntimeEnvironment.getApplication()
        // commit() writes synchronously, so the setting is in place before MainActivity reads it
        // on create.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(app.getString(R.string.setting_language_key), app.getString(R.string.mode_japanese)).commit()
        assertEquals("ja", launch().resources.configuration.locales[0].language)
    }

    @Test
    fun aDatabaseFileWithAnotherSchemaIsRefused() {
        val app = RuntimeEnvironment.getApplication() as Globals
        val file = app.getDatabasePath("item_database")
        file.parentFile!!.mkdirs()
        // Creates a table named item with only two columns and sets the version to 1. Room's
        // schema check then finds the file does not match its entity.
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            it.execSQL("CREATE TABLE item (id INTEGER NOT NULL PRIMARY KEY, item_name TEXT NOT NULL)")
            it.version = 1
        }
        val error = try {
            // Opening the writable database is what triggers Room's validation, so the exception
            // surfaces here.
            app.getItemDatabase().openHelper.writableDatabase
            null
        } catch (e: IllegalStateException) {
            e
        }
        assertTrue(error!!.message!!.contains("item"))
    }
}
