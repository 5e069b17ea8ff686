package app.ui

/**
 * A negative selectedPosition marks a row for deletion; any other value is written back as that
 * row's stored position.
 */
internal fun replaceEntries(database: ShoppingListManager, listName: String, entries: ArrayList<Item>) {
    var needReorder = false
    var index = 0
    while (index < entries.size) {
        if (entries[index].selectedPosition < 0) {
            // A row still in the recent items or the collection only leaves the list.
            if ((entries[index].tag >= 0) || (entries[index].lastPosition >= 0)) {
                database.getDatabase()!!.updateListName(entries[index].id, "")
                database.getDatabase()!!.updateOrderInList(entries[index].id, -1)
            } else {
                database.getDatabase()!!.deleteById(entries[index].id)
            }
            if (!needReorder) {
                needReorder = true
            }
        } else {
            database.getDatabase()!!.updateOrderInList(entries[index].id, entries[index].selectedPosition)
        }
        index++
    }
    // The named list is compacted only after a deletion; categories 2 and 3 always are.
    if (needReorder) {
        database.reorderItems(1, listName)
    }
    database.reorderItems(2, "")
    database.reorderItems(3, "")
    database.setItems(ArrayList(database.getDatabase()!!.getUserListItems(listName)))
    database.refreshSnapshot(refreshRecent = true, refreshLists = true, refreshAutoComplete = true)
    database.markIdle()
}
