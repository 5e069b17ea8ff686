package app.ui

import com.telbedor.quickshoppingcalculator.Globals
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// ── ShoppingListManager ────────────────────────────────────────────────────────────────────────────
// Runs the database operations in the background and keeps their results for the UI.
class ShoppingListManager(globals: Globals)
{
	// ── Shared state fields — updated by the background operations, read by the UI ──
	var currentItem: Item? = null
	var listNames: ArrayList<String>? = null
	var items: ArrayList<ItemEntity>? = null
	var resultCode = -1
	var collectionCount = 0L
	var recentCount = 0L
	// Set to false when an operation starts and to true once it has finished.
	@Volatile var isFinished = false
		private set
	// The DAO for all database operations.
	private val database: ItemDao = globals.getItemDatabase().itemDao()

	// ── Public operations ─────────────────────────────────────────────────────────────────────────
	// Each method resets isFinished and launches its background task.
	fun saveToListAndCollection(item: Item?)
	{
		// isFinished goes false at the start and true when the task finishes, so it reads as "done",
		// not "busy".
		isFinished = false
		// A copy, so later edits to the caller's item do not change the state the background task
		// compares against.
		currentItem = item!!.clone()
		GlobalScope.launch { LoadWithStateCoroutine(this@ShoppingListManager, item)() }
	}

	fun saveToCollection(item: Item?)
	{
		isFinished = false
		currentItem = item!!.clone()
		GlobalScope.launch { SaveWithStateCoroutine(this@ShoppingListManager, item)() }
	}

	fun deleteWithState(item: Item?)
	{
		isFinished = false
		currentItem = item!!.clone()
		GlobalScope.launch { DeleteWithStateCoroutine(this@ShoppingListManager, item)() }
	}

	fun saveToRecent(item: Item?, flag: Boolean)
	{
		isFinished = false
		currentItem = item!!.clone()
		GlobalScope.launch { upsertEntry(this@ShoppingListManager, item, flag) }
	}

	// Writes an edited row back; the answer is findMatchingEntry's (-1 stored, 10 unchanged, 11/12
	// a tax calculation conflict in its list).
	// Entries without a stored id finish at once.
	fun updateItem(item: Item?)
	{
		isFinished = false
		currentItem = item!!.clone()
		resultCode = -1
		// Only stored entries (id 0 or more) are searched; otherwise the operation finishes at
		// once with resultCode -1.
		if (item!!.id >= 0)
		{
			GlobalScope.launch { findMatchingEntry(this@ShoppingListManager, item) }
		}
		else
		{
			isFinished = true
		}
	}

	fun saveCollectionOrder(items: ArrayList<Item>?)
	{
		isFinished = false
		GlobalScope.launch { purgeEntries(items!!, this@ShoppingListManager) }
	}

	fun saveRecentOrder(items: ArrayList<Item>?)
	{
		isFinished = false
		GlobalScope.launch { removeUnnamedEntries(items!!, this@ShoppingListManager) }
	}

	fun saveListOrder(pListName: String, items: ArrayList<Item>?)
	{
		isFinished = false
		GlobalScope.launch { replaceEntries(this@ShoppingListManager, pListName, items!!) }
	}

	fun setListTaxRounding(value: Int, rows: ArrayList<Item>?)
	{
		isFinished = false
		GlobalScope.launch { setTaxRoundingOfAll(rows!!, this@ShoppingListManager, value) }
	}

	fun setListTaxRate(value: Int, rows: ArrayList<Item>?)
	{
		isFinished = false
		GlobalScope.launch { setTaxRateOfAll(rows!!, this@ShoppingListManager, value) }
	}

	fun setListTaxCalculation(value: Int, rows: ArrayList<Item>?)
	{
		isFinished = false
		GlobalScope.launch { setTaxCalculationOfAll(rows!!, this@ShoppingListManager, value) }
	}

	fun addEntry(item: Item?)
	{
		isFinished = false
		currentItem = item!!.clone()
		GlobalScope.launch { saveOrIncrement(this@ShoppingListManager, item) }
	}

