package app.ui

import android.content.Context
import android.content.DialogInterface
import android.widget.AdapterView
import app.prefs.formatPercent
import app.prefs.getStoredPreference
import com.telbedor.quickshoppingcalculator.ListActivity
import com.telbedor.quickshoppingcalculator.R
import com.telbedor.quickshoppingcalculator.SettingsActivity
import ui.ResetUmpCallback
import ui.VersionDialogListener

/**
 * Class for creating, displaying and handling button selection on a Choice dialog.
 */
open class ChoiceDialog : BaseAlertDialog {

    /* Define a delegate. */
    private val owner: Any

    /**
     * Constructor (Dialog on Settings Activity, selecting a version to show its contents).
     * @param pContext           - Context to be used to display dialog.
     * @param pSelectedVersion   - VersionDialogListener to be updated with the result.
     */
    constructor(pContext: Context, pSelectedVersion: VersionDialogListener)
            :super(pContext) {

            // Set delegate.
            this.owner = pSelectedVersion

            // Get version list.
            val lVersionList: ArrayList<String> = ArrayList<String>()

            // Store translated version names.
            for (lIndex1: Int in hostContext.resources.getStringArray(R.array.version_items).indices) {
                lVersionList.add(hostContext.resources.getStringArray(R.array.version_items)[lIndex1])
            }

            // Set listener.
            val lOnTouchListener: AdapterView.OnItemClickListener =
                    AdapterView.OnItemClickListener { _, _, pPosition, _ -> openVersionDialog(pPosition) }

            // Set title.
            setTitle(hostContext.resources.getString(R.string.version_info))

            // Show dialog.
            this.setButton(DialogInterface.BUTTON_POSITIVE, hostContext.resources.getString(android.R.string.cancel)) { _, _ -> cancelVersionInfo() }
            this.setOnCancelListener { cancelVersionInfo() }
            this.setView(createListView(lVersionList, lOnTouchListener))
            this.show()

    }

    /**
     * Constructor (Dialog on Settings Activity, Specifying and storing the selected language).
     * @param pContext                    - Context to be used to display dialog.
     * @param pSelectedLanguage - MarkerCallback to be updated by the result.
     */
    constructor(pContext: Context, pSelectedLanguage: MarkerCallback) : super(pContext) {

        // Set delegate.
        this.owner = pSelectedLanguage

        // Get currently stored language.
        val lAppLanguage: String? = getStoredPreference(pLabel = hostContext.resources.getString(R.string.setting_language_key))

        // Get language list with translation.
        val lLanguageValueList: MutableList<String> = mutableListOf(hostContext.resources.getString(R.string.mode_system), hostContext.resources.getString(R.string.mode_japanese),
            hostContext.resources.getString(R.string.mode_english), hostContext.resources.getString(R.string.mode_french), hostContext.resources.getString(R.string.mode_german),
            hostContext.resources.getString(R.string.mode_italian), hostContext.resources.getString(R.string.mode_spanish), hostContext.resources.getString(R.string.mode_portuguese),
            hostContext.resources.getString(R.string.mode_polish), hostContext.resources.getString(R.string.mode_korean), hostContext.resources.getString(R.string.mode_chinese_traditional),
            hostContext.resources.getString(R.string.mode_chinese_simplified), hostContext.resources.getString(R.string.mode_russian))

        // Define language display list and add each language array according to the stored language.
        val lLanguageList: ArrayList<String> = ArrayList()
        // The item name array and the values list above have to stay in the same order; a null
        // stored language matches no entry, so no entry is checked.
        for (lIndex: Int in hostContext.resources.getStringArray(R.array.language_item_name).indices) {
            // The language list and the language value list are matched by index, so the value
            // list must hold at least as many entries as the language item name array, or the
            // lookup throws IndexOutOfBoundsException. The stored language gets the check mark
            // only when it equals the translated value string at that index.
            lLanguageList.add(element = (if (lAppLanguage == lLanguageValueList[lIndex]) hostContext.resources.getString(R.string.check_mark)
                                        else hostContext.resources.getString(R.string.uncheck_mark)) + hostContext.resources.getStringArray(R.array.language_item_name)[lIndex])
        }

        // Set listeners.
        val lOnTouchListener: AdapterView.OnItemClickListener =
                AdapterView.OnItemClickListener { _, _, pPosition, _ -> applyLanguage(pPosition) }

        // Set title.
        setTitle(hostContext.resources.getString(R.string.dialog_language))

        // Show dialog
        this.setButton(DialogInterface.BUTTON_POSITIVE, hostContext.resources.getString(android.R.string.cancel)) { _, _ -> dismissLanguage() }
        this.setOnCancelListener { cancelLanguage() }
        this.setView(createListView(list = lLanguageList, listener = lOnTouchListener))
        this.show()
    }

