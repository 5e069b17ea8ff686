package app.ui

import com.telbedor.quickshoppingcalculator.Globals
import com.telbedor.quickshoppingcalculator.ItemDatabase
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// ── ShoppingListManager ────────────────────────────────────────────────────────────────────────────
// Runs the database operations in the background and keeps their results for the UI.
class ShoppingListManager(globals: Globals)
{
	// ── Shared state fields — updated by the background operations, read by the UI ──
	var pendingState: Item? = null
	var listNames: ArrayList<String>? = null
	var items: ArrayList<ItemEntity>? = null
	var position = -1
	var lastModified = 0L
	var revision = 0L
	// Set to false when an operation starts and to true once it has finished.
	@Volatile var isBusy = false
		private set
	// The call form the settings screen uses (an extension named isBusy() would lose to the property).
	@JvmName("isBusyNow") fun isBusy() = isBusy
	// The DAO for all database operations.
	private val database: ItemDao = globals.getItemDatabase().itemDao

	// ── Public operations ─────────────────────────────────────────────────────────────────────────
	// Each method resets isBusy and launches its background task.
	fun loadWithState(item: Item?)
	{
		// isBusy goes false at the start and true when the task finishes, so it reads as "done",
		// not "busy".
		isBusy = false
		// A copy, so later edits to the caller's item do not change the state the background task
		// compares against.
		pendingState = item!!.clone()
		GlobalScope.launch { LoadWithStateCoroutine(this@ShoppingListManager, item)() }
	}

	fun saveWithState(item: Item?)
	{
		isBusy = false
		pendingState = item!!.clone()
		GlobalScope.launch { SaveWithStateCoroutine(this@ShoppingListManager, item)() }
	}

	fun deleteWithState(item: Item?)
	{
		isBusy = false
		pendingState = item!!.clone()
		GlobalScope.launch { DeleteWithStateCoroutine(this@ShoppingListManager, item)() }
	}

	fun updateWithFlag(item: Item?, flag: Boolean)
	{
		isBusy = false
		pendingState = item!!.clone()
		GlobalScope.launch { UpsertEntryTask(this@ShoppingListManager, item, flag) }
	}

	// Entries without a stored id finish at once.
	fun fetchFirst(item: Item?)
	{
		isBusy = false
		pendingState = item!!.clone()
		position = -1
		// Only stored entries (id 0 or more) are searched; otherwise the operation finishes at
		// once with position -1.
		if (item!!.id >= 0)
		{
			GlobalScope.launch { FindMatchingEntryTask(this@ShoppingListManager, item) }
		}
		else
		{
			isBusy = true
		}
	}

	fun insertItems(items: ArrayList<Item>?)
	{
		isBusy = false
		GlobalScope.launch { PurgeEntriesTask(items, this@ShoppingListManager) }
	}

	fun removeItems(items: ArrayList<Item>?)
	{
		isBusy = false
		GlobalScope.launch { RemoveUnnamedEntriesTask(items, this@ShoppingListManager, ) }
	}

	fun replaceListItems(pListName: String, items: ArrayList<Item>?)
	{
		isBusy = false
		GlobalScope.launch { ReplaceEntriesTask(this@ShoppingListManager, pListName, items) }
	}

	fun moveItemsTo(pTarget: Int, ids: ArrayList<Item>?)
	{
		isBusy = false
		GlobalScope.launch { SetGroupFlagTask(ids, this@ShoppingListManager, pTarget) }
	}

	fun moveItemsUp(pTarget: Int, ids: ArrayList<Item>?)
	{
		isBusy = false
		GlobalScope.launch { SetGroupValueTask(ids, this@ShoppingListManager, pTarget) }
	}

	fun moveItemsDown(pTarget: Int, ids: ArrayList<Item>?)
	{
		isBusy = false
		GlobalScope.launch { SetGroupOtherTask(ids, this@ShoppingListManager, pTarget) }
	}

	fun addEntry(item: Item?)
	{
		isBusy = false
		pendingState = item!!.clone()
		GlobalScope.launch { SaveOrIncrementTask(this@ShoppingListManager, item) }
	}

	// Moves the given entries into the named list and reloads that list.
	fun restoreList(pListName: String, ids: ArrayList<Item>?)
	{
		isBusy = false
		// Runs off the main thread; items and the snapshot are replaced only after every entry has
		// moved.
		GlobalScope.launch {
			var item: Item
			for (index in ids!!.indices)
			{
				item = ids!![index]
				database.updateListName(item.id, pListName)
			}
			items = ArrayList(database.getUserListItems(pListName))
			refreshSnapshot(this@ShoppingListManager, true, true, true)
			isBusy = true
		}
	}

