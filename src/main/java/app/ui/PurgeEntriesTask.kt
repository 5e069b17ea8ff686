package app.ui

/**
 * A negative collectionPosition together with an empty listName means the row is deleted; any other row
 * keeps its collectionPosition as the new classification.
 */
internal fun purgeEntries(entries: ArrayList<Item>, manager: ShoppingListManager) {
    var index = 0
    while (index < entries.size) {
        // A row still in the recent items stays.
        if ((entries[index].collectionPosition < 0) && (entries[index].listName.isEmpty()) && (entries[index].recentPosition < 0)) {
            manager.getDatabase()!!.deleteById(entries[index].id)
        } else {
            manager.getDatabase()!!.updateOrderInCollection(entries[index].id, entries[index].collectionPosition)
        }
        index++
    }
    // Reordering runs after all deletes so the gaps they leave are closed in one pass.
    manager.reorderItems(2, "")
    manager.reorderItems(3, "")
    manager.items = ArrayList(manager.getDatabase()!!.getCollectionItems())
    manager.refreshSnapshot(refreshRecent = true, refreshLists = false, refreshAutoComplete = true)
    manager.markIdle()
}