    /**
     * Constructor (Dialog, selecting a tax rate).
     * @param pContext             - Context to be used to display dialog.
     * @param pSelectedTax  - FlagChangeListener to be updated with the result.
     */
     constructor(pContext: Context, pSelectedTax: FlagChangeListener) : super(pContext) {

         // Set delegate.
         this.owner = pSelectedTax

         // Get tax rate list.
         val lTaxListBy100: ArrayList<Int> = ArrayList<Int>()

         // Sample tax rates are included in the array, multiplied by 100.
         for (lString: String in hostContext.resources.getStringArray(R.array.sample_tax)) {
             // The "none" entry of the sample array is skipped here, because the no tax rate entry
             // is added as 0 below.
             if (lString != hostContext.resources.getString(R.string.none)) {
                 // Rates are kept as whole hundredths; for example "8" becomes 800 and "7.5"
                 // becomes 750. Any other entry that is not a number throws NumberFormatException.
                 // The result is truncated, so a float error such as 7.29999 becomes 729.
                 val lValue = (lString.toFloat() * 100).toInt()
                 lTaxListBy100.add(element = lValue)
             }
         }

         // Add No Tax Rate and User Input.
         lTaxListBy100.add(0)
         // -1 marks the user input entry; it is always the last entry, and the display loop below
         // shows the input label for every negative value.
         lTaxListBy100.add(-1)

         // Store tax rates formatted for display.
         val lTaxList: ArrayList<String> = arrayListOf()
         // Display entries are built from the value list in the same order, so a tapped position
         // indexes both lists alike.
         lTaxListBy100.forEach { lTax ->
             if (lTax < 0) lTaxList.add(element = hostContext.resources.getString(R.string.dialog_tax_input))
             else lTaxList.add(element = formatPercent(lTax))
         }

         // Set listeners.
         val lOnTouchListener: AdapterView.OnItemClickListener =
             AdapterView.OnItemClickListener { _, _, pPosition, _ -> selectTaxRate(lTaxListBy100, pPosition) }

         // Set title.
         this.setTitle(hostContext.resources.getString(R.string.tax_rate))

         // Show dialog
         this.setButton(DialogInterface.BUTTON_POSITIVE, hostContext.resources.getString(android.R.string.cancel)) { _, _ -> selectNoTax() }
         // Cancelling and the cancel button both report -1 with the flag set to true, which is the
         // same value used for the user input entry, so only the flag tells the two apart.
         this.setOnCancelListener { clearTaxRate() }
         this.setView(createListView(list = lTaxList, listener = lOnTouchListener))
         this.show()
    }

