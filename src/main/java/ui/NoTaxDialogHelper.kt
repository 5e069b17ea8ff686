package ui

import android.content.Context
import android.content.DialogInterface
import android.widget.AdapterView
import app.ui.BaseAlertDialog
import app.ui.ChoiceDialog
import app.ui.IntStringBoolListener
import app.ui.RoundingSelectListener
import com.telbedor.quickshoppingcalculator.R

/**
 * Tax settings of one item: row 0 shows the tax rounding and opens the rounding chooser (its
 * answer, titled dialog_tax_rounding_title, goes to roundingListener, which reopens this dialog);
 * row 1 shows the tax calculation and switches it between 0 and 1. Set passes both to
 * applyRounding, as does opening the rounding chooser; a rounding picked there is stored on the
 * item at once, before this dialog reopens. Cancel and back change nothing more.
 */
class NoTaxDialogHelper(
    context: Context,
    private val taxRounding: Int,
    private val taxCalculation: Int,
    private val roundingListener: IntStringBoolListener,
    private val taxSettingsListener: RoundingSelectListener
) : BaseAlertDialog(context) {

    /**
     * Building this dialog also shows it; each change builds a new one.
     */
    init {
        val resources = hostContext.resources
        val rows: ArrayList<String> = ArrayList()
        rows.add(
            resources.getString(R.string.dialog_tax_rounding_title) + resources.getString(R.string.colon) +
                resources.getStringArray(R.array.rounding_button)[taxRounding]
        )
        rows.add(
            resources.getString(R.string.dialog_tax_calculation_title) + resources.getString(R.string.colon) +
                resources.getStringArray(R.array.calculation)[if (taxCalculation == 0) 0 else 1]
        )
        val listener = AdapterView.OnItemClickListener { _, _, position, _ -> onRowChosen(position) }
        setTitle(resources.getString(R.string.tax))
        // Set reports the values this dialog was built with; switching row 1 builds a new dialog
        // with the switched value.
        setButton(DialogInterface.BUTTON_POSITIVE, resources.getString(R.string.dialog_common_set)) { _, _ ->
            taxSettingsListener.applyRounding(taxRounding, taxCalculation)
        }
        // Cancel only closes the dialog and calls no listener.
        setButton(DialogInterface.BUTTON_NEGATIVE, resources.getString(android.R.string.cancel)) { _, _ -> dismiss() }
        setView(createListView(rows, listener))
        show()
    }

    private fun onRowChosen(position: Int) {
        // Dismissed first, because both branches open a new dialog in its place.
        dismiss()
        if (position == 0) {
            // The chooser's answer reopens this dialog from the item, so a switched calculation is
            // applied first rather than lost.
            taxSettingsListener.applyRounding(taxRounding, taxCalculation)
            ChoiceDialog(hostContext, hostContext.resources.getString(R.string.dialog_tax_rounding_title), roundingListener)
        } else {
            // Each switch opens a new dialog, and nothing is applied until Set or the rounding
            // row.
            NoTaxDialogHelper(hostContext, taxRounding, if (taxCalculation == 0) 1 else 0, roundingListener, taxSettingsListener)
        }
    }
}
