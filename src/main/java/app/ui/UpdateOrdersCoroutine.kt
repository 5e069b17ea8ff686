package app.ui

/**
 * Loads the rows with the given ids (the calculator screen opening a stored item) and the snapshot.
 */
class UpdateOrdersCoroutine(
    private val repository: ShoppingListManager,
    private val ids: LongArray
) {
    suspend operator fun invoke() {
        // items is set before the refresh and markIdle, so it is ready once the manager reports
        // idle.
        repository.items = ArrayList(ShoppingListManager.getDatabase(repository).getItemsByIds(*ids))
        ShoppingListManager.refreshSnapshot(repository, true, true, true)
        repository.markIdle()
    }
}