    /**
     * Constructor (Dialog on Settings Activity, showing the contents of the current or the previous version).
     * @param pContext         - Context to be used to display dialog.
     * @param pIsCurrentVersion - True for the current version, false for the previous version.
     * @param pFinishedVersionContents   - VersionDialogListener to be updated by the result.
     */
    constructor(pContext: Context, pIsCurrentVersion: Boolean, pFinishedVersionContents: VersionDialogListener) : super(pContext) {

        // Set delegate.
        this.owner = pFinishedVersionContents

        // Store the contents of the selected version in the message, one line each.
        val lContentsArray: Array<String> = hostContext.resources.getStringArray(
            if (pIsCurrentVersion) R.array.current_version_contents else R.array.previous_version_contents)
        // The lines are joined with a line break between them, never after the last one; an empty
        // array gives an empty message.
        var tContentsMessage = ""
        for (lIndex2: Int in lContentsArray.indices) {
            if (lIndex2 > 0) tContentsMessage = tContentsMessage + UiUtils.lineBreak()
            tContentsMessage = tContentsMessage + lContentsArray[lIndex2]
        }

        // Set title.
        this.setTitle(hostContext.resources.getStringArray(R.array.version_items)[if (!pIsCurrentVersion) 1 else 0])

        // Run.
        this.setMessage(tContentsMessage)
        // Closing the contents with OK or by cancelling reopens the version selection dialog
        // instead of only closing.
        this.setButton(DialogInterface.BUTTON_POSITIVE, hostContext.resources.getString(android.R.string.ok)) { _, _ -> openVersionInfo() }
        this.setOnCancelListener { openVersionInfo() }
        this.show()
    }

    /**
     * Constructor (Warning dialog, on Settings Activity, resetting the UMP consent status).
     * @param pContext                     - Context to be used to display dialog.
     * @param pFinishedUMPConsentStatusReset - ResetUmpCallback to be updated by the result.
     */
     constructor(pContext: Context, pFinishedUMPConsentStatusReset: ResetUmpCallback) : super(pContext) {

         // Set delegate.
         this.owner = pFinishedUMPConsentStatusReset

         // Create a message to reflect in the dialog;
         val lUMPResetConsentStatusMessage = hostContext.resources.getString(R.string.dialog_ump_consent_status_warning)

         // Set title.
         this.setTitle(hostContext.resources.getString(R.string.dialog_setting_ump_reset_consent_status))

         // Clickable options (Yes, No, and non-click matters)
         this.setMessage(lUMPResetConsentStatusMessage)
         // Only OK resets the consent status; the cancel button and cancelling the dialog only
         // close it.
         this.setButton(DialogInterface.BUTTON_POSITIVE, hostContext.resources.getString(android.R.string.ok)) { _, _ -> resetConsentStatus() }
         this.setButton(DialogInterface.BUTTON_NEGATIVE, hostContext.resources.getString(android.R.string.cancel)) { _, _ -> cancelResetConsent() }
         this.setOnCancelListener { cancelResetConsent() }
         this.show()
     }

    /**
     * Constructor (Dialog, selecting an operation for an item).
     * @param pContext         - Context to be used to display dialog.
     * @param pItem            - Item the operation is selected for.
     * @param pSelectedItemOperation - BooleanListener to be updated by the result.
     */
    constructor(pContext: Context, pItem: Item, pSelectedItemOperation: BooleanListener) : super(pContext) {

        // Set delegate.
        this.owner = pSelectedItemOperation

        // Store the operations with their codes.
        val lOperationList: ArrayList<String> = ArrayList()
        // Each shown operation keeps its index in the source array, so hiding the third one does
        // not shift the codes passed back: a tap on position 2 then still reports code 3.
        val lListCodes: ArrayList<Int> = ArrayList()
        for (lIndex1 in hostContext.resources.getStringArray(R.array.dialog_operation_select_item).indices) {
            // The third operation (add to the collection) is offered only while the item's
            // collectionPosition is negative, that is while it is not in the collection.
            if (lIndex1 == 2 && pItem.collectionPosition >= 0) continue
            lOperationList.add(hostContext.resources.getStringArray(R.array.dialog_operation_select_item)[lIndex1])
            lListCodes.add(lIndex1)
        }

        // Set listener.
        val lOnTouchListener: AdapterView.OnItemClickListener =
                AdapterView.OnItemClickListener { _, _, pPosition, _ -> selectListCode(lListCodes[pPosition]) }

        // Set title.
        setTitle(hostContext.resources.getString(R.string.dialog_operation_select_item_title))

        // Run.
        this.setButton(DialogInterface.BUTTON_POSITIVE, hostContext.resources.getString(android.R.string.cancel)) { _, _ -> selectNoItem() }
        this.setOnCancelListener { selectNoOperation() }
        this.setView(createListView(list = lOperationList, listener = lOnTouchListener))
        this.show()
    }

