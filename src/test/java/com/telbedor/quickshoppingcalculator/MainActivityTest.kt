/*
 * Tests the calculator screen end to end under Robolectric with native graphics. Each test drives
 * the screen's views and the dialogs they open, then checks labels, toasts, started intents and
 * stored rows. start builds the screen either as a plain later launch or as if opened by another
 * screen, passing a parent code, check mode and item key. seed writes rows through a
 * ShoppingListManager and waits for it to finish before the screen starts. The dialog helpers walk
 * the latest dialog's view tree to reach its list, edit text and buttons, and they idle the main
 * looper after each tap so the screen's answer is in place before it is checked; HostOs replaces
 * two Os calls so photos can be read by descriptor.
 */
package com.telbedor.quickshoppingcalculator

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.system.Os
import android.system.OsConstants
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.preference.PreferenceManager
import app.ui.Item
import app.ui.ItemEntity
import app.ui.ShoppingListManager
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import kotlin.concurrent.thread

/** The calculator screen's jobs, each started from the view or dialog the screen wires to it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MainActivityTest {

    /**
     * Read from Robolectric on every use, which gives each test its own application; the cast
     * requires the application class to be Globals.
     */
    private val app: Globals
        get() = RuntimeEnvironment.getApplication() as Globals
    /**
     * Set by start; every view helper reads it, so start must run first in each test.
     */
    private lateinit var activity: MainActivity

    /**
     * Closes the item database after every test, including failed ones.
     */
    @After
    fun closeDatabase() = app.getItemDatabase().close()

    private fun s(id: Int) = app.getString(id)

    /** A launch after the first (parent 0), or the screen opened for a stored row by another screen. */
    private fun start(parent: Int = 0, mode: Int = 1, key: Long = -1L): MainActivity {
        val intent = Intent(app, MainActivity::class.java)
        // Parent 0 clears the first-launch state and sends no extras. Any other parent sends the
        // parent code, check mode and item key as extras.
        if (parent == 0) {
            app.clearFirstLaunch()
        } else {
            intent.putExtra(s(R.string.intent_extra_name_parent_activity_code), parent)
                .putExtra(s(R.string.intent_extra_name_check_mode), mode).putExtra(s(R.string.intent_extra_name_item_key), key)
        }
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Returns only after the latest dialog has closed, so each test begins with no dialog
        // showing.
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        return activity
    }

    private fun seed(operation: ShoppingListManager.() -> Unit): ShoppingListManager {
        // A separate manager writes the rows directly, and waiting for isFinished makes sure they
        // are stored before the screen starts.
        val manager = ShoppingListManager(app)
        manager.operation()
        waitFor { manager.isFinished }
        return manager
    }

    /**
     * Every test item costs 12300, which the screen shows as 123.00, so prices are held in
     * hundredths.
     */
    private fun item(name: String, list: String = "Shop") = Item().apply { itemName = name; listName = list; price = 12300 }

    private fun stored(): kotlin.collections.List<ItemEntity> {
        var rows: kotlin.collections.List<ItemEntity> = emptyList()
        // The query runs on its own thread, which is joined before the rows are returned.
        thread { rows = app.getItemDatabase().itemDao().allItems }.join()
        return rows
    }

    /**
     * Runs all queued main-looper work, so whatever a click posts is done before the next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun shown(id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun tap(id: Int) = activity.findViewById<View>(id).performClick().also { idle() }
    private fun longTap(id: Int, row: Int) = activity.findViewById<View>(id).performLongClick().also { pick(row) }
    private fun total() = shown(R.id.MAIN_TextView_TaxedDiscountPrice)

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    /**
     * Flattens a view tree depth-first, with each parent before its children.
     */
    private fun views(v: View): kotlin.collections.List<View> = if (v is ViewGroup) listOf(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf(v)
    /**
     * Returns the first view of type T in the latest dialog; if there is none, first throws
     * NoSuchElementException.
     */
    private inline fun <reified T : View> find(): T = views(dialog().window!!.decorView).filterIsInstance<T>().first()
    /**
     * Lists the text of each entry in the dialog's list, through toString of each adapter item.
     */
    private fun rows() = find<ListView>().adapter.let { a -> (0 until a.count).map { a.getItem(it).toString() } }
    /**
     * Clicks a dialog list entry by position, passing null for the view.
     */
    private fun pick(row: Int) = find<ListView>().performItemClick(null, row, row.toLong()).also { idle() }
    /**
     * Works only when the latest dialog is an AlertDialog; for any other dialog the cast throws.
     */
    private fun press(which: Int) = (dialog() as AlertDialog).getButton(which).performClick().also { idle() }
    private fun enter(text: String) { find<EditText>().setText(text); press(BUTTON_POSITIVE) }
    /**
     * True only while the dialog shows a visible TextView with exactly this text. This tells a
     * refused entry, with its dialog still open, from an accepted one.
     */
    private fun dialogSays(text: String) = dialog().isShowing &&
        views(dialog().window!!.decorView).any { it is TextView && it.visibility == View.VISIBLE && it.text.toString() == text }

    /** Taps Operation, picks the save target and waits for the data layer's answer. */
    private fun save(target: Int) {
        tap(R.id.MAIN_Button_Operation)
        pick(target)
        // The progress dialog is captured right after the pick, so a dialog that opens later
        // cannot end the wait.
        val progress = dialog()
        waitFor { !progress.isShowing }
    }

    /**
     * Null when no toast has shown since the last reset.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    @Test
    fun aLaterLaunchShowsADefaultItemAndKnowsTheSavedList() {
        seed { saveToList(item("tea")) }
        start()
        // Even with Shop stored, a later launch shows the defaults: name Item, list Shopping list,
        // quantity 1 and total 0.00.
        assertEquals(listOf("Item", "Shopping list", "1", "0.00"), listOf(R.id.MAIN_TextView_ItemName,
            R.id.MAIN_TextView_ListName, R.id.MAIN_TextView_Quantity, R.id.MAIN_TextView_TaxedDiscountPrice).map(::shown))
        assertEquals(s(R.string.activity_price_check), shown(R.id.MAIN_TextView_Title))
        // The list-name tab is hidden on a plain launch. It shows only when the screen is opened
        // for a list row.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.MAIN_Tab_List_Name).visibility)
        // The List tab still knows the stored list. It starts ListActivity for Shop and finishes
        // the calculator.
        tap(R.id.MAIN_Tab_List)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ListActivity::class.java.name, next.component!!.className)
        assertEquals("Shop", next.getStringExtra(s(R.string.intent_extra_name_target_list_name)))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anItemOpenedFromItsListIsUpdatedInPlaceAndTheListReopens() {
        seed { saveToList(item("tea")) }
        val id = stored().single().id
        // Parent 1 with mode 2 edits a row from a list. The tab shows [Shop], the title reads No.
        // 1, the List tab is hidden, and the stored 12300 shows as 123.00.
        start(parent = 1, mode = 2, key = id)
        assertEquals("[Shop]", shown(R.id.MAIN_Tab_List_Name))
        assertEquals("No. 1", shown(R.id.MAIN_TextView_Title))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.MAIN_Tab_List).visibility)
        assertEquals(listOf("tea", "123.00"), listOf(shown(R.id.MAIN_TextView_ItemName), shown(R.id.MAIN_TextView_RegularPrice)))
        // Saving the unchanged item answers CM_ERR_0130. Only after the quantity becomes 4 does
        // the save go through and start ListActivity for Shop.
        tap(R.id.MAIN_Button_Operation)
        waitFor { toast() != null }
        assertEquals(s(R.string.CM_ERR_0130), toast())
        tap(R.id.MAIN_TextView_Quantity)
        enter("4")
        tap(R.id.MAIN_Button_Operation)
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ListActivity::class.java.name, next.component!!.className)
        assertEquals("Shop", next.getStringExtra(s(R.string.intent_extra_name_target_list_name)))
        assertTrue(activity.isFinishing)
        // The same id now holds quantity 4, so the edit updated the row instead of adding one.
        val row = stored().single()
        assertEquals(id to 4, row.id to row.quantity)
    }

    @Test
    fun anItemCopiedFromRecentIsSavedAsANewRowAndBackOnlyCloses() {
        seed { saveToRecent(item("milk", ""), false) }
        val id = stored().single().id
        // Parent 3 with mode 1 copies a row from Recent. Saving to target 1 adds a second row and
        // leaves the original in place.
        start(parent = 3, mode = 1, key = id)
        assertEquals("milk", shown(R.id.MAIN_TextView_ItemName))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.MAIN_Tab_Recent).visibility)
        save(1)
        assertEquals(s(R.string.CM_INFO_0060), toast())
        val rows = stored()
        assertEquals(2, rows.size)
        assertEquals(1, rows.count { it.id == id })
        // Back from this screen starts nothing and only finishes it.
        activity.onBackPressed()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backFromAnItemEditedFromTheCollectionReopensTheCollection() {
        seed { saveToCollection(item("rice", "")) }
        // Parent 2 with mode 2 edits a collection row. The tab shows activity_collection, and back
        // starts CollectionActivity.
        start(parent = 2, mode = 2, key = stored().single().id)
        assertEquals(s(R.string.activity_collection), shown(R.id.MAIN_Tab_List_Name))
        assertEquals("No. 1", shown(R.id.MAIN_TextView_Title))
        activity.onBackPressed()
        assertEquals(CollectionActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theTotalTakesPriceDiscountsTaxAndQuantity() {
        start()
        tap(R.id.MAIN_TextView_RegularPrice)
        enter("1000")
        tap(R.id.MAIN_TextView_DiscountAmount)
        enter("1000")
        // A discount equal to the 1000 price is refused with CM_ERR_0070 while the dialog stays
        // open, so 100 is typed into the same dialog.
        assertTrue(dialogSays(s(R.string.CM_ERR_0070)))
        enter("100")
        tap(R.id.MAIN_TextView_DiscountRate)
        enter("15")
        tap(R.id.MAIN_TextView_TaxRate)
        // Tax entry 0 is the 10 % sample.
        pick(0)
        tap(R.id.MAIN_TextView_Quantity)
        find<EditText>().setText("1")
        // Starting from 1, one minus press and three plus presses give 4, so the minus press left
        // the quantity at 1.
        views(dialog().window!!.decorView).filterIsInstance<Button>().first { it.text == "-" }.performClick()
        repeat(3) { views(dialog().window!!.decorView).filterIsInstance<Button>().first { it.text == "+" }.performClick() }
        assertEquals("4", find<EditText>().text.toString())
        press(BUTTON_POSITIVE)
        // 1000 - 100 = 900, 15 % off = 765, 10 % tax = 841.50, x 4
        assertEquals(listOf("1,000.00", "100.00", "15.00%", "10.00%", "4", "3,366.00"), listOf(R.id.MAIN_TextView_RegularPrice,
            R.id.MAIN_TextView_DiscountAmount, R.id.MAIN_TextView_DiscountRate, R.id.MAIN_TextView_TaxRate,
            R.id.MAIN_TextView_Quantity, R.id.MAIN_TextView_TaxedDiscountPrice).map(::shown))
        // With tax included, the price shows with its 10 % tax as 1,100.00, while the total stays
        // 3,366.00.
        tap(R.id.MAIN_Button_Price_Tax)
        assertEquals(listOf(s(R.string.tax_include), "1,100.00", "3,366.00"),
            listOf(shown(R.id.MAIN_Button_Price_Tax), shown(R.id.MAIN_TextView_RegularPrice), total()))
        // A tax-included price is stored without its tax; lowering it below the discount clamps the discount.
        tap(R.id.MAIN_TextView_RegularPrice)
        // The price dialog offers the tax-included value without grouping: 1100.00.
        assertEquals("1100.00", find<EditText>().text.toString())
        // 55 with its 10 % tax taken out is 50. That is below the 100 discount, so the discount
        // becomes 50.00 and the total 0.00.
        enter("55")
        assertEquals(listOf("55.00", "50.00", "0.00"), listOf(shown(R.id.MAIN_TextView_RegularPrice),
            shown(R.id.MAIN_TextView_DiscountAmount), total()))
        tap(R.id.MAIN_TextView_RegularPrice)
        // Cancelling the dialog leaves the price unchanged.
        press(BUTTON_NEGATIVE)
        assertEquals("55.00", shown(R.id.MAIN_TextView_RegularPrice))
    }

    @Test
    fun theDiscountRateComesFromItsDialogOrTheSeekBarAndIsRoundedAsChosen() {
        start()
        tap(R.id.MAIN_TextView_RegularPrice)
        enter("10")
        tap(R.id.MAIN_TextView_DiscountRate)
        enter("1.54")
        assertEquals("9.85", total())  // 15.4 cents off, to nearest
        tap(R.id.MAIN_Button_DiscountRate_Rounding)
        assertEquals(listOf("Round up", "Round to nearest", "Round down"), rows())
        // Rounding up takes 0.16 off the 10.00 price, giving 9.84; rounding down, picked next,
        // takes 0.15 off, giving 9.85.
        pick(0)
        assertEquals(listOf("Round up", "9.84"), listOf(shown(R.id.MAIN_Button_DiscountRate_Rounding), total()))
        tap(R.id.MAIN_Button_DiscountRate_Rounding)
        pick(2)
        assertEquals(listOf("Round down", "9.85"), listOf(shown(R.id.MAIN_Button_DiscountRate_Rounding), total()))
        val bar = activity.findViewById<SeekBar>(R.id.MAIN_SeekBar_DiscountRate)
        // The touch position is worked out from the laid-out width, so the width must be non-zero.
        assertTrue(bar.width > 0)
        val x = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * 0.12f
        // A DOWN and an UP at the same point act as a tap on the bar.
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, bar.height / 2f, 0))
        }
        // The tap ends at progress 1000, shown as 10.00%. That takes 1.00 off the 10.00 price, for
        // a total of 9.00.
        assertEquals(listOf("10.00%", "9.00", "1000"), listOf(shown(R.id.MAIN_TextView_DiscountRate), total(), bar.progress.toString()))
    }

    @Test
    fun theTaxRateIsASampleZeroOrTypedAndTheTaxSettingsRoundAndCalculate() {
        start()
        tap(R.id.MAIN_TextView_RegularPrice)
        enter("0.99")
        tap(R.id.MAIN_TextView_TaxRate)
        // The tax chooser offers samples of 10, 8, 5 and 0 %, with typed input as the last entry.
        assertEquals(listOf("10.00%", "8.00%", "5.00%", "0.00%", s(R.string.dialog_tax_input)), rows())
        pick(4)
        // A typed 101 is refused with CM_ERR_0040, and cancelling the input goes back to the
        // chooser.
        enter("101")
        assertTrue(dialogSays(s(R.string.CM_ERR_0040)))
        press(BUTTON_NEGATIVE)
        assertEquals(5, rows().size)  // the chooser is back
        pick(4)
        enter("8")
        tap(R.id.MAIN_TextView_Quantity)
        enter("3")
        assertEquals(listOf("8.00%", "3.21"), listOf(shown(R.id.MAIN_TextView_TaxRate), total()))  // 1.0692 -> 1.07, x 3
        tap(R.id.MAIN_Button_TaxRate_Setting)
        // Setting entry 0 opens the rounding choice, where index 2 is round down: 0.99 × 1.08 =
        // 1.0692 becomes 1.06 per item.
        pick(0)
        assertTrue(dialogSays(s(R.string.dialog_tax_rounding_title)))
        pick(2)
        press(BUTTON_POSITIVE)
        assertEquals("3.18", total())  // 1.06 x 3
        tap(R.id.MAIN_Button_TaxRate_Setting)
        // Setting entry 1 changes the calculation, and round down stays in effect for it.
        pick(1)
        press(BUTTON_POSITIVE)
        assertEquals("3.20", total())  // 2.97 x 1.08 = 3.2076, rounded down
        tap(R.id.MAIN_TextView_TaxRate)
        // Sample 3 is 0 %, which leaves 0.99 × 3 untaxed.
        pick(3)
        assertEquals(listOf("0.00%", "2.97"), listOf(shown(R.id.MAIN_TextView_TaxRate), total()))
    }

    @Test
    fun theItemNameIsCheckedAndTheListNameIsTypedOrChosenButNotDuplicated() {
        start()
        tap(R.id.MAIN_TextView_ItemName)
        // An empty name gives CM_ERR_0220 and a 21-character name gives CM_ERR_0230, each in the
        // still-open dialog; Tea is then accepted.
        enter("")
        assertTrue(dialogSays(s(R.string.CM_ERR_0220)))
        enter("a".repeat(21))
        assertTrue(dialogSays(s(R.string.CM_ERR_0230)))
        enter("Tea")
        assertEquals("Tea", shown(R.id.MAIN_TextView_ItemName))
        tap(R.id.MAIN_TextView_ListName)
        // The list name is typed while no list exists yet. Once a 2.00 item is saved to Shop, the
        // chooser lists Shop followed by the typed-name entry.
        enter("Shop")
        assertEquals("Shop", shown(R.id.MAIN_TextView_ListName))
        tap(R.id.MAIN_TextView_RegularPrice)
        enter("2")
        save(0)
        tap(R.id.MAIN_TextView_ListName)
        assertEquals(listOf("Shop", s(R.string.dialog_list_select_list_name_input)), rows())
        pick(1)
        // Typing a name that already exists is refused with CM_ERR_0300, and Home is then
        // accepted.
        enter("Shop")
        assertTrue(dialogSays(s(R.string.CM_ERR_0300)))
        enter("Home")
        assertEquals("Home", shown(R.id.MAIN_TextView_ListName))
        tap(R.id.MAIN_TextView_ListName)
        // Picking Shop from the chooser switches back to it.
        pick(0)
        assertEquals("Shop", shown(R.id.MAIN_TextView_ListName))
    }

    /**
     * Writes a JPEG at quality 100 into filesDir, with each pixel's colour taken from colour.
     */
    private fun jpeg(name: String, width: Int, height: Int, colour: (Int, Int) -> Int): File {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        for (x in 0 until width) for (y in 0 until height) bitmap.setPixel(x, y, colour(x, y))
        val file = File(app.filesDir, name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        return file
    }

    /**
     * Null when the image view holds no bitmap drawable.
     */
    private fun photo() = (activity.findViewById<ImageView>(R.id.MAIN_ImageView_ImageCapture).drawable as BitmapDrawable?)?.bitmap

    @Test
    @Config(shadows = [HostOs::class])
    fun aPhotoIsPickedOrTakenTurnedUprightSquaredScaledAndCleared() {
        start()
        // 400 x 200, red above blue, turned a quarter right by its EXIF tag: the centre square shows blue left of red.
        val picked = jpeg("picked.jpg", 400, 200) { _, y -> if (y < 100) Color.RED else Color.BLUE }
        ExifInterface(picked.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "6"); saveAttributes() }
        tap(R.id.MAIN_ImageView_ImageCapture)
        pick(1)
        // Option 1 picks an existing image through ACTION_OPEN_DOCUMENT, for any image type.
        val open = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(listOf(Intent.ACTION_OPEN_DOCUMENT, "image/*"), listOf(open.action, open.type))
        val uri = FileProvider.getUriForFile(app, app.packageName + ".fileprovider", picked)
        // The file is handed back to the screen as a FileProvider Uri, as a document picker would
        // return it.
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, Intent().setData(uri))
        idle()
        var bitmap = photo()!!
        // The result is 128 × 128. Pixels near the left and right edges show the turn: blue on the
        // left, red on the right.
        assertEquals(128 to 128, bitmap.width to bitmap.height)
        assertTrue(Color.blue(bitmap.getPixel(10, 20)) > 200 && Color.red(bitmap.getPixel(10, 20)) < 50)
        assertTrue(Color.red(bitmap.getPixel(117, 20)) > 200 && Color.blue(bitmap.getPixel(117, 20)) < 50)

        tap(R.id.MAIN_ImageView_ImageCapture)
        pick(0)
        // Option 0 starts ACTION_IMAGE_CAPTURE with an output Uri from the app's file provider.
        val capture = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals(app.packageName + ".fileprovider", output.authority)
        // A 64 × 64 green JPEG is written under receive_image_file_name before the result comes
        // back.
        jpeg(s(R.string.receive_image_file_name), 64, 64) { _, _ -> Color.GREEN }
        // The result carries no data; the screen still shows green, scaled to 128 wide, read from
        // the file named above.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null)
        idle()
        bitmap = photo()!!
        assertEquals(128, bitmap.width)
        assertTrue(Color.green(bitmap.getPixel(64, 64)) > 200 && Color.red(bitmap.getPixel(64, 64)) < 50)

        tap(R.id.MAIN_ImageView_ImageCapture)
        // Option 2 clears the photo.
        pick(2)
        assertNull(photo())
    }

    @Test
    fun savingToAListAsksBeforeAddingToTheQuantityOfTheSameItem() {
        start()
        // With no price set, Operation answers CM_ERR_0090.
        tap(R.id.MAIN_Button_Operation)
        assertEquals(s(R.string.CM_ERR_0090), toast())
        tap(R.id.MAIN_TextView_RegularPrice)
        enter("3")
        tap(R.id.MAIN_Button_Operation)
        // The save targets come from dialog_save_target_list in order. Target 0 saves to the
        // current list, Shopping list.
        assertEquals(app.resources.getStringArray(R.array.dialog_save_target_list).toList(), rows())
        pick(0)
        val progress = dialog()
        waitFor { !progress.isShowing }
        assertEquals(s(R.string.CM_INFO_0060), toast())
        assertEquals("Shopping list", stored().single().listName)
        // Saving the same item again asks before raising its quantity. Yes makes it 2 with
        // CM_INFO_0240; no keeps 2 with CM_ERR_0100.
        save(0)
        assertTrue(dialog().isShowing)  // the add-quantity question
        press(BUTTON_POSITIVE)
        val adding = dialog()
        waitFor { !adding.isShowing }
        assertEquals(s(R.string.CM_INFO_0240), toast())
        assertEquals(2, stored().single().quantity)
        save(0)
        press(BUTTON_NEGATIVE)
        assertEquals(s(R.string.CM_ERR_0100), toast())
        assertEquals(2, stored().single().quantity)
        // Long-tap entry 2 resets the list name, and saving to a list then answers CM_ERR_0120.
        longTap(R.id.MAIN_TextView_ListName, 2)
        save(0)
        assertEquals(s(R.string.CM_ERR_0120), toast())
    }

    @Test
    fun savingToTheCollectionOrRecentReportsDuplicatesAndTheLimit() {
        // 49 stored rows leave room for one more. The 50th save succeeds, repeating it gives
        // CM_ERR_0110, and a different item hits the limit with CM_ERR_0340, its %1 filled with
        // 50.
        for (n in 1..49) seed { saveToCollection(item("item $n", "")) }
        start()
        tap(R.id.MAIN_TextView_RegularPrice)
        enter("3")
        save(1)
        assertEquals(s(R.string.CM_INFO_0060), toast())
        save(1)
        assertEquals(s(R.string.CM_ERR_0110), toast())
        tap(R.id.MAIN_TextView_RegularPrice)
        enter("4")
        save(1)
        assertEquals(s(R.string.CM_ERR_0340).replace("%1", "50"), toast())
        // Target 3 saves to recent, and repeating the same item there gives CM_INFO_0070.
        save(3)
        assertEquals(s(R.string.CM_INFO_0060), toast())
        save(3)
        assertEquals(s(R.string.CM_INFO_0070), toast())
        // With a recent row saved, the Recent tab starts RecentActivity.
        tap(R.id.MAIN_Tab_Recent)
        assertEquals(RecentActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aLongTapCopiesPastesResetsOrEditsAValue() {
        start()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Long-tap entry 1 pastes the clipboard text into the tapped value.
        fun paste(id: Int, text: String) {
            clipboard.setPrimaryClip(ClipData.newPlainText("t", text))
            longTap(id, 1)
        }
        // Text around the number is dropped, so "$1,234.5 each" becomes 1,234.50.
        paste(R.id.MAIN_TextView_RegularPrice, "$1,234.5 each")
        assertEquals("1,234.50", shown(R.id.MAIN_TextView_RegularPrice))
        // 2000 exceeds the 1,234.50 price, so it is refused with CM_INFO_0100. The full-width
        // digits that follow are then taken as 34.50.
        paste(R.id.MAIN_TextView_DiscountAmount, "2000")
        assertEquals(s(R.string.CM_INFO_0100), toast())
        paste(R.id.MAIN_TextView_DiscountAmount, "３４.５")
        paste(R.id.MAIN_TextView_DiscountRate, "10%")
        paste(R.id.MAIN_TextView_Quantity, "2")
        assertEquals(listOf("34.50", "10.00%", "2"), listOf(R.id.MAIN_TextView_DiscountAmount,
            R.id.MAIN_TextView_DiscountRate, R.id.MAIN_TextView_Quantity).map(::shown))
        ShadowToast.reset()
        // A quantity of 0, and "x." for the price or the rate, are refused the same way, and the
        // earlier values stay.
        paste(R.id.MAIN_TextView_Quantity, "0")
        assertEquals(s(R.string.CM_INFO_0100), toast())
        for (id in listOf(R.id.MAIN_TextView_RegularPrice, R.id.MAIN_TextView_DiscountRate)) {
            ShadowToast.reset()
            paste(id, "x.")
            assertEquals(s(R.string.CM_INFO_0100), toast())
        }
        assertEquals(listOf("1,234.50", "10.00%"), listOf(R.id.MAIN_TextView_RegularPrice, R.id.MAIN_TextView_DiscountRate).map(::shown))
        ShadowToast.reset()
        // A 21-character name is refused, and Tea is then accepted.
        paste(R.id.MAIN_TextView_ItemName, "a".repeat(21))
        assertEquals(s(R.string.CM_INFO_0100), toast())
        paste(R.id.MAIN_TextView_ItemName, "Tea")
        assertEquals("Tea", shown(R.id.MAIN_TextView_ItemName))
        // Entry 0 copies the value, without formatting, to the clipboard and toasts CM_INFO_0080.
        longTap(R.id.MAIN_TextView_DiscountAmount, 0)
        assertEquals(s(R.string.CM_INFO_0080), toast())
        assertEquals("34.50", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // Entry 2 resets the price to 0.00, and the discount drops to 0.00 with it.
        longTap(R.id.MAIN_TextView_RegularPrice, 2)
        assertEquals(listOf("0.00", "0.00"), listOf(shown(R.id.MAIN_TextView_RegularPrice), shown(R.id.MAIN_TextView_DiscountAmount)))
        // Entry 3 opens the value's edit dialog, filled with the current 2.
        longTap(R.id.MAIN_TextView_Quantity, 3)
        assertEquals("2", find<EditText>().text.toString())
    }

    @Test
    fun emptyTabsSaySoAndSettingsOpens() {
        start()
        // With nothing stored, the List, Collection and Recent tabs each toast and keep the screen
        // open, while Settings starts SettingsActivity and finishes the calculator.
        tap(R.id.MAIN_Tab_List)
        assertEquals(s(R.string.CM_ERR_0080), toast())
        tap(R.id.MAIN_Tab_Collection)
        assertEquals(s(R.string.CM_ERR_0170), toast())
        tap(R.id.MAIN_Tab_Recent)
        assertEquals(s(R.string.CM_ERR_0180), toast())
        assertFalse(activity.isFinishing)
        tap(R.id.MAIN_Tab_Setting)
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun tabsOpenAChosenListTheCollectionAndThePrivacyPageInTheAppLanguage() {
        // The Japanese language setting makes the privacy page's Uri end with #ja.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(s(R.string.setting_language_key), s(R.string.mode_japanese)).commit()
        seed { saveToList(item("tea", "Shop")) }
        seed { saveToList(item("tea", "Home")) }
        seed { saveToCollection(item("rice", "")) }
        val page = Uri.parse(s(R.string.privacy_policy_link) + "#ja")
        // A handler is registered for viewing the page, so the intent resolves.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, page), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                name = "Browser"; packageName = "org.browser"; applicationInfo = ApplicationInfo().apply { packageName = "org.browser" }
            }
        })
        start()
        tap(R.id.MAIN_Tab_List)
        // With two lists stored, the List tab asks which one to open, listing Home before Shop.
        assertEquals(listOf("Home", "Shop"), rows())
        pick(1)
        val list = shadowOf(activity).nextStartedActivity
        assertEquals("Shop", list.getStringExtra(s(R.string.intent_extra_name_target_list_name)))
        tap(R.id.MAIN_Tab_Collection)
        assertEquals(CollectionActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        tap(R.id.MAIN_Tab_PrivacyPolicy)
        val chooser = shadowOf(activity).nextStartedActivity
        // The privacy tab starts a chooser that wraps the page's intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(page, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data)
    }
}

/**
 * Robolectric's Os has no dup (it answers null, which ExifInterface(FileDescriptor) cannot open) and only
 * pretends to seek; this lets the photo's descriptor be read as on a device.
 */
@Implements(Os::class)
class HostOs {
    companion object {
        /**
         * Returns the same descriptor rather than a copy.
         */
        @JvmStatic
        @Implementation
        fun dup(fd: FileDescriptor): FileDescriptor = fd

        /**
         * SEEK_SET moves to offset, and SEEK_CUR moves by offset from the current position. Any
         * other whence leaves the position, and the resulting position is returned either way.
         */
        @JvmStatic
        @Implementation
        fun lseek(fd: FileDescriptor, offset: Long, whence: Int): Long {
            // A FileInputStream built on the descriptor shares its file position, so moving the
            // channel moves the descriptor too.
            val channel = FileInputStream(fd).channel
            if (whence == OsConstants.SEEK_SET) channel.position(offset)
            if (whence == OsConstants.SEEK_CUR) channel.position(channel.position() + offset)
            return channel.position()
        }
    }
}
