package app.ui

/**
 * Writes value to every entry, then reloads the list named by the first entry, so entries must be
 * non-empty and all from one list.
 */
internal fun setGroupFlag(entries: ArrayList<Item>, database: ShoppingListManager, value: Int) {
    var index = 0
    while (index < entries.size) {
        database.getDatabase()!!.updateTaxRoundingMode(entries[index].id, value)
        index++
    }
    database.setItems(ArrayList(database.getDatabase()!!.getUserListItems(entries[0].listName)))
    database.refreshSnapshot(refreshRecent = true, refreshLists = true, refreshAutoComplete = true)
    database.markIdle()
}