    /**
     * Constructor (Dialog, selecting a rounding method).
     * @param pContext         - Context to be used to display dialog.
     * @param pTitle           - Title string, also passed back with the result.
     * @param pSelectedRounding - IntStringBoolListener to be updated by the result.
     */
    constructor(pContext: Context, pTitle: String, pSelectedRounding: IntStringBoolListener) : super(pContext) {

        // Set delegate.
        this.owner = pSelectedRounding

        // Store the rounding methods.
        val lRoundingList: ArrayList<String> = ArrayList()
        for (lRounding in hostContext.resources.getStringArray(R.array.rounding_button)) {
            lRoundingList.add(lRounding)
        }

        // Set listener.
        val lOnTouchListener: AdapterView.OnItemClickListener =
                AdapterView.OnItemClickListener { _, _, pPosition, _ -> commitRounding(pPosition, pTitle) }

        // Set title.
        setTitle(pTitle)

        // Run.
        this.setButton(DialogInterface.BUTTON_POSITIVE, hostContext.resources.getString(android.R.string.cancel)) { _, _ -> cancelRounding(pTitle) }
        this.setOnCancelListener { cancelRounding(pTitle) }
        this.setView(createListView(list = lRoundingList, listener = lOnTouchListener))
        this.show()
    }

    /**
     * Constructor (Dialog, selecting a list by its name).
     * @param pContext         - Context to be used to display dialog.
     * @param pListNames      - Array of registered list names.
     * @param pItemPositionInCurrentList - Position passed back with the result.
     * @param pSelectedList    - TextEventListener to be updated by the result.
     * @param pCanInputListName - Whether an entry for inputting a new list name is added.
     * @param pExclusionListName - List name not to be shown.
     */
    constructor(
        pContext: Context,
        pListNames: ArrayList<String>,
        pItemPositionInCurrentList: Int,
        pSelectedList: TextEventListener,
        pCanInputListName: Boolean = false,
        pExclusionListName: String = ""
    ) : super(pContext) {

        // Set delegate.
        this.owner = pSelectedList

        // Store each entry with flags telling whether it is the name input entry or the no data entry.
        val lItemNameList = ArrayList<String>()
        val lInputListNameList = ArrayList<Boolean>()
        val lNoDataInListNameList = ArrayList<Boolean>()

        // Afterwards the three lists always have the same size and at least one entry, so a tap
        // position is valid for all of them.
        if (pListNames.size > 0) {
            for (lIndex1 in pListNames.indices) {
                // An empty exclusion name turns off exclusion, so entries with an empty name are
                // still shown.
                if (pExclusionListName.isNotEmpty()) {
                    if (pListNames[lIndex1] == pExclusionListName) continue
                }
                lItemNameList.add(element = pListNames[lIndex1])
                lInputListNameList.add(element = false)
                lNoDataInListNameList.add(element = false)
            }
            if (pCanInputListName) {
                lItemNameList.add(element = hostContext.resources.getString(R.string.dialog_list_select_list_name_input))
                lInputListNameList.add(element = true)
                lNoDataInListNameList.add(element = false)
            }
            // This is reached only when every name was excluded and no input entry was requested;
            // the no data entry then keeps the list from being empty.
            if (lItemNameList.size <= 0) {
                lItemNameList.add(element = hostContext.resources.getString(R.string.dialog_common_no_data))
                lInputListNameList.add(element = false)
                lNoDataInListNameList.add(element = true)
            }
        } else {
            if (pCanInputListName) {
                lItemNameList.add(element = hostContext.resources.getString(R.string.dialog_list_select_list_name_input))
                lInputListNameList.add(element = true)
                lNoDataInListNameList.add(element = false)
            } else {
                lItemNameList.add(element = hostContext.resources.getString(R.string.dialog_common_no_data))
                lInputListNameList.add(element = false)
                lNoDataInListNameList.add(element = true)
            }
        }

        // Set listeners.
        val lOnTouchListener: AdapterView.OnItemClickListener = AdapterView.OnItemClickListener { _, _, pPosition, _ ->
            pickListEntry(lNoDataInListNameList, lInputListNameList, pItemPositionInCurrentList, lItemNameList, pPosition)
        }

        // Set title.
        this.setTitle(hostContext.resources.getString(R.string.dialog_list_select_title))

        // Run.
        this.setButton(DialogInterface.BUTTON_POSITIVE, hostContext.resources.getString(android.R.string.cancel)) { _, _ -> notifyNoDataAt(pItemPositionInCurrentList) }
        // The cancel button and cancelling the dialog both report the no data string for the given
        // position.
        this.setOnCancelListener { notifyNoDataOnCancel(pItemPositionInCurrentList) }
        this.setView(createListView(list = lItemNameList, listener = lOnTouchListener))
        this.show()
    }

