package app.ui

/**
 * Sets resultCode to the conflict code if one exists; otherwise writes currentItem over the stored
 * row with entry.id, unless every compared field is equal.
 */
internal fun findMatchingEntry(manager: ShoppingListManager, entry: Item) {
    val conflict = manager.findConflict(manager.currentItem!!.listName, manager.currentItem!!.id, manager.currentItem!!.taxCalculation)
    // -1 from findConflict means no conflict.
    if (conflict != -1) {
        manager.resultCode = conflict
    } else {
        val matches = manager.getDatabase()!!.getItemsByIds(entry.id)
        if (matches.isNotEmpty()) {
            // Compares every stored column with currentItem, the image by content, because
            // ByteArray == compares references only.
            val unchanged = (matches[0].recordClassification == manager.currentItem!!.type)
                && (matches[0].itemName == manager.currentItem!!.itemName)
                && (matches[0].regularPrice == manager.currentItem!!.price)
                && (matches[0].taxRatePercent == manager.currentItem!!.taxRate)
                && (matches[0].taxCalculationType == manager.currentItem!!.taxCalculation)
                && (matches[0].taxRoundingMode == manager.currentItem!!.taxRounding)
                && (matches[0].discountRatePercent == manager.currentItem!!.discountRate)
                && (matches[0].discountCalculationType == manager.currentItem!!.discountCalculation)
                && (matches[0].discountRoundingMode == manager.currentItem!!.discountRounding)
                && (matches[0].discountAmount == manager.currentItem!!.discountAmount)
                && (matches[0].quantity == manager.currentItem!!.quantity)
                && (matches[0].image.contentEquals(manager.currentItem!!.image))

            if (unchanged) {
                // Nothing differs from the stored copy
                manager.resultCode = 10
                // Early return, so markIdle must be called here as well as at the end.
                manager.markIdle()
                return
            } else {
                manager.currentItem!!.recentPosition = 0
                manager.getDatabase()!!.updateItem(manager.currentItem!!.toRecord())
                // Renumbers the other recent items 1, 2, 3… in the order getRecentItems returns
                // them, skipping the row just saved; e.g. three others get 1, 2 and 3.
                var rankCounter = 1
                for (candidate in manager.getDatabase()!!.getRecentItems()) {
                    if (candidate.id != manager.currentItem!!.id) {
                        manager.getDatabase()!!.updateOrderInRecent(candidate.id, rankCounter)
                        rankCounter++
                    }
                }
            }
        } else {
            // The row is not stored.
            manager.resultCode = 13
        }
    }
    manager.markIdle()
}