	fun createItem(item: Item?)
	{
		isBusy = false
		pendingState = item!!.clone()
		GlobalScope.launch { CreateItemCoroutine(this@ShoppingListManager, item)() }
	}

	fun createItemInList(item: Item?, pListName: String)
	{
		isBusy = false
		pendingState = item!!.clone()
		GlobalScope.launch {
			CreateItemInListCoroutine(this@ShoppingListManager, pListName, item)()
			refreshSnapshot(this@ShoppingListManager, true, true, true)
			markIdle()
		}
	}

	// Adds the item's quantity to the equal row of its list.
	fun addQuantity(item: Item?)
	{
		isBusy = false
		pendingState = item!!.clone()
		position = -1
		GlobalScope.launch { UpdateItemCoroutine(this@ShoppingListManager, item)() }
	}

	// Writes an edited row back; the answer is findMatchingEntry's (-1 stored, 10 unchanged, 11/12
	// a tax calculation conflict in its list).
	fun updateItem(item: Item?)
	{
		fetchFirst(item)
	}

	// The calculator's "save to the list": the item goes into the list its list name tells.
	fun saveToList(item: Item?)
	{
		createItemInList(item, item!!.listName)
	}

	// Stores the order (tag) of every recent row, deleting the rows marked -1 (removeItems).
	fun updateItems(items: ArrayList<Item>?)
	{
		removeItems(items)
	}

	fun clearAll()
	{
		isBusy = false
		GlobalScope.launch { ClearAllCoroutine(this@ShoppingListManager)() }
	}

	fun moveItemInList(pIncrement: Int, pCurrentListName: String)
	{
		isBusy = false
		GlobalScope.launch { MoveItemInListCoroutine(this@ShoppingListManager, pCurrentListName, pIncrement)() }
	}

	fun deleteAll()
	{
		isBusy = false
		GlobalScope.launch { DeleteAllCoroutine(this@ShoppingListManager)() }
	}

	fun removeCompleted()
	{
		isBusy = false
		GlobalScope.launch { ResetAllCoroutine(this@ShoppingListManager)() }  // the same load as resetAll
	}

	fun updateOrders(ids: ArrayList<Number>)
	{
		isBusy = false
		// Numbers are narrowed to Long before the background task starts, so later changes to ids
		// have no effect.
		val id_array = LongArray(ids.size)
		var index = 0
		for (now in ids)
		{
			id_array[index++] = now.toLong()
		}
		GlobalScope.launch { UpdateOrdersCoroutine(this@ShoppingListManager, id_array)() }
	}

	fun resetAll()
	{
		isBusy = false
		GlobalScope.launch { ResetAllCoroutine(this@ShoppingListManager)() }
	}

	fun restoreDefaults()
	{
		isBusy = false
		GlobalScope.launch { RestoreDefaultsCoroutine(this@ShoppingListManager)() }
	}

	fun deleteList(pListName: String)
	{
		isBusy = false
		GlobalScope.launch { DeleteListCoroutine(this@ShoppingListManager, pListName)() }
	}

	fun appendItems(pListName: String, pNewItems: ArrayList<Item>)
	{
		isBusy = false
		GlobalScope.launch { AppendItemsCoroutine(this@ShoppingListManager, pListName, pNewItems)() }
	}

	// ── markIdle ──────────────────────────────────────────────────────────────────────────────────
	// Marks the current operation as finished.
	fun markIdle()
	{
		isBusy = true
	}

	// ── The companion's functions in the form the task functions call them ────────────────────────
	fun getDatabase(): ItemDao = database

	fun findConflict(name: String?, id: Long, iKind: Int): Int = findConflict(this, name, id, iKind)

	fun reorderItems(section: Int, listName: String?) = reorderItems(this, section, listName)

	// The names and both counts are re-read whatever is asked: they are cheap, and the screens read
	// more of them than the tasks ask for.
	fun refreshSnapshot(refreshRecent: Boolean, refreshLists: Boolean, refreshAutoComplete: Boolean) = refreshSnapshot(this, true, true, true)

	fun updateRowPositions() = updateRowPositions(this)