    /**
     * Constructor (Dialog on List Activity, calculation method selection panel for list calculations).
     * @param pContext         - Context to be used to display dialog.
     * @param pSelectedTaxCalculation - ListActivity to be updated by the result.
     */
    constructor(pContext: ListActivity, pSelectedTaxCalculation: ListActivity) : super(pContext) {

        // Set delegate.
        this.owner = pSelectedTaxCalculation

        // Store Tax Inclusive and Exclusive in elements of calculation.
        val lCalculationTypeList: ArrayList<String> = ArrayList()
        for (lIndex1 in hostContext.resources.getStringArray(R.array.calculation).indices) {
            lCalculationTypeList.add(hostContext.resources.getStringArray(R.array.calculation)[lIndex1])
        }

        // Set listener.
        val lOnTouchListener: AdapterView.OnItemClickListener =
                AdapterView.OnItemClickListener { _, _, pPosition, _ -> selectListAt(pPosition) }

        // Set title.
        setTitle(hostContext.resources.getString(R.string.dialog_tax_calculation_title))

        // Run.
        this.setButton(DialogInterface.BUTTON_POSITIVE, hostContext.resources.getString(android.R.string.cancel)) { _, _ -> selectNoList() }
        this.setOnCancelListener { selectNoListName() }
        this.setView(createListView(list = lCalculationTypeList, listener = lOnTouchListener))
        this.show()
    }

