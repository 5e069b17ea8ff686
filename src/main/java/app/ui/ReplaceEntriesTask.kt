package app.ui

/**
 * A negative listPosition marks a row for deletion; any other value is written back as that
 * row's stored position.
 */
internal fun replaceEntries(manager: ShoppingListManager, listName: String, entries: ArrayList<Item>) {
    var needReorder = false
    var index = 0
    while (index < entries.size) {
        if (entries[index].listPosition < 0) {
            // A row still in the recent items or the collection only leaves the list.
            if ((entries[index].recentPosition >= 0) || (entries[index].collectionPosition >= 0)) {
                manager.getDatabase()!!.updateListName(entries[index].id, "")
                manager.getDatabase()!!.updateOrderInList(entries[index].id, -1)
            } else {
                manager.getDatabase()!!.deleteById(entries[index].id)
            }
            if (!needReorder) {
                needReorder = true
            }
        } else {
            manager.getDatabase()!!.updateOrderInList(entries[index].id, entries[index].listPosition)
        }
        index++
    }
    // The named list is compacted only after a deletion; categories 2 and 3 always are.
    if (needReorder) {
        manager.reorderItems(1, listName)
    }
    manager.reorderItems(2, "")
    manager.reorderItems(3, "")
    manager.items = ArrayList(manager.getDatabase()!!.getUserListItems(listName))
    manager.refreshSnapshot(refreshRecent = true, refreshLists = true, refreshAutoComplete = true)
    manager.markIdle()
}
