package app.ui

/**
 * Removes every row of the named list as replaceEntries removes rows, then reloads the list (now
 * empty) and the snapshot.
 */
class DeleteListCoroutine(
    private val repository: ShoppingListManager,
    private val name: String
) {
    suspend operator fun invoke() {
        val rows = ArrayList<Item>()
        for (entry in ShoppingListManager.getDatabase(repository).getUserListItems(name)) {
            val row = Item(entry)
            // Every row goes to replaceEntries with list position -1, the form it takes for rows
            // to remove.
            row.listPosition = -1
            rows.add(row)
        }
        replaceEntries(repository, name, rows)
    }
}
