/*
 * Saves entry into its named list. If a row with entry's type and list name is stored, only its
 * discount fields and taxIncluded are copied from entry and saved. Otherwise currentItem, not
 * entry, gets a new id and is inserted outside the collection and the recent items. Either way,
 * the list is reloaded into items and the snapshot is refreshed.
 */
package app.ui

/**
 * If an item with this type and list name is stored, its tax and discount fields are updated;
 * otherwise currentItem is inserted with a position worked out from the list's counts.
 */
internal fun saveOrIncrement(manager: ShoppingListManager, entry: Item) {
    val existingNamedEntry: ItemEntity?
    val existingCount: Int
    // resultCode is reset to -1 here and not set again by this function.
    manager.resultCode = -1
    existingNamedEntry = manager.getDatabase()!!.getListItemByClassification(entry.type, entry.listName)
    if (existingNamedEntry != null) {
        existingNamedEntry.taxIncluded = entry.taxIncluded
        existingNamedEntry.discountRatePercent = entry.discountRate
        existingNamedEntry.discountRoundingMode = entry.discountRounding
        existingNamedEntry.discountAmount = entry.discountAmount
        manager.getDatabase()!!.updateItem(existingNamedEntry)
    } else {
        manager.currentItem!!.id = System.currentTimeMillis()
        manager.currentItem!!.collectionPosition = -1
        manager.currentItem!!.recentPosition = -1
        // existingCount counts the list's classification-0 rows and is used to place the new row
        // after them.
        existingCount = manager.getDatabase()!!.countInListByClassification(0, entry.listName).toInt()
        if (manager.currentItem!!.type == 1) {
            // Type 1 takes position existingCount, and any classification-2 row moves to
            // existingCount + 1. For example, with 3 rows, type 1 goes to 3 and the
            // classification-2 row goes to 4.
            manager.currentItem!!.listPosition = existingCount
            val existingSavedListEntry =
                manager.getDatabase()!!.getListItemByClassification(2, entry.listName)
            if (existingSavedListEntry != null) {
                existingSavedListEntry.orderInList = existingCount + 1
                manager.getDatabase()!!.updateItem(existingSavedListEntry)
            }
        } else {
            // Other types go to existingCount + 1 only when a classification-1 row exists.
            // Otherwise listPosition keeps whatever currentItem already held.
            if (manager.getDatabase()!!.countInListByClassification(1, entry.listName) > 0L) {
                manager.currentItem!!.listPosition = existingCount + 1
            }
        }
        manager.getDatabase()!!.insertItems(manager.currentItem!!.toRecord())
    }
    manager.items = ArrayList(manager.getDatabase()!!.getUserListItems(entry.listName))
    manager.refreshSnapshot(refreshRecent = true, refreshLists = true, refreshAutoComplete = true)
    manager.markIdle()
}
