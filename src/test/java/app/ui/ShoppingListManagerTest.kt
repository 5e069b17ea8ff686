/*
 * Runs each data job through ShoppingListManager against the app's database under Robolectric,
 * then reads the answer from the manager's resultCode, items, listNames and counts. Every job goes
 * through await, which starts it on a manager and polls isFinished, so the jobs in a test run one
 * after another. Each test builds its rows with item, and uses rows when it must edit loaded rows
 * and hand them back. closeDatabase runs after every test.
 */
package app.ui

import android.os.Looper
import com.telbedor.quickshoppingcalculator.Globals
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The data jobs, driven through ShoppingListManager as the screens drive it, on the real database. */
@RunWith(RobolectricTestRunner::class)
class ShoppingListManagerTest {

    /**
     * The Robolectric application, cast to the app's Globals, which holds the item database.
     */
    private val globals: Globals
        get() = RuntimeEnvironment.getApplication() as Globals

    @After
    fun closeDatabase() = globals.getItemDatabase().close()

    /** Starts [operation] on a new manager, as the screens do, or on [manager], and polls until it reports done. */
    private fun await(manager: ShoppingListManager = ShoppingListManager(globals), operation: ShoppingListManager.() -> Unit): ShoppingListManager {
        manager.operation()
        // A ten-second deadline: fail throws, so a job that never reports done ends the test
        // instead of hanging it.
        val end = System.currentTimeMillis() + 10000
        while (!manager.isFinished) {
            if (System.currentTimeMillis() > end) fail("timed out")
            Thread.sleep(10)
            // Each pass idles the main looper so that work the job queued on the main thread gets
            // to run while polling.
            shadowOf(Looper.getMainLooper()).idle()
        }
        return manager
    }

    /**
     * Every row gets the same price 12300, so two rows with the same name, list and quantity count
     * as the same item.
     */
    private fun item(name: String, listName: String = "", quantity: Int = 1): Item {
        val item = Item()
        item.itemName = name
        item.listName = listName
        item.price = 12300
        item.quantity = quantity
        return item
    }

    /**
     * Builds new Item objects from the loaded rows, so a test can change their positions or
     * quantity and pass them back as a new job's input.
     */
    private fun rows(manager: ShoppingListManager) = ArrayList(manager.items!!.map { Item(it) })

    private fun names(manager: ShoppingListManager) = manager.items!!.map { it.itemName }

    @Test
    fun savesToTheCollectionUpToFiftyItems() {
        // Fifty saves each give -1; the count then reads 50, and the 51st save gives 8.
        for (n in 1..50) assertEquals(-1, await { saveToCollection(item("item $n")) }.resultCode)
        assertEquals(50L, await { loadSnapshot() }.collectionCount)
        assertEquals(8, await { saveToCollection(item("item 51")) }.resultCode)
    }

    @Test
    fun savesToRecentNewestFirst() {
        assertEquals(-1, await { saveToRecent(item("tea"), false) }.resultCode)
        assertEquals(-1, await { saveToRecent(item("milk"), false) }.resultCode)
        val again = await { saveToRecent(item("tea"), false) }
        // Saving "tea" again gives 104 and keeps the count at 2, and the reload puts tea ahead of
        // milk.
        assertEquals(104, again.resultCode)
        assertEquals(2L, again.recentCount)
        assertEquals(listOf("tea", "milk"), names(await { loadRecent() }))
    }

    @Test
    fun savesIntoListsAndAnswersTheSameItemWithAddQuantity() {
        assertEquals(-1, await { saveToList(item("tea", "Shop")) }.resultCode)
        val existing = await { saveToList(item("milk", "Shop")) }
        assertEquals(-1, existing.resultCode)
        assertEquals(listOf("Shop"), existing.listNames)
        // The same item in the same list gives 2; addQuantity then adds its 3 to the stored 1, so
        // the reload reads 4.
        assertEquals(2, await { saveToList(item("tea", "Shop", 3)) }.resultCode)
        assertEquals(-1, await { addQuantity(item("tea", "Shop", 3)) }.resultCode)
        val list = await { moveIntoList("Shop", ArrayList()) }
        assertEquals(listOf("tea", "milk"), names(list))
        assertEquals(4, list.items!![0].quantity)
    }

    @Test
    fun loadsAListTheRecentItemsAndTheCollection() {
        await { saveToList(item("tea", "Shop")) }
        await { saveToRecent(item("milk"), false) }
        await { saveToCollection(item("rice")) }
        assertEquals(listOf("tea"), names(await { moveIntoList("Shop", ArrayList()) }))
        assertEquals(listOf("milk"), names(await { loadRecent() }))
        assertEquals(listOf("rice"), names(await { loadCollection() }))
    }

