/*
 * Builds an ItemTouchHelper whose callback is an ItemTouchCallback made from the same five
 * arguments, so callers attach drag and swipe handling in one step.
 */
package app.ui

import android.content.Context
import androidx.recyclerview.widget.ItemTouchHelper

class SwipeTouchHelper(direction: Int,
                       context: Context,
                       changedListener: TripleIntListener,
                       unchangedListener: Notifier,
                       adapter: ItemAdapter) : ItemTouchHelper(ItemTouchCallback(
    direction, context, changedListener, unchangedListener, adapter))
