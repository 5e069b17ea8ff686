package app.ui

import android.content.Context
import android.content.DialogInterface
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.prefs.validateQuantity
import com.telbedor.quickshoppingcalculator.R

/**
 * Dialog for the quantity of an item: the number can be typed or stepped with the - and + buttons,
 * within 1 to 999. The confirmed quantity is passed to setQuantity.
 */
class OptionPresenter(
    pContext: Context,
    quantity: Int,
    pSelectedQuantity: OnNameChangedListener
) : BaseAlertDialog(pContext) {
    /**
     * Stays hidden until validation gives a message.
     */
    private val errorView: TextView = TextView(hostContext)
    private val selectedQuantity: OnNameChangedListener = pSelectedQuantity
    private val mEditText: EditText = EditText(hostContext)

    init {
        // The starting value is shown as given; nothing checks it against 1 to 999 until set is
        // pressed.
        mEditText.setText(quantity.toString())
        mEditText.setEms(4)
        // Digits only, so there is no sign or decimal point, but empty text still reaches
        // validation.
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER)
        mEditText.setGravity(Gravity.CENTER)
        mEditText.setTextAppearance(android.R.style.TextAppearance_Medium)
        mEditText.setTextColor(
            ContextCompat.getColor(hostContext, UiUtils.resolveAttrResId(hostContext, R.attr.colorOnSecondary))
        )
        val minusButton = Button(hostContext)
        minusButton.setText("-")
        minusButton.setOnClickListener(OptionClickListener(this, mEditText, 0))
        val plusButton = Button(hostContext)
        plusButton.setText("+")
        plusButton.setOnClickListener(OptionClickListener(this, mEditText, 1))
        val stepLayout = LinearLayout(hostContext)
        stepLayout.setOrientation(LinearLayout.HORIZONTAL)
        stepLayout.setGravity(Gravity.CENTER)
        stepLayout.addView(minusButton)
        stepLayout.addView(mEditText)
        stepLayout.addView(plusButton)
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
        linearLayout.addView(stepLayout)
        linearLayout.addView(errorView)
        setTitle(hostContext.resources.getString(R.string.quantity))
        // This listener only lets setButton create the buttons. The set handler is replaced after
        // show(), so a failed validation keeps the dialog open.
        val dialogClickListener: DialogInterface.OnClickListener = NoOpDialogClickListener(6)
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
        // Back or a touch outside hides the keyboard and dismisses without calling setQuantity.
        setOnCancelListener(CancelDispatcher(this, 2))
        setView(linearLayout)
        // The cursor goes to the end so that typing appends.
        mEditText.setSelection(mEditText.getText().length)
        // Must come before getButton, which returns null until the dialog is shown.
        show()
        // This replaces the view's click handler, so the dialog does not dismiss itself, and
        // invalid input leaves it open.
        getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { submitInput() }
    }

    /**
     * Reports the quantity once validateQuantity (1 to 999) gives no message; otherwise shows the
     * message and stays open.
     */
    private fun submitInput() {
        val validatedText = validateQuantity(mEditText.getText().toString(), 1, 999)
        if (validatedText.isEmpty()) {
            // The keyboard is hidden while the field's window token is still valid, before
            // dismiss.
            hideKeyboard()
            // toInt throws on text that is not a number, so this relies on validateQuantity having
            // accepted the text.
            selectedQuantity.setQuantity(mEditText.getText().toString().toInt())
            dismiss()
        } else {
            errorView.setText(validatedText)
            errorView.setVisibility(View.VISIBLE)
        }
    }

    private fun hideKeyboard() {
        (hostContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
            mEditText.getWindowToken(),
            InputMethodManager.HIDE_NOT_ALWAYS
        )
    }

    /**
     * Adds step to the quantity shown in view, kept within 1 to 999. Text that is not a number
     * counts as 0.
     */
    private fun stepQuantity(view: TextView, step: Int) {
        // Empty text or text too long for an Int reads as 0: - then gives 1 (0 - 1 is raised to 1)
        // and + gives 1.
        val current = view.getText().toString().toIntOrNull() ?: 0
        // The bounds hold at the edges: 999 + 1 stays 999 and 1 - 1 stays 1.
        val next = (current + step).coerceIn(1, 999)
        view.setText(next.toString())
        // The stepped value is always in range, so any earlier message is hidden.
        errorView.setVisibility(View.GONE)
        if (view is EditText) {
            view.setSelection(view.getText().length)
        }
    }

    companion object {
        /** Value read by the placeholder button listener (NoOpDialogClickListener kind 6). */
        const val NO_ACTION: Int = 0

        /** The - button: one less, not below 1. */
        @JvmStatic
        fun onMinusClicked(presenter: OptionPresenter, view: TextView) {
            presenter.stepQuantity(view, -1)
        }

        /** The + button: one more, not above 999. */
        @JvmStatic
        fun onPlusClicked(presenter: OptionPresenter, view: TextView) {
            presenter.stepQuantity(view, 1)
        }

        /** Back key or a touch outside (CancelDispatcher kind 2): the quantity is kept. */
        @JvmStatic
        fun onCancelled(presenter: OptionPresenter) {
            // The keyboard is hidden before dismiss, while the field is still attached.
            presenter.hideKeyboard()
            presenter.dismiss()
        }
    }
}
