package app.ui

/**
 * Deletes the item's row, closes the gaps it leaves in the orders and reloads the snapshot.
 */
class DeleteWithStateCoroutine(
    private val repository: ShoppingListManager,
    private val item: Item
) {
    suspend operator fun invoke() {
        ShoppingListManager.getDatabase(repository).deleteById(item.id)
        // The delete comes first, so the reordering no longer counts the removed row.
        ShoppingListManager.reorderItems(repository, 1, item.listName)
        // Kinds 2 and 3 run on every delete, whether or not the row had a place there.
        ShoppingListManager.reorderItems(repository, 2, "")
        ShoppingListManager.reorderItems(repository, 3, "")
        ShoppingListManager.refreshSnapshot(repository, true, true, true)
        repository.markIdle()
    }
}
