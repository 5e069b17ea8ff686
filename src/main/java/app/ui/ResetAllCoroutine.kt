package app.ui

/**
 * Loads the snapshot (list names and counts) the calculator and settings screens
 * read at start.
 */
class ResetAllCoroutine(
    private val repository: ShoppingListManager
) {
    suspend operator fun invoke() {
        // markIdle comes after the refresh, so the idle state is set only once the snapshot is
        // reloaded.
        ShoppingListManager.refreshSnapshot(repository, true, true, true)
        repository.markIdle()
    }
}
