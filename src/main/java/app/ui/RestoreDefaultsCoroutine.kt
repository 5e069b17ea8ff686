package app.ui

/**
 * Loads the recent rows (the recent screen's load) and the snapshot.
 */
class RestoreDefaultsCoroutine(
    private val repository: ShoppingListManager
) {
    suspend operator fun invoke() {
        // Only loads: items are replaced by the recent rows, and no row is changed.
        repository.items = ArrayList(ShoppingListManager.getDatabase(repository).recentItems)
        ShoppingListManager.refreshSnapshot(repository, true, true, true)
        repository.markIdle()
    }
}
