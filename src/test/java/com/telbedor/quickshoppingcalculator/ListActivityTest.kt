/*
 * Drives the list screen under Robolectric for a list named Shop. The list is filled the way the
 * calculator saves items and opened from its List tab. Assertions read both the rows on screen
 * (shown) and the stored rows (storedList). Type 0 marks an item row; in the discount tests, a
 * type 1 row holds the list-wide rate and rounding and a type 2 row holds the list-wide amount.
 * Dialog answers go through press, choose and enter, settle runs before results are read, and
 * every test ends by closing the database.
 */
package com.telbedor.quickshoppingcalculator

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.prefs.formatAmount
import app.prefs.formatPercent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The list screen (ListActivity), opened from the calculator's List tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ListActivityTest {
    @After fun close() = closeDatabase()

    /** Saves [names] into the list Shop, as the calculator does, and opens it from the List tab. */
    private fun openShop(vararg names: String): ListActivity {
        // Items go into Shop in argument order, which is the order the rows then show in.
        for (name in names) save { saveToList(item(name, "Shop")) }
        return openFromCalculator(R.id.MAIN_Tab_List, ListActivity::class.java)
    }

    /**
     * Keeps only item rows (type 0) and drops the discount rows that the discount tests add, then
     * returns the item names.
     */
    private fun shop() = storedList("Shop").filter { it.type == 0 }.map { it.itemName }

    /**
     * Reads the text a label shows; the summary and the discount fields are checked this way.
     */
    private fun label(screen: ListActivity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    @Test fun opensTheChosenListWithItsRowsAndTotal() {
        // The Home row checks that only the chosen list opens. The Shop prices 15000 and 5000 sum
        // to 20000, and the summary shows that sum through formatAmount next to the list name.
        save { saveToList(item("rice", "Home")) }
        save { saveToList(item("tea", "Shop", 15000)) }
        save { saveToList(item("milk", "Shop", 5000)) }
        val list = openFromCalculator(R.id.MAIN_Tab_List, ListActivity::class.java, "Shop")
        assertEquals(listOf("tea", "milk"), shown(list))
        assertEquals(View.GONE, list.findViewById<View>(R.id.RECENT_Tab_List).visibility)
        assertTrue(label(list, R.id.LIST_TextView_Summary).contains("Shop"))
        assertTrue(label(list, R.id.LIST_TextView_Summary).contains(formatAmount(20000)))
    }

    @Test fun aMissingOrUnknownListIsAnsweredAndOffersNoOperations() {
        save { saveToList(item("tea", "Shop")) }
        // Runs once without the list-name extra and once with a name that has no rows. Each case
        // toasts CM_ERR_0080 and lists nothing, and both the Operation button and the
        // discount-rate field answer CM_ERR_0290.
        for (name in listOf(null, "Gone")) {
            val intent = Intent(globals, ListActivity::class.java)
            if (name != null) intent.putExtra(text(R.string.intent_extra_name_target_list_name), name)
            // The screen is built directly so that the intent can lack the extra or carry an
            // unknown name.
            val list = Robolectric.buildActivity(ListActivity::class.java, intent).setup().get()
            settle()
            assertEquals(text(R.string.CM_ERR_0080), toast())
            assertEquals(listOf<String>(), shown(list))
            list.findViewById<View>(R.id.RECENT_Button_Operation).performClick()
            assertEquals(text(R.string.CM_ERR_0290), toast())
            list.findViewById<View>(R.id.LIST_TextView_DiscountRate).performClick()
            assertEquals(text(R.string.CM_ERR_0290), toast())
        }
    }

    @Test fun swipingRemovesARowOnlyOnceConfirmed() {
        val list = openShop("tea", "milk", "egg")
        // Row 0 is tea. Cancelling keeps all three rows, and confirming removes tea from both
        // screen and storage.
        swipe(list, 0)
        press(AlertDialog.BUTTON_NEGATIVE)
        settle()
        assertEquals(listOf("tea", "milk", "egg"), shown(list))
        swipe(list, 0)
        press(AlertDialog.BUTTON_POSITIVE)
        settle()
        assertEquals(listOf("milk", "egg"), shown(list))
        assertEquals(listOf("milk", "egg"), shop())
    }

    @Test fun draggingReordersTheRows() {
        val list = openShop("tea", "milk", "egg")
        // Dragging row 0 to position 2 moves tea to the end: tea, milk, egg becomes milk, egg,
        // tea.
        drag(list, 0, 2)
        settle()
        assertEquals(listOf("milk", "egg", "tea"), shown(list))
        assertEquals(listOf("milk", "egg", "tea"), shop())
    }

    @Test fun removesTheSelectedRowsAndNothingWhenTheRemovalIsCancelled() {
        val list = openShop("tea", "milk", "egg")
        val button = list.findViewById<Button>(R.id.RECENT_Button_Operation)
        operate(list, 0)
        tapRow(list, 1)
        button.performClick()
        press(AlertDialog.BUTTON_NEGATIVE)
        // The removal of row 1 was cancelled, yet a drag still works afterwards and the stored
        // order becomes milk, egg, tea, so nothing was removed.
        drag(list, 0, 2)
        settle()
        assertEquals(listOf("milk", "egg", "tea"), shop())
        // Back is pressed before a new selection starts. In milk, egg, tea, rows 0 and 2 are milk
        // and tea, which leaves egg.
        list.onBackPressed()
        operate(list, 0)
        tapRow(list, 0)
        tapRow(list, 2)
        button.performClick()
        press(AlertDialog.BUTTON_POSITIVE)
        settle()
        assertEquals(listOf("egg"), shown(list))
        assertEquals(listOf("egg"), shop())
    }

    @Test fun removingAllRowsDeletesTheList() {
        val list = openShop("tea", "milk")
        // Operation entry 1 removes every row after one confirmation. With Shop emptied, the
        // snapshot holds no list names, so the list itself is gone.
        operate(list, 1)
        press(AlertDialog.BUTTON_POSITIVE)
        settle()
        assertEquals(listOf<String>(), shown(list))
        assertEquals(listOf<String>(), shop())
        assertTrue(save { loadSnapshot() }.listNames.isNullOrEmpty())
    }

    @Test fun editOrCopyOpensTheItemInTheCalculatorAsPartOfTheList() {
        val list = openShop("tea", "milk")
        // The id of milk (row 1) is kept to compare with the item key in the edit intent.
        val id = holder(list, 1).rowView.item!!.id
        // Item menu entry 0 edits the row, sending parent code 1 and check mode 2. Entry 1, used
        // on a fresh screen below, copies it with check mode 1.
        itemMenu(list, 1, 0)
        val edit = shadowOf(list).nextStartedActivity
        assertEquals(MainActivity::class.java.name, edit.component!!.className)
        assertEquals(1, edit.getIntExtra(text(R.string.intent_extra_name_parent_activity_code), 0))
        assertEquals(2, edit.getIntExtra(text(R.string.intent_extra_name_check_mode), 0))
        assertEquals(id, edit.getLongExtra(text(R.string.intent_extra_name_item_key), 0L))
        // The copy runs on a new screen, so the intent it starts is read from that screen.
        val copy = reopen(list)
        itemMenu(copy, 1, 1)
        assertEquals(1, shadowOf(copy).nextStartedActivity.getIntExtra(text(R.string.intent_extra_name_check_mode), 0))
    }

    @Test fun setsTheTaxOfEveryRow() {
        val list = openShop("tea", "milk")
        // Target entry 0 sets the tax rate, entry 1 the tax rounding and entry 2 the tax
        // calculation, each applied to every row of the list.
        val targets = R.array.dialog_list_tax_target_select_list
        operate(list, 2)
        choose(entry(targets, 0))
        // Rates are stored in hundredths of a percent: the 8 % sample is stored as 800, and a
        // typed 7.5 as 750.
        choose(formatPercent(800))
        settle()
        assertEquals(listOf(800, 800), storedList("Shop").map { it.taxRate })
        operate(list, 2)
        choose(entry(targets, 0))
        choose(text(R.string.dialog_tax_input))
        enter("7.5")
        settle()
        assertEquals(listOf(750, 750), storedList("Shop").map { it.taxRate })
        operate(list, 2)
        choose(entry(targets, 1))
        // Rounding index 2 is stored as 2 and calculation index 1 as 1, on both rows.
        choose(entry(R.array.rounding_button, 2))
        settle()
        assertEquals(listOf(2, 2), storedList("Shop").map { it.taxRounding })
        operate(list, 2)
        choose(entry(targets, 2))
        choose(entry(R.array.calculation, 1))
        settle()
        assertEquals(listOf(1, 1), storedList("Shop").map { it.taxCalculation })
    }

    @Test fun setsChangesAndRemovesTheListWideDiscount() {
        val list = openShop("tea", "milk")
        list.findViewById<View>(R.id.LIST_TextView_DiscountRate).performClick()
        // Typing 10 stores a rate of 1000, and typing 5 below stores an amount of 500, so amounts
        // are kept in hundredths too.
        enter("10")
        settle()
        assertEquals(formatPercent(1000), label(list, R.id.LIST_TextView_DiscountRate))
        list.findViewById<View>(R.id.LIST_Button_Discount_Rounding).performClick()
        choose(entry(R.array.rounding_button, 2))
        settle()
        assertEquals(entry(R.array.rounding_button, 2), label(list, R.id.LIST_Button_Discount_Rounding))
        list.findViewById<View>(R.id.LIST_TextView_DiscountAmount).performClick()
        enter("5")
        settle()
        assertEquals(formatAmount(500), label(list, R.id.LIST_TextView_DiscountAmount))
        val head = storedList("Shop").single { it.type == 1 }
        assertEquals(1000 to 2, head.discountRate to head.discountRounding)
        assertEquals(500L, storedList("Shop").single { it.type == 2 }.discountAmount)
        assertEquals(listOf("tea", "milk"), shown(list))
        // While a list-wide discount is set, the summary ends with entry 1 of
        // total_discount_setting_value; once both values are cleared it ends with entry 0.
        assertTrue(label(list, R.id.LIST_TextView_Summary).endsWith(entry(R.array.total_discount_setting_value, 1)))

        list.findViewById<View>(R.id.LIST_TextView_DiscountRate).performClick()
        // Setting both the rate and the amount to 0 removes the type 1 and type 2 rows, leaving
        // only the two item rows.
        enter("0")
        settle()
        list.findViewById<View>(R.id.LIST_TextView_DiscountAmount).performClick()
        enter("0")
        settle()
        assertEquals(listOf(0, 0), storedList("Shop").map { it.type })
        assertEquals(formatPercent(0), label(list, R.id.LIST_TextView_DiscountRate))
        assertTrue(label(list, R.id.LIST_TextView_Summary).endsWith(entry(R.array.total_discount_setting_value, 0)))
    }

    @Test fun aRoundingThatLeavesTheTotalNegativeIsRefusedWithAnError() {
        val list = openShop("tea", "milk")
        list.findViewById<View>(R.id.LIST_TextView_DiscountAmount).performClick()
        // A list-wide amount of 200 is set and a row is then removed, before rounding index 2 is
        // chosen.
        enter("200")
        settle()
        swipe(list, 0)
        press(AlertDialog.BUTTON_POSITIVE)
        settle()
        list.findViewById<View>(R.id.LIST_Button_Discount_Rounding).performClick()
        choose(entry(R.array.rounding_button, 2))
        // The choice is refused with CM_ERR_0460, the dialog stays open and no type 1 row is
        // stored.
        assertEquals(text(R.string.CM_ERR_0460), toast())
        assertTrue(dialog().isShowing)
        assertTrue(storedList("Shop").none { it.type == 1 })
    }

    @Test fun exportsTheWholeListToAFileTheUserChooses() {
        val list = openShop("tea", "milk")
        // Operation entry 3 exports the list. The picker is titled list_data_file_name,
        // CM_INFO_0160 is toasted, and the written bytes start with list_file_identification_code
        // and contain both item names.
        operate(list, 3)
        val (picker, bytes) = exportToDocument(list)
        assertEquals(text(R.string.list_data_file_name), picker.getStringExtra(Intent.EXTRA_TITLE))
        assertEquals(text(R.string.CM_INFO_0160), toast())
        val file = readable(bytes)
        assertTrue(file.startsWith(text(R.string.list_file_identification_code)))
        assertTrue(file.contains("tea") && file.contains("milk"))
    }

    @Test fun mailsTheWholeList() {
        val list = openShop("tea", "milk")
        // Operation entry 4 mails the list. The mail has list_mail_subject as subject and a body
        // naming Shop, and its attachment Uri's authority is the package name followed by the
        // file_provider string.
        operate(list, 4)
        val mail = mailFromDialog(list)
        assertEquals(text(R.string.list_mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Shop"))
        // getParcelableExtra(String) has been deprecated since API 33 in favour of the typed
        // overload.
        @Suppress("DEPRECATION")
        val attachment = mail.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(list.packageName + text(R.string.file_provider), attachment.authority)
    }

    @Test fun tabsAndBackLeaveTheList() {
        // A recent row exists, so the Recent tab can open RecentActivity showing egg. The
        // collection is empty, so its tab answers with CM_ERR_0170.
        save { saveToRecent(item("egg"), false) }
        val list = openShop("tea")
        list.findViewById<View>(R.id.RECENT_Tab_Collection).performClick()
        assertEquals(text(R.string.CM_ERR_0170), toast())
        list.findViewById<View>(R.id.RECENT_Tab_Check).performClick()
        val check = shadowOf(list).nextStartedActivity
        assertEquals(MainActivity::class.java.name, check.component!!.className)
        // The Check tab starts the calculator with parent code 1.
        assertEquals(1, check.getIntExtra(text(R.string.intent_extra_name_parent_activity_code), 0))
        // Each tab that starts a screen is tried on a fresh screen from reopen, and back finishes
        // the last one.
        val again = reopen(list)
        again.findViewById<View>(R.id.RECENT_Tab_Recent).performClick()
        assertEquals(listOf("egg"), shown(follow(again, RecentActivity::class.java)))
        val third = reopen(list)
        third.onBackPressed()
        assertTrue(third.isFinishing)
    }
}
