package app.ui

/**
 * Deletes the row of the given type from the named list and reloads the list.
 */
class MoveItemInListCoroutine(
    private val repository: ShoppingListManager,
    private val name: String,
    private val type: Int
) {
    suspend operator fun invoke() {
        repository.resultCode = -1
        val listItem = ShoppingListManager.getDatabase(repository)
            .getListItemByClassification(type, name)
        if (listItem != null) {
            ShoppingListManager.getDatabase(repository).deleteItem(
                listItem
            )
            // Only deleting type 1 shifts a neighbour: the row of type 2 has its
            // orderInList lowered by one. Later entries keep their order.
            if (type == 1) {
                val listItem2 = ShoppingListManager.getDatabase(repository)
                    .getListItemByClassification(2, name)
                if (listItem2 != null) {
                    listItem2.orderInList = listItem2.orderInList - 1
                    ShoppingListManager.getDatabase(repository).updateItem(listItem2)
                }
            }
        }
        // The list reloads on every path, even when no entry of that type existed.
        repository.items = ArrayList(
            ShoppingListManager.getDatabase(repository).getUserListItems(
                name
            )
        )
        ShoppingListManager.refreshSnapshot(repository, true, true, true)
        repository.markIdle()
    }

}