	// Moves the given entries into the named list and reloads that list.
	fun moveIntoList(pListName: String, rows: ArrayList<Item>?)
	{
		isFinished = false
		// Runs off the main thread; items and the snapshot are replaced only after every entry has
		// moved.
		GlobalScope.launch {
			var item: Item
			for (index in rows!!.indices)
			{
				item = rows!![index]
				database.updateListName(item.id, pListName)
			}
			items = ArrayList(database.getUserListItems(pListName))
			refreshSnapshot(this@ShoppingListManager, true, true, true)
			isFinished = true
		}
	}

	fun addToCollection(item: Item?)
	{
		isFinished = false
		currentItem = item!!.clone()
		GlobalScope.launch { CreateItemCoroutine(this@ShoppingListManager, item)() }
	}

	fun createItemInList(item: Item?, pListName: String)
	{
		isFinished = false
		currentItem = item!!.clone()
		GlobalScope.launch {
			CreateItemInListCoroutine(this@ShoppingListManager, pListName, item)()
			refreshSnapshot(this@ShoppingListManager, true, true, true)
			markIdle()
		}
	}

	// Adds the item's quantity to the equal row of its list.
	fun addQuantity(item: Item?)
	{
		isFinished = false
		currentItem = item!!.clone()
		resultCode = -1
		GlobalScope.launch { UpdateItemCoroutine(this@ShoppingListManager, item)() }
	}

	// The calculator's "save to the list": the item goes into the list its list name tells.
	fun saveToList(item: Item?)
	{
		createItemInList(item, item!!.listName)
	}

	fun clearAll()
	{
		isFinished = false
		GlobalScope.launch { ClearAllCoroutine(this@ShoppingListManager)() }
	}

	fun deleteListRow(type: Int, listName: String)
	{
		isFinished = false
		GlobalScope.launch { MoveItemInListCoroutine(this@ShoppingListManager, listName, type)() }
	}

	fun loadCollection()
	{
		isFinished = false
		GlobalScope.launch { DeleteAllCoroutine(this@ShoppingListManager)() }
	}

	fun removeCompleted()
	{
		isFinished = false
		GlobalScope.launch { ResetAllCoroutine(this@ShoppingListManager)() }  // the same load as loadSnapshot
	}

	fun loadByIds(ids: ArrayList<Number>)
	{
		isFinished = false
		// Numbers are narrowed to Long before the background task starts, so later changes to ids
		// have no effect.
		val idArray = LongArray(ids.size)
		var index = 0
		for (id in ids)
		{
			idArray[index++] = id.toLong()
		}
		GlobalScope.launch { UpdateOrdersCoroutine(this@ShoppingListManager, idArray)() }
	}

	fun loadSnapshot()
	{
		isFinished = false
		GlobalScope.launch { ResetAllCoroutine(this@ShoppingListManager)() }
	}

	fun loadRecent()
	{
		isFinished = false
		GlobalScope.launch { RestoreDefaultsCoroutine(this@ShoppingListManager)() }
	}

	fun deleteList(pListName: String)
	{
		isFinished = false
		GlobalScope.launch { DeleteListCoroutine(this@ShoppingListManager, pListName)() }
	}

	fun appendItems(pListName: String, pNewItems: ArrayList<Item>)
	{
		isFinished = false
		GlobalScope.launch { AppendItemsCoroutine(this@ShoppingListManager, pListName, pNewItems)() }
	}

	// ── markIdle ──────────────────────────────────────────────────────────────────────────────────
	// Marks the current operation as finished.
	fun markIdle()
	{
		isFinished = true
	}

	// ── The companion's functions in the form the task functions call them ────────────────────────
	fun getDatabase(): ItemDao = database

	fun findConflict(name: String?, id: Long, taxCalculation: Int): Int = findConflict(this, name, id, taxCalculation)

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

		fun getDatabase(manager: ShoppingListManager): ItemDao
		{
			return manager.database
		}