    @Test
    fun reportsListNamesAndCounts() {
        await { saveToList(item("tea", "Shop")) }
        await { saveToList(item("tea", "Home")) }
        await { saveToRecent(item("milk"), false) }
        await { saveToCollection(item("rice")) }
        val snapshot = await { loadSnapshot() }
        assertEquals(listOf("Home", "Shop"), snapshot.listNames)
        // Loading again on the same manager gives the same sorted names.
        assertEquals(listOf("Home", "Shop"), await(snapshot) { loadSnapshot() }.listNames)
        assertEquals(1L, snapshot.collectionCount)
        assertEquals(1L, snapshot.recentCount)
    }

    @Test
    fun updatesAnEditedItem() {
        await { saveToList(item("tea", "Shop")) }
        val edited = rows(await { moveIntoList("Shop", ArrayList()) })[0]
        // Saving the unchanged row gives 10; after the quantity changes to 5 it gives -1 and the
        // reload reads 5.
        assertEquals(10, await { updateItem(edited) }.resultCode)
        edited.quantity = 5
        assertEquals(-1, await { updateItem(edited) }.resultCode)
        assertEquals(5, await { moveIntoList("Shop", ArrayList()) }.items!![0].quantity)
    }

    @Test
    fun removesAndReordersRows() {
        for (name in listOf("a", "b", "c")) await { saveToRecent(item(name), false) }
        val recent = rows(await { loadRecent() })
        // Loaded newest first, recent reads c, b, a: c gets -1 and goes, b gets 1 and a gets 0, so
        // a comes before b.
        recent[0].recentPosition = -1
        recent[1].recentPosition = 1
        recent[2].recentPosition = 0
        assertEquals(listOf("a", "b"), names(await { saveRecentOrder(recent) }))
        for (name in listOf("a", "b", "c")) await { saveToList(item(name, "Shop")) }
        val list = rows(await { moveIntoList("Shop", ArrayList()) })
        // The list reads a, b, c: a goes, b gets 1 and c gets 0, so the order is c, b.
        list[0].listPosition = -1
        list[1].listPosition = 1
        list[2].listPosition = 0
        assertEquals(listOf("c", "b"), names(await { saveListOrder("Shop", list) }))
    }

    @Test
    fun setsAListWideValueOnEveryRow() {
        for (name in listOf("a", "b")) await { saveToList(item(name, "Shop")) }
        val list = rows(await { moveIntoList("Shop", ArrayList()) })
        // Each list-wide job writes its value on both rows.
        assertEquals(listOf(800, 800), await { setListTaxRate(800, list) }.items!!.map { it.taxRatePercent })
        assertEquals(listOf(1, 1), await { setListTaxCalculation(1, list) }.items!!.map { it.taxCalculationType })
        assertEquals(listOf(2, 2), await { setListTaxRounding(2, list) }.items!!.map { it.taxRoundingMode })
    }

    @Test
    fun clearsEverything() {
        await { saveToList(item("tea", "Shop")) }
        await { saveToRecent(item("milk"), false) }
        val cleared = await { clearAll() }
        assertTrue(cleared.listNames.isNullOrEmpty())
        assertEquals(0L, cleared.collectionCount)
        assertEquals(0L, cleared.recentCount)
    }

    @Test
    fun answersTheErrors() {
        // A row with no list name gives 1, and a second identical collection save gives 4.
        assertEquals(1, await { saveToList(item("tea")) }.resultCode)
        await { saveToCollection(item("tea")) }
        assertEquals(4, await { saveToCollection(item("tea")) }.resultCode)
        val full = ArrayList((1..100).map { item("item $it", "Shop") })
        // One hundred rows fill Shop, so the next saveToList there gives 7.
        assertEquals(-1, await { appendItems("Shop", full) }.resultCode)
        assertEquals(7, await { saveToList(item("tea", "Shop")) }.resultCode)
        await { saveToList(item("tea", "Home")) }
        val otherCalculation = item("milk", "Home")
        otherCalculation.taxCalculation = 1
        // A row whose tax calculation differs from the rows already in Home gives 12, and an
        // update of an id that is not stored gives 13.
        assertEquals(12, await { saveToList(otherCalculation) }.resultCode)
        val missing = item("gone")
        missing.id = 12345L
        assertEquals(13, await { updateItem(missing) }.resultCode)
    }
}
