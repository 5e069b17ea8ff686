package app.ui

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.prefs.validatePercent
import com.telbedor.quickshoppingcalculator.R

/**
 * Dialog for entering a tax rate or a discount rate in percent. The rate is passed in and reported
 * in hundredths of a percent (8.5 % is 850), together with the title, which tells the listener
 * which rate was edited.
 */
class TaxRateDialog(
    pContext: Context,
    private val rate: Int,
    private val title: String,
    pSelectedRate: IndexedStringListener
) : BaseAlertDialog(pContext) {
    private val errorView: TextView = TextView(hostContext)
    private val selectedRate: IndexedStringListener = pSelectedRate
    private val mEditText: EditText = EditText(hostContext)

    /**
     * Building this dialog also shows it, because show() is called at the end of init.
     */
    init {
        // Whole percents are shown without decimals: 800 gives "8" and 850 gives "8.5".
        val text = if (rate % 100 == 0) (rate / 100).toString() else (rate.toDouble() / 100).toString()
        // A rate of 0 puts the cursor before the shown "0"; any other rate puts it after the last
        // character.
        val length = if (rate == 0) 0 else text.length
        mEditText.setText(text)
        mEditText.setEms(7)
        mEditText.setInputType(8194)
        mEditText.setGravity(Gravity.END)
        mEditText.setTextAppearance(android.R.style.TextAppearance_Medium)
        mEditText.setTextColor(
            ContextCompat.getColor(hostContext, UiUtils.resolveAttrResId(hostContext, R.attr.colorOnSecondary))
        )
        errorView.setText("")
        errorView.setTextAppearance(android.R.style.TextAppearance_Medium)
        errorView.setTextColor(
            ContextCompat.getColor(hostContext, UiUtils.resolveAttrResId(hostContext, R.attr.colorError))
        )
        errorView.setVisibility(View.GONE)
        val linearLayout = LinearLayout(hostContext)
        linearLayout.setOrientation(LinearLayout.VERTICAL)
        linearLayout.setLayoutParams(
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        linearLayout.setGravity(Gravity.CENTER)
        linearLayout.addView(mEditText)
        linearLayout.addView(errorView)
        setTitle(title)
        // This listener only lets setButton create the buttons. The real handlers are set after
        // show(), so a failed validation keeps the dialog open.
        val dialogClickListener: DialogInterface.OnClickListener = NoOpDialogClickListener(7)
        setButton(
            DialogInterface.BUTTON_NEUTRAL,
            hostContext.resources.getString(R.string.dialog_common_clear),
            dialogClickListener
        )
        setButton(
            DialogInterface.BUTTON_POSITIVE,
            hostContext.resources.getString(R.string.dialog_common_set),
            dialogClickListener
        )
        setButton(
            DialogInterface.BUTTON_NEGATIVE,
            hostContext.resources.getString(android.R.string.cancel),
            dialogClickListener
        )
        // Back and outside touches reach onCancelled, which reports the opening rate as a cancel.
        setOnCancelListener(CancelDispatcher(this, 3))
        setView(linearLayout)
        mEditText.setSelection(length)
        show()
        // getButton gives the buttons only after show(), so these three lines must stay below it.
        getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener { clearInput() }
        getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { submitInput() }
        getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener { cancelInput() }
    }

    /**
     * Empties the text and hides the error. The dialog stays open.
     */
    private fun clearInput() {
        // Clearing reports nothing; the listener hears only on Set or cancel.
        mEditText.setText("")
        errorView.setText("")
        errorView.setVisibility(View.GONE)
    }

    /**
     * Reports the typed rate once validatePercent (6 characters, 3 integer and 2 decimal digits,
     * at most 100) gives no message; otherwise shows the message and stays open.
     */
    private fun submitInput() {
        val validatedText = validatePercent(mEditText.getText().toString(), 6, 3, 2)
        if (validatedText.isEmpty()) {
            hideKeyboard()
            // Rounded, so "8.7" gives 870 and not 869.
            val value = Math.round(mEditText.getText().toString().toDouble() * 100).toInt()
            // With the 100 % limit the value is at most 10000. false marks a confirmed entry.
            selectedRate.onEntryChosen(value, title, false)
            dismiss()
        } else {
            errorView.setText(validatedText)
            errorView.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Reports a cancel with the rate the dialog was opened with.
     */
    private fun cancelInput() {
        hideKeyboard()
        // The title is sent back unchanged so the listener can tell which rate was cancelled.
        selectedRate.onEntryChosen(rate, title, true)
        dismiss()
    }

    /**
     * Called before dismiss(), while the edit field still has its window token.
     */
    private fun hideKeyboard() {
        (hostContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
            mEditText.getWindowToken(),
            InputMethodManager.HIDE_NOT_ALWAYS
        )
    }

    companion object {
        /** Value read by the placeholder button listener (NoOpDialogClickListener kind 7). */
        const val NO_ACTION: Int = 0

        /** Back key or a touch outside (CancelDispatcher kind 3): reported as a cancel. */
        @JvmStatic
        fun onCancelled(dialog: TaxRateDialog) {
            dialog.cancelInput()
        }
    }
}