	// ── Companion ─────────────────────────────────────────────────────────────────────────────────
	companion object
	{
		private var lastId = 0L

		// A new row's id: the current time in milliseconds, but above every id given before, so
		// two rows stored within one millisecond do not share an id.
		@Synchronized
		fun newId(): Long
		{
			lastId = maxOf(System.currentTimeMillis(), lastId + 1)
			return lastId
		}

		// The one-argument form UpdateItemCoroutine calls.
		fun reorderItems(manager: ShoppingListManager) = updateRowPositions(manager)

		fun getDatabase(manager: ShoppingListManager): ItemDao
		{
			return manager.database
		}

		// ── findConflict ──────────────────────────────────────────────────────────────────────────
		// Returns 11 or 12 when another entry of the list has a conflicting tax calculation type, otherwise -1.
		fun findConflict(manager: ShoppingListManager, name: String?, id: Long, iKind: Int): Int
		{
			// An empty name is no list, so there is nothing to conflict with.
			if (name.isNullOrEmpty()) return -1
			val entries = getDatabase(manager).getUserListItems(name)
			val itemArrayList = ArrayList(entries)
			var result = -1
			var i = 0
			// Stops at the first conflict: 11 when iKind is 0 and another entry has type 1, 12
			// when iKind is not 0 and another has type 0.
			while (i < itemArrayList.size && result == -1)
			{
				// A negative id is not yet stored, so every entry is compared; otherwise the entry
				// itself is skipped.
				if (id < 0 || id != itemArrayList[i].id)
				{
					val system_tax_rounding = itemArrayList[i].taxCalculationType
					if (iKind == 0)
					{
						if (system_tax_rounding == 1)
						{
							result = 11
						}
					}
					else if (system_tax_rounding == 0)
					{
						result = 12
					}
				}
				i++
			}
			return result
		}

		// ── reorderItems ──────────────────────────────────────────────────────────────────────────
		// Renumbers the stored order of the entries of a section to their current positions.
		fun reorderItems(manager: ShoppingListManager, section: Int, listName: String?)
		{
			var collections: ArrayList<String?>? = null
			// 1. Collect the lists to renumber
			if (section == 1)
			{
				// All list names, or only the given one
				if (listName!!.isEmpty())
				{
					val names = getDatabase(manager).listNames
					collections = ArrayList(names)
				}
				else
				{
					val names = listOf(listName)
					collections = ArrayList(names)
				}
			}
			else
			{
				// Other sections are handled as a single unnamed list
				collections = ArrayList(listOf(""))
			}
			// 2. The Master Loop
			if (collections.isNotEmpty())
			{
				for (collection_name in collections)
				{
					var section_items: ArrayList<ItemEntity>
					// 3. Load the entries of the section
					if (section == 1)
					{
						val items = getDatabase(manager).getUserListItems(collection_name)
						section_items = ArrayList(items)
					}
					else
					{
						if (section == 2)
						{
							val entries = getDatabase(manager).recentItems
							section_items = ArrayList(entries)
						}
						else
						{
							val entries = getDatabase(manager).collectionItems
							section_items = ArrayList(entries)
						}
					}
					// 4. Store the new order where it differs
					if (section_items.isNotEmpty())
					{
						// Only entries whose stored order differs from their index are written,
						// e.g. orders 0, 2, 3 become 0, 1, 2 with two writes.
						for (j in section_items.indices)
						{
							when (section) {
								1 -> if (section_items[j].orderInList != j)
								{
									getDatabase(manager).updateTaxIncluded(section_items[j].id, j)
								}
								2 -> if (section_items[j].orderInRecent != j)
								{
									getDatabase(manager).updateTaxRatePercent(section_items[j].id, j)
								}
								else -> if (section_items[j].orderInCollection != j)
								{
									getDatabase(manager).updateRecordClassification(section_items[j].id, j)
								}
							}
						}
					}
				}
			}
		}

		// ── refreshSnapshot ───────────────────────────────────────────────────────────────────────
		// Only the requested values are re-read.
		fun refreshSnapshot(manager: ShoppingListManager?, names: Boolean, modified: Boolean, revision: Boolean)
		{

			if (names)
			{
				val storedNames = manager!!.database.listNames
				val itemNames = ArrayList(storedNames)
				// The names read now replace any read before.
				manager.listNames = null
				for (names in itemNames)
				{
					if (manager.listNames == null) manager.listNames = ArrayList()
					manager.listNames!!.add(names!!)
				}
			}
			if (modified)
			{
				manager!!.lastModified = manager.database.countInCollection()
			}
			if (revision)
			{
				manager!!.revision = manager.database.countInRecent()
			}
		}

		// ── updateRowPositions ────────────────────────────────────────────────────────────────────
		// Numbers the recent entries, skipping the one equal to the pending state; entries from the 50th on get -1.
		fun updateRowPositions(manager: ShoppingListManager)
		{
			val recents = manager.database.recentSummaries
			var counter = 0
			var item: ItemSummary
			for (i in recents.indices)
			{
				item = recents[i]
				// Every field must match the pending state; a match is excluded from numbering and
				// gets -1.
				val item_exists = item.type == manager.pendingState!!.type && item.itemName == manager.pendingState!!.itemName && item.price == manager.pendingState!!.price && item.taxRate == manager.pendingState!!.taxRate && item.taxCalculation == manager.pendingState!!.taxCalculation && item.taxRounding == manager.pendingState!!.taxRounding && item.discountRate == manager.pendingState!!.discountRate && item.sortOrder == manager.pendingState!!.sortOrder && item.discountRounding == manager.pendingState!!.discountRounding && item.discountAmount == manager.pendingState!!.discountAmount
				// The counter grows only for non-matching entries, so they get 1 to 49 and later
				// ones -1.
				if (!item_exists && ++counter < 50)
				{
					manager.database.updateTaxCalculationType(item.id, counter)
				}
				else
				{
					manager.database.updateTaxCalculationType(item.id, -1)
				}
			}
		}
	}
}

