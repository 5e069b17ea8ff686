/*
 * Writes one tax rounding mode to every entry's stored row, then reloads the first entry's list.
 * Entries must be non-empty.
 */
package app.ui

internal fun setTaxRoundingOfAll(entries: ArrayList<Item>, manager: ShoppingListManager, value: Int) {
    var index = 0
    while (index < entries.size) {
        manager.getDatabase()!!.updateTaxRoundingMode(entries[index].id, value)
        index++
    }
    manager.items = ArrayList(manager.getDatabase()!!.getUserListItems(entries[0].listName))
    manager.refreshSnapshot(refreshRecent = true, refreshLists = true, refreshAutoComplete = true)
    manager.markIdle()
}
