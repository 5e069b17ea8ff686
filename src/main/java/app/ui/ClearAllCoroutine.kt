/*
 * Deletes every stored row, refreshes the manager's snapshot with all three flags set, then marks
 * the manager idle.
 */
package app.ui

class ClearAllCoroutine(
    private val repository: ShoppingListManager
) {
    suspend operator fun invoke() {
        ShoppingListManager.getDatabase(repository).deleteAll()
        ShoppingListManager.refreshSnapshot(repository, true, true, true)
        repository.markIdle()
    }
}
