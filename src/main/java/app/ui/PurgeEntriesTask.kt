package app.ui

/**
 * A negative collectionPosition together with an empty listName means the row is deleted; any other row
 * keeps its collectionPosition as the new classification.
 */
internal fun purgeEntries(entries: ArrayList<Item>, database: ShoppingListManager) {
    var index = 0
    while (index < entries.size) {
        // A row still in the recent items stays.
        if ((entries[index].collectionPosition < 0) && (entries[index].listName.isEmpty()) && (entries[index].recentPosition < 0)) {
            database.getDatabase()!!.deleteById(entries[index].id)
        } else {
            database.getDatabase()!!.updateRecordClassification(entries[index].id, entries[index].collectionPosition)
        }
        index++
    }
    // Reordering runs after all deletes so the gaps they leave are closed in one pass.
    database.reorderItems(2, "")
    database.reorderItems(3, "")
    database.setItems(ArrayList(database.getDatabase()!!.getCollectionItems()))
    database.refreshSnapshot(refreshRecent = true, refreshLists = false, refreshAutoComplete = true)
    database.markIdle()
}
