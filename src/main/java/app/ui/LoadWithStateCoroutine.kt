package app.ui

/**
 * The calculator's "save to the list and the collection": the list part is
 * CreateItemInListCoroutine's, the collection part saveToCollection's, and resultCode joins their
 * answers into the codes the calculator screen reads (1xx: the collection part was stored).
 */
class LoadWithStateCoroutine(
    private val repository: ShoppingListManager,
    private val item: Item
) {
    suspend operator fun invoke() {
        // The list part runs first; its answer comes back through resultCode, not as a return
        // value.
        CreateItemInListCoroutine(repository, item.listName, item)()
        // Read before saveToCollection runs, since the final code joins both answers and
        // resultCode is overwritten below.
        val list = repository.resultCode
        val collection = saveToCollection(repository, item)
        repository.resultCode = when (collection) {
            // Stored in the collection: 101 no list name, 102 already in the list (add the
            // quantity?), 105 the list is full; 11/12 stay the list's conflict.
            -1 -> when (list) { 1 -> 101; 2, 3 -> 102; 7 -> 105; else -> list }
            // Already in the collection: 103 stored in the list only, 5/6 in neither (add the
            // quantity?), else 4.
            4 -> when (list) { -1 -> 103; 3 -> 5; 2 -> 6; else -> 4 }
            // The collection is full: 106 stored in the list only, 9 both are full, else 8.
            else -> when (list) { -1 -> 106; 7 -> 9; else -> 8 }
        }
        // Runs whatever the joined code.
        ShoppingListManager.refreshSnapshot(repository, true, true, true)
        repository.markIdle()
    }
}
