package app.ui

/**
 * Looks for a stored unlisted item whose fields all match entry; if one exists it is reused,
 * otherwise pendingState is inserted as a new row.
 */
internal fun upsertEntry(database: ShoppingListManager, entry: Item, replaceExisting: Boolean) {
    var items: MutableList<ItemEntity>

    // Reset first so the value seen afterwards is -1 unless the match branch sets it.
    database.position = -1
    items = database.getDatabase()!!.getUnlistedItemsExactMatch(
        entry.type,
        entry.itemName,
        entry.price,
        entry.taxRate,
        entry.taxCalculation,
        entry.taxRounding,
        entry.discountRate,
        entry.sortOrder,
        entry.discountRounding,
        entry.discountAmount,
        entry.quantity
    )

    if (items.isNotEmpty()) {
        // An identical unlisted entry is already stored
        database.position = 104
        // pendingState briefly holds the stored match so updateRowPositions and the update below
        // act on that row's id; it is then replaced with a clone of entry.
        database.pendingState = items[0].toRecord()
        database.updateRowPositions()
        database.getDatabase()!!.updateOrderInRecent(
            database.pendingState!!.id,
            0
        )
        database.pendingState = entry.clone()
    } else {
        // The current time in milliseconds serves as the new row's id; two inserts within one
        // millisecond would get the same id.
        database.pendingState!!.id = System.currentTimeMillis()
        database.pendingState!!.listName = ""
        database.updateRowPositions()
        database.pendingState!!.selectedPosition = -1
        database.pendingState!!.lastPosition = -1
        database.pendingState!!.tag = 0
        database.getDatabase()!!.insertItems(database.pendingState!!.toRecord())
        // Cleared after insert so a later save of pendingState is not taken as an edit of this
        // row.
        database.pendingState!!.id = -1L
    }

    // The auto-complete refresh always runs; the recent and list refreshes run only when
    // replaceExisting is true.
    if (replaceExisting) {
        database.refreshSnapshot(refreshRecent = true, refreshLists = true, refreshAutoComplete = true)
    } else {
        database.refreshSnapshot(refreshRecent = false, refreshLists = false, refreshAutoComplete = true)
    }
    database.markIdle()
}
