package com.telbedor.quickshoppingcalculator

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import app.ui.Item
import app.ui.ItemViewHolder
import app.ui.ShoppingListManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.time.Duration

// Steps shared by the Recent, List and Collection screen tests: data saved as the screens save it, a
// screen opened from the calculator's tabs, and the taps, swipes and drags a user makes.

val globals: Globals get() = RuntimeEnvironment.getApplication() as Globals

fun text(id: Int): String = globals.getString(id)

fun toast(): String? = ShadowToast.getTextOfLatestToast()

fun item(name: String, listName: String = "", price: Long = 12300): Item {
    val item = Item()
    item.itemName = name
    item.listName = listName
    item.price = price
    return item
}

/** Runs [operation] on a new manager, as the screens do, and waits until it has finished. */
fun save(operation: ShoppingListManager.() -> Unit): ShoppingListManager {
    // isFinished is awaited before the manager is returned, so its items and the stored rows are
    // complete when read.
    val manager = ShoppingListManager(globals)
    manager.operation()
    waitFor { manager.isFinished }
    return manager
}

/** Names of the stored rows that [load] reads (loadRecent: Recent, loadCollection: Collection). */
fun stored(load: ShoppingListManager.() -> Unit) = save(load).items!!.map { it.itemName }

/**
 * Reads the rows stored under list [name], each wrapped in Item to read its fields.
 */
fun storedList(name: String) = save { moveIntoList(name, ArrayList()) }.items!!.map { Item(it) }

/** Waits until no progress dialog shows: the screen has loaded or stored its rows. */
fun settle() = waitFor {
    // Only a showing dialog holding Progress_Progress_Bar counts, so menus and confirmations can
    // stay up without blocking.
    ShadowDialog.getShownDialogs().none { it.isShowing && it.findViewById<View>(R.id.Progress_Progress_Bar) != null }
}

/** Starts the calculator from the launcher, taps [tab] (choosing [listName] when asked) and opens the screen it starts. */
fun <T : Activity> openFromCalculator(tab: Int, screen: Class<T>, listName: String? = null): T {
    val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClassName(globals, MainActivity::class.java.name)
    val main = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
    // The calculator loads on start, and its tabs are tapped only after that load.
    settle()
    main.findViewById<View>(tab).performClick()
    if (listName != null) choose(listName)
    return follow(main, screen)
}

/** The same screen opened again from the intent it was started with. */
fun <T : Activity> reopen(screen: T): T = Robolectric.buildActivity(screen.javaClass, screen.intent).setup().get().also { settle() }

/** Opens the activity [from] has started, which must be [screen]. */
fun <T : Activity> follow(from: Activity, screen: Class<T>): T {
    // nextStartedActivity takes the intent off the queue, so each started screen can be followed
    // only once.
    val next = shadowOf(from).nextStartedActivity
    assertEquals(screen.name, next.component!!.className)
    return Robolectric.buildActivity(screen, next).setup().get().also { settle() }
}

/**
 * The Recent, List and Collection screens all use this id for their rows.
 */
fun recycler(screen: Activity): RecyclerView = screen.findViewById(R.id.RECENT_RecyclerView)

fun holder(screen: Activity, position: Int): ItemViewHolder {
    // Idling the main looper lets pending layout bind the rows; the fixed 360x640dp screen keeps
    // every row of these tests laid out.
    shadowOf(Looper.getMainLooper()).idle()
    return recycler(screen).findViewHolderForAdapterPosition(position) as ItemViewHolder
}

/** The item names of the rows the screen shows, top to bottom. */
fun shown(screen: Activity) =
    (0 until recycler(screen).adapter!!.itemCount).map { holder(screen, it).rowView.item!!.itemName }

fun tapRow(screen: Activity, position: Int) {
    holder(screen, position).itemView.performClick()
}

fun entry(array: Int, index: Int): String = globals.resources.getStringArray(array)[index]

/** Taps the Operation button and the entry [index] of the operation menu. */
fun operate(screen: Activity, index: Int) {
    screen.findViewById<View>(R.id.RECENT_Button_Operation).performClick()
    choose(entry(R.array.dialog_operation_list, index))
}

/** Taps row [position] and the entry [index] of the item menu. */
fun itemMenu(screen: Activity, position: Int, index: Int) {
    tapRow(screen, position)
    choose(entry(R.array.dialog_operation_select_item, index))
}

fun dialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

fun press(button: Int) {
    dialog().getButton(button).performClick()
}

/**
 * Depth first, each group listed before its children.
 */
private fun views(view: View): kotlin.collections.List<View> =
    if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else listOf(view)

private fun dialogList() = views(dialog().window!!.decorView).filterIsInstance<ListView>().first()

/** The entries of the list in the dialog on top. */
fun entries() = dialogList().let { list -> (0 until list.adapter.count).map { list.adapter.getItem(it).toString() } }

/** Taps the entry reading [entry] in the list of the dialog on top. */
fun choose(entry: String) {
    val list = dialogList()
    val position = entries().indexOf(entry)
    assertTrue("no entry $entry in ${entries()}", position >= 0)
    // The row view comes from the adapter, so the click works whether or not the ListView has laid
    // out its children.
    list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
}

