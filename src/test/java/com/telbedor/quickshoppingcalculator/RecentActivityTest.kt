/*
 * Tests the Recent screen under Robolectric by storing items, opening the screen through the
 * calculator's Recent tab and driving it with the shared helpers for taps, menus, dialogs, swipes
 * and drags. After each action that loads or stores rows, settle() waits for the progress dialog
 * to close, and the test then compares what shown() lists on screen with what stored() or
 * storedList() reads back from the database. Tabs and menu entries that leave the screen are
 * checked through the intent Robolectric recorded, and reopen() builds a fresh screen from the
 * same intent for the next step. The @After hook closes the app's item database after every test.
 */
package com.telbedor.quickshoppingcalculator

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** The Recent screen (RecentActivity), opened from the calculator's Recent tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RecentActivityTest {
    /**
     * Closes the item database reached through globals, which the helpers and the screens under
     * test use.
     */
    @After fun close() = closeDatabase()

    /** Saves [names] to Recent one after another, as the calculator does, and opens the Recent tab. */
    private fun openRecent(vararg names: String): RecentActivity {
        // Each save waits until its manager has finished, so the items are stored in the order
        // given; the screen then lists the last one first, e.g. tea, milk, egg are shown as egg,
        // milk, tea.
        for (name in names) save { saveToRecent(item(name), false) }
        // Starts MainActivity from the launcher, taps its Recent tab and builds the activity it
        // started, waiting until its rows have loaded.
        return openFromCalculator(R.id.MAIN_Tab_Recent, RecentActivity::class.java)
    }

    /**
     * The Boolean that performClick returns is not used; callers check toasts, dialogs or started
     * intents instead.
     */
    private fun tab(screen: RecentActivity, id: Int) = screen.findViewById<View>(id).performClick()

    @Test fun showsTheRecentItemsNewestFirstAndAnswersTabsWithNothingBehindThem() {
        val recent = openRecent("tea", "milk", "egg")
        assertEquals(listOf("egg", "milk", "tea"), shown(recent))
        // The screen hides its own Recent tab.
        assertEquals(View.GONE, recent.findViewById<View>(R.id.RECENT_Tab_Recent).visibility)
        // With no list and no collection saved, the List and Collection tabs answer with an error
        // toast each.
        tab(recent, R.id.RECENT_Tab_List)
        assertEquals(text(R.string.CM_ERR_0080), toast())
        tab(recent, R.id.RECENT_Tab_Collection)
        assertEquals(text(R.string.CM_ERR_0170), toast())
        // Read only after both taps, so a null here shows that neither tab started a screen.
        assertEquals(null, shadowOf(recent).nextStartedActivity)
    }

    @Test fun tabsOpenTheOtherScreens() {
        // Two lists each hold rice, so the List tab asks which list to open, answered below with
        // Shop.
        save { saveToList(item("rice", "Shop")) }
        save { saveToList(item("rice", "Home")) }
        save { saveToCollection(item("salt")) }
        val recent = openRecent("tea")
        tab(recent, R.id.RECENT_Tab_Check)
        val check = shadowOf(recent).nextStartedActivity
        assertEquals(MainActivity::class.java.name, check.component!!.className)
        // The defaults passed to the getters differ from the expected values, so a missing extra
        // fails these checks.
        assertEquals(3, check.getIntExtra(text(R.string.intent_extra_name_parent_activity_code), 0))
        assertEquals(1, check.getIntExtra(text(R.string.intent_extra_name_check_mode), 0))
        assertEquals(-1L, check.getLongExtra(text(R.string.intent_extra_name_item_key), 0L))
        // The screen finishes after starting the calculator, so each later tab is tried on a new
        // screen built by reopen.
        assertTrue(recent.isFinishing)

        val again = reopen(recent)
        tab(again, R.id.RECENT_Tab_List)
        choose("Shop")
        // Only the rice saved under Shop is shown, not the one under Home.
        assertEquals(listOf("rice"), shown(follow(again, ListActivity::class.java)))
        val third = reopen(recent)
        tab(third, R.id.RECENT_Tab_Collection)
        assertEquals(listOf("salt"), shown(follow(third, CollectionActivity::class.java)))
        val fourth = reopen(recent)
        tab(fourth, R.id.RECENT_Tab_Setting)
        assertEquals(SettingsActivity::class.java.name, shadowOf(fourth).nextStartedActivity.component!!.className)
    }

    @Test fun privacyPolicyOpensInABrowserInTheChosenLanguage() {
        val recent = openRecent("tea")
        tab(recent, R.id.RECENT_Tab_PrivacyPolicy)
        // With no app for https links, the tab shows a toast instead of starting anything.
        assertEquals(text(R.string.dialog_choose_web_browser_not_found), toast())
        installHandler(Intent.ACTION_VIEW, scheme = "https")
        tab(recent, R.id.RECENT_Tab_PrivacyPolicy)
        @Suppress("DEPRECATION")
        val page = shadowOf(recent).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Uri.parse(text(R.string.privacy_policy_link)), page.data)

        // commit writes the setting before the screen is rebuilt, so the reopened screen reads
        // Japanese and appends #ja to the link.
        PreferenceManager.getDefaultSharedPreferences(globals).edit()
            .putString(text(R.string.setting_language_key), text(R.string.mode_japanese)).commit()
        val japanese = reopen(recent)
        tab(japanese, R.id.RECENT_Tab_PrivacyPolicy)
        @Suppress("DEPRECATION")
        val page2 = shadowOf(japanese).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Uri.parse(text(R.string.privacy_policy_link) + "#ja"), page2.data)
    }

    @Test fun removesTheSelectedRows() {
        val recent = openRecent("tea", "milk", "egg")
        // Entry 0 of the operation menu turns on selection; the button reads cancel until a row is
        // selected.
        operate(recent, 0)
        val button = recent.findViewById<Button>(R.id.RECENT_Button_Operation)
        assertEquals(recent.getString(android.R.string.cancel), button.text)
        // Rows 0 and 2 are egg and tea, leaving only milk after the confirmed delete.
        tapRow(recent, 0)
        tapRow(recent, 2)
        assertEquals(text(R.string.dialog_common_delete), button.text)
        button.performClick()
        press(AlertDialog.BUTTON_POSITIVE)
        settle()
        assertEquals(listOf("milk"), shown(recent))
        assertEquals(listOf("milk"), stored { loadRecent() })
        // After the delete the button reads operation again.
        assertEquals(text(R.string.operation), button.text)
    }

    @Test fun removesAllRows() {
        val recent = openRecent("tea", "milk")
        // Entry 1 removes every row once the dialog is confirmed.
        operate(recent, 1)
        press(AlertDialog.BUTTON_POSITIVE)
        settle()
        assertEquals(listOf<String>(), shown(recent))
        assertEquals(listOf<String>(), stored { loadRecent() })
        // With no rows left, the Operation button answers with an error toast.
        recent.findViewById<View>(R.id.RECENT_Button_Operation).performClick()
        assertEquals(text(R.string.CM_ERR_0290), toast())
    }

    @Test fun swipingRemovesARowOnlyOnceConfirmed() {
        val recent = openRecent("tea", "milk", "egg")
        // Row 1 is milk; the negative button keeps it, the positive one removes only it, on screen
        // and in the database.
        swipe(recent, 1)
        press(AlertDialog.BUTTON_NEGATIVE)
        settle()
        assertEquals(listOf("egg", "milk", "tea"), shown(recent))
        swipe(recent, 1)
        press(AlertDialog.BUTTON_POSITIVE)
        settle()
        assertEquals(listOf("egg", "tea"), shown(recent))
        assertEquals(listOf("egg", "tea"), stored { loadRecent() })
    }

    @Test fun draggingReordersTheRows() {
        val recent = openRecent("tea", "milk", "egg")
        // Row 0 (egg) is dropped on row 2 (tea): egg, milk, tea becomes milk, tea, egg.
        drag(recent, 0, 2)
        settle()
        assertEquals(listOf("milk", "tea", "egg"), shown(recent))
        assertEquals(listOf("milk", "tea", "egg"), stored { loadRecent() })
        // Six quarter-row steps down and seven back up end a quarter row above row 1's centre, so
        // the stored order must stay as it was.
        drag(recent, 1, 2, andBack = true)
        settle()
        assertEquals(listOf("milk", "tea", "egg"), stored { loadRecent() })
    }

    @Test fun editOrCopyOpensTheItemInTheCalculator() {
        val recent = openRecent("tea", "milk")
        // The id is read before the menu, because the edit entry finishes the screen.
        val id = holder(recent, 1).rowView.item!!.id
        itemMenu(recent, 1, 0)
        val edit = shadowOf(recent).nextStartedActivity
        assertEquals(3, edit.getIntExtra(text(R.string.intent_extra_name_parent_activity_code), 0))
        // Edit sends check mode 2 with the row's key, where the Check tab sent 1 and -1.
        assertEquals(2, edit.getIntExtra(text(R.string.intent_extra_name_check_mode), 0))
        assertEquals(id, edit.getLongExtra(text(R.string.intent_extra_name_item_key), 0L))
        assertTrue(recent.isFinishing)
        val copy = reopen(recent)
        itemMenu(copy, 1, 1)
        // peek leaves the intent in place so that follow can still take it and open the
        // calculator.
        assertEquals(1, shadowOf(copy).peekNextStartedActivity().getIntExtra(text(R.string.intent_extra_name_check_mode), 0))
        val calculator = follow(copy, MainActivity::class.java)
        // Row 1 is tea, so the copy opens the calculator filled with tea.
        assertEquals("tea", calculator.findViewById<TextView>(R.id.MAIN_TextView_ItemName).text.toString())
    }

    @Test fun addsAnItemToTheCollectionUpToFifty() {
        val recent = openRecent("tea", "milk")
        // Entry 2 adds row 0 (milk) to the collection.
        itemMenu(recent, 0, 2)
        settle()
        assertEquals(text(R.string.CM_INFO_0190), toast())
        assertEquals(listOf("milk"), stored { loadCollection() })
        tapRow(recent, 0)
        // Once milk is in the collection, its menu no longer offers that entry.
        assertFalse(entry(R.array.dialog_operation_select_item, 2) in entries())
        press(AlertDialog.BUTTON_POSITIVE)
        // milk plus items 2 to 50 bring the collection to 50, so adding tea is refused with %1
        // filled by 50.
        for (n in 2..50) save { saveToCollection(item("item $n")) }
        itemMenu(recent, 1, 2)
        settle()
        assertEquals(text(R.string.CM_ERR_0340).replace("%1", "50"), toast())
        assertEquals(50, stored { loadCollection() }.size)
    }

    @Test fun addsAnItemToAChosenOrANewList() {
        save { saveToList(item("rice", "Shop")) }
        val recent = openRecent("tea")
        itemMenu(recent, 0, 3)
        // The chosen list Shop gets tea after its rice.
        choose("Shop")
        settle()
        assertEquals(text(R.string.CM_INFO_0200), toast())
        assertEquals(listOf("rice", "tea"), storedList("Shop").map { it.itemName })
        itemMenu(recent, 0, 3)
        // The input entry asks for a name; enter types Home and confirms, and tea goes into that
        // new list.
        choose(text(R.string.dialog_list_select_list_name_input))
        enter("Home")
        settle()
        assertEquals(text(R.string.CM_INFO_0200), toast())
        assertEquals(listOf("tea"), storedList("Home").map { it.itemName })
    }

    @Test fun addingAnItemAgainAddsItsQuantityToTheChosenListOnceConfirmed() {
        // Shop already holds tea, so adding it again asks first: declining shows an error and
        // leaves quantity 1, accepting raises it to 2.
        save { saveToList(item("tea", "Shop")) }
        val recent = openRecent("tea")
        itemMenu(recent, 0, 3)
        choose("Shop")
        settle()
        press(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(text(R.string.CM_ERR_0100), toast())
        assertEquals(1, storedList("Shop")[0].quantity)
        itemMenu(recent, 0, 3)
        choose("Shop")
        settle()
        press(AlertDialog.BUTTON_POSITIVE)
        settle()
        assertEquals(text(R.string.CM_INFO_0240), toast())
        assertEquals(2, storedList("Shop")[0].quantity)
    }

    @Test fun exportsAnItemToAFileTheUserChooses() {
        val recent = openRecent("tea")
        itemMenu(recent, 0, 4)
        // Confirms the dialog, answers the document picker with a content URI and returns the
        // bytes written to it.
        val (picker, bytes) = exportToDocument(recent)
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.action)
        assertEquals(text(R.string.item_data_file_name), picker.getStringExtra(Intent.EXTRA_TITLE))
        assertEquals(text(R.string.CM_INFO_0160), toast())
        // readable inverts each byte before the text is checked for the identification code and
        // the item name.
        assertTrue(readable(bytes).startsWith(text(R.string.item_file_identification_code)))
        assertTrue(readable(bytes).contains("tea"))
    }

    @Test fun mailsAnItemAsAnAttachedFile() {
        val recent = openRecent("tea")
        itemMenu(recent, 0, 5)
        // Installs a mail handler, confirms the dialog and returns the mail carried inside the
        // chooser intent.
        val mail = mailFromDialog(recent)
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals(text(R.string.item_mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT))
        @Suppress("DEPRECATION")
        val attachment = mail.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The attachment comes from the app's file provider, whose authority is the package name
        // followed by the file_provider string, and the mail grants read access to it.
        assertEquals(recent.packageName + text(R.string.file_provider), attachment.authority)
        assertTrue(mail.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The attached data is also written to a file in the app's files directory.
        val file = File(globals.filesDir, text(R.string.for_mail_data_file_name))
        assertTrue(readable(file.readBytes()).startsWith(text(R.string.item_file_identification_code)))
    }

    @Test fun copiesTheItemText() {
        val recent = openRecent("tea")
        // The row is read before the menu so that the clipboard can be compared with what its
        // describe() returns.
        val row = holder(recent, 0).rowView.item!!
        itemMenu(recent, 0, 6)
        assertEquals(text(R.string.CM_INFO_0220), toast())
        val clipboard = globals.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(row.describe(), clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}
