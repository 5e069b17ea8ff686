/*
 * Merges the item into an identical row in its own list. The row must match the item's type, name,
 * price, and every tax and discount field. When a match is found, the item's quantity is added to
 * it, its recentPosition is set to 0, and it is saved. A clone of it then becomes currentItem.
 * When no row matches, resultCode is set to 13 and nothing is written. markIdle runs in both
 * cases.
 */
package app.ui

class UpdateItemCoroutine(
    private val repository: ShoppingListManager,
    private val item: Item
) {
    suspend operator fun invoke() {
        val database = ShoppingListManager.getDatabase(this.repository)
        val type = this.item.type
        val listName = this.item.listName
        val itemName = this.item.itemName
        val price = this.item.price
        val taxRate = this.item.taxRate
        val taxCalculation = this.item.taxCalculation
        val matches = database.getItemsInListExactMatch(
            type,
            listName,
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
            val listItem = matches[0].toItem()
            // Runs before the matched row is written, so the saved row keeps recentPosition 0.
            ShoppingListManager.updateRowPositions(this.repository)
            // For example, if the stored quantity is 2 and the item's quantity is 3, the saved row
            // has quantity 5.
            listItem.quantity += this.item.quantity
            listItem.recentPosition = 0
            ShoppingListManager.getDatabase(this.repository).updateItem(listItem.toRecord())
            this.repository.currentItem = listItem.clone()
            ShoppingListManager.refreshSnapshot(this.repository, true, true, true)
        } else {
            // No equal row in the list.
            this.repository.resultCode = 13
        }
        this.repository.markIdle()
    }
}
