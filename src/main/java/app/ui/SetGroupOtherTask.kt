package app.ui

/**
 * Same pattern as setGroupValue, except it sets the tax calculation type; entries must be
 * non-empty.
 */
internal fun setGroupOther(entries: ArrayList<Item>, database: ShoppingListManager, value: Int) {
    var index = 0
    while (index < entries.size) {
        database.getDatabase()!!.updateTaxCalculationType(entries[index].id, value)
        index++
    }
    database.setItems(ArrayList(database.getDatabase()!!.getUserListItems(entries[0].listName)))
    database.refreshSnapshot(refreshRecent = true, refreshLists = true, refreshAutoComplete = true)
    database.markIdle()
}
