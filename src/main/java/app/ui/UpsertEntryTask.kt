package app.ui

/**
 * Looks for a stored unlisted item whose fields all match entry; if one exists it is reused,
 * otherwise currentItem is inserted as a new row.
 */
internal fun upsertEntry(manager: ShoppingListManager, entry: Item, replaceExisting: Boolean) {
    var items: MutableList<ItemEntity>

    // Reset first so the value seen afterwards is -1 unless the match branch sets it.
    manager.resultCode = -1
    items = manager.getDatabase()!!.getUnlistedItemsExactMatch(
        entry.type,
        entry.itemName,
        entry.price,
        entry.taxRate,
        entry.taxCalculation,
        entry.taxRounding,
        entry.discountRate,
        entry.discountCalculation,
        entry.discountRounding,
        entry.discountAmount,
        entry.quantity
    )

    if (items.isNotEmpty()) {
        // An identical unlisted entry is already stored
        manager.resultCode = 104
        // currentItem briefly holds the stored match so updateRowPositions and the update below
        // act on that row's id; it is then replaced with a clone of entry.
        manager.currentItem = items[0].toItem()
        manager.updateRowPositions()
        manager.getDatabase()!!.updateOrderInRecent(
            manager.currentItem!!.id,
            0
        )
        manager.currentItem = entry.clone()
    } else {
        // The current time in milliseconds serves as the new row's id; two inserts within one
        // millisecond would get the same id.
        manager.currentItem!!.id = System.currentTimeMillis()
        manager.currentItem!!.listName = ""
        manager.updateRowPositions()
        manager.currentItem!!.listPosition = -1
        manager.currentItem!!.collectionPosition = -1
        manager.currentItem!!.recentPosition = 0
        manager.getDatabase()!!.insertItems(manager.currentItem!!.toRecord())
        // Cleared after insert so a later save of currentItem is not taken as an edit of this
        // row.
        manager.currentItem!!.id = -1L
    }

    // The flags ask for the recent and list refreshes only when
    // replaceExisting is true.
    // refreshSnapshot ignores them and re-reads the names and both counts either way.
    if (replaceExisting) {
        manager.refreshSnapshot(refreshRecent = true, refreshLists = true, refreshAutoComplete = true)
    } else {
        manager.refreshSnapshot(refreshRecent = false, refreshLists = false, refreshAutoComplete = true)
    }
    manager.markIdle()
}
