package app.ui

import android.content.Context
import android.content.DialogInterface
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.prefs.buildListSummary
import app.prefs.getAvailableSize
import com.telbedor.quickshoppingcalculator.R
import com.telbedor.quickshoppingcalculator.SettingsActivity
import util.StringFormatter

/**
 * Import confirmation dialog for data, backup, item and list imports. It shows itself on
 * creation and reports the chosen button (or a cancel) to the [SettingsActivity].
 */
class ImportDialog(
    pContext: Context,
    pFlags: Int,
    private val indicatedImport: ImportType,
    pImportData: ArrayList<Item>?
) : BaseAlertDialog(pContext) {

    init {
        // SetupDialog
        // ---------------------------
        // select and show the corresponding title
        setTitle(
            hostContext.resources.getString(
                when (pFlags) {
                    KIND_DATA -> R.string.dialog_data_import_title
                    KIND_BACKUP -> R.string.dialog_backup_import_title
                    KIND_ITEM -> R.string.dialog_item_import_title
                    else -> R.string.dialog_list_import_title
                }
            )
        )

        // select and construct the corresponding message string
        val message = when (pFlags) {
            KIND_DATA -> hostContext.resources.getString(R.string.dialog_data_import_message1) +
                UiUtils.lineBreak() + hostContext.resources.getString(R.string.dialog_data_import_message2) +
                UiUtils.lineBreak() + UiUtils.lineBreak() +
                StringFormatter.replace(
                    hostContext.resources.getString(R.string.dialog_data_import_message3),
                    "%1",
                    hostContext.resources.getString(android.R.string.ok)
                )
            KIND_BACKUP -> hostContext.resources.getString(R.string.dialog_backup_import_message1) +
                UiUtils.lineBreak() + hostContext.resources.getString(R.string.dialog_backup_import_message2) +
                UiUtils.lineBreak() + UiUtils.lineBreak() +
                StringFormatter.replace(
                    hostContext.resources.getString(R.string.dialog_backup_import_message3),
                    "%1",
                    hostContext.resources.getString(android.R.string.ok)
                )
            KIND_ITEM -> hostContext.resources.getString(R.string.dialog_item_import_message1) +
                UiUtils.lineBreak() + hostContext.resources.getString(R.string.dialog_item_import_message2) +
                UiUtils.lineBreak() + UiUtils.lineBreak() +
                StringFormatter.replace(
                    hostContext.resources.getString(R.string.dialog_item_import_message3),
                    "%1",
                    hostContext.resources.getString(android.R.string.ok)
                )
            else -> hostContext.resources.getString(R.string.dialog_list_import_message1) +
                UiUtils.lineBreak() + hostContext.resources.getString(R.string.dialog_list_import_message2) +
                UiUtils.lineBreak() + hostContext.resources.getString(R.string.dialog_list_import_message3) +
                UiUtils.lineBreak() + UiUtils.lineBreak() +
                StringFormatter.replace(
                    hostContext.resources.getString(R.string.dialog_list_import_message4),
                    "%1",
                    hostContext.resources.getString(android.R.string.ok)
                )
        }
        setMessage(message)

        // placeholder listener for both buttons; the real click handlers are attached after show()
        val emptyListener = NoOpDialogClickListener(3)

        // set OK button
        setButton(
            DialogInterface.BUTTON_POSITIVE,
            hostContext.resources.getString(android.R.string.ok),
            emptyListener
        )

        // set Cancel button
        setButton(
            DialogInterface.BUTTON_NEGATIVE,
            hostContext.resources.getString(android.R.string.cancel),
            emptyListener
        )

        // set this dialog cancelable and listen to cancel attempts using the backbutton
        setCancelable(true)
        // A back press or outside touch reports a cancel, the same as the Cancel button.
        setOnCancelListener { _ ->
            // we choose to behave like Cancel was pressed
            indicatedImport.handleImportChoice(pImportData, pFlags, true)
            dismiss()
        }
        // show the imported items for an item or list import
        if ((pFlags == KIND_ITEM || pFlags == KIND_LIST) && !pImportData.isNullOrEmpty()) {
            // a scrollable text body below the message
            val scrollView: ScrollView = ScrollView(hostContext)
            val scrollContent: LinearLayout = LinearLayout(hostContext)
            val textBody: TextView = TextView(hostContext)

            // intro text followed by the item description or the list summary
            textBody.text = (hostContext.resources.getString(
                if (pFlags == KIND_ITEM) R.string.dialog_item_import_message4
                else R.string.dialog_list_import_message5
            ) + UiUtils.lineBreak() + UiUtils.lineBreak()
                    + if (pFlags == KIND_ITEM) pImportData[0].describe()
            else buildListSummary(pImportData))
            textBody.setTextAppearance(android.R.style.TextAppearance_Medium)
            textBody.setPadding(
                UiUtils.dpToPx(20).toInt(),
                UiUtils.dpToPx(12).toInt(),
                UiUtils.dpToPx(20).toInt(),
                0
            )

            // add the textbody to the content then set the scroll to 30% of the screen
            scrollView.addView(textBody)
            // The height is 30% of the value from getAvailableSize(hostContext, 1), so a long list
            // scrolls instead of growing the dialog.
            scrollView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (getAvailableSize(hostContext, 1) * 0.3).toInt()
            )

            // set the view in the alertdialog to the composed view
            scrollContent.orientation = LinearLayout.VERTICAL
            scrollContent.addView(scrollView)

            // add the view to the AlertDialog
            setView(scrollContent)
        }

        // Show the dialog
        show()

        // add our custom onclick handler to the positive Button
        getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { _ ->
            indicatedImport.handleImportChoice(pImportData, pFlags, false)
            dismiss()
        }

        // add our custom onclick handler to the negative Button
        getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener { _ ->
            indicatedImport.handleImportChoice(pImportData, pFlags, true)
            dismiss()
        }
    }

    companion object {
        /** Import kinds passed as pFlags. */
        const val KIND_DATA = 0
        /**
         * Any pFlags value outside 0..2 is treated as a list import in the title and message
         * choices.
         */
        private const val KIND_BACKUP = 1
        private const val KIND_ITEM = 2
        private const val KIND_LIST = 3

        // The static forms ViewClickDispatcher2 and CancelDispatcher2 call: the import kind in
        // pFlags is confirmed or, from the dialog cancel, cancelled.
        @JvmStatic
        fun confirmImport(pDialog: ImportDialog, pFlags: Int, pImportData: ArrayList<Item>?) {
            pDialog.indicatedImport.handleImportChoice(pImportData, pFlags, false)
            pDialog.dismiss()
        }

        @JvmStatic
        fun cancelImport(pDialog: ImportDialog, pFlags: Int, pImportData: ArrayList<Item>?) {
            pDialog.indicatedImport.handleImportChoice(pImportData, pFlags, true)
            pDialog.dismiss()
        }
    }

}