		// ── findConflict ──────────────────────────────────────────────────────────────────────────
		// Returns 11 or 12 when another entry of the list has a conflicting tax calculation type, otherwise -1.
		fun findConflict(manager: ShoppingListManager, name: String?, id: Long, taxCalculation: Int): Int
		{
			// An empty name is no list, so there is nothing to conflict with.
			if (name.isNullOrEmpty()) return -1
			val entries = getDatabase(manager).getUserListItems(name)
			val itemArrayList = ArrayList(entries)
			var result = -1
			var i = 0
			// Stops at the first conflict: 11 when taxCalculation is 0 and another entry has type 1, 12
			// when taxCalculation is not 0 and another has type 0.
			while (i < itemArrayList.size && result == -1)
			{
				// A negative id is not yet stored, so every entry is compared; otherwise the entry
				// itself is skipped.
				if (id < 0 || id != itemArrayList[i].id)
				{
					val otherTaxCalculation = itemArrayList[i].taxCalculationType
					if (taxCalculation == 0)
					{
						if (otherTaxCalculation == 1)
						{
							result = 11
						}
					}
					else if (otherTaxCalculation == 0)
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
			// Collect the lists to renumber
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
			// Renumber the entries of each list in turn
			if (collections.isNotEmpty())
			{
				for (collectionName in collections)
				{
					var sectionItems: ArrayList<ItemEntity>
					// Load the entries of the section
					if (section == 1)
					{
						val items = getDatabase(manager).getUserListItems(collectionName)
						sectionItems = ArrayList(items)
					}
					else
					{
						if (section == 2)
						{
							val entries = getDatabase(manager).recentItems
							sectionItems = ArrayList(entries)
						}
						else
						{
							val entries = getDatabase(manager).collectionItems
							sectionItems = ArrayList(entries)
						}
					}
					// Store the new order where it differs
					if (sectionItems.isNotEmpty())
					{
						// Only entries whose stored order differs from their index are written,
						// e.g. orders 0, 2, 3 become 0, 1, 2 with two writes.
						for (j in sectionItems.indices)
						{
							when (section) {
								1 -> if (sectionItems[j].orderInList != j)
								{
									getDatabase(manager).updateOrderInList(sectionItems[j].id, j)
								}
								2 -> if (sectionItems[j].orderInRecent != j)
								{
									getDatabase(manager).updateOrderInRecent(sectionItems[j].id, j)
								}
								else -> if (sectionItems[j].orderInCollection != j)
								{
									getDatabase(manager).updateOrderInCollection(sectionItems[j].id, j)
								}
							}
						}
					}
				}
			}
		}

		// ── refreshSnapshot ───────────────────────────────────────────────────────────────────────
		// Only the requested values are re-read.
		fun refreshSnapshot(manager: ShoppingListManager?, readNames: Boolean, readCollectionCount: Boolean, readRecentCount: Boolean)
		{

			if (readNames)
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
			if (readCollectionCount)
			{
				manager!!.collectionCount = manager.database.countInCollection()
			}
			if (readRecentCount)
			{
				manager!!.recentCount = manager.database.countInRecent()
			}
		}

		// ── updateRowPositions ────────────────────────────────────────────────────────────────────
		// Numbers the recent entries, skipping the one equal to the current item; entries from the 50th on get -1.
		fun updateRowPositions(manager: ShoppingListManager)
		{
			val recents = manager.database.recentSummaries
			var counter = 0
			var item: RecentOrderTuple
			for (i in recents.indices)
			{
				item = recents[i]
				// Every field must match the current item; a match is excluded from numbering and
				// gets -1.
				val matchesCurrentItem = item.type == manager.currentItem!!.type && item.itemName == manager.currentItem!!.itemName && item.price == manager.currentItem!!.price && item.taxRate == manager.currentItem!!.taxRate && item.taxCalculation == manager.currentItem!!.taxCalculation && item.taxRounding == manager.currentItem!!.taxRounding && item.discountRate == manager.currentItem!!.discountRate && item.discountCalculation == manager.currentItem!!.discountCalculation && item.discountRounding == manager.currentItem!!.discountRounding && item.discountAmount == manager.currentItem!!.discountAmount
				// The counter grows only for non-matching entries, so they get 1 to 49 and later
				// ones -1.
				if (!matchesCurrentItem && ++counter < 50)
				{
					manager.database.updateOrderInRecent(item.id, counter)
				}
				else
				{
					manager.database.updateOrderInRecent(item.id, -1)
				}
			}
		}
	}
}
