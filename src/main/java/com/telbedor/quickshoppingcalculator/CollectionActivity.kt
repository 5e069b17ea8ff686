package com.telbedor.quickshoppingcalculator

import android.view.Gravity
import android.widget.Toast
import app.ui.Item

/**
 * The collection screen: the rows kept in the collection (order_in_collection >= 0), in their
 * collection order. It is the recent screen (same code, same layout) over the collection order
 * (Item.collectionPosition) instead of the recent order (Item.recentPosition).
 */
class CollectionActivity: RecentActivity() {
    override val ownTab: Int = R.id.RECENT_Tab_Collection
    /**
     * 2 marks the collection screen; the list screen uses 1.
     */
    override val screenCode: Int = 2
    // ItemRowView mode 1 numbers the rows by their collection order.
    override val displayMode: Int = 1
    /**
     * Removal and drag both write through setOrder, so getOrder and setOrder must use the same
     * field.
     */
    override fun Item.getOrder(): Int = this.collectionPosition
    override fun Item.setOrder(pOrder: Int) { this.collectionPosition = pOrder }

    // loadCollection loads the collection rows (as loadRecent loads the recent ones); saveCollectionOrder
    // stores every row's collectionPosition.
    override fun loadItems() { this.mDataAccess.loadCollection() }
    override fun saveItems() { this.mDataAccess.saveCollectionOrder(this.mTargetList) }

    // An empty collection is answered as the other screens answer their collection tab.
    override fun onItemsLoaded() {
        // Only a message is shown; the screen stays open with no rows.
        if(this.mTargetList.isEmpty()) {
            val toast = Toast.makeText(this, R.string.CM_ERR_0170, Toast.LENGTH_LONG)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show() // Show error.
        }
    }
}
