package app.ui

import android.content.Context
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Swipes open a confirmation dialog instead of removing at once, and this class receives its
 * answer. A whole drag is reported once, when the gesture ends.
 */
class ItemTouchCallback(
    private val direction: Int,
    private val context: Context,
    private val changedListener: TripleIntListener,
    private val unchangedListener: Notifier,
    private val adapter: ItemAdapter
) : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN,
                                   ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT), IntIntBoolListener {

    private var draggedFrom = -1
    private var draggedTo = -1

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // A drag that ends where it began, or never reached a valid target, reports nothing. The
        // reset below gives the next drag a fresh start.
        if (draggedFrom >= 0 && draggedTo >= 0 && draggedFrom != draggedTo) {
            changedListener.onTriple(draggedFrom, draggedTo, -1)
        }
        draggedFrom = -1
        draggedTo = -1
    }

    override fun onMove(recyclerView: RecyclerView,
                        viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {

        val fromPosition = viewHolder.adapterPosition
        val toPosition = target.adapterPosition
        // Only the first move of a drag records the start, so intermediate hops don't overwrite
        // the original position. The target follows every hop, back to the start too.
        if (draggedFrom < 0 && fromPosition >= 0) {
            draggedFrom = fromPosition
        }
        if (toPosition >= 0) {
            draggedTo = toPosition
        }
        adapter.notifyItemMoved(fromPosition, toPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // The constructor's direction is passed on, not the swipe direction, and the dialog calls
        // back onConfirmDelete.
        ChoiceDialog(context, this.direction, 0, viewHolder.adapterPosition, false, this)
    }

    override fun onConfirmDelete(which: Int, position: Int, isCancel: Boolean) {
        if (!isCancel) {
            // A negative position means the holder had no adapter position, so no removal is
            // reported.
            if (position >= 0) {
                adapter.notifyItemRemoved(position)
                changedListener.onTriple(-1, -1, position)
            }
        } else {
            // After a cancel the listener is asked to refresh, so the swiped row is drawn back in
            // place.
            unchangedListener.notifyChanged()
        }
    }

}
