package com.telbedor.quickshoppingcalculator

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import app.prefs.formatAmount
import app.prefs.buildListSummary
import app.prefs.formatPercent
import app.prefs.arrangeItems
import app.prefs.calculateTotal
import app.prefs.createListMailIntent
import app.ui.BackupThread
import app.ui.DelayedIntentFinisher
import app.ui.ExportDialog
import app.ui.FlagChangeListener
import app.ui.GroupController
import app.ui.IndexedStringListener
import app.ui.IntStringBoolListener
import app.ui.Item
import app.ui.ItemGroup
import app.ui.ListResultCallback
import app.ui.ListTaxSettingListener
import app.ui.LongRangeListener
import app.ui.ProgressDialogHelper
import app.ui.RoundingSelectDialog
import app.ui.ShoppingListManager
import app.ui.TaxRateDialog
import app.ui.TaxTargetDialog
import java.io.OutputStream

/**
 * The list screen: the rows of the list named by the intent extra
 * intent_extra_name_target_list_name, in their list order (Item.listPosition), with the list's
 * totals and its list-wide discount. The rows run the recent screen's code (item menu, selection,
 * swipe, drag, tabs); this class adds the list's own operations: the tax setting of every row, the
 * list-wide discount and the export of the whole list.
 */
class ListActivity: RecentActivity()
, FlagChangeListener, IntStringBoolListener, IndexedStringListener, LongRangeListener
, ListTaxSettingListener {
    // An empty name stands for no list, and onItemsLoaded then shows no rows.
    private var listName = ""
    // The list's control rows: the discount rate and its rounding (type 1), the discount amount
    // (type 2). mTargetList holds the normal rows (type 0) only.
    private var headItem: Item? = null
    private var specialItem: Item? = null

    // Registered while the activity is constructed, since registerForActivityResult must be called
    // before the activity is started.
    private val listExportLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), ListResultCallback(this, 1)
    )

    override val ownTab: Int = R.id.RECENT_Tab_List
    override val screenCode: Int = 1
    // ItemRowView mode 0 numbers the rows by their list order.
    override val displayMode: Int = 0
    override val detailedOperations: Boolean = true
    override val excludedListName: String
        get() = this.listName
    override fun Item.getOrder(): Int = this.listPosition
    override fun Item.setOrder(pOrder: Int) { this.listPosition = pOrder }

    // moveIntoList moves the given rows into the list and reloads it; with no rows it only reloads
    // it.
    override fun loadItems() { this.mDataAccess.moveIntoList(this.listName, ArrayList()) }
    override fun saveItems() {
        // With every row removed the list goes, its discount rows with it.
        if(this.mTargetList.all { it.getOrder() < 0 }) this.mDataAccess.deleteList(this.listName)
        else this.mDataAccess.saveListOrder(this.listName, this.mTargetList)
    }

    override fun onItemsLoaded() {
        // Without a name the rows read are those in no list: they are not shown.
        if(this.listName.isEmpty()) this.mTargetList = ArrayList()
        // From here mTargetList holds normal rows only. The emptiness checks and mTargetList[0]
        // below rely on this.
        val group = ItemGroup(this.mTargetList)
        this.mTargetList = group.items
        this.headItem = group.headItem
        this.specialItem = group.specialItem
        // No name or an unknown list is answered as the other screens answer a missing list.
        if(!this.mListNames.contains(this.listName)) {
            val toast = Toast.makeText(this, R.string.CM_ERR_0080, Toast.LENGTH_LONG)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show() // Show error.
        }
        this.findViewById<TextView>(R.id.LIST_TextView_Summary).text = buildListSummary(this.allRows())
        // With no discount-rate row, head() gives a default row, so a rate of 0 and its rounding
        // are shown.
        val head = this.head()
        this.findViewById<TextView>(R.id.LIST_TextView_DiscountRate).text = formatPercent(head.discountRate)
        this.findViewById<Button>(R.id.LIST_Button_Discount_Rounding).text =
            this.resources.getStringArray(R.array.rounding_button)[head.discountRounding]
        this.findViewById<TextView>(R.id.LIST_TextView_DiscountAmount).text =
            formatAmount(this.specialItem?.discountAmount ?: 0L)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The name is read before RecentActivity.onCreate starts the load.
        this.listName = this.intent.getStringExtra(
            this.resources.getString(R.string.intent_extra_name_target_list_name)
        ) ?: ""
        super.onCreate(savedInstanceState)
    }

    // The recent screen's onCreate sets its layout; the list screen shows its own.
    override fun setContentView(layoutResID: Int) {
        super.setContentView(if(layoutResID == R.layout.activity_recent) R.layout.activity_list else layoutResID)
    }

    override fun onResume() {
        super.onResume()

        // The activity itself handles these clicks in onClick below.
        this.findViewById<View>(R.id.LIST_TextView_DiscountRate).setOnClickListener(this)
        this.findViewById<View>(R.id.LIST_Button_Discount_Rounding).setOnClickListener(this)
        this.findViewById<View>(R.id.LIST_TextView_DiscountAmount).setOnClickListener(this)
    }

    override fun onClick(pView: View) {
        when (pView.id) {
            R.id.LIST_TextView_DiscountRate, R.id.LIST_Button_Discount_Rounding
                , R.id.LIST_TextView_DiscountAmount -> {
                // The discount belongs to the list's rows, so like the operations it needs some.
                if(this.mTargetList.isEmpty()) {
                    val toast = Toast.makeText(this, R.string.CM_ERR_0290, Toast.LENGTH_LONG)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show() // Show error.
                }
                else when (pView.id) {
                    R.id.LIST_TextView_DiscountRate -> TaxRateDialog(
                        this, this.head().discountRate
                        , this.resources.getString(R.string.discount_rate), this
                    )
                    R.id.LIST_Button_Discount_Rounding -> RoundingSelectDialog(
                        this, this.resources.getString(R.string.dialog_discount_rounding_title)
                        , this, this.allRows()
                    )
                    // The amount can take at most the total before the amount itself.
                    else -> GroupController(
                        this, this.specialItem?.discountAmount ?: 0L
                        , calculateTotal(arrangeItems(this.mTargetList, this.headItem, null)), this
                    )
                }
            }
            else -> super.onClick(pView)
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // INTERFACE METHOD IMPLEMENTATION -- IntBoolListener (list-only entries 2 to 4)
    override fun onOperationSelected(pResponse: Int, pCancelAction: Boolean) {
        // Cancelled answers always go to super, even for entries 2 to 4.
        if(!pCancelAction && pResponse == 2) TaxTargetDialog(this, this)
        else if(!pCancelAction && pResponse == 3) ExportDialog(this, 4, this)
        else if(!pCancelAction && pResponse == 4) ExportDialog(this, 5, this)
        else super.onOperationSelected(pResponse, pCancelAction)
    }

    ///////////////////////////////////////////////////////////////////////////
    // INTERFACE METHOD IMPLEMENTATION -- FlagChangeListener (tax rate list of TaxTargetDialog)
    override fun onTaxRateActionSelected(pValue: Int, pCancelAction: Boolean) {
        // A chosen rate (>= 0) is applied to every row at once, in the same hundredths of a
        // percent that TaxRateDialog reports.
        if(!pCancelAction) {
            // -1 asks for a typed rate, starting from the first row's rate.
            if(pValue >= 0) this.startListOperation { this.mDataAccess.setListTaxRate(pValue, this.mTargetList) }
            else TaxRateDialog(
                this, this.mTargetList[0].taxRate, this.resources.getString(R.string.tax_rate), this
            )
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // INTERFACE METHOD IMPLEMENTATION -- IndexedStringListener (TaxRateDialog: tax or discount rate)
    override fun onEntryChosen(pValue: Int, pTitle: String, pCancelAction: Boolean) {
        if(!pCancelAction) {
            // The title is the only thing that tells the discount rate from the tax rate. It must
            // be the same string the dialog was opened with.
            if(pTitle == this.resources.getString(R.string.discount_rate)) {
                // A rate of 0 removes the list-wide discount rate.
                if(pValue == 0) this.removeControlRow(this.headItem)
                else {
                    val head = this.head()
                    // head is a copy, so headItem changes only through the store and the reload
                    // that follows.
                    head.discountRate = pValue
                    this.startListOperation { this.mDataAccess.addEntry(head) }
                }
            }
            else this.startListOperation { this.mDataAccess.setListTaxRate(pValue, this.mTargetList) }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // INTERFACE METHOD IMPLEMENTATION -- IntStringBoolListener (tax rounding, discount rounding)
    override fun onRoundingSelected(pIndex: Int, pTitle: String, pCancelAction: Boolean) {
        if(!pCancelAction) {
            // As in onEntryChosen, the title alone decides which rounding is set; any other title
            // sets the tax rounding of every row.
            if(pTitle == this.resources.getString(R.string.dialog_discount_rounding_title)) {
                val head = this.head()
                head.discountRounding = pIndex
                this.startListOperation { this.mDataAccess.addEntry(head) }
            }
            else this.startListOperation { this.mDataAccess.setListTaxRounding(pIndex, this.mTargetList) }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // INTERFACE METHOD IMPLEMENTATION -- LongRangeListener (GroupController: discount amount)
    override fun onRangeChanged(pCancelAction: Boolean, pAmount: Long, pLimit: Long) {
        // pAmount is in hundredths; clear and cancel both come as a cancel.
        if(!pCancelAction) {
            // An amount of 0 removes the list-wide discount amount.
            if(pAmount == 0L) this.removeControlRow(this.specialItem)
            else {
                // Copied, so specialItem stays unchanged until the reload. Without one, a new row
                // is built from the list name, the amount and the row count.
                val special = this.specialItem?.clone() ?: Item(this.listName, pAmount, this.mTargetList.size)
                special.discountAmount = pAmount
                this.startListOperation { this.mDataAccess.addEntry(special) }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // INTERFACE METHOD IMPLEMENTATION -- IntBoolListener2 (ExportDialog types 4 and 5: the list's
    // file and mail; types 2 and 3 are the selected item's)
    override fun onFileMenuSelected(pResponse: Int, pCancelAction: Boolean) {
        // Types 2 and 3, and their cancels, go to the item export. A cancelled 4 or 5 does
        // nothing.
        if(pResponse != 4 && pResponse != 5) super.onFileMenuSelected(pResponse, pCancelAction)
        else if(!pCancelAction && pResponse == 4) {
            // As the item file: the system document creator, here under the list file's name.
            val exportIntent = Intent(Intent.ACTION_CREATE_DOCUMENT)
            exportIntent.addCategory(Intent.CATEGORY_OPENABLE)
            exportIntent.type = "*/*"
            exportIntent.putExtra(Intent.EXTRA_TITLE, this.resources.getString(R.string.list_data_file_name))
            // Built in advance and shown only when no app can create the document.
            val toast = Toast.makeText(
                this, this.resources.getString(R.string.CM_ERR_0200), Toast.LENGTH_LONG
            )
            toast.setGravity(Gravity.CENTER, 0, 0)
            try {
                this.listExportLauncher.launch(exportIntent)
            } catch (_: ActivityNotFoundException) { toast.show() }
        }
        // As the item mail: the list is written to the internal file, then mailed (code 13).
        else if(!pCancelAction) this.startListBackup(BackupThread.MODE_WRITE_LIST_INTERNAL, 13, null)
    }

    // The list file chosen in the document creator (ListResultCallback kind 1). A finished export
    // answers as the item file export (code 10).
    private fun onListExportResult(pResult: ActivityResult) {
        if(pResult.resultCode == Activity.RESULT_OK) {
            // If openOutputStream gives null, no export starts and no message is shown.
            val output = this.contentResolver.openOutputStream(pResult.data!!.data!!)
            if(output != null) this.startListBackup(BackupThread.MODE_WRITE_LIST, 10, output)
        }
    }

    // Writes the list's rows in a backup thread of the given mode, polled (code 2) with the given
    // operation code as the item backups are.
    private fun startListBackup(pMode: Int, pOperationCode: Int, pOutput: OutputStream?) {
        // The busy dialog stays up until the polled result (code 2) hides it.
        this.busyDialog = ProgressDialogHelper(this)
        this.busyDialog!!.showLoadingMessage()
        this.busyDialog!!.show()
        val message = Intent()
        message.putExtra(
            this.resources.getString(R.string.intent_extra_name_operation_code), pOperationCode
        )
        val delayedTask = DelayedIntentFinisher(
            2, message, Handler(Looper.getMainLooper()), this
        )
        // The first poll runs 500 ms later, after this method has returned on the main thread. So
        // mFileAccess, set just below, already exists when it runs.
        delayedTask.setDelayMillis(500)
        delayedTask.schedule()
        this.mFileAccess = BackupThread(this.mGlobals, pMode, this.allRows(), pOutput, null, null)
        this.mFileAccess.priority = Thread.MAX_PRIORITY
        this.mFileAccess.start()
    }

    ///////////////////////////////////////////////////////////////////////////
    // INTERFACE METHOD IMPLEMENTATION -- ActivityResultHandler
    override fun onResult(pRequestCode: Int, pData: Intent?, pSource: Int) {
        // A finished list mail (code 13) opens the mail chooser for the list; its waiting and its
        // error go as those of the item mail.
        if(pRequestCode == 2 && pData != null && pData.getIntExtra(
                this.resources.getString(R.string.intent_extra_name_operation_code), 7) == 13
            && this.mFileAccess.isFinished && this.mFileAccess.errorCode == BackupThread.STATUS_OK) {
            // Reached only when the thread has finished without error; waiting and errors go to
            // super.onResult.
            this.busyDialog?.hide()
            val sendMailIntent = createListMailIntent(this, this.allRows())
            val toast = Toast.makeText(
                this, R.string.dialog_choose_email_client_not_found, Toast.LENGTH_LONG
            )
            toast.setGravity(Gravity.CENTER, 0, 0)
            // A null result means no app can send mail, so the toast is shown in place of the
            // chooser.
            if(sendMailIntent.resolveActivity(this.packageManager) != null) {
                try {
                    this.startActivity(
                        Intent.createChooser(
                            sendMailIntent, this.resources.getString(R.string.dialog_choose_email_client)
                        )
                    )
                } catch (_: ActivityNotFoundException) { toast.show() }
            }
            else toast.show()
        }
        else super.onResult(pRequestCode, pData, pSource)
    }

    // The tax calculation type chosen for every row (ChoiceDialog(ListActivity, ListActivity)).
    fun onListOperationSelected(pType: Int, pCancelAction: Boolean) {
        // The calculation type is written to every row, as the tax rate and rounding are.
        if(!pCancelAction) this.startListOperation { this.mDataAccess.setListTaxCalculation(pType, this.mTargetList) }
    }

    // A copy of the discount-rate row, or a new one with no rate and the default rounding.
    private fun head(): Item = this.headItem?.clone() ?: Item(this.listName, 0)

    // The normal rows followed by the control rows, as stored and exported.
    private fun allRows(): ArrayList<Item> = arrangeItems(this.mTargetList, this.headItem, this.specialItem)

    // With no such control row there is nothing to delete, and no reload is started.
    private fun removeControlRow(pRow: Item?) {
        // The row is deleted by its type within the list, not by id.
        if(pRow != null) this.startListOperation { this.mDataAccess.deleteListRow(pRow.type, this.listName) }
    }

    // Runs a list operation on a fresh manager and reloads the list (code 4) once it has finished.
    private fun startListOperation(pOperation: () -> Unit) {
        this.busyDialog = ProgressDialogHelper(this)
        this.busyDialog!!.showSendingMessage()
        this.busyDialog!!.show()
        // A new manager per operation means the reload poll reads only this operation's state.
        this.mDataAccess = ShoppingListManager(this.mGlobals)
        // The operation starts before the poll is scheduled. The 100 ms poll runs only after this
        // method returns.
        pOperation()
        val delayedTask = DelayedIntentFinisher(
            4, Handler(Looper.getMainLooper()), this
        )
        delayedTask.setDelayMillis(100)
        delayedTask.schedule()
    }

    companion object {
        // ListResultCallback kind 0: an item file export (the screen itself uses RecentActivity's
        // launcher for it).
        @JvmStatic
        fun handleItemExportResult(pActivity: ListActivity, pResult: ActivityResult) {
            pActivity.onExportResult(pActivity, pResult)
        }

        // ListResultCallback kind 1: the list file export.
        @JvmStatic
        fun handleListExportResult(pActivity: ListActivity, pResult: ActivityResult) {
            pActivity.onListExportResult(pResult)
        }
    }
}
