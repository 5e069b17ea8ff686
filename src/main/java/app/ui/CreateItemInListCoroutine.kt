package app.ui

class CreateItemInListCoroutine(
    private val repository: ShoppingListManager,
    private val name: String,
    private val item: Item
) {
    /**
     * resultCode ends as -1 on success, 1 for an empty name, 2 or 3 for a duplicate, 7 over
     * the size limit, or the value from findConflict. The caller marks the manager idle.
     */
    suspend operator fun invoke() {
        repository.resultCode = -1
        if (name.isEmpty()) {
            repository.resultCode = 1
        } else {
            val database = ShoppingListManager.getDatabase(repository)
            val type = this.item.type
            val itemName = this.item.itemName
            val price = this.item.price
            val taxRate = this.item.taxRate
            val taxCalculation = this.item.taxCalculation
            val matches = database.getItemsInListExactMatch(
                type,
                name,
                itemName,
                price,
                taxRate,
                taxCalculation,
                this.item.taxRounding,
                this.item.discountRate,
                this.item.discountCalculation,
                this.item.discountRounding,
                this.item.discountAmount
            )
            if (matches.isNotEmpty()) {
                // Only the first match counts: a negative orderInRecent gives 2, otherwise 3.
                repository.resultCode = if (matches[0].orderInRecent < 0) 2 else 3
            } else if (ShoppingListManager.getDatabase(repository).countInListName(name) < 100) {
                val conflict = ShoppingListManager.findConflict(
                    repository, name, -1L, repository.currentItem!!.taxCalculation
                )
                // findConflict returning -1 means no conflict. Any other value becomes the state
                // unchanged.
                if (conflict == -1) {
                    val item = repository.currentItem!!
                    // An item without a list name is attached in place. An item already in a list
                    // is inserted as a new row with a fresh id and with collectionPosition and recentPosition
                    // set to -1.
                    if (item.listName.isEmpty()) {
                        item.listName = name
                        // Counted before the write, so the item lands at the end: a list with 3
                        // entries gives position 3.
                        item.listPosition =
                            ShoppingListManager.getDatabase(repository).countInListName(name).toInt()
                        ShoppingListManager.getDatabase(repository).updateItem(
                            repository.currentItem!!.toRecord()
                        )
                    } else {
                        item.id = ShoppingListManager.newId()
                        item.listName = name
                        item.listPosition =
                            ShoppingListManager.getDatabase(repository).countInListName(name).toInt()
                        item.collectionPosition = -1
                        item.recentPosition = -1
                        ShoppingListManager.getDatabase(repository).insertItems(
                            *arrayOf(repository.currentItem!!.toRecord())
                        )
                    }
                } else {
                    repository.resultCode = conflict
                }
            } else {
                repository.resultCode = 7
            }
        }
    }
}