/** Types [value] into the field of the dialog on top and presses its Set button. */
fun enter(value: String) {
    views(dialog().window!!.decorView).filterIsInstance<EditText>().first().setText(value)
    press(AlertDialog.BUTTON_POSITIVE)
}

private fun touch(rv: RecyclerView, down: Long, action: Int, x: Float, y: Float) {
    // All events share one down time so they form a single gesture; the 20ms idle after each lets
    // ItemTouchHelper see them as separate frames.
    val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)
    rv.dispatchTouchEvent(event)
    event.recycle()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
}

/** Swipes row [position] to the right until the screen asks for the removal to be confirmed. */
fun swipe(screen: Activity, position: Int) {
    val rv = recycler(screen)
    val row = holder(screen, position).itemView
    val y = row.top + row.height / 2f
    val down = SystemClock.uptimeMillis()
    touch(rv, down, MotionEvent.ACTION_DOWN, 10f, y)
    // Eight steps of a tenth of the width end at 10 + 0.8 × width, e.g. 586px on the 720px-wide
    // screen, past ItemTouchHelper's default half-width swipe threshold.
    for (step in 1..8) touch(rv, down, MotionEvent.ACTION_MOVE, 10f + step * rv.width / 10f, y)
    touch(rv, down, MotionEvent.ACTION_UP, 10f + 8 * rv.width / 10f, y)
    // The confirmation shows only after the swipe has settled.
    waitFor { ShadowDialog.getLatestDialog().let { it is AlertDialog && it.isShowing } }
}

/**
 * Long-presses row [from] and drags it down onto row [to], and with [andBack] up past [from] again.
 * Only downwards: a row dragged to the top edge makes ItemTouchHelper scroll on every frame, which
 * never ends under Robolectric.
 */
fun drag(screen: Activity, from: Int, to: Int, andBack: Boolean = false) {
    assertTrue(from < to)
    val rv = recycler(screen)
    val row = holder(screen, from).itemView
    val x = rv.width / 2f
    var y = row.top + row.height / 2f
    val down = SystemClock.uptimeMillis()
    touch(rv, down, MotionEvent.ACTION_DOWN, x, y)
    // Holding past the long-press timeout is what starts the drag.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
    val step = row.height / 4f
    // Steps are a quarter row: 4 × (to − from) + 2 moves the centre half a row past [to], so 0 to
    // 2 is 10 steps or 2.5 rows; the way back takes one step more and ends a quarter row above the
    // start.
    repeat(4 * (to - from) + 2) {
        y += step
        touch(rv, down, MotionEvent.ACTION_MOVE, x, y)
    }
    if (andBack) repeat(4 * (to - from) + 3) {
        y -= step
        touch(rv, down, MotionEvent.ACTION_MOVE, x, y)
    }
    touch(rv, down, MotionEvent.ACTION_UP, x, y)
    // Gives the drop a second to finish.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
}

/** Lets [action] be answered by a stand-in app: a browser or mail client. */
fun installHandler(action: String, scheme: String? = null, type: String? = null) {
    val component = ComponentName("org.example.handler", "org.example.handler.Main")
    val filter = IntentFilter(action)
    filter.addCategory(Intent.CATEGORY_DEFAULT)
    scheme?.let { filter.addDataScheme(it) }
    type?.let { filter.addDataType(it) }
    val packages = shadowOf(globals.packageManager)
    // The activity is added before its filter so the filter has a target.
    packages.addActivityIfNotPresent(component)
    packages.addIntentFilterForActivity(component, filter)
}

/** Confirms the export dialog on top, picks a document in the picker and returns the picker request and the bytes written. */
fun exportToDocument(screen: Activity): Pair<Intent, ByteArray> {
    press(AlertDialog.BUTTON_POSITIVE)
    // The picker is started for a result, which is answered below as if a document had been
    // picked.
    val picker = shadowOf(screen).nextStartedActivityForResult.intent
    val document = ByteArrayOutputStream()
    val uri = Uri.parse("content://org.example.documents/1")
    // Bytes written to the uri land in [document].
    shadowOf(screen.contentResolver).registerOutputStream(uri, document)
    shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, Intent().setData(uri))
    settle()
    return picker to document.toByteArray()
}

/** Confirms the mail export dialog on top with a mail app installed and returns the mail the chooser offers. */
fun mailFromDialog(screen: Activity): Intent {
    // The mail carries the octet_stream type, so the handler must declare that type to be offered.
    installHandler(Intent.ACTION_SEND, type = text(R.string.octet_stream))
    // FileProvider caches its roots in a static map, which would still hold an earlier test's data directory.
    (FileProvider::class.java.getDeclaredField("sCache").also { it.isAccessible = true }.get(null) as HashMap<*, *>).clear()
    press(AlertDialog.BUTTON_POSITIVE)
    settle()
    // The mail reaches the app chooser wrapped in its EXTRA_INTENT.
    val chooser = shadowOf(screen).nextStartedActivity
    assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    @Suppress("DEPRECATION")
    return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
}

/** The text of an exported file: the app writes its .dat files with every byte inverted. */
fun readable(bytes: ByteArray) = String(ByteArray(bytes.size) { bytes[it].toInt().inv().toByte() }, Charsets.UTF_8)

fun closeDatabase() = globals.getItemDatabase().close()
