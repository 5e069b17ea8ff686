/*
 * Adapts a list of Item objects to a RecyclerView, building one ItemRowView per holder and binding
 * it with a shared display mode and selectable flag. The adapter is itself the click listener of
 * every row and turns a click into an adapter position for the registered ItemCallback.
 */
package app.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class ItemAdapter(private val context: Context,
                  private val items: ArrayList<Item>,
                  private val displayMode: Int,
                  private val selectable: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    View.OnClickListener {

    private var mRecyclerView: RecyclerView? = null

    /**
     * Must be set through setOnItemClickListener before any row is clicked, because reading an
     * unset lateinit throws.
     */
    private lateinit var mOnItemClickListener: ItemCallback

    companion object {
        /**
         * Flips the row's checked state and records the bound item's id as selected, or -1 when
         * unchecked; the row must already hold an item.
         */
        fun refreshItemState(currentHolder: ItemViewHolder) {
            currentHolder.rowView.toggleChecked()
            if (currentHolder.rowView.isChecked) {
                currentHolder.rowView.setSelectedId(currentHolder.rowView.item!!.id)
            } else {
                currentHolder.rowView.setSelectedId(-1)
            }
        }
    }

    fun setOnItemClickListener(listener: ItemCallback) {
        mOnItemClickListener = listener
    }

    override fun getItemCount(): Int {
        return items.size
    }

     override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemViewHolder).rowView.bind(items[position], displayMode, selectable)
    }

    /**
     * A click arriving while the adapter is detached is dropped. The position can be
     * RecyclerView.NO_POSITION (-1) while the row is changing, and it is passed on unchanged.
     */
    override fun onClick(v: View?) {
        v?.let {
            mRecyclerView?.let {
                val position = mRecyclerView!!.getChildAdapterPosition(v)
                mOnItemClickListener.onListItemClicked(this@ItemAdapter, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val newView = ItemRowView(context)
        newView.setOnClickListener(this)
        return ItemViewHolder(newView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        mRecyclerView = null
    }

}
