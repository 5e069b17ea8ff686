/*
 * Drives the Settings screen under Robolectric the way a user would, and checks what lands in
 * shared preferences, the Room database and the screen labels. Most tests open the activity
 * through open(), which waits for the start-up progress dialog to close. Tests then tap views and
 * answer AlertDialogs through press and pick. The document picker is answered by choose, which
 * registers in-memory streams for a fresh content URI. Background work such as ShoppingListManager
 * calls, backup threads and toasts is awaited by polling through waitFor. The toasts and files
 * counters carry state between helper calls within one test.
 */
package com.telbedor.quickshoppingcalculator

import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.prefs.formatPercent
import app.ui.BackupThread
import app.ui.ExportDialog
import app.ui.ImportDialog
import app.ui.Item
import app.ui.ShoppingListManager
import app.ui.TaxRateDialog
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream
import java.time.Duration
import kotlin.collections.List
import kotlin.concurrent.thread
import kotlin.experimental.inv

/** The Settings screen run as a user runs it: buttons, dialogs, file pickers and tabs, on the real database. */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    /**
     * Fetched on every access, so it always gives the application Robolectric created for the
     * current test.
     */
    private val app: Globals
        get() = RuntimeEnvironment.getApplication() as Globals
    private val prefs
        get() = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * OK and NO are aliases for the standard dialog buttons that press accepts, and press treats 0
     * as "cancel".
     */
    private val OK = DialogInterface.BUTTON_POSITIVE
    private val NO = DialogInterface.BUTTON_NEGATIVE
    /**
     * Number of toasts already claimed by expectToast; a wait only succeeds on a toast beyond this
     * count, and the cancel test compares against it to prove nothing new appeared.
     */
    private var toasts = 0
    /**
     * Bumped before each picker answer, so every chosen document gets its own URI and streams
     * registered for an earlier pick are never reused.
     */
    private var files = 0

    /**
     * Closes the Room database held by Globals after each test.
     */
    @After
    fun closeDatabase() = app.getItemDatabase().close()

    private fun s(id: Int) = app.getString(id)
    private fun array(id: Int): Array<String> = app.resources.getStringArray(id)
    /**
     * -1 marks a key that was never stored, since the screen saves ints only when a choice is
     * made.
     */
    private fun int(key: Int) = prefs.getInt(s(key), -1)
    private fun string(key: Int) = prefs.getString(s(key), null)
    /**
     * Stores the text of resource value, not its id, because the screen compares these settings as
     * strings.
     */
    private fun put(key: Int, value: Int) = prefs.edit().putString(s(key), s(value)).commit()

    private val defaultKeys = intArrayOf(R.string.setting_default_discount_rounding, R.string.setting_default_tax_rate,
        R.string.setting_default_tax_rounding, R.string.setting_default_tax_calculation)

    /** discount rounding 2, tax rate 8.5 %, tax rounding 0, tax calculation 1. */
    private fun storeDefaults() = defaultKeys.zip(listOf(2, 850, 0, 1)).fold(prefs.edit()) { e, (k, v) -> e.putInt(s(k), v) }.commit()

    /**
     * Reads the four default keys in the order of defaultKeys, giving -1 for any that are absent.
     */
    private fun defaults() = defaultKeys.map { int(it) }

    /**
     * Runs the operation on a fresh manager and polls isFinished, so the caller can read the
     * manager's items afterwards without racing the background load.
     */
    private fun await(operation: ShoppingListManager.() -> Unit): ShoppingListManager {
        val manager = ShoppingListManager(app)
        manager.operation()
        waitFor { manager.isFinished }
        return manager
    }

    /**
     * Every seeded item has the same price 12300 and quantity 2, so rows differ only in name,
     * list, type and positions.
     */
    private fun item(name: String, listName: String = "") = Item().apply {
        itemName = name
        this.listName = listName
        price = 12300
        quantity = 2
    }

    /** Two lists, one collection item and one recent item. */
    private fun seed() {
        await { saveToList(item("tea", "Shop")) }
        await { saveToList(item("bread", "Home")) }
        await { saveToCollection(item("rice")) }
        await { saveToRecent(item("milk"), false) }
    }

    /** Every stored row, every column (Room refuses the main thread). */
    private fun rows(): List<List<Any>> {
        var rows: List<List<Any>> = emptyList()
        thread {
            // Each entity is wrapped in Item and flattened to all its columns, and the rows are
            // sorted by id. Two snapshots therefore compare equal only when ids and every field
            // match, whatever order the DAO returns.
            rows = app.getItemDatabase().itemDao().getAllItems().map { Item(it) }.map {
                with(it) {
                    listOf(id, type, listName, itemName, price, taxIncluded, taxRate, taxCalculation, taxRounding,
                        discountRate, discountCalculation, discountRounding, discountAmount, quantity, image.toList(),
                        listPosition, collectionPosition, recentPosition)
                }
            }.sortedBy { it[0] as Long }
        }.join()
        // join() above both waits for the query and makes the assignment made on the worker thread
        // visible here.
        return rows
    }

    /**
     * setup() takes the activity through create, start and resume, so its views are filled from
     * the stored settings.
     */
    private fun build() = Robolectric.buildActivity(SettingsActivity::class.java, Intent(app, SettingsActivity::class.java)).setup()

    private fun open(): SettingsActivity {
        val activity = build().get()
        // The screen shows a dialog while it loads, and tapping buttons before it closes would hit
        // that dialog instead.
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        return activity
    }

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.label(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Depth-first walk that includes the view itself, used to find list views and edit fields
     * inside a dialog's decor view.
     */
    private fun <T : View> View.all(type: Class<T>): List<T> =
        (if (type.isInstance(this)) listOf(type.cast(this)!!) else emptyList()) +
            ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all(type) } } ?: emptyList())

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /** Presses the latest dialog's [button], or cancels it (0), and lets its handler run. */
    private fun press(button: Int) {
        // Cancelling fires the dialog's cancel handler, which can differ from the negative button;
        // idling runs the posted click handlers before the caller asserts.
        if (button == 0) dialog().cancel() else dialog().getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
    /**
     * Takes the first ListView that has an adapter, which is the item list of a list-style
     * AlertDialog.
     */
    private fun list(): ListView = dialog().window!!.decorView.all(ListView::class.java).first { it.adapter != null }
    private fun entries() = list().adapter.let { a -> (0 until a.count).map { a.getItem(it).toString() } }
    /**
     * The list itself is passed as the clicked view, which is enough for the dialog's item
     * listener to receive the position.
     */
    private fun pick(position: Int) = list().let { it.performItemClick(it, position, position.toLong()) }
    private fun title() = dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()
    private fun message() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** Waits for a new toast reading [id]. */
    private fun expectToast(id: Int) {
        // The count check makes an earlier toast with the same text not count. Recording the new
        // count afterwards keeps this toast from satisfying the next call.
        waitFor { ShadowToast.shownToastCount() > toasts && ShadowToast.getTextOfLatestToast() == s(id) }
        toasts = ShadowToast.shownToastCount()
    }

    /** Answers the screen's document picker with a file whose stream Robolectric provides. */
    private fun choose(activity: Activity, output: OutputStream? = null, input: ByteArray? = null): Intent {
        val uri = Uri.parse("content://org.example.documents/document/${++files}")
        output?.let { shadowOf(activity.contentResolver).registerOutputStream(uri, it) }
        input?.let { shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(it)) }
        // Takes the pending picker request, so each call answers exactly one request the screen
        // started for a result.
        val request = shadowOf(activity).nextStartedActivityForResult
        // Delivers RESULT_OK with the chosen URI, and the screen then opens that URI through the
        // content resolver whose streams were registered above.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        return request.intent
    }

    /**
     * Walks the full backup path: the export dialog, the create-document picker with the expected
     * title, writing into an in-memory stream, and the success toast. It returns the bytes
     * written.
     */
    private fun backUp(activity: SettingsActivity): ByteArray {
        activity.tap(R.id.STG_Button_Backup)
        assertTrue(dialog() is ExportDialog)
        press(OK)
        val file = ByteArrayOutputStream()
        val picker = choose(activity, output = file)
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.action)
        assertEquals(s(R.string.backup_data_file_name), picker.getStringExtra(Intent.EXTRA_TITLE))
        expectToast(R.string.CM_INFO_0150)
        return file.toByteArray()
    }

    private fun importFile(activity: SettingsActivity, bytes: ByteArray) {
        activity.tap(R.id.STG_Button_Import)
        assertTrue(dialog() is ImportDialog)
        press(OK)
        // The import picker must be an open-document request. Whether a confirmation follows
        // depends on the bytes, so the caller decides what to wait for.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, choose(activity, input = bytes).action)
    }

    /** Waits for the confirmation that follows a readable file and answers it with [button]. */
    private fun confirmImport(button: Int = OK) {
        waitFor { (ShadowDialog.getLatestDialog() as? ImportDialog)?.isShowing == true }
        press(button)
    }

    /** The files are stored with every byte inverted. */
    private fun encode(text: String) = text.toByteArray().map { it.inv() }.toByteArray()
    private fun decode(bytes: ByteArray) = String(bytes.map { it.inv() }.toByteArray())

    /**
     * Runs the backup thread to completion with start and join, so the bytes are complete when
     * returned, without going through the screen.
     */
    private fun writeFile(mode: Int, items: List<Item>): ByteArray {
        val file = ByteArrayOutputStream()
        BackupThread(app, mode, ArrayList(items), file, null, null).apply { start(); join() }
        return file.toByteArray()
    }

    /**
     * Consumes the next intent the activity started, or gives null when none was started.
     */
    private fun started(activity: Activity) = shadowOf(activity).nextStartedActivity
    private fun screen(activity: Activity) = started(activity).component!!.className

    /**
     * Registers an activity for https VIEW intents, so the privacy tab finds a browser and starts
     * a chooser instead of showing the not-found toast.
     */
    private fun installBrowser() {
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        val manager = shadowOf(app.packageManager)
        manager.addActivityIfNotPresent(browser)
        manager.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
    }

    private fun privacyLink(activity: Activity): String {
        activity.tap(R.id.STG_Tab_PrivacyPolicy)
        val chooser = started(activity)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real VIEW intent, so its data string is the link that would be
        // opened.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.dataString!!
    }

    @Test
    fun showsTheStoredSettingsOnOpenAndOnReturn() {
        // Sets a non-default value for every setting before the activity is built, so each label
        // proves it was read from storage.
        storeDefaults()
        put(R.string.setting_administrator_authority_key, R.string.administrator_authority_enable)
        put(R.string.setting_language_key, R.string.mode_english)
        put(R.string.setting_data_file_type, R.string.setting_data_file_type_dat)
        put(R.string.setting_data_ump_consent_type, R.string.setting_data_ump_consent_type_debug)
        val controller = build()
        val activity = controller.get()
        val ids = intArrayOf(R.id.STG_Button_Discount_Rounding, R.id.STG_TextView_TaxRate, R.id.STG_Button_Tax_Rounding,
            R.id.STG_Button_Tax_Calculation, R.id.STG_Button_Authority, R.id.STG_Button_Language,
            R.id.STG_Button_Output_File_Type, R.id.STG_Button_UMP_Mode)
        // Labels follow the stored values, for example discount rounding 2 shows entry 2 of
        // rounding_button and tax rate 850 shows formatPercent(850).
        assertEquals(listOf(array(R.array.rounding_button)[2], formatPercent(850), array(R.array.rounding_button)[0],
            array(R.array.calculation)[1], s(R.string.enable), array(R.array.language_item_name)[2],
            s(R.string.setting_data_file_type_dat), s(R.string.button_debug)), ids.map { activity.label(it) })
        // The seek bar's progress holds the rate in the same hundredths as the stored int, here
        // 850.
        assertEquals(850, activity.findViewById<SeekBar>(R.id.STG_SeekBar_Tax_Rate).progress)
        assertEquals(s(R.string.default_tax2), activity.label(R.id.STG_TextView_TaxRate_Column))

        // Settings changed while paused must appear after resume, so the screen re-reads
        // preferences when it comes back, not only on create.
        controller.pause()
        prefs.edit().putInt(s(R.string.setting_default_discount_rounding), 0).putInt(s(R.string.setting_default_tax_rate), 1000).commit()
        controller.resume()
        assertEquals(array(R.array.rounding_button)[0], activity.label(R.id.STG_Button_Discount_Rounding))
        assertEquals(formatPercent(1000), activity.label(R.id.STG_TextView_TaxRate))
    }

    @Test
    fun eachRoundingChoiceIsStoredUnderItsOwnKeyAndShown() {
        val activity = open()
        val names = array(R.array.rounding_button)
        // Discount rounding gets mode and tax rounding gets 2 - mode: 0 and 2, then 1 and 1, then
        // 2 and 0. Values that differ in passes one and three show that each dialog writes only
        // its own key.
        for (mode in 0..2) {
            activity.tap(R.id.STG_Button_Discount_Rounding)
            assertEquals(names.toList(), entries())
            pick(mode)
            activity.tap(R.id.STG_Button_Tax_Rounding)
            assertEquals(s(R.string.dialog_tax_rounding_title), title())
            pick(2 - mode)
            assertEquals(listOf(mode, 2 - mode), listOf(int(R.string.setting_default_discount_rounding), int(R.string.setting_default_tax_rounding)))
            assertEquals(names[mode], activity.label(R.id.STG_Button_Discount_Rounding))
            assertEquals(names[2 - mode], activity.label(R.id.STG_Button_Tax_Rounding))
        }
        // Cancelling the tax-rounding list keeps the last stored value 0 from the final pass. The
        // tax rate key must still be absent, so none of the rounding dialogs touched it.
        activity.tap(R.id.STG_Button_Tax_Rounding)
        press(0)
        assertEquals(0, int(R.string.setting_default_tax_rounding))
        assertFalse(prefs.contains(s(R.string.setting_default_tax_rate)))
    }

    @Test
    fun theTaxCalculationButtonTogglesTheDefault() {
        val activity = open()
        // Starting with nothing stored, the first tap stores 1 and the second stores 0, and the
        // label follows each time.
        for (value in listOf(1, 0)) {
            activity.tap(R.id.STG_Button_Tax_Calculation)
            assertEquals(value, int(R.string.setting_default_tax_calculation))
            assertEquals(array(R.array.calculation)[value], activity.label(R.id.STG_Button_Tax_Calculation))
        }
    }

    @Test
    fun theTaxRateComesFromASampleZeroATypedRateOrTheSeekBar() {
        val activity = open()
        val seekBar = activity.findViewById<SeekBar>(R.id.STG_SeekBar_Tax_Rate)
        // Sample entries are percent strings turned into hundredths, so a sample of 10 would
        // become 1000. The none entry is dropped because the list shows it as formatPercent(0).
        val samples = array(R.array.sample_tax).filter { it != s(R.string.none) }.map { (it.toFloat() * 100).toInt() }
        fun shows(rate: Int) {
            assertEquals(rate, int(R.string.setting_default_tax_rate))
            assertEquals(formatPercent(rate), activity.label(R.id.STG_TextView_TaxRate))
            assertEquals(rate, seekBar.progress)
        }
        activity.tap(R.id.STG_TextView_TaxRate)
        // The list holds the samples, then 0 % at index samples.size, then the typed-input entry
        // at samples.size + 1.
        assertEquals(samples.map { formatPercent(it) } + formatPercent(0) + s(R.string.dialog_tax_input), entries())
        pick(1)
        shows(samples[1])
        activity.tap(R.id.STG_TextView_TaxRate)
        pick(samples.size)
        shows(0)

        activity.tap(R.id.STG_TextView_TaxRate)
        pick(samples.size + 1)
        val typed = dialog() as TaxRateDialog
        val field = typed.window!!.decorView.all(EditText::class.java).single()
        // 150 is refused: the dialog stays open and the rate stays 0. The accepted 7.5 is then
        // stored as 750.
        field.setText("150")
        press(OK)
        assertTrue(typed.isShowing)
        shows(0)
        field.setText("7.5")
        press(OK)
        shows(750)

        activity.tap(R.id.STG_TextView_TaxRate)
        pick(samples.size + 1)
        // The negative button of the input dialog returns to a dialog that is not the input
        // dialog. Cancelling that one leaves 750 in place.
        press(NO)
        assertTrue(dialog().isShowing && dialog() !is TaxRateDialog)
        press(0)
        shows(750)

        // One right-arrow key press on the focused seek bar moves the rate from 750 to 1200 and
        // stores it, as shows checks.
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        shows(1200)
    }

    @Test
    fun aBackupHoldsEveryRowAndTheDefaults() {
        seed()
        storeDefaults()
        // The stored file is byte-inverted, so it is decoded before its text fields are read by
        // position.
        val text = decode(backUp(open()))
        assertEquals(s(R.string.backup_file_identification_code), text.substring(0, 5))
        // Characters 15 to 24 hold a count, and seed stores exactly four rows.
        assertEquals(4, text.substring(15, 25).toInt())
        // The next eight characters must match the four values that storeDefaults wrote.
        assertEquals("20085001", text.substring(25, 33))
        for (name in listOf("tea", "bread", "rice", "milk", "Shop", "Home")) assertTrue(name, text.contains(name))
    }

    @Test
    fun aBackupRestoredAfterAResetBringsBackTheSameRowsAndSettings() {
        seed()
        storeDefaults()
        // Snapshot taken before the screen opens, so the later comparison covers ids and positions
        // as seeded.
        val before = rows()
        val activity = open()
        val backup = backUp(activity)
        activity.tap(R.id.STG_Button_Reset)
        expectToast(R.string.CM_INFO_0140)
        assertTrue(rows().isEmpty())

        importFile(activity, backup)
        confirmImport()
        expectToast(R.string.CM_INFO_0170)
        // The restore brings back identical rows, ids included, and the stored defaults. The tax
        // rate label is refreshed without reopening the screen.
        assertEquals(before, rows())
        assertEquals(listOf(2, 850, 0, 1), defaults())
        assertEquals(formatPercent(850), activity.label(R.id.STG_TextView_TaxRate))
        activity.tap(R.id.STG_Tab_Collection)
        // The collection tab opens its screen only because the restored collection item exists
        // again.
        assertEquals(CollectionActivity::class.java.name, screen(activity))
    }

    @Test
    fun anItemFileFromTheRecentScreenImportsItsItemOnce() {
        await { saveToRecent(item("milk"), false) }
        val recent = Item(await { loadRecent() }.items!!.single())
        val file = writeFile(BackupThread.MODE_WRITE_ITEM, listOf(recent))
        // The database is cleared so that importing the file has an item to add.
        await { clearAll() }
        val activity = open()

        importFile(activity, file)
        confirmImport()
        expectToast(R.string.CM_INFO_0230)
        val imported = await { loadRecent() }.items!!.map { Item(it).describe() }
        assertEquals(listOf(recent.describe()), imported)

        // Importing the same item file a second time is refused with CM_ERR_0420, and the recent
        // list still holds one item.
        importFile(activity, file)
        confirmImport()
        expectToast(R.string.CM_ERR_0420)
        assertEquals(1, await { loadRecent() }.items!!.size)

        activity.tap(R.id.STG_Tab_Recent)
        // The recent screen is built from the intent the tab started and must show the imported
        // item.
        val screen = Robolectric.buildActivity(RecentActivity::class.java, started(activity)).setup().get()
        waitFor { screen.findViewById<RecyclerView>(R.id.RECENT_RecyclerView).adapter?.itemCount == 1 }
    }

    @Test
    fun aListFileAddsItsItemsToItsList() {
        await { saveToList(item("tea", "Shop")) }
        await { saveToList(item("bread", "Shop")) }
        val list = await { moveIntoList("Shop", ArrayList()) }.items!!.map { Item(it) }
        val file = writeFile(BackupThread.MODE_WRITE_LIST, list)
        val activity = open()

        importFile(activity, file)
        confirmImport()
        expectToast(R.string.CM_INFO_0180)
        // The two imported items are added after the two already in Shop, in file order, rather
        // than replacing them.
        assertEquals(listOf("tea", "bread", "tea", "bread"), await { moveIntoList("Shop", ArrayList()) }.items!!.map { it.itemName })
        activity.tap(R.id.STG_Tab_List)
        assertEquals("Shop", started(activity).getStringExtra(s(R.string.intent_extra_name_target_list_name)))
    }

    @Test
    fun aFileOfAnotherKindOrADamagedBackupGivesTheErrorAndLeavesTheData() {
        seed()
        storeDefaults()
        val before = rows()
        val activity = open()
        // A file without the identification code, or an empty one, gets CM_ERR_0400 at once, with
        // no confirmation dialog.
        importFile(activity, encode("NOTQS0000000001"))
        expectToast(R.string.CM_ERR_0400)
        importFile(activity, ByteArray(0))
        expectToast(R.string.CM_ERR_0400)

        // This file starts with the identification code, so it reaches the confirmation. It still
        // fails with CM_ERR_0410, and the rows and defaults stay as they were.
        importFile(activity, encode(s(R.string.backup_file_identification_code) + "00000000010000000002" + "1000001000"))
        confirmImport()
        expectToast(R.string.CM_ERR_0410)
        assertEquals(before, rows())
        assertEquals(listOf(2, 850, 0, 1), defaults())
    }

    @Test
    fun cancellingTheBackupOrTheRestoreChangesNothing() {
        seed()
        val activity = open()
        activity.tap(R.id.STG_Button_Backup)
        // The negative button of the export dialog must not start the document picker.
        press(NO)
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        val backup = backUp(activity)
        await { saveToList(item("jam", "Shop")) }
        val changed = rows()
        importFile(activity, backup)
        // Declining the confirmation, and then cancelling a second picker, must both leave the
        // data alone.
        confirmImport(NO)
        activity.tap(R.id.STG_Button_Import)
        press(OK)
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null)
        // There is no toast to wait for here, so the test sleeps and runs the looper for a while.
        // Any write or toast from either path would have appeared by then.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(changed, rows())
        assertEquals(toasts, ShadowToast.shownToastCount())
    }

    @Test
    fun theVersionListShowsEachVersionsContents() {
        val activity = open()
        activity.tap(R.id.STG_Button_Version)
        assertEquals(s(R.string.version_info), title())
        assertEquals(array(R.array.version_items).toList(), entries())
        pick(0)
        assertEquals(array(R.array.version_items)[0], title())
        // The message is the contents array joined by newlines. OK on it goes back to the version
        // list, which is why pick(1) still works after it.
        assertEquals(array(R.array.current_version_contents).joinToString("\n"), message())
        press(OK)
        pick(1)
        assertEquals(array(R.array.previous_version_contents).joinToString("\n"), message())
        // Cancelling a version's contents also returns to the list. Only OK on the list itself
        // closes it.
        press(0)
        assertEquals(array(R.array.version_items).toList(), entries())
        press(OK)
        assertFalse(dialog().isShowing)
    }

    @Test
    fun resetPutsEverySettingBackAndRemovesEveryItem() {
        seed()
        storeDefaults()
        put(R.string.setting_administrator_authority_key, R.string.administrator_authority_enable)
        // The mail data file in filesDir must be deleted by the reset as well.
        File(app.filesDir, s(R.string.for_mail_data_file_name)).writeText("mail")
        val activity = open()
        activity.tap(R.id.STG_Button_Reset)
        expectToast(R.string.CM_INFO_0140)
        assertTrue(rows().isEmpty())
        assertTrue(prefs.all.isEmpty())
        assertFalse(File(app.filesDir, s(R.string.for_mail_data_file_name)).exists())
        // With preferences emptied, the labels fall back to rounding entry 1, 0 %, calculation
        // entry 0 and disabled authority.
        assertEquals(listOf(array(R.array.rounding_button)[1], formatPercent(0), array(R.array.calculation)[0], s(R.string.disable)),
            intArrayOf(R.id.STG_Button_Discount_Rounding, R.id.STG_TextView_TaxRate, R.id.STG_Button_Tax_Calculation,
                R.id.STG_Button_Authority).map { activity.label(it) })
        activity.tap(R.id.STG_Tab_Collection)
        // After the reset no collection item is left, so the tab refuses with its error toast.
        expectToast(R.string.CM_ERR_0170)
    }

    @Test
    fun theChosenLanguageIsStoredAndTheScreenFollowsIt() {
        installBrowser()
        val activity = open()
        activity.tap(R.id.STG_Button_Language)
        val names = array(R.array.language_item_name)
        // The first language entry carries the check mark while nothing is stored, and every other
        // entry carries the uncheck mark.
        assertEquals(names.mapIndexed { i, n -> s(if (i == 0) R.string.check_mark else R.string.uncheck_mark) + n }, entries())
        pick(1)
        assertEquals(s(R.string.mode_japanese), string(R.string.setting_language_key))
        assertEquals(names[1], activity.label(R.id.STG_Button_Language))

        // The language takes effect on a newly opened screen, whose configuration locale becomes
        // ja.
        val again = open()
        assertEquals("ja", again.resources.configuration.locales[0].language)
        again.tap(R.id.STG_Button_Language)
        assertEquals(s(R.string.check_mark) + names[1], entries()[1])
        // For a non-default language, the privacy link is followed by the sharp string and the
        // language code.
        assertEquals(s(R.string.privacy_policy_link) + s(R.string.sharp) + "ja", privacyLink(again))
    }

    @Test
    fun theFileTypeAndAdministratorButtonsToggle() {
        val activity = open()
        // From nothing stored, the first tap selects dat and the second selects txt. The authority
        // button toggles between enable and disable in the same way.
        activity.tap(R.id.STG_Button_Output_File_Type)
        assertEquals(s(R.string.setting_data_file_type_dat), string(R.string.setting_data_file_type))
        assertEquals(s(R.string.setting_data_file_type_dat), activity.label(R.id.STG_Button_Output_File_Type))
        activity.tap(R.id.STG_Button_Output_File_Type)
        assertEquals(s(R.string.setting_data_file_type_txt), string(R.string.setting_data_file_type))
        activity.tap(R.id.STG_Button_Authority)
        assertEquals(s(R.string.administrator_authority_enable), string(R.string.setting_administrator_authority_key))
        activity.tap(R.id.STG_Button_Authority)
        assertEquals(s(R.string.disable), activity.label(R.id.STG_Button_Authority))
    }

    @Test
    fun adConsentCanBeResetAndItsModeSwitched() {
        val activity = open()
        val consent = UserMessagingPlatform.getConsentInformation(app)
        // Requests consent info first, so the reset below has a status to clear.
        consent.requestConsentInfoUpdate(activity, ConsentRequestParameters.Builder().build(), {}, {})
        activity.tap(R.id.STG_Button_Reset_UMP_Status)
        press(NO)
        // NO keeps the consent as it was, and only OK resets the status to UNKNOWN, with toast
        // CM_INFO_0250.
        assertTrue(consent.canRequestAds())
        activity.tap(R.id.STG_Button_Reset_UMP_Status)
        press(OK)
        expectToast(R.string.CM_INFO_0250)
        assertEquals(ConsentInformation.ConsentStatus.UNKNOWN, consent.consentStatus)

        // The mode toggles to debug with CM_INFO_0270, then back to normal with CM_INFO_0260.
        activity.tap(R.id.STG_Button_UMP_Mode)
        expectToast(R.string.CM_INFO_0270)
        assertEquals(s(R.string.setting_data_ump_consent_type_debug), string(R.string.setting_data_ump_consent_type))
        assertEquals(s(R.string.button_debug), activity.label(R.id.STG_Button_UMP_Mode))
        activity.tap(R.id.STG_Button_UMP_Mode)
        expectToast(R.string.CM_INFO_0260)
        assertEquals(s(R.string.setting_data_ump_consent_type_normal), string(R.string.setting_data_ump_consent_type))
    }

    @Test
    fun tabsRefuseEmptyScreensAndThePrivacyPageNeedsABrowser() {
        val activity = open()
        // With an empty database and no browser installed, each tab shows its own error toast.
        // Nothing is started and the screen stays open.
        for ((tab, error) in listOf(R.id.STG_Tab_List to R.string.CM_ERR_0080, R.id.STG_Tab_Collection to R.string.CM_ERR_0170,
                R.id.STG_Tab_Recent to R.string.CM_ERR_0180, R.id.STG_Tab_PrivacyPolicy to R.string.dialog_choose_web_browser_not_found)) {
            activity.tap(tab)
            expectToast(error)
        }
        assertNull(started(activity))
        assertFalse(activity.isFinishing)

        // The check tab starts MainActivity with the asserted extras 4, 1 and -1, and finishes the
        // settings screen.
        activity.tap(R.id.STG_Tab_Check)
        val check = started(activity)
        assertEquals(MainActivity::class.java.name, check.component!!.className)
        assertEquals(4, check.getIntExtra(s(R.string.intent_extra_name_parent_activity_code), 0))
        assertEquals(1, check.getIntExtra(s(R.string.intent_extra_name_check_mode), 0))
        assertEquals(-1L, check.getLongExtra(s(R.string.intent_extra_name_item_key), 0L))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun tabsOpenTheOtherScreensAndThePrivacyPage() {
        seed()
        installBrowser()
        val activity = open()
        assertEquals(s(R.string.privacy_policy_link), privacyLink(activity))
        activity.tap(R.id.STG_Tab_List)
        // The list names are offered as Home then Shop, although Shop was saved first. Picking
        // index 1 passes Shop to ListActivity.
        assertEquals(listOf("Home", "Shop"), entries())
        pick(1)
        val list = started(activity)
        assertEquals(ListActivity::class.java.name, list.component!!.className)
        assertEquals("Shop", list.getStringExtra(s(R.string.intent_extra_name_target_list_name)))
        activity.tap(R.id.STG_Tab_Collection)
        assertEquals(CollectionActivity::class.java.name, screen(activity))
        activity.tap(R.id.STG_Tab_Recent)
        assertEquals(RecentActivity::class.java.name, screen(activity))
    }
}
