package app.ui

/**
 * Stores the current item's position in the recent collection, unless an identical
 * entry already exists (state 4) or the collection holds more than 50 entries (state 8).
 */
class CreateItemCoroutine(
    private val repository: ShoppingListManager,
    private val item: Item
) {
    /**
     * resultCode starts at -1 and stays -1 when the entry is stored; markIdle runs on every
     * path.
     */
    suspend operator fun invoke() {
        repository.resultCode = -1
        if (ShoppingListManager.getDatabase(this.repository)
                .countInCollectionExactMatch(
                    this.item.type,
                    this.item.itemName,
                    this.item.price,
                    this.item.taxRate,
                    this.item.taxCalculation,
                    this.item.taxRounding,
                    this.item.discountRate,
                    this.item.discountCalculation,
                    this.item.discountRounding,
                    this.item.discountAmount
                ) > 0
        ) {
            this.repository.resultCode = 4
        } else if (ShoppingListManager.getDatabase(this.repository).countInCollection() < 50) {
            // The count is read before updateItem, so with 49 entries the position becomes 49.
            this.repository.currentItem!!.collectionPosition = ShoppingListManager.getDatabase(this.repository)
                .countInCollection().toInt()
            ShoppingListManager.getDatabase(this.repository).updateItem(
                this.repository.currentItem!!.toRecord()
            )
        } else {
            this.repository.resultCode = 8
        }
        ShoppingListManager.refreshSnapshot(this.repository, true, true, true)
        this.repository.markIdle()
    }

}
