/*
 * Shows a dialog with one numeric field for a regular price or a discount amount, and reports the
 * outcome through the LongRangeListener. The constructor builds the views, calls show(), and only
 * then attaches DialogButtonClickListener to the three buttons, because getButton returns them
 * only after show(). Submit checks the text through validatedText. A valid entry is reported as
 * onRangeChanged(false, cents, price). Clear-and-dismiss reports onRangeChanged(true, -1, price).
 * The price passed in is returned unchanged in every report and also picks the title.
 */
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
import app.prefs.formatPrice
import app.prefs.getAppContext
import app.prefs.validatePrice
import com.telbedor.quickshoppingcalculator.R

/**
 * Dialog for entering a regular price or a discount amount.
 */
open class GroupController(
    pContext: Context,
    initialAmount: Long,
    private val price: Long,
    pInputtedPrice: LongRangeListener
) : BaseAlertDialog(pContext) {
    /**
     * Starts hidden with empty text; submitInput shows it with the validation message, and
     * clearInput hides it again.
     */
    private val errorView: TextView = TextView(hostContext)
    private val inputtedPrice: LongRangeListener = pInputtedPrice
    private val mEditText: EditText = EditText(hostContext)

    init {
        val text = formatPrice(initialAmount)
        val length = if (initialAmount == 0L) 0 else text.length
        mEditText.setText(text)
        mEditText.setEms(7)
        mEditText.setInputType(8194)
        mEditText.setGravity(Gravity.END)
        mEditText.setTextAppearance(android.R.style.TextAppearance_Medium)
        mEditText.setTextColor(
            ContextCompat.getColor(
                getAppContext(),
                UiUtils.resolveAttrResId(hostContext, R.attr.colorOnSecondary)
            )
        )
        errorView.setText("")
        errorView.setTextAppearance(android.R.style.TextAppearance_Medium)
        errorView.setTextColor(
            ContextCompat.getColor(getAppContext(), UiUtils.resolveAttrResId(hostContext, R.attr.colorError))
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
        // Must run before show() so the dialog appears with the correct title.
        updateTitle()
        val dialogClickListener: DialogInterface.OnClickListener = NoOpDialogClickListener(5)
        setButton(
            DialogInterface.BUTTON_NEUTRAL,
            hostContext.getResources().getString(R.string.dialog_common_clear),
            dialogClickListener
        )
        setButton(
            DialogInterface.BUTTON_POSITIVE,
            hostContext.getResources().getString(R.string.dialog_common_set),
            dialogClickListener
        )
        setButton(
            DialogInterface.BUTTON_NEGATIVE,
            hostContext.getResources().getString(android.R.string.cancel),
            dialogClickListener
        )
        setOnCancelListener(CancelDispatcher(this, 1))
        setView(linearLayout)
        mEditText.setSelection(length)
        mEditText.setOnFocusChangeListener(FocusChangeListener(this, 1))
        setOnShowListener(ShowListener(this, 1))
        show()
        // The button views exist only after show(). Setting a View.OnClickListener on them makes
        // the clicks go to DialogButtonClickListener instead of the listener given to setButton.
        val neutralButton = getButton(DialogInterface.BUTTON_NEUTRAL)
        neutralButton.setOnClickListener(DialogButtonClickListener(this, 0))
        val positiveButton = getButton(DialogInterface.BUTTON_POSITIVE)
        positiveButton.setOnClickListener(DialogButtonClickListener(this, 1))
        val negativeButton = getButton(DialogInterface.BUTTON_NEGATIVE)
        negativeButton.setOnClickListener(DialogButtonClickListener(this, 2))
    }

    fun getErrorView(): TextView {
        return errorView
    }

    fun getEditText(): EditText {
        return mEditText
    }

    fun getInputtedPrice(): LongRangeListener {
        return inputtedPrice
    }

    fun getPrice(): Long {
        return price
    }

    /**
     * An empty result means the text is valid; otherwise it is the message to display. If the
     * field is empty, the getter writes formatted zero into it and returns CM_ERR_0010, so reading
     * this property can change the field.
     */
    val validatedText: String
        get() {
            val editText = getEditText()
            return if (editText.getText().toString().isEmpty()) {
                editText.setText(formatPrice(0L))
                hostContext.getResources().getString(R.string.CM_ERR_0010)
            } else {
                validatePrice(editText.getText().toString(), getPrice(), 15, 12, 2)
            }
        }

    /**
     * Shared by onDialogClear and onCancelled. It hides the keyboard, reports a cleared value
     * (true, -1), and closes the dialog.
     */
    private fun clearPriceAndDismiss() {
        (hostContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
            mEditText.getWindowToken(),
            InputMethodManager.HIDE_NOT_ALWAYS
        )
        // The first argument true marks a cleared entry, and -1 stands in place of an amount.
        getInputtedPrice().onRangeChanged(
            true,
            -1L,
            getPrice()
        )
        dismiss()
    }

    open fun submitInput() {
        val validatedText = validatedText
        if (validatedText.isEmpty()) {
            val manager =
                hostContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            manager.hideSoftInputFromWindow(
                mEditText.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS
            )
            // Rounded so that amounts like 0.29 are not truncated to 28 cents.
            val amount = Math.round(mEditText.getText().toString().toDouble() * 100)
            // The first argument false marks a real entry; amount is in hundredths, as produced by
            // the line above.
            getInputtedPrice().onRangeChanged(
                false,
                amount,
                getPrice()
            )
            dismiss()
        } else {
            // The dialog stays open, so the user can correct the value and submit again.
            errorView.setText(validatedText)
            errorView.setVisibility(View.VISIBLE)
        }
    }

    /**
     * A negative price gives the regular-price title. Zero or any positive value gives the
     * discount-amount title.
     */
    open fun updateTitle() {
        setTitle(
            hostContext.getResources().getString(if (getPrice() < 0) R.string.regular_price else R.string.discount_amount)
        )
    }

    companion object {
        @JvmField
        val NO_ACTION: Int = 0

        @JvmStatic
        fun onDialogClear(group: GroupController) {
            group.clearPriceAndDismiss()
        }

        @JvmStatic
        fun clearInput(group: GroupController) {
            // Only resets the field and the error view; nothing is reported to the listener, and
            // the dialog stays open.
            group.getEditText().setText("")
            val errorTextView = group.getErrorView()
            errorTextView.setText("")
            errorTextView.setVisibility(View.GONE)
        }

        @JvmStatic
        fun focusInput(group: GroupController) {
            group.getEditText().requestFocus()
        }

        @JvmStatic
        fun onCancelled(group: GroupController) {
            group.clearPriceAndDismiss()
        }
    }
}
