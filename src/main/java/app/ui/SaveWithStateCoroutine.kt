package app.ui

/**
 * The calculator's "save to the collection": the item is stored as a new collection row, unless
 * an identical one is there (resultCode 4) or the collection holds 50 rows (resultCode 8).
 */
class SaveWithStateCoroutine(
    private val repository: ShoppingListManager,
    private val item: Item
) {
    suspend operator fun invoke() {
        repository.resultCode = saveToCollection(repository, item)
        ShoppingListManager.refreshSnapshot(repository, true, true, true)
        repository.markIdle()
    }
}

/**
 * Returns -1 once the item is stored as the last collection row, in no list and not in the recent
 * items; otherwise 4 or 8, as CreateItemCoroutine.
 */
internal fun saveToCollection(repository: ShoppingListManager, item: Item): Int {
    val database = ShoppingListManager.getDatabase(repository)
    // Every price, tax and discount field must match, so a row that differs in any one of them is
    // saved as a separate row.
    if (database.countInCollectionExactMatch(item.type, item.itemName, item.price, item.taxRate, item.taxCalculation,
            item.taxRounding, item.discountRate, item.discountCalculation, item.discountRounding, item.discountAmount) > 0) {
        return 4
    }
    // The count also becomes the new row's collection position: with 3 rows stored, the new one
    // gets position 3.
    val count = database.countInCollection()
    if (count >= 50) {
        return 8
    }
    val row = item.clone()
    row.id = ShoppingListManager.newId()
    // An empty list name and -1 positions keep the copy out of every list and out of the recent
    // items.
    row.listName = ""
    row.listPosition = -1
    row.collectionPosition = count.toInt()
    row.recentPosition = -1
    database.insertItems(row.toRecord())
    return -1
}