    /**
     * Constructor (Warning dialog, on List Activity, confirming a deletion)
     * @param pContext          - Context to be used to display dialog.
     * @param pActivityCode        - Code of the screen the data belongs to.
     * @param pListSelectedOperation    - First value passed back with the result.
     * @param pItemSelectedOperation     - Second value passed back with the result.
     * @param pAllDelete - Whether the deletion covers all data.
     * @param pConfirmedDeletion - IntIntBoolListener to be updated by the result.
     */
    constructor(
        pContext: Context,
        pActivityCode: Int,
        pListSelectedOperation: Int,
        pItemSelectedOperation: Int,
        pAllDelete: Boolean,
        pConfirmedDeletion: IntIntBoolListener
    ) : super(pContext) {

        // Set delegate.
        this.owner = pConfirmedDeletion

        // Create a message to reflect in the dialog.
        val tDeleteAllMessagePart1: String = if (!pAllDelete) hostContext.resources.getString(R.string.dialog_confirm_delete_message1)
        else hostContext.resources.getString(R.string.dialog_confirm_delete_message3)
        val tDeleteAllMessagePart2 = hostContext.resources.getString(R.string.dialog_confirm_delete_message2)
        // Activity code 1 is the list screen and 2 the collection screen; any other code falls
        // back to the recent screen name.
        val tListName: String = when (pActivityCode) {
            1 -> hostContext.resources.getString(R.string.activity_list)
            2 -> hostContext.resources.getString(R.string.activity_collection)
            else -> hostContext.resources.getString(R.string.activity_recent)
        }
        val tOperation = hostContext.resources.getString(android.R.string.ok)
        // Each message part has its "%1" placeholder replaced by plain text replacement instead of
        // format(), with a blank line between the two parts.
        val tDeleteAllMessagePart1AndPart2 =
                tDeleteAllMessagePart1.replace("%1", tListName) + UiUtils.lineBreak() + UiUtils.lineBreak() + tDeleteAllMessagePart2.replace("%1", tOperation)
        // This listener is only a placeholder so that setButton creates both buttons; their real
        // click handlers are set after show().
        val tDialogEventHandler = NoOpDialogClickListener(1)

        // Set title.
        this.setTitle(hostContext.resources.getString(R.string.dialog_confirm_delete_title))

        // Show dialog
        this.setMessage(tDeleteAllMessagePart1AndPart2)
        this.setButton(DialogInterface.BUTTON_POSITIVE, hostContext.resources.getString(android.R.string.ok), tDialogEventHandler)
        this.setButton(DialogInterface.BUTTON_NEGATIVE, hostContext.resources.getString(android.R.string.cancel), tDialogEventHandler)
        this.setCancelable(true)
        // Cancelling by back press or an outside touch counts as declining the deletion, the same
        // as the negative button.
        this.setOnCancelListener { cancelDeletion(pListSelectedOperation, pItemSelectedOperation) }

        // Run.
        this.show()
        // The button listeners are replaced only after show(), because the buttons exist only once
        // the dialog is shown; replacing them keeps a click from dismissing the dialog on its own,
        // so each handler calls dismiss() itself.
        this.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { confirmDeletion(pListSelectedOperation, pItemSelectedOperation) }
        // The negative button reports the same result as cancelling the dialog, with the flag set
        // to true, while the positive button reports it with the flag set to false.
        this.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener { cancelDeletion(pListSelectedOperation, pItemSelectedOperation) }
    }

    companion object {
        /* Define class variable. */
        const val DEFAULT_RESULT = 0

        // The static forms the Java dispatchers call.
        @JvmStatic fun cancelResetConsent(pDialog: ChoiceDialog) = pDialog.cancelResetConsent()
        @JvmStatic fun cancelVersionInfo(pDialog: ChoiceDialog) = pDialog.cancelVersionInfo()
        @JvmStatic fun openVersionInfo(pDialog: ChoiceDialog) = pDialog.openVersionInfo()
        @JvmStatic fun selectNoListName(pDialog: ChoiceDialog) = pDialog.selectNoListName()
        @JvmStatic fun selectNoOperation(pDialog: ChoiceDialog) = pDialog.selectNoOperation()
        @JvmStatic fun cancelLanguage(pDialog: ChoiceDialog) = pDialog.cancelLanguage()
        @JvmStatic fun clearTaxRate(pDialog: ChoiceDialog) = pDialog.clearTaxRate()
        @JvmStatic fun selectNoTax(pDialog: ChoiceDialog) = pDialog.selectNoTax()
        @JvmStatic fun selectNoItem(pDialog: ChoiceDialog) = pDialog.selectNoItem()
        @JvmStatic fun selectNoList(pDialog: ChoiceDialog) = pDialog.selectNoList()
        @JvmStatic fun confirmDeletion(pDialog: ChoiceDialog, pA: Int, pB: Int) = pDialog.confirmDeletion(pA, pB)
        @JvmStatic fun cancelDeletion(pDialog: ChoiceDialog, pA: Int, pB: Int) = pDialog.cancelDeletion(pA, pB)
        @JvmStatic fun notifyNoDataOnCancel(pCode: Int, pDialog: ChoiceDialog) = pDialog.notifyNoDataOnCancel(pCode)
        @JvmStatic fun notifyNoDataAt(pDialog: ChoiceDialog, pCode: Int) = pDialog.notifyNoDataAt(pCode)
        @JvmStatic fun cancelRounding(pDialog: ChoiceDialog, pTitle: String) = pDialog.cancelRounding(pTitle)
        @JvmStatic fun resetConsentStatus(pDialog: ChoiceDialog) = pDialog.resetConsentStatus()
        @JvmStatic fun applyLanguage(pDialog: ChoiceDialog, pPosition: Int) = pDialog.applyLanguage(pPosition)
        @JvmStatic fun selectListAt(pDialog: ChoiceDialog, pPosition: Int) = pDialog.selectListAt(pPosition)
        @JvmStatic fun openVersionDialog(pDialog: ChoiceDialog, pPosition: Int) = pDialog.openVersionDialog(pPosition)
        // nameList and tagList stand for the no-data and name-input flag lists.
        @JvmStatic fun pickListEntry(pNameList: ArrayList<*>, pDialog: ChoiceDialog, pCurItem: Int, pDisplayList: ArrayList<String>, pTagList: ArrayList<*>, pPosition: Int) =
            pDialog.pickListEntry(pNameList as ArrayList<Boolean>, pTagList as ArrayList<Boolean>, pCurItem, pDisplayList, pPosition)
    }