// The call forms the callers use for the properties above (isBusy TRUE = the operation finished).
fun ShoppingListManager.isLoaded() = isBusy
fun ShoppingListManager.getListNames() = listNames
fun ShoppingListManager.getLastModified() = lastModified
fun ShoppingListManager.getRevision() = revision
fun ShoppingListManager.getPosition() = position
fun ShoppingListManager.getPendingState() = pendingState
fun ShoppingListManager.setPendingState(v: Item?) { pendingState = v }
fun ShoppingListManager.setItems(v: ArrayList<ItemEntity>?) { items = v }
val ShoppingListManager.mItemEntitiesList get() = items
var ShoppingListManager.secondaryState: Int get() = position; set(v) { position = v }
var ShoppingListManager.item: Item? get() = pendingState; set(v) { pendingState = v }
private val ItemDatabase.itemDao get() = itemDao()
// The task functions under the names the operations above call them by.
private fun UpsertEntryTask(m: ShoppingListManager, item: Item, flag: Boolean) = upsertEntry(m, item, flag)
private fun FindMatchingEntryTask(m: ShoppingListManager, item: Item) = findMatchingEntry(m, item)
private fun PurgeEntriesTask(items: ArrayList<Item>?, m: ShoppingListManager) = purgeEntries(items!!, m)
private fun RemoveUnnamedEntriesTask(items: ArrayList<Item>?, m: ShoppingListManager) = removeUnnamedEntries(items!!, m)
private fun ReplaceEntriesTask(m: ShoppingListManager, name: String, items: ArrayList<Item>?) = replaceEntries(m, name, items!!)
private fun SetGroupFlagTask(ids: ArrayList<Item>?, m: ShoppingListManager, v: Int) = setGroupFlag(ids!!, m, v)
private fun SetGroupValueTask(ids: ArrayList<Item>?, m: ShoppingListManager, v: Int) = setGroupValue(ids!!, m, v)
private fun SetGroupOtherTask(ids: ArrayList<Item>?, m: ShoppingListManager, v: Int) = setGroupOther(ids!!, m, v)
private fun SaveOrIncrementTask(m: ShoppingListManager, item: Item) = saveOrIncrement(m, item)
// The recent-order row under the name and field names updateRowPositions reads.
typealias ItemSummary = RecentOrderTuple
private val ItemSummary.id get() = mID
private val ItemSummary.type get() = mRecordClassification
private val ItemSummary.itemName get() = mItemName
private val ItemSummary.price get() = mTaxExcludedRegularPrice
private val ItemSummary.taxRate get() = mTaxRatePercent
private val ItemSummary.taxCalculation get() = mTaxCalculationType
private val ItemSummary.taxRounding get() = mTaxRoundingMode
private val ItemSummary.discountRate get() = mDiscountRatePercent
private val ItemSummary.sortOrder get() = mDiscountCalculationType
private val ItemSummary.discountRounding get() = mDiscountRoundingMode
private val ItemSummary.discountAmount get() = mDiscountAmount
