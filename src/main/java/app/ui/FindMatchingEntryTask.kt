package app.ui

/**
 * Sets position to a conflicting id if one exists; otherwise writes pendingState over the stored
 * row with entry.id, unless every compared field is equal.
 */
internal fun findMatchingEntry(database: ShoppingListManager, entry: Item) {
    val existingId = database.findConflict(database.pendingState!!.listName, database.pendingState!!.id, database.pendingState!!.taxCalculation)
    // -1 from findConflict means no conflict.
    if (existingId != -1) {
        database.position = existingId
    } else {
        val matches = database.getDatabase()!!.getItemsByIds(entry.id)
        if (matches.isNotEmpty()) {
            // Compares every stored column with pendingState, the image by content, because
            // ByteArray == compares references only.
            val unchanged = (matches[0].recordClassification == database.pendingState!!.type)
                && (matches[0].itemName == database.pendingState!!.itemName)
                && (matches[0].regularPrice == database.pendingState!!.price)
                && (matches[0].taxRatePercent == database.pendingState!!.taxRate)
                && (matches[0].taxCalculationType == database.pendingState!!.taxCalculation)
                && (matches[0].taxRoundingMode == database.pendingState!!.taxRounding)
                && (matches[0].discountRatePercent == database.pendingState!!.discountRate)
                && (matches[0].discountCalculationType == database.pendingState!!.sortOrder)
                && (matches[0].discountRoundingMode == database.pendingState!!.discountRounding)
                && (matches[0].discountAmount == database.pendingState!!.discountAmount)
                && (matches[0].quantity == database.pendingState!!.quantity)
                && (matches[0].image.contentEquals(database.pendingState!!.image))

            if (unchanged) {
                // Nothing differs from the stored copy
                database.position = 10
                // Early return, so markIdle must be called here as well as at the end.
                database.markIdle()
                return
            } else {
                database.pendingState!!.tag = 0
                database.getDatabase()!!.updateItem(database.pendingState!!.toRecord())
                // Renumbers the other recent items 1, 2, 3… in the order getRecentItems returns
                // them, skipping the row just saved; e.g. three others get 1, 2 and 3.
                var rankCounter = 1
                for (candidate in database.getDatabase()!!.getRecentItems()) {
                    if (candidate.itemId != database.pendingState!!.id) {
                        database.getDatabase()!!.updateOrderInRecent(candidate.itemId, rankCounter)
                        rankCounter++
                    }
                }
            }
        } else {
            // The row is not stored.
            database.position = 13
        }
    }
    database.markIdle()
}