    /* Define methods for the constructor. */

    // Close the version selection panel without a selection.
    private fun cancelVersionInfo() {
        // The cast checks only the owner type and throws ClassCastException when the owner is some
        // other type; nothing is reported back.
        owner as VersionDialogListener
        dismiss()
    }

    // Return from the version contents to the version selection panel of SettingsActivity.
    private fun openVersionInfo() {
        // Smart casting the owner lets it serve both as the context and as the listener of the
        // reopened dialog, so this runs only when SettingsActivity is the owner.
        owner as SettingsActivity
        ChoiceDialog(pContext = owner, pSelectedVersion = owner)
        dismiss()
    }

    // Show the contents of the selected version (position 0 is the current version).
    private fun openVersionDialog(pPosition: Int) {
        // Position 0 opens the current version contents and any other position opens the previous
        // version contents, matching the title index used by that constructor.
        owner as SettingsActivity
        ChoiceDialog(pContext = owner, pIsCurrentVersion = pPosition == 0, pFinishedVersionContents = owner)
        dismiss()
    }

    // Pass the selected rounding position with the title.
    open fun commitRounding(pValue: Int, pCode: String) {
        (owner as IntStringBoolListener).onRoundingSelected(pValue, pCode, false)
        dismiss()
    }

    // Report the cancellation of the rounding selection.
    private fun cancelRounding(pTitle: String) {
        (owner as IntStringBoolListener).onRoundingSelected(-1, pTitle, true)
        dismiss()
    }

    // Apply the selected language on the language list selection panel.
    private fun applyLanguage(pResult: Int) {
        owner as SettingsActivity
        owner.applyLanguage(pResult)
        dismiss()
    }

    // Close the language list selection panel with the cancel button.
    private fun dismissLanguage() {
        owner as MarkerCallback
        dismiss()
    }

    // Close the language list selection panel when the dialog is cancelled.
    private fun cancelLanguage() {
        owner as MarkerCallback
        dismiss()
    }

    // Report the cancellation of the tax calculation selection (cancel button).
    private fun selectNoList() {
        owner as ListActivity
        // -1 with the flag set to true reports that no calculation type was chosen.
        owner.onListOperationSelected(-1, true)
        dismiss()
    }

    // Report the cancellation of the tax calculation selection (dialog cancelled).
    private fun selectNoListName() {
        owner as ListActivity
        owner.onListOperationSelected(-1, true)
        dismiss()
    }

    // Report the cancellation of the tax rate selection (dialog cancelled).
    private fun clearTaxRate() {
        owner as FlagChangeListener
        owner.onTaxRateActionSelected(-1, true)
        dismiss()
    }

    // Report the cancellation of the item operation selection (cancel button).
    private fun selectNoItem() {
        owner as BooleanListener
        // -1 with the flag set to true reports that no operation was chosen.
        owner.onItemOperationSelected(-1, true)
        dismiss()
    }

