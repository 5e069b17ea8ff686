package app.ui

/**
 * Needs a non-empty entries list from one list, because only the first entry's listName is
 * reloaded.
 */
internal fun setGroupValue(entries: ArrayList<Item>, database: ShoppingListManager, value: Int) {
    var index = 0
    while (index < entries.size) {
        database.getDatabase()!!.updateTaxRatePercent(entries[index].id, value)
        index++
    }
    database.setItems(ArrayList(database.getDatabase()!!.getUserListItems(entries[0].listName)))
    database.refreshSnapshot(refreshRecent = true, refreshLists = true, refreshAutoComplete = true)
    database.markIdle()
}
