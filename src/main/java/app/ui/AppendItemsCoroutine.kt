package app.ui

/**
 * Appends the items (an imported list) as new rows at the end of the named list, in their order.
 * resultCode ends as -1 on success, 1 for an empty name or 7 when the list would pass 100 rows.
 */
class AppendItemsCoroutine(
    private val repository: ShoppingListManager,
    private val name: String,
    private val newItems: ArrayList<Item>
) {
    suspend operator fun invoke() {
        val database = ShoppingListManager.getDatabase(repository)
        val count = database.countInListName(name)
        // Set before the checks so that only a failed check changes it.
        repository.resultCode = -1
        if (name.isEmpty()) {
            repository.resultCode = 1
        } else if (count + newItems.size > 100) {
            repository.resultCode = 7
        } else {
            for (index in newItems.indices) {
                // Each row is a clone with a new id, so the imported items themselves are not
                // stored or changed.
                val row = newItems[index].clone()
                row.id = ShoppingListManager.newId()
                row.listName = name
                // Positions continue after the existing rows: with 3 rows and 2 new items, the new
                // rows take 3 and 4.
                row.listPosition = count.toInt() + index
                // -1 keeps the new rows out of the collection and the recent items.
                row.collectionPosition = -1
                row.recentPosition = -1
                database.insertItems(row.toRecord())
            }
            repository.items = ArrayList(database.getUserListItems(name))
        }
        // Runs on failure too, so the snapshot is reloaded whatever the result.
        ShoppingListManager.refreshSnapshot(repository, true, true, true)
        repository.markIdle()
    }
}
