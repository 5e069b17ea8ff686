package app.ui

/**
 * Rows with a negative recentPosition and no list name are deleted; the rest get recentPosition written as their rank.
 */
internal fun removeUnnamedEntries(entries: ArrayList<Item>, manager: ShoppingListManager) {
    var needReorder = false
    var index = 0
    while (index < entries.size) {
        // A row still in the collection stays.
        if ((entries[index].recentPosition < 0) && (entries[index].listName.isEmpty()) && (entries[index].collectionPosition < 0)) {
            manager.getDatabase()!!.deleteById(entries[index].id)
            if (!needReorder) {
                needReorder = true
            }
        } else {
            manager.getDatabase()!!.updateOrderInRecent(entries[index].id, entries[index].recentPosition)
        }
        index++
    }
    // Category 2 is reordered only if something was deleted; category 3 always is.
    if (needReorder) {
        manager.reorderItems(2, "")
    }
    manager.reorderItems(3, "")
    manager.items = ArrayList(manager.getDatabase()!!.getRecentItems())
    manager.refreshSnapshot(refreshRecent = true, refreshLists = true, refreshAutoComplete = false)
    manager.markIdle()
}
