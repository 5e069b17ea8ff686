package app.ui

/**
 * If an item with this type and list name is stored, its tax and discount fields are updated;
 * otherwise pendingState is inserted with a position worked out from the list's counts.
 */
internal fun saveOrIncrement(database: ShoppingListManager, entry: Item) {
    val existingNamedEntry: ItemEntity?
    val existingCount: Int
    database.position = -1
    existingNamedEntry = database.getDatabase()!!.getListItemByClassification(entry.type, entry.listName)
    if (existingNamedEntry != null) {
        existingNamedEntry.taxIncluded = entry.taxIncluded
        existingNamedEntry.discountRatePercent = entry.discountRate
        existingNamedEntry.discountRoundingMode = entry.discountRounding
        existingNamedEntry.discountAmount = entry.discountAmount
        database.getDatabase()!!.updateItem(existingNamedEntry)
    } else {
        database.pendingState!!.id = System.currentTimeMillis()
        database.pendingState!!.lastPosition = -1
        database.pendingState!!.tag = -1
        // Counts the classification-0 rows already in the list, which gives the new row's
        // position.
        existingCount = database.getDatabase()!!.countInListByClassification(0, entry.listName).toInt()
        if (database.pendingState!!.type == 1) {
            database.pendingState!!.selectedPosition = existingCount
            val existingSavedListEntry =
                database.getDatabase()!!.getListItemByClassification(2, entry.listName)
            if (existingSavedListEntry != null) {
                // The list's type-2 row is moved to count+1 so it stays directly after the new
                // type-1 row; e.g. 3 existing rows put the new one at 3 and the type-2 row at 4.
                existingSavedListEntry.orderInList = existingCount + 1
                database.getDatabase()!!.updateItem(existingSavedListEntry)
            }
        } else {
            // When a type-1 row is present, a new row goes at count+1 so it does not share that
            // position.
            if (database.getDatabase()!!.countInListByClassification(1, entry.listName) > 0L) {
                database.pendingState!!.selectedPosition = existingCount + 1
            }
        }
        database.getDatabase()!!.insertItems(database.pendingState!!.toRecord())
    }
    database.setItems(ArrayList(database.getDatabase()!!.getUserListItems(entry.listName)))
    database.refreshSnapshot(refreshRecent = true, refreshLists = true, refreshAutoComplete = true)
    database.markIdle()
}