    // Report the cancellation of the item operation selection (dialog cancelled).
    private fun selectNoOperation() {
        owner as BooleanListener
        owner.onItemOperationSelected(-1, true)
        dismiss()
    }

    // Report the cancellation of the tax rate selection (cancel button).
    private fun selectNoTax() {
        owner as FlagChangeListener
        owner.onTaxRateActionSelected(-1, true)
        dismiss()
    }

    // Report that the deletion was cancelled.
    private fun cancelDeletion(pListItemOperation: Int, pListSelectedOperation: Int) {
        owner as IntIntBoolListener
        owner.onConfirmDelete(pListItemOperation, pListSelectedOperation, true)
        dismiss()
    }

    // Notify no data.
    private fun notifyNoData(pItemPositionInCurrentList: Int) {
        owner as TextEventListener
        val lNoDataString: String = hostContext.resources.getString(R.string.dialog_common_no_data)
        // Reported as a finished result with the toast flag set, not as a request for name input.
        owner.onListNameSelected(lNoDataString, pItemPositionInCurrentList, true, false)
        dismiss()
    }

    // Confirm Reset Consent Status on the Setting Activity.
    private fun resetConsentStatus() {
        owner as SettingsActivity
        (owner).resetConsent()
        dismiss()
    }

    // Cancel the consent status reset.
    private fun cancelResetConsent() {
        owner as ResetUmpCallback
        dismiss()
    }

    // Report that the deletion was confirmed.
    private fun confirmDeletion(pListItemOperation: Int, pListSelectedOperation: Int) {
        owner as IntIntBoolListener
        owner.onConfirmDelete(pListItemOperation, pListSelectedOperation, false)
        dismiss()
    }

    // Report no data when the list selection is cancelled.
    private fun notifyNoDataOnCancel(pItemPositionInCurrentList: Int) {
        notifyNoData(pItemPositionInCurrentList)
    }

    // Report no data when the cancel button of the list selection is pressed.
    private fun notifyNoDataAt(pItemPositionInCurrentList: Int) {
        notifyNoData(pItemPositionInCurrentList)
    }

    // Pass the selected tax calculation method.
    private fun selectListAt(pValue: Int) {
        owner as ListActivity
        owner.onListOperationSelected(pValue, false)
        dismiss()
    }

    // Pass the code of the selected item operation.
    fun selectListCode(pValue: Int) {
        owner as BooleanListener
        owner.onItemOperationSelected(pValue, false)
        dismiss()
    }

    // Pass the selected tax rate (multiplied by 100, -1 for user input).
    fun selectTaxRate(pTaxListBy100: ArrayList<Int>, pPosition: Int) {
        owner as FlagChangeListener
        // The value passed back is in hundredths, or -1 for the user input entry, which still
        // comes with the flag set to false.
        owner.onTaxRateActionSelected(pTaxListBy100[pPosition], false)
        dismiss()
    }

    // Pass the selected list name, the name input request or no data to the caller.
    private fun pickListEntry(lNoDataInListNameList: ArrayList<Boolean>, lInputListNameList: ArrayList<Boolean>, pItemPositionInCurrentList: Int, pValueInList: ArrayList<String>, pResult: Int) {
        owner as TextEventListener
        // The no data check comes first; the flag lists are built so that no entry has both flags
        // set.
        if (lNoDataInListNameList[pResult]) {
            val lNoDataString: String = hostContext.resources.getString(R.string.dialog_common_no_data)
            owner.onListNameSelected(lNoDataString, pItemPositionInCurrentList, true, false)
        } else if (lInputListNameList[pResult]) {
            val lNoDataString: String = hostContext.resources.getString(R.string.dialog_list_select_list_name_input)
            owner.onListNameSelected(lNoDataString, pItemPositionInCurrentList, false, true)
        } else {
            // A regular entry passes back the list name itself as the string.
            owner.onListNameSelected(pValueInList[pResult], pItemPositionInCurrentList, false, false)
        }
        dismiss()
    }

}
