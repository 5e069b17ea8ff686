/*
 * Routes list-row clicks to a dialog according to type. Types 0, 2 and any other value cast owner
 * to ChoiceDialog, and type 1 casts it to LongTapDialog. The payload is cast per type, so a
 * mismatched owner or payload throws ClassCastException.
 */
package app.ui

import android.view.View
import android.widget.AdapterView

internal class ItemClickListener2(
    private val owner: BaseAlertDialog,
    private val payload: Any?,
    private val type: Int
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        when (type) {
            // The clicked position indexes the payload list, and the code found there is passed on
            // instead of the position.
            0 -> ((owner as ChoiceDialog).selectListCode(
                (payload as ArrayList<Int>)[position]
            ))
            1 -> LongTapDialog.onOperationSelected(owner as LongTapDialog, payload as View, position)
            2 -> ((owner as ChoiceDialog).commitRounding(
                position, payload as String
            ))
            else -> (owner as ChoiceDialog).selectTaxRate(payload as ArrayList<Int>, position)
        }
    }
}
