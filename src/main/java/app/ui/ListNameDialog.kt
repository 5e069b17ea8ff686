/*
 * Shows a dialog with one text field for naming an item or a list, and returns the result through
 * a StringFlagListener. The constructor builds the views, calls show(), and then attaches the
 * button handlers, because the buttons exist only after show(). The positive button runs
 * confirmName, which rejects an unchanged or already used name. An accepted name is reported as
 * onSelect(position, text, false). clearAndDismiss reports onSelect(position, "", true). The
 * pPosition value picks the title and is passed back unchanged in every callback.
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
import app.prefs.getAppContext
import app.prefs.validateNote
import com.telbedor.quickshoppingcalculator.R

class ListNameDialog(
    pContext: Context,
    pName: String,
    pPosition: Int,
    pInputtedName: StringFlagListener,
    pOriginalName: String? = null,
    pExistingListNames: ArrayList<String>? = null,
) : BaseAlertDialog(pContext) {
    /**
     * The only receiver of results; confirmName and clearAndDismiss both call it before
     * dismissing.
     */
    private val inputListener: StringFlagListener

    init {
        this.inputListener = pInputtedName
        val lEditText = EditText(hostContext)
        lEditText.setText(pName)
        lEditText.setEms(7)
        lEditText.setTextAppearance(android.R.style.TextAppearance_Medium)
        lEditText.setTextColor(
            ContextCompat.getColor(
                getAppContext(),
                UiUtils.resolveAttrResId(hostContext, R.attr.colorOnSecondary)
            )
        )
        val lTextView = TextView(hostContext)
        lTextView.setText("")
        lTextView.setTextAppearance(android.R.style.TextAppearance_Medium)
        lTextView.setTextColor(
            ContextCompat.getColor(getAppContext(), UiUtils.resolveAttrResId(hostContext, R.attr.colorError))
        )
        lTextView.setVisibility(View.GONE)
        val linearLayout = LinearLayout(hostContext)
        linearLayout.setOrientation(LinearLayout.VERTICAL)
        linearLayout.setLayoutParams(
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        linearLayout.setGravity(Gravity.CENTER)
        linearLayout.addView(lEditText)
        linearLayout.addView(lTextView)
        val resources = hostContext.getResources()
        // A position of 1 gives the item-name title; any other value gives the list-name title.
        val titleId = if (pPosition == 1) R.string.item_name else R.string.list_name
        setTitle(resources.getString(titleId))
        val dialogClickListener: DialogInterface.OnClickListener = NoOpDialogClickListener(4)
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
        setOnCancelListener(CancelDispatcher2(this, lEditText, pPosition))
        setView(linearLayout)
        // Places the cursor after the initial name.
        lEditText.setSelection(pName.length)
        lEditText.setOnFocusChangeListener(FocusChangeListener(this, 0))
        setOnShowListener(ShowListener(lEditText, 0))
        show()
        // Attached after show() so that these listeners take over from the ones given to
        // setButton.
        getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener {
            // Clear empties the field and hides the error; the dialog stays open.
            lEditText.setText("")
            lTextView.setText("")
            lTextView.setVisibility(View.GONE)
        }
        getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
            ItemEditClickListener(this, lEditText, pOriginalName, pExistingListNames, pPosition, lTextView)
        )
        getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(
            ViewClickDispatcher2(this, lEditText, pPosition)
        )
    }

    /**
     * Hides the keyboard and reports an empty name with the flag true, so the listener can tell
     * this apart from an accepted name.
     */
    private fun clearAndDismiss(editText: EditText, position: Int) {
        (hostContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
            editText.getWindowToken(),
            InputMethodManager.HIDE_NOT_ALWAYS
        )
        inputListener.onSelect(position, "", true)
        dismiss()
    }

    companion object {
        @JvmField
        val NO_ACTION: Int = 0

        /**
         * Checks run in order, and each later check runs only while message is still empty. The
         * order is: validateNote, then the unchanged-name check, then the duplicate check. For
         * example, with editName "Milk" and the text "Milk", the combined CM_ERR_0310/0320 message
         * is shown. With listOfNames ["Bread"] and the text "Bread", CM_ERR_0300 is shown.
         */
        @JvmStatic
        fun confirmName(
            dialog: ListNameDialog,
            lEditText: EditText,
            editName: String?,
            listOfNames: ArrayList<String>?,
            position: Int,
            lTextView: TextView
        ) {
            var message = validateNote(lEditText.getText().toString())
            // Skipped when editName is null or empty. In that case, any name that passes
            // validateNote is allowed here.
            if (message.isEmpty() && (editName != null && !editName.isEmpty())) {
                // Exact, case-sensitive comparison: "milk" is accepted when editName is "Milk".
                if (lEditText.getText().toString() == editName) {
                    message = "${dialog.hostContext.getResources().getString(R.string.CM_ERR_0310)}${UiUtils.lineBreak()}${dialog.hostContext.getResources().getString(R.string.CM_ERR_0320)}"
                } else {
                    message = ""
                }
            }
            if (message.isEmpty() && (listOfNames != null && !listOfNames.isEmpty())) {
                // indexOf uses equals, so only an exact match counts as a duplicate. A null or
                // empty listOfNames skips this check.
                if (listOfNames.indexOf(lEditText.getText().toString()) >= 0) {
                    message = dialog.hostContext.getResources().getString(R.string.CM_ERR_0300)
                }
            }
            if (message.isEmpty()) {
                val manager =
                    dialog.hostContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                manager.hideSoftInputFromWindow(
                    lEditText.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
                dialog.inputListener.onSelect(position, lEditText.getText().toString(), false)
                dialog.dismiss()
            } else {
                // On any error the dialog stays open and shows the message under the field.
                lTextView.setText(message)
                lTextView.setVisibility(View.VISIBLE)
            }
        }

        /**
         * Produces the same result as onFocusChanged: an empty name with the flag true, then
         * dismiss.
         */
        @JvmStatic
        fun onCancelPressed(dialog: ListNameDialog, lEditText: EditText, position: Int) {
            dialog.clearAndDismiss(lEditText, position)
        }

        @JvmStatic
        fun onFocusChanged(dialog: ListNameDialog, lEditText: EditText, position: Int) {
            dialog.clearAndDismiss(lEditText, position)
        }
    }
}
