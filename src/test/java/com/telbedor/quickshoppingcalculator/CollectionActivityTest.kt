/*
 * Drives the collection screen under Robolectric at a fixed 360 by 640 dp xhdpi configuration.
 * Rows are saved through the same save path the calculator uses, and the screen is then opened
 * from its Collection tab. Each test compares what the screen lists (shown) with what the database
 * holds (collection), so every change must reach both the view and storage. Each dialog answer is
 * followed by settle before results are read, and the database is closed after every test.
 */
package com.telbedor.quickshoppingcalculator

import android.view.View
import androidx.appcompat.app.AlertDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The collection screen (CollectionActivity), opened from the calculator's Collection tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CollectionActivityTest {
    @After fun close() = closeDatabase()

    /** Saves [names] to the collection, as the calculator does, and opens the Collection tab. */
    private fun openCollection(vararg names: String): CollectionActivity {
        // Each name gets its own save call in argument order, and the tests expect that order on
        // screen: tea, milk, egg shows as tea, milk, egg.
        for (name in names) save { saveToCollection(item(name)) }
        return openFromCalculator(R.id.MAIN_Tab_Collection, CollectionActivity::class.java)
    }

    /**
     * Reads the stored collection back, so the assertions check persistence and not only the
     * adapter.
     */
    private fun collection() = stored { loadCollection() }

    @Test fun showsTheCollectionInItsOrder() {
        val collection = openCollection("tea", "milk", "egg")
        assertEquals(listOf("tea", "milk", "egg"), shown(collection))
        // The screen's own tab is hidden while it is open.
        assertEquals(View.GONE, collection.findViewById<View>(R.id.RECENT_Tab_Collection).visibility)
    }

    @Test fun swipingRemovesAnItemOnceConfirmed() {
        val collection = openCollection("tea", "milk", "egg")
        // Swiping row 1 (milk) asks first. The negative answer must leave all three stored items
        // in place.
        swipe(collection, 1)
        press(AlertDialog.BUTTON_NEGATIVE)
        settle()
        assertEquals(listOf("tea", "milk", "egg"), collection())
        swipe(collection, 1)
        // Only the positive answer removes milk, from both the view and storage.
        press(AlertDialog.BUTTON_POSITIVE)
        settle()
        assertEquals(listOf("tea", "egg"), shown(collection))
        assertEquals(listOf("tea", "egg"), collection())
    }

    @Test fun removesTheSelectedItems() {
        val collection = openCollection("tea", "milk", "egg")
        // Operation entry 0 is followed by taps that pick rows 1 and 2 (milk and egg). The
        // Operation button then asks to remove them, leaving tea.
        operate(collection, 0)
        tapRow(collection, 1)
        tapRow(collection, 2)
        collection.findViewById<View>(R.id.RECENT_Button_Operation).performClick()
        press(AlertDialog.BUTTON_POSITIVE)
        settle()
        assertEquals(listOf("tea"), shown(collection))
        assertEquals(listOf("tea"), collection())
    }

    @Test fun removingAllItemsLeavesAnEmptyCollectionThatIsAnswered() {
        val collection = openCollection("tea", "milk")
        // Operation entry 1 removes every item after one confirmation. The now empty collection is
        // answered with CM_ERR_0170, the toast the calculator also gives for an empty Collection
        // tab.
        operate(collection, 1)
        press(AlertDialog.BUTTON_POSITIVE)
        settle()
        assertEquals(listOf<String>(), shown(collection))
        assertEquals(listOf<String>(), collection())
        assertEquals(text(R.string.CM_ERR_0170), toast())
    }

    @Test fun draggingReordersTheItems() {
        val collection = openCollection("tea", "milk", "egg")
        // Dragging row 0 onto row 1 swaps tea and milk, and egg stays third.
        drag(collection, 0, 1)
        settle()
        assertEquals(listOf("milk", "tea", "egg"), shown(collection))
        assertEquals(listOf("milk", "tea", "egg"), collection())
    }

    @Test fun editOpensTheItemInTheCalculatorAndTheMenuOffersNoSecondAdd() {
        val collection = openCollection("tea", "milk")
        // The row's id is read before the tap, so it can be compared with the edit intent's item
        // key.
        val id = holder(collection, 1).rowView.item!!.id
        tapRow(collection, 1)
        // For a collection row, the menu lacks entry 2 of dialog_operation_select_item, while
        // entry 0 opens the editor.
        assertFalse(entry(R.array.dialog_operation_select_item, 2) in entries())
        choose(entry(R.array.dialog_operation_select_item, 0))
        val edit = shadowOf(collection).nextStartedActivity
        assertEquals(MainActivity::class.java.name, edit.component!!.className)
        // The calculator gets parent code 2 and check mode 2, the pair MainActivityTest uses to
        // edit a collection row.
        assertEquals(2, edit.getIntExtra(text(R.string.intent_extra_name_parent_activity_code), 0))
        assertEquals(2, edit.getIntExtra(text(R.string.intent_extra_name_check_mode), 0))
        assertEquals(id, edit.getLongExtra(text(R.string.intent_extra_name_item_key), 0L))
    }

    @Test fun tabsAndBackLeaveTheCollection() {
        // A list row exists so that the List tab has something to open. No recent rows exist, so
        // the Recent tab answers with CM_ERR_0180.
        save { saveToList(item("rice", "Shop")) }
        val collection = openCollection("tea")
        collection.findViewById<View>(R.id.RECENT_Tab_Recent).performClick()
        assertEquals(text(R.string.CM_ERR_0180), toast())
        collection.findViewById<View>(R.id.RECENT_Tab_List).performClick()
        assertEquals(listOf("rice"), shown(follow(collection, ListActivity::class.java)))
        // Back is tested on a fresh screen, separate from the one that followed the List tab.
        val again = reopen(collection)
        again.onBackPressed()
        assertTrue(again.isFinishing)
    }
}
