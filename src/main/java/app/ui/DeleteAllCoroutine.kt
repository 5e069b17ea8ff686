package app.ui

/**
 * Loads the collection rows (the collection screen's load, as loadRecent is the recent
 * screen's) and the snapshot.
 */
class DeleteAllCoroutine(
    private val repository: ShoppingListManager
) {
    suspend operator fun invoke() {
        // Replaces items with the collection rows; no row is deleted here.
        repository.items = ArrayList(ShoppingListManager.getDatabase(repository).collectionItems)
        ShoppingListManager.refreshSnapshot(repository, true, true, true)
        repository.markIdle()
    }
}
