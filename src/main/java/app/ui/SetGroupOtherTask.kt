package app.ui

/**
 * Same pattern as setTaxRateOfAll, except it sets the tax calculation type; entries must be
 * non-empty.
 */
internal fun setTaxCalculationOfAll(entries: ArrayList<Item>, manager: ShoppingListManager, value: Int) {
    var index = 0
    while (index < entries.size) {
        manager.getDatabase()!!.updateTaxCalculationType(entries[index].id, value)
        index++
    }
    manager.items = ArrayList(manager.getDatabase()!!.getUserListItems(entries[0].listName))
    manager.refreshSnapshot(refreshRecent = true, refreshLists = true, refreshAutoComplete = true)
    manager.markIdle()
}
