/*
 * Shows a list of shopping items in a RecyclerView and lets the user reorder, swipe away, select
 * and delete rows, copy, mail or export one item, add it to the collection or to a list, and
 * switch tabs. Each data operation starts on a fresh ShoppingListManager or BackupThread. A
 * DelayedIntentFinisher then reports back with a request code, through onValue with no Intent or
 * onResult with an Intent holding an operation code, and the check repeats until the worker is
 * finished. After that the busy dialog is hidden and either the list is rebuilt or a toast is
 * shown. Dialog answers come back through the listener methods, which share selectedItem,
 * selectionMode, checkedItems and chosenListName. Subclasses replace the open members of the
 * screen block to reuse this whole flow for their own rows.
 */
package com.telbedor.quickshoppingcalculator

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.prefs.getAppContext
import app.prefs.getLanguageCode
import app.prefs.getLocale
import app.prefs.getStoredPreference
import app.prefs.createItemMailIntent
import app.ui.AdBannerController
import app.ui.AdConsentManager
import app.ui.ActionBarContainer
import app.ui.BackupThread
import app.ui.BooleanListener
import app.ui.CheckedTimestamp
import app.ui.ChoiceDialog
import app.ui.ConfirmAddQuantityDialog
import app.ui.DelayedIntentFinisher
import app.ui.ExportDialog
import app.ui.IntBoolCallback
import app.ui.IntBoolListener
import app.ui.IntBoolListener2
import app.ui.IntIntBoolListener
import app.ui.IntListener
import app.ui.Item
import app.ui.ItemAdapter
import app.ui.ItemCallback
import app.ui.ItemViewHolder
import app.ui.ListNameDialog
import app.ui.Notifier
import app.ui.OperationDialog
import app.ui.PlaceholderContext
import app.ui.ProgressDialogHelper
import app.ui.ActivityResultHandler
import app.ui.StringFlagListener
import app.ui.SwipeTouchHelper
import app.ui.TextEventListener
import app.ui.TripleIntListener
import app.ui.ShoppingListManager
import com.google.android.gms.ads.MobileAds
import java.util.Locale

// CollectionActivity and ListActivity run this screen's code for their own rows: they override the
// members of the "screen" block below.
open class RecentActivity: AppCompatActivity()
, View.OnClickListener
, IntListener, ActivityResultHandler, TextEventListener
, StringFlagListener, IntBoolListener, IntIntBoolListener, BooleanListener, IntBoolListener2
, IntBoolCallback, ItemCallback, TripleIntListener, Notifier {
    // Application object, cast in onCreate. It is passed to every new ShoppingListManager and
    // BackupThread.
    protected lateinit var mGlobals: Globals
    // Operation button. Its text also records the selection state: onClick and onBackPressed
    // compare it with the delete string to tell a selection with checked rows from one without.
    private lateinit var mScreenOperation: Button
    // Header told about every change of selectionMode so it can switch its layout.
    private lateinit var mScreenListHeader: List.ListHeader
    // Looked up again on every setupRecyclerView call.
    private lateinit var mScreenRecyclerView: RecyclerView
    // Replaced by a new manager before each load or save. The poll handlers read isFinished,
    // resultCode, items and the counts from whichever instance is current at that moment.
    protected lateinit var mDataAccess: ShoppingListManager
    // Background thread for item backups. onResult with request code 2 reads its isFinished and
    // errorCode, so one of the two backup paths must have assigned it first.
    protected lateinit var mFileAccess: BackupThread
    // Rows shown on screen, rebuilt from mDataAccess.items after each finished load. setOrder(-1)
    // marks rows to drop before saveItems runs.
    protected lateinit var mTargetList: ArrayList<Item>
    // Item whose menu is open. It is set by a row click and cleared on cancel or after a
    // successful backup result, and many paths read it with !!.
    private var selectedItem: Item? = null
    // True while rows show check boxes for a multi-row delete.
    private var selectionMode: Boolean = false
    // Kept so the previous swipe helper can be detached when the view is rebuilt.
    private var itemTouchHelper: SwipeTouchHelper? = null
    // Count loaded with the list. openTab refuses the collection tab while it is zero.
    private var collectionCount: Long = 0
    // Count loaded with the list. openTab refuses the recent tab while it is zero.
    private var recentCount: Long = 0
    // The list chosen for "add to a list"; an answered add-quantity goes to this list.
    private var chosenListName = ""
    // One entry per row of mTargetList, in the same order. onConfirmDelete matches entries by
    // index and onListItemClicked matches them by id. It is null outside selection and built
    // lazily wherever it is needed.
    private var checkedItems: ArrayList<CheckedTimestamp>? = null
    // Progress dialog. A new helper is created for each operation, and the finishing poll hides
    // it.
    protected var busyDialog: ProgressDialogHelper? = null
    // Banner controller, created once in bindViews. The lifecycle methods pass 0 to 3 for create,
    // resume, pause and destroy.
    private var adHelper: AdBannerController? = null
    // Names of the user's lists. It is an empty list, never null, when the manager returned null
    // or no names.
    protected var mListNames = ArrayList<String>()
    // Consent state. It gates both MobileAds initialisation and every banner lifecycle call.
    private val consentStatus = AdConsentManager()

    ///////////////////////////////////////////////////////////////////////////
    // SCREEN -- what differs between the recent, collection and list screens
    // The tab of this screen itself, hidden.
    protected open val ownTab: Int = R.id.RECENT_Tab_Recent
    // Parent code given to MainActivity, also the screen code of the delete confirmation and swipe.
    protected open val screenCode: Int = 3
    // ItemRowView display mode: 2 numbers the rows by their recent order (recentPosition).
    protected open val displayMode: Int = 2
    // Whether the operation menu shows its last three (list-only) entries.
    protected open val detailedOperations: Boolean = false
    // List name left out of the list chooser of "add to a list".
    protected open val excludedListName: String = ""
    // The row's order on this screen (here the recent order, recentPosition); -1 takes it off the screen
    // when saved.
    protected open fun Item.getOrder(): Int = this.recentPosition
    // Counterpart of getOrder. Writing -1 takes the row off this screen when saveItems runs.
    protected open fun Item.setOrder(pOrder: Int) { this.recentPosition = pOrder }
    // Starts loading this screen's rows on mDataAccess.
    protected open fun loadItems() {
        this.mDataAccess.loadRecent()
    }
    // Starts saving the order of mTargetList on mDataAccess.
    protected open fun saveItems() {
        this.mDataAccess.saveRecentOrder(this.mTargetList)
    }
    // Called once mTargetList holds the loaded rows, before they are shown.
    protected open fun onItemsLoaded() { }

    ///////////////////////////////////////////////////////////////////////////
    // INTERFACE METHOD IMPLEMENTATION -- IntListener
    override fun onValue(pValue: Int) {
        // Code 2 (the initial load and the reload after a create) and code 4 (after an order save)
        // end the same way. Once the manager is finished, the names, counts and rows are copied
        // from it and the view is rebuilt. Any other code only hides the busy dialog.
        when(pValue) {
            2 -> {
                // In this handler isFinished is treated as the sign that the load has finished. Until
                // then the same code is rescheduled every 100 ms, so the list is only read once it
                // is complete.
                if(this.mDataAccess.isFinished) {
                    this.busyDialog?.hide()
                    // Null and empty both become a fresh empty list, so the isEmpty and size
                    // checks in openTab never meet null.
                    this.mListNames = if(this.mDataAccess.listNames == null) ArrayList()
                        else if(this.mDataAccess.listNames!!.isEmpty()) ArrayList()
                        else this.mDataAccess.listNames!!
                    this.collectionCount = this.mDataAccess.collectionCount
                    this.recentCount = this.mDataAccess.recentCount
                    // A new list is built so the adapter created next gets the fresh rows. Null or
                    // empty items leave the screen empty, and the operation button then answers
                    // with CM_ERR_0340's sibling error CM_ERR_0290.
                    this.mTargetList = ArrayList()
                    if(!(this.mDataAccess.items == null || this.mDataAccess.items!!.isEmpty()))
                        for (entity in this.mDataAccess.items!!) this.mTargetList.add(Item(entity))
                    // Called before the adapter is built, so a subclass can adjust mTargetList and
                    // have the result shown.
                    this.onItemsLoaded()
                    this.setupRecyclerView()
                }
                else {
                    // Not finished yet: code 2 is posted again in 100 ms on the main looper, and
                    // the next onValue(2) checks once more.
                    val delayedTask = DelayedIntentFinisher(
                        2, Handler(Looper.getMainLooper()), this
                    )
                    delayedTask.setDelayMillis(100)
                    delayedTask.schedule()
                }
            }
            4 -> {
                // Same completion path as code 2, reading the manager that ran the save.
                if(this.mDataAccess.isFinished) {
                    this.busyDialog?.hide()
                    this.mListNames = if(this.mDataAccess.listNames == null) ArrayList()
                        else if(this.mDataAccess.listNames!!.isEmpty()) ArrayList()
                        else this.mDataAccess.listNames!!
                    this.collectionCount = this.mDataAccess.collectionCount
                    this.recentCount = this.mDataAccess.recentCount
                    this.mTargetList = ArrayList()
                    if(!(this.mDataAccess.items == null || this.mDataAccess.items!!.isEmpty()))
                        for (entity in this.mDataAccess.items!!) this.mTargetList.add(Item(entity))
                    this.onItemsLoaded()
                    this.setupRecyclerView()
                }
                else {
                    // Reschedules code 4 every 100 ms until the save's manager is finished.
                    val delayedTask = DelayedIntentFinisher(
                        4, Handler(Looper.getMainLooper()), this
                    )
                    delayedTask.setDelayMillis(100)
                    delayedTask.schedule()
                }
            }
            else -> this.busyDialog?.hide()
        }
    }

    // Registered in a property initializer, so registration happens while the activity is
    // constructed, before it starts, as the Activity Result API requires. RESULT_OK answers go to
    // onExportResult.
    private val exportLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult())
    { result -> this.onExportResult(this, result) }

    ///////////////////////////////////////////////////////////////////////////
    // INTERFACE METHOD IMPLEMENTATION -- ActivityResultHandler
    override fun onResult(pRequestCode: Int, pData: Intent?, pSource: Int) {
        // A null Intent carries no operation code, so the only step left is to hide the dialog.
        if(pData == null) this.busyDialog?.hide()
        else {
            // An Intent without the extra is treated as operation 7, a single create.
            val operationCode = pData.getIntExtra(
                this.resources.getString(R.string.intent_extra_name_operation_code)
                , 7
            )
            // Request 2 follows a BackupThread started by onFileMenuSelected option 3 (operation
            // 11) or by onExportResult (operation 10).
            if(pRequestCode == 2) {
                // Backup still running: the same operation code is reposted after 1000 ms, so the
                // branch below sees it once the thread is done.
                if (!this.mFileAccess.isFinished) {
                    val message = Intent()
                    message.putExtra(
                        this.resources.getString(R.string.intent_extra_name_operation_code)
                        , operationCode
                    )
                    val delayedTask = DelayedIntentFinisher(
                        2, message, Handler(Looper.getMainLooper()), this
                    )
                    delayedTask.setDelayMillis(1000)
                    delayedTask.schedule()
                }
                else {
                    this.busyDialog?.hide()
                    // Any status other than STATUS_OK shows the same generic error, whatever the
                    // operation code was.
                    if(this.mFileAccess.errorCode != BackupThread.STATUS_OK) {
                        val toast = Toast.makeText(this, R.string.CM_ERR_0380, Toast.LENGTH_LONG)
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        toast.show()
                    }
                    else {
                        // Code 11 follows the single-item backup from onFileMenuSelected and opens
                        // a mail chooser for selectedItem. Code 10 reports the finished export.
                        if (operationCode == 11) {
                            if(this.selectedItem == null) {
                                val toast = Toast.makeText(this, R.string.CM_ERR_0380, Toast.LENGTH_LONG)
                                toast.setGravity(Gravity.CENTER, 0, 0)
                                toast.show()
                            }
                            else {
                                // The chooser is only started when some app can take the mail
                                // intent. Both the resolve check and the caught
                                // ActivityNotFoundException fall back to the "no mail client"
                                // toast.
                                val sendMailIntent = createItemMailIntent(this, this.selectedItem!!)
                                val toast = Toast.makeText(
                                    this
                                    , R.string.dialog_choose_email_client_not_found
                                    , Toast.LENGTH_LONG
                                )
                                toast.setGravity(Gravity.CENTER, 0, 0)
                                if(this.packageManager != null
                                    && sendMailIntent.resolveActivity(this.packageManager) != null) {
                                    try {
                                        this.startActivity(
                                            Intent.createChooser(
                                                sendMailIntent
                                                , this.resources.getString(R.string.dialog_choose_email_client)
                                            )
                                        )
                                    } catch (_: ActivityNotFoundException) {
                                        toast.show()
                                    }
                                }
                                else toast.show()
                            }
                        }
                        else if (operationCode == 10) {
                            val toast = Toast.makeText(this, R.string.CM_INFO_0160, Toast.LENGTH_LONG)
                            toast.setGravity(Gravity.CENTER, 0, 0)
                            toast.show()
                        }
                        // Reached only after a successful backup. The next item action needs a new
                        // row click.
                        this.selectedItem = null
                    }
                }
            }
            else if(pRequestCode == 4) {
                // Until the manager reports finished, the result is reposted every 100 ms with the
                // operation code kept in a new Intent.
                if(this.mDataAccess.isFinished) {
                    this.busyDialog?.hide()
                    // The result is read from the manager that was polled, before the success
                    // branch below replaces mDataAccess.
                    val resultCode = this.mDataAccess.resultCode
                    // Result -1 counts as success. A message is chosen by the operation code: 7
                    // for a single create, 8 for a create in a list, anything else as general. The
                    // list is then reloaded through code 2 on a new manager.
                    if(resultCode == -1) {
                        val toast = Toast.makeText(
                            this
                            , when(operationCode) {
                                7 -> R.string.CM_INFO_0190
                                8 -> R.string.CM_INFO_0200
                                else -> R.string.CM_INFO_0240
                            }
                            , Toast.LENGTH_LONG
                        )
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        toast.show()
                        // Reload after a successful create: a new busy dialog, a code 2 poll at
                        // 1000 ms and a new manager loading this screen's rows. onValue(2) then
                        // rebuilds the list.
                        this.busyDialog = ProgressDialogHelper(this)
                        this.busyDialog!!.showLoadingMessage()
                        this.busyDialog!!.show()
                        val delayedTask = DelayedIntentFinisher(
                            2, Handler(Looper.getMainLooper()), this
                        )
                        delayedTask.setDelayMillis(1000)
                        delayedTask.schedule()
                        this.mDataAccess = ShoppingListManager(
                            this.mGlobals
                        )
                        this.loadItems()
                    }
                    else if(when(resultCode) {
                            2 -> {
                                ConfirmAddQuantityDialog(
                                    this
                                    , 0, this
                                )
                                true
                            }
                            3 -> {
                                ConfirmAddQuantityDialog(
                                    this
                                    , 1, this
                                )
                                true
                            }
                            else -> false }) { return }
                    else {
                        // For code 7, result 4 picks one message and any other result fills
                        // the limit text with 50. For other codes, result 7 fills its text with
                        // 100.
                        val messageText = if (operationCode == 7) {
                            if (this.mDataAccess.resultCode == 4) this.resources.getString(R.string.CM_ERR_0110)
                            else this.resources.getString(R.string.CM_ERR_0340).replace("%1", "50")
                        }
                        else when (this.mDataAccess.resultCode) {
                            // For operations 8 and 9 and any other code: result 1 and result 11
                            // each have their own text, result 7 uses the limit text, and every
                            // other result uses CM_ERR_0250.
                            1 -> this.resources.getString(R.string.CM_ERR_0120)
                            7 -> this.resources.getString(R.string.CM_ERR_0330).replace("%1", "100")
                            11 -> this.resources.getString(R.string.CM_ERR_0240)
                            else -> this.resources.getString(R.string.CM_ERR_0250)
                        }
                        val toast = Toast.makeText(
                            this
                            , messageText
                            , Toast.LENGTH_LONG
                        )
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        toast.show()
                    }
                }
                else {
                    // The operation code is copied into the reposted Intent. Without it, the next
                    // round would fall back to 7 and could pick the wrong message.
                    val message = Intent()
                    message.putExtra(
                        this.resources.getString(R.string.intent_extra_name_operation_code)
                        , operationCode
                    )
                    val delayedTask = DelayedIntentFinisher(
                        4, message, Handler(Looper.getMainLooper()), this, 0
                    )
                    delayedTask.setDelayMillis(100)
                    delayedTask.schedule()
                }
            }
            else this.busyDialog?.hide()
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // METHOD OVERRIDE -- Activity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The application must be a Globals instance, or this cast throws at start-up.
        this.mGlobals = this.application as Globals
        // Ads are only initialised when consent allows ad requests, and the banner lifecycle calls
        // below are gated the same way.
        if(this.consentStatus.canRequestAds())
            MobileAds.initialize(getAppContext())
        this.setContentView(R.layout.activity_recent)

        // Set up initial action bar.
        val actionBarHelper = ActionBarContainer(this)
        // The action bar is only set up on first creation and not when the activity is recreated
        // from saved state.
        if(savedInstanceState == null) ActionBarContainer.setupActionBar(
            actionBarHelper, this, this.supportActionBar
        )
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // bindViews runs before the busy dialog is shown. It also creates adHelper, so the check
        // at the end of onCreate finds it non-null.
        this.bindViews()
        this.busyDialog = ProgressDialogHelper(this)
        this.busyDialog!!.showLoadingMessage()
        this.busyDialog!!.show()
        // The poll is scheduled before loadItems starts. Its first check is at 1000 ms, and
        // later retries come every 100 ms.
        val delayedTask = DelayedIntentFinisher(
            2, Handler(Looper.getMainLooper()), this
        )
        delayedTask.setDelayMillis(1000)
        delayedTask.schedule()
        // The poll was scheduled first, but its handler runs on this same main looper, so it
        // cannot fire before onCreate returns. By then mDataAccess has been assigned and loadItems
        // has started.
        this.mDataAccess = ShoppingListManager(
            this.mGlobals
        )
        this.loadItems()
        if(this.adHelper != null && this.consentStatus.canRequestAds())
            this.adHelper!!.handleLifecycle(this, 0)
    }
    override fun onResume() {
        super.onResume()

        // The click handlers are reattached on every resume. onClick maps these ids to tab codes.
        this.findViewById<View>(R.id.RECENT_Tab_Check).setOnClickListener(this)
        this.findViewById<View>(R.id.RECENT_Tab_List).setOnClickListener(this)
        this.findViewById<View>(R.id.RECENT_Tab_Collection).setOnClickListener(this)
        this.findViewById<View>(R.id.RECENT_Tab_Recent).setOnClickListener(this)
        this.findViewById<View>(R.id.RECENT_Tab_Setting).setOnClickListener(this)
        this.findViewById<View>(R.id.RECENT_Tab_PrivacyPolicy).setOnClickListener(this)
        this.findViewById<View>(R.id.RECENT_Button_Operation).setOnClickListener(this)

        if(this.adHelper != null && this.consentStatus.canRequestAds())
            this.adHelper!!.handleLifecycle(this, 1)
    }
    override fun onPause() {
        super.onPause()

        if(this.adHelper != null && this.consentStatus.canRequestAds())
            this.adHelper!!.handleLifecycle(this, 2)
    }
    override fun onDestroy() {
        super.onDestroy()

        if(this.adHelper != null && this.consentStatus.canRequestAds())
            this.adHelper!!.handleLifecycle(this, 3)
    }

    ///////////////////////////////////////////////////////////////////////////
    // METHOD OVERRIDE -- AppCompatActivity
    override fun attachBaseContext(pBase: Context?) {
        var context: Context?
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            val locale = getLocale(pBase!!)
            val config = Configuration()
            Locale.setDefault(locale)
            config.setLocale(locale)
            context = PlaceholderContext(pBase.createConfigurationContext(config))
        }
        else context = pBase
        super.attachBaseContext(context)
    }

    override fun onBackPressed() {
        // A first back press while rows are checked (button showing delete) leaves selection mode
        // and redraws the rows. Otherwise, including selection with nothing checked, it closes the
        // screen.
        if(this.selectionMode && this.mScreenOperation.text == this.resources.getString(R.string.dialog_common_delete)) {
            this.selectionMode = false
            this.mScreenOperation.text = this.resources.getString(R.string.operation)
            this.setupRecyclerView()
            this.mScreenListHeader.setSelectionMode(this.selectionMode) // Was left in select mode.
        }
        else {
            this.finish()
            super.onBackPressed()
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // INTERFACE METHOD IMPLEMENTATION -- View.OnClickListener
    override fun onClick(pView: View) {
        // Tab codes: check 0, list 1, collection 2, settings 3, recent 5. Recent is openTab's code
        // 5, not a separate activity constant.
        when (pView.id) {
            R.id.RECENT_Tab_Check -> this.openTab(0)
            R.id.RECENT_Tab_List -> this.openTab(1)
            R.id.RECENT_Tab_Collection -> this.openTab(2)
            R.id.RECENT_Tab_Recent -> this.openTab(5)
            R.id.RECENT_Tab_Setting -> this.openTab(3)
            R.id.RECENT_Tab_PrivacyPolicy -> this.openPrivacyPolicy()
            R.id.RECENT_Button_Operation -> {
                var toast: Toast
                // With no rows, no operation is offered at all, whatever the selection state.
                if(this.mTargetList.isEmpty()) {
                    toast =  Toast.makeText(this, R.string.CM_ERR_0290, Toast.LENGTH_LONG)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show() // Show error.
                }
                else {
                    // Outside selection, the operation menu opens. detailedOperations decides
                    // whether its last three entries appear, and the choice comes back in
                    // onOperationSelected.
                    if(!this.selectionMode) {
                        OperationDialog(this, this.detailedOperations, this)
                    }
                    else if(this.mScreenOperation.text != this.resources.getString(R.string.dialog_common_delete)){
                        this.selectionMode = false
                        this.setupRecyclerView()
                        this.mScreenListHeader.setSelectionMode(this.selectionMode) // Set header visibility.
                        this.mScreenOperation.text = this.resources.getString(R.string.operation)
                    }
                    else {
                        // checkedItems is built in mTargetList order if it is missing, which keeps
                        // index matching in onConfirmDelete valid.
                        if(this.checkedItems == null) {
                            this.checkedItems = ArrayList()
                            for(i in this.mTargetList.indices) {
                                this.checkedItems!!.add(
                                    CheckedTimestamp(
                                        this.mTargetList[i].id
                                    )
                                )
                            }
                        }
                        var count = 0
                        for(i in this.checkedItems!!.indices) {
                            if(this.checkedItems!![i].isSelected) {
                                // The rows are tagged -1 only once action 6 is confirmed.
                                count++
                            }
                        }
                        // Asks to confirm action 6 for this screen with index -1. A confirmation
                        // reaches onConfirmDelete, which tags the checked rows and saves.
                        if(count > 0) ChoiceDialog(
                            this
                            , this.screenCode
                            , 6
                            , -1
                            , false
                            , this
                        )
                        else {
                            toast = Toast.makeText(this, R.string.CM_ERR_0150, Toast.LENGTH_LONG)
                            toast.setGravity(Gravity.CENTER, 0, 0)
                            toast.show() // Show error.
                        }
                    }
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // INTERFACE METHOD IMPLEMENTATION -- IntBoolListener
    override fun onOperationSelected(pResponse: Int, pCancelAction: Boolean) {
        if(!pCancelAction) {
            when (pResponse) {
                // Option 0 enters selection. The button shows cancel until a row is checked, and
                // checkedItems gets a fresh entry for each row, in list order.
                0 -> {
                    this.selectionMode = true
                    this.setupRecyclerView()
                    this.mScreenListHeader.setSelectionMode(this.selectionMode) // Set header visibility.
                    this.mScreenOperation.text = this.resources.getString(android.R.string.cancel)
                    this.checkedItems = null
                    val dataSource = this.mTargetList
                    this.checkedItems = ArrayList()
                    for(i in dataSource.indices) {
                        this.checkedItems!!.add(
                            CheckedTimestamp(
                                dataSource[i].id
                            )
                        )
                    }
                }
                // Option 1 asks to confirm action 5, which onConfirmDelete applies to every row.
                1 -> ChoiceDialog(
                    this,
                    this.screenCode,
                    5,
                    -1,
                    true,
                    this
                )
            }
        }
    }

    override fun onFileMenuSelected(pResponse: Int, pCancelAction: Boolean) {
        if(!pCancelAction) {
            when (pResponse) {
                // Option 2 exports through the system create-document picker. Its result goes
                // through exportLauncher to onExportResult.
                2 -> {
                    val fileTypePropertyKey = this.resources.getString(
                        R.string.setting_data_file_type
                    )
                    getStoredPreference(
                        fileTypePropertyKey
                    )
                    val exportIntent = Intent(Intent.ACTION_CREATE_DOCUMENT)
                    exportIntent.addCategory(Intent.CATEGORY_OPENABLE)
                    // Any MIME type is accepted. The suggested file name comes from
                    // item_data_file_name.
                    exportIntent.type = "*/*"
                    exportIntent.putExtra(
                        Intent.EXTRA_TITLE, this.resources.getString(R.string.item_data_file_name)
                    )
                    val toast = Toast.makeText(
                        this
                        , this.resources.getString(R.string.CM_ERR_0200), Toast.LENGTH_LONG
                    )
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    // Without a package manager, or when no activity takes the intent, only the
                    // CM_ERR_0200 toast is shown.
                    if (this.packageManager != null) {
                        try {
                            this.exportLauncher.launch(exportIntent)
                        } catch (_: ActivityNotFoundException) { toast.show() }
                    }
                    else toast.show()
                }
                // Option 3 writes selectedItem to an internal backup and polls request 2 with
                // operation 11. onResult then opens the mail chooser for the same item.
                3 -> {
                    this.busyDialog = ProgressDialogHelper(this)
                    this.busyDialog!!.showLoadingMessage()
                    this.busyDialog!!.show()
                    val message = Intent()
                    message.putExtra(
                        this.resources.getString(R.string.intent_extra_name_operation_code)
                        , 11
                    )
                    // The poll is scheduled before the thread starts. Its first check is at 500
                    // ms, and later rounds come every 1000 ms from onResult.
                    val delayedTask = DelayedIntentFinisher(
                        2, message, Handler(Looper.getMainLooper()), this
                    )
                    delayedTask.setDelayMillis(500)
                    delayedTask.schedule()
                    this.mFileAccess = BackupThread(
                        this.mGlobals
                            , BackupThread.MODE_WRITE_ITEM_INTERNAL
                            , arrayListOf(this.selectedItem!!), null, null, null
                    )
                    this.mFileAccess.priority = Thread.MAX_PRIORITY
                    this.mFileAccess.start()
                }
            }
        }
        else ChoiceDialog(this, this.selectedItem!!, this)
    }

    // The activity is passed in explicitly, and this class only passes itself. Anything but
    // RESULT_OK, including a null result, does nothing.
    protected fun onExportResult(pActivity: RecentActivity, pResult: ActivityResult?) {
        if(pResult != null && pResult.resultCode == Activity.RESULT_OK) {
            pActivity.bindViews()
            // Opens the document the user picked. A null stream ends the export quietly, with no
            // thread and no message.
            val output = pActivity.contentResolver.openOutputStream(
                pResult.data!!.data!!
            )
            if(output != null) {
                pActivity.busyDialog = ProgressDialogHelper(
                    pActivity
                )
                pActivity.busyDialog!!.showLoadingMessage()
                pActivity.busyDialog!!.show()
                val message = Intent()
                message.putExtra(
                    pActivity.resources.getString(R.string.intent_extra_name_operation_code)
                    , 10
                )
                // Operation 10 makes onResult show CM_INFO_0160 once the thread is finished
                // without error.
                val delayedTask = DelayedIntentFinisher(
                    2, message, Handler(Looper.getMainLooper()), pActivity
                )
                delayedTask.setDelayMillis(500)
                delayedTask.schedule()
                // The stream is handed to the BackupThread in MODE_WRITE_ITEM, with selectedItem
                // as the only item written.
                pActivity.mFileAccess = BackupThread(
                    pActivity.mGlobals
                    , BackupThread.MODE_WRITE_ITEM
                    , arrayListOf(pActivity.selectedItem!!)
                    , output, null, null
                )
                pActivity.mFileAccess.priority = Thread.MAX_PRIORITY
                pActivity.mFileAccess.start()
            }
        }
    }

    override fun onListItemClicked(pListViewAdapter: ItemAdapter, pPosition: Int) {
        // Assumes the clicked position has an ItemViewHolder on screen, since the cast fails
        // otherwise.
        val viewHolder = this.mScreenRecyclerView.findViewHolderForAdapterPosition(
            pPosition) as ItemViewHolder
        val rowView = viewHolder.rowView
        if(this.selectionMode) {
            // The row's state is refreshed before isChecked is read below.
            ItemAdapter.refreshItemState(viewHolder)
            if (this.checkedItems == null) {
                this.checkedItems = ArrayList()
                for(i in this.mTargetList.indices) {
                    this.checkedItems!!.add(
                        CheckedTimestamp(
                            this.mTargetList[i].id
                        )
                    )
                }
            }
            var count = 0
            for(i in this.checkedItems!!.indices) {
                // checkedItems matches rows by id, here stored in the row items. The count
                // covers this row's new state plus every other row already selected.
                if (this.checkedItems!![i].id == viewHolder.rowView.item!!.id) {
                    if(viewHolder.rowView.isChecked) {
                        this.checkedItems!![i].isSelected = true
                        count++
                    } else {
                        this.checkedItems!![i].isSelected = false
                    }
                }
                else if(this.checkedItems!![i].isSelected) {
                    count++
                }
            }
            // Example: with two rows checked, unchecking one leaves count 1, so the button still
            // says delete. Unchecking the last one sets count 0 and shows cancel. onClick and
            // onBackPressed rely on this text.
            this.mScreenOperation.text = if(count > 0) this.resources.getString(R.string.dialog_common_delete)
                else this.resources.getString(android.R.string.cancel)
        }
        else if(rowView.item != null) {
            this.selectedItem = rowView.item!!
            ChoiceDialog(
                this
                , this.selectedItem!!
                , this
            )
        }
    }

    // Rebuilds the adapter from the current mTargetList and selectionMode.
    override fun notifyChanged() {
        this.setupRecyclerView()
    }

    ///////////////////////////////////////////////////////////////////////////
    // INTERFACE METHOD IMPLEMENTATION -- BooleanListener
    override fun onItemOperationSelected(pOptionId: Int, pCancelAction: Boolean) {
        // A cancel, or an answer with no selected item, clears selectedItem and does nothing else.
        if(!pCancelAction && this.selectedItem != null) {
            when (pOptionId) {
                // Options 0 and 1 hand the item to MainActivity with check mode 2 or 1 and this
                // screen's code as parent, then close this screen.
                0, 1 -> {
                    val newActivityIntent = Intent(this, MainActivity::class.java)
                    newActivityIntent.putExtra(
                        this.resources.getString(R.string.intent_extra_name_parent_activity_code)
                        , this.screenCode
                    )
                    newActivityIntent.putExtra(
                        this.resources.getString(R.string.intent_extra_name_check_mode)
                        , if(pOptionId == 0) 2
                        else 1
                    )
                    newActivityIntent.putExtra(
                        this.resources.getString(R.string.intent_extra_name_item_key)
                        , this.selectedItem!!.id
                    )
                    this.startActivity(newActivityIntent)
                    this.finish()
                }
                // Option 2 adds the item to the collection on a new manager. Operation 7 on
                // request 4 picks the create messages in onResult.
                2 -> {
                    this.busyDialog = ProgressDialogHelper(this)
                    this.busyDialog!!.showSendingMessage()
                    this.busyDialog!!.show()
                    this.mDataAccess = ShoppingListManager(
                        this.mGlobals
                    )
                    this.mDataAccess.addToCollection(this.selectedItem!!)
                    val message = Intent()
                    message.putExtra(
                        this.resources.getString(R.string.intent_extra_name_operation_code)
                        , 7
                    )
                    val delayedTask = DelayedIntentFinisher(
                        4, message, Handler(Looper.getMainLooper()), this, 0
                    )
                    delayedTask.setDelayMillis(100)
                    delayedTask.schedule()
                }
                // Choosing a list passes option 8. The callback then goes to onSelect, or to
                // onListNameSelected for a new name.
                3 -> {
                    ChoiceDialog(
                        this
                        , this.mListNames
                        , 8
                        , this
                        , true
                        , this.excludedListName
                    )
                }
                // ExportDialog gets 2 or 3, the same values onFileMenuSelected acts on for the
                // picker export and the mail backup.
                4 -> ExportDialog(
                    this,
                    2,
                    this
                )
                // Mode 3 matches onFileMenuSelected's mail backup path.
                5 -> ExportDialog(
                    this,
                    3,
                    this
                )
                // Option 6 copies the item's describe() text to the clipboard as plain text and
                // confirms with CM_INFO_0220.
                6 -> {
                    val clipboard: ClipboardManager =
                        this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip: ClipData = ClipData.newPlainText(
                        this.resources.getString(R.string.clipboard_label_text)
                        , this.selectedItem!!.describe()
                    )
                    clipboard.setPrimaryClip(clip)
                    val toast = Toast.makeText(
                        this
                        , this.resources.getString(R.string.CM_INFO_0220)
                        , Toast.LENGTH_LONG
                    )
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                }
            }
        }
        else this.selectedItem = null
    }

    // Builds a new adapter on every call instead of notifying the old one, so any change to
    // mTargetList or selectionMode shows only after this runs.
    private fun setupRecyclerView() {
        var swipeHelper: SwipeTouchHelper
        this.mScreenRecyclerView = this.findViewById(R.id.RECENT_RecyclerView)
        this.mScreenRecyclerView.setHasFixedSize(true)
        this.mScreenRecyclerView.layoutManager = LinearLayoutManager(this)
        val adapter = ItemAdapter(this, this.mTargetList
            , this.displayMode, this.selectionMode)
        this.mScreenRecyclerView.adapter = adapter
        adapter.setOnItemClickListener(this)
        // The old swipe helper is detached first, so a rebuilt view never has two helpers reacting
        // to one gesture.
        this.itemTouchHelper?.let {
            it.attachToRecyclerView(null)
            this.itemTouchHelper = null
        }
        // The swipe helper gets this screen's code, this activity for its callbacks and the new
        // adapter, and reports moves and removals through onTriple.
        swipeHelper = SwipeTouchHelper(
            this.screenCode, this, this
            , this, adapter
        )
        this.itemTouchHelper = swipeHelper
        swipeHelper.attachToRecyclerView(this.mScreenRecyclerView)
    }

    // A removed position gets order -1; a move gives every item its new index as order.
    override fun onTriple(pFromPosition: Int, pToPosition: Int, pRemovedPosition: Int) {
        var changed = true
        // A valid removal is handled first. A call with both a removal and a move only applies the
        // removal, and any invalid or equal positions leave changed false.
        if(pRemovedPosition >= 0 && this.mTargetList.size > pRemovedPosition) {
            this.mTargetList[pRemovedPosition].setOrder(-1)
        }
        else if(pFromPosition >= 0 && pToPosition >= 0 && pFromPosition != pToPosition
            && this.mTargetList.size > pFromPosition && this.mTargetList.size > pToPosition) {
            // Rebuilds the id order after the move, so every item can get its new index as its
            // order. Example: from 0 to 2 over ids [a,b,c] builds [b,c,a]. From 2 to 0 inserts c
            // before index 0, giving [c,a,b].
            val orderedIds = ArrayList<Long>()
            for(i in 0 until this.mTargetList.size) {
                if(pFromPosition > pToPosition && i == pToPosition)
                    orderedIds.add(this.mTargetList[pFromPosition].id)
                if(i != pFromPosition)
                    orderedIds.add(this.mTargetList[i].id)
                if(pFromPosition < pToPosition && i == pToPosition)
                    orderedIds.add(this.mTargetList[pFromPosition].id)
            }
            changed = false
            // The order is applied only if it covers the whole list. changed then stays true only
            // when some order really differs, so a no-op move does not trigger a save.
            if(orderedIds.size == this.mTargetList.size && orderedIds.size > 0) {
                for(i in 0 until this.mTargetList.size) {
                    val newIndex = orderedIds.indexOf(this.mTargetList[i].id)
                    // Compares each item's stored order with its new index and counts only real
                    // differences. indexOf returns -1 for an id not in orderedIds.
                    if(this.mTargetList[i].getOrder() != newIndex) {
                        this.mTargetList[i].setOrder(newIndex)
                        changed = true
                    }
                }
            }
        }
        else changed = false
        // Any change saves the whole list through a fresh ShoppingListManager. Code 4 is then
        // polled after 100 ms until the manager reports finished.
        if(changed) {
            // Unlike the delete paths, the save poll starts at 100 ms.
            this.busyDialog = ProgressDialogHelper(this)
            this.busyDialog!!.showSendingMessage()
            this.busyDialog!!.show()
            this.mDataAccess = ShoppingListManager(
                this.mGlobals
            )
            this.saveItems()
            val delayedTask = DelayedIntentFinisher(
                4, Handler(Looper.getMainLooper()), this
            )
            delayedTask.setDelayMillis(100)
            delayedTask.schedule()
        }
    }

    override fun onListNameSelected(
            pInputValue: String, pOptionId: Int, pCancelAction: Boolean, pFirstTry: Boolean
    ) {
        if(!pCancelAction) {
            when(pOptionId) {
                // Option 1 comes from openTab's list chooser and opens the chosen list.
                1 -> this.startTargetActivity(1, pInputValue)
                8 -> {
                    if(this.selectedItem != null) {
                        // On the first try, ListNameDialog opens prefilled with the item's list
                        // name, or with the default name when it has none. The answer comes back
                        // here with pFirstTry false.
                        if(pFirstTry) {
                            var listName = this.selectedItem!!.listName
                            if(listName.isEmpty()) {
                                listName = this.resources.getString(R.string.default_list_name)
                            }
                            val currentName = this.selectedItem!!.listName
                            ListNameDialog(
                                this
                                , listName
                                , 4
                                , this
                                , if(currentName.isEmpty()) null else currentName
                                , this.mListNames
                            )
                        }
                        else {
                            this.busyDialog = ProgressDialogHelper(this)
                            this.busyDialog!!.showSendingMessage()
                            this.busyDialog!!.show()
                            this.mDataAccess = ShoppingListManager(
                                this.mGlobals
                            )
                            // The chosen name is stored so that a later add-quantity answer goes
                            // to the same list.
                            this.chosenListName = pInputValue
                            this.mDataAccess.createItemInList(
                                this.selectedItem!!, pInputValue
                            )
                            val message = Intent()
                            message.putExtra(
                                this.resources.getString(R.string.intent_extra_name_operation_code)
                                , 8
                            )
                            // Operation 8 makes onResult show the "created in list" message on
                            // success, or open ConfirmAddQuantityDialog for results 2 and 3.
                            val delayedTask = DelayedIntentFinisher(
                                4, message, Handler(Looper.getMainLooper()), this, 0
                            )
                            delayedTask.setDelayMillis(100)
                            delayedTask.schedule()
                        }
                    }
                }
            }
        }
        else if(pOptionId == 8) {
            // Cancelling the list chooser reopens the item menu.
            ChoiceDialog(this, this.selectedItem!!, this)
        }
    }

    private fun openTab(tabId: Int) {
        val targetListName: String
        var toast: Toast
        // Check and settings open at once, even while a load is still running.
        if(tabId == 0 || tabId == 3) {
            targetListName = ""
        }
        else if(tabId == 4) {
            targetListName = ""
        }
        else if(this.mDataAccess.isFinished) {
            when(tabId) {
                2 -> {
                    // A collection opens only after a collection count above zero was loaded.
                    if(this.collectionCount > 0) targetListName = ""
                    else {
                        toast = Toast.makeText(
                            this, R.string.CM_ERR_0170, Toast.LENGTH_LONG
                        )
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        toast.show() // Show error.
                        return
                    }
                }
                1 -> {
                    if(this.mListNames.isEmpty()) {
                        toast = Toast.makeText(this, R.string.CM_ERR_0080, Toast.LENGTH_LONG)
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        toast.show() // Show error.
                        return
                    }
                    else {
                        // With one list it opens directly. With several, the user chooses, and
                        // option 1 comes back through onListNameSelected.
                        if(this.mListNames.size == 1)
                            // Example: with names ["A"] the list screen opens on "A". With
                            // ["A","B"] a chooser opens and this method returns.
                            targetListName = this.mListNames[0]
                        else {
                            ChoiceDialog(
                                this,
                                this.mListNames,
                                1,
                                this
                            )
                            return
                        }
                    }
                }
                5 -> {
                    // The recent screen (a tab of the collection and list screens) opens only with
                    // recent items.
                    if(this.recentCount > 0) {
                        // A new RecentActivity is started even when this instance is a subclass,
                        // and the current screen is closed.
                        this.startActivity(Intent(this, RecentActivity::class.java))
                        this.finish()
                        return
                    }
                    else {
                        toast = Toast.makeText(
                            this, R.string.CM_ERR_0180, Toast.LENGTH_LONG
                        )
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        toast.show() // Show error.
                        return
                    }
                }
                else -> return
            }
        }
        else {
            toast = Toast.makeText(this, R.string.CM_ERR_0440, Toast.LENGTH_LONG)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show() // Show error.
            return
        }
        // Reached for codes 0, 1, 2, 3 and 4, with targetListName set on every path that gets
        // here.
        this.startTargetActivity(tabId, targetListName)
    }

    private fun openPrivacyPolicy() {
        val languageCode: String? = getLanguageCode(this)
        val languageCodes = this.resources.getStringArray(R.array.available_language_codes)
        // Example: with codes [x, y], a language "y" gives the link plus the sharp string plus
        // "y". A language "x", or one not in the array, gives the plain link.
        val link = if((languageCodes.indexOf(languageCode) < 0)
                                || (languageCode == this.resources.getStringArray(R.array.available_language_codes)[0]))
                            this.resources.getString(R.string.privacy_policy_link)
                        else this.resources.getString(R.string.privacy_policy_link) +
                                    this.resources.getString(R.string.sharp) + languageCode
        val privacyPolicy = Uri.parse(link)
        val intent = Intent(Intent.ACTION_VIEW, privacyPolicy)
        val toast = Toast.makeText(
            this, this.resources.getString(R.string.dialog_choose_web_browser_not_found), Toast.LENGTH_LONG
        )
        toast.setGravity(Gravity.CENTER, 0, 0)
        // Any missing step (package manager, resolving activity, or a thrown
        // ActivityNotFoundException) ends at the "no browser" toast. Only a started chooser
        // returns early.
        if (this.packageManager != null) {
            if (intent.resolveActivity(this.packageManager) != null) {
                try {
                    this.startActivity(
                        Intent.createChooser(
                            intent, this.resources.getString(R.string.dialog_choose_web_browser)
                        )
                    )
                    return
                } catch (_: ActivityNotFoundException) { }
            }
        }
        toast.show()
    }

    private fun startTargetActivity(tabId: Int, targetListName: String) {
        val newActivityIntent: Intent
        // Codes 0 to 3 open an activity and close this one. Any other code opens the privacy
        // policy instead.
        if((tabId == 0 || tabId == 1) || (tabId == 2 || tabId == 3)) {
            newActivityIntent = when (tabId) {
                0 -> Intent(this, MainActivity::class.java)
                1 -> {
                    val listActivityIntent = Intent(this, ListActivity::class.java)
                    listActivityIntent.putExtra(
                        resources.getString(R.string.intent_extra_name_target_list_name)
                        , targetListName
                    )
                    listActivityIntent
                }
                2 -> Intent(this, CollectionActivity::class.java)
                else -> Intent(this, SettingsActivity::class.java)
            }
            // Opening the check screen from a tab passes check mode 1 and item key -1, unlike an
            // item action, which passes a real id.
            if (tabId == 0) {
                newActivityIntent.putExtra(
                    resources.getString(R.string.intent_extra_name_parent_activity_code)
                    , this.screenCode
                )
                newActivityIntent.putExtra(
                    resources.getString(R.string.intent_extra_name_check_mode)
                    , 1
                )
                newActivityIntent.putExtra(
                    resources.getString(R.string.intent_extra_name_item_key)
                    , -1L // MainActivity reads a Long.
                )
            }
            this.startActivity(newActivityIntent)
            this.finish()
        }
        else this.openPrivacyPolicy()
    }

    // Looks up the button and header and syncs them with selectionMode. It is safe to call again,
    // as onExportResult does, because the banner controller is only created once.
    private fun bindViews() {
        this.mScreenOperation = this.findViewById(R.id.RECENT_Button_Operation)
        this.mScreenListHeader = this.findViewById(R.id.RECENT_Header)
        this.mScreenListHeader.setSelectionMode(
            this.selectionMode
        ) // Set header visibility.
        // The tab leading to this same screen is hidden. Subclasses choose it through ownTab.
        this.findViewById<View>(this.ownTab).visibility = View.GONE
        // adHelper is created only on the first call, from one phone and one tablet placeholder
        // view.
        if(this.adHelper == null) {
            val bannerPhone = this.findViewById<TextView>(
                R.id.RECENT_TextView_Scroll_For_Dummy_Space_Phone
            )
            val bannerTablet = this.findViewById<TextView>(
                R.id.RECENT_TextView_Scroll_For_Dummy_Space_Tablet
            )
            val adLayoutPhone = this.findViewById<LinearLayout>(
                R.id.RECENT_LinearLayout_For_Advertisement_Phone
            )
            val adLayoutTablet = this.findViewById<LinearLayout>(
                R.id.RECENT_LinearLayout_For_Advertisement_Tablet
            )
            val bannerListPhone = ArrayList<TextView>()
            bannerListPhone.add(bannerPhone)
            val bannerListTablet = ArrayList<TextView>()
            bannerListTablet.add(bannerTablet)
            this.adHelper = AdBannerController(
                adLayoutPhone, adLayoutTablet, bannerListPhone, bannerListTablet
            )
        }
        this.mScreenOperation.text = this.resources.getString(
            if(this.selectionMode) R.string.dialog_common_delete
            else R.string.operation
        )
    }

    // Answer from the list chooser opened with option 8. It does nothing when no item is selected.
    override fun onSelect(menuOptionId: Int, pName: String, pCancelAction: Boolean) {
        if(this.selectedItem != null) {
            if(!pCancelAction) {
                this.busyDialog = ProgressDialogHelper(this)
                this.busyDialog!!.showSendingMessage()
                this.busyDialog!!.show()
                this.mDataAccess = ShoppingListManager(
                    this.mGlobals
                )
                // The chosen name is stored for a later add-quantity answer, as in
                // onListNameSelected.
                this.chosenListName = pName
                this.mDataAccess.createItemInList(
                    this.selectedItem!!, pName
                )
                val message = Intent()
                message.putExtra(
                    this.resources.getString(R.string.intent_extra_name_operation_code)
                    , 8
                )
                val delayedTask = DelayedIntentFinisher(
                    4, message, Handler(Looper.getMainLooper()), this, 0
                )
                delayedTask.setDelayMillis(100)
                delayedTask.schedule()
            }
            else {
                // Cancelling here reopens the same list chooser, not the item menu.
                ChoiceDialog(
                    this,
                    this.mListNames,
                    8,
                    this,
                    true
                    , this.excludedListName
                )
            }
        }
    }

    override fun onConfirmAddQuantity(pPosition: Int, pGestureValidation: Boolean) {
        val toast: Toast
        // A true pGestureValidation only shows CM_ERR_0100 and does not change any data.
        if(pGestureValidation) {
            toast = Toast.makeText(this, R.string.CM_ERR_0100, Toast.LENGTH_LONG)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show() // Show error.
        }
        else {
            // Operation 9 on request 4 uses the general success message in onResult.
            val message = Intent()
            message.putExtra(
                this.resources.getString(R.string.intent_extra_name_operation_code)
                , 9
            )
            this.busyDialog = ProgressDialogHelper(this)
            this.busyDialog!!.showSendingMessage()
            this.busyDialog!!.show()
            val delayedTask = DelayedIntentFinisher(
                4, message, Handler(Looper.getMainLooper()), this, 0
            )
            delayedTask.setDelayMillis(100)
            delayedTask.schedule()
            this.mDataAccess = ShoppingListManager(
                this.mGlobals
            )
            // The quantity is added to the list chosen for "add to a list".
            val targetItem = this.selectedItem!!.clone()
            targetItem.listName = this.chosenListName
            this.mDataAccess.addQuantity(targetItem)
        }
    }

    override fun onConfirmDelete(action: Int, actionIndex: Int, cancel: Boolean) {
        var toast: Toast
        if(!cancel) {
            when(action) {
                // Action 6 marks the checked rows -1 by index. This works because checkedItems is
                // always built in mTargetList order.
                6 -> {
                    if(this.checkedItems == null) {
                        this.checkedItems = ArrayList()
                        for(i in this.mTargetList.indices) {
                            this.checkedItems!!.add(
                                CheckedTimestamp(
                                    this.mTargetList[i].id
                                )
                            )
                        }
                    }
                    var count = 0
                    for(i in this.checkedItems!!.indices) {
                        if(this.checkedItems!![i].isSelected) {
                            this.mTargetList[i].setOrder(-1)
                            count++
                        }
                    }
                    // With at least one row marked, the order is saved on a new manager and
                    // request 4 is polled from 500 ms. onValue(4) then reloads the screen.
                    if(count > 0) {
                        this.busyDialog = ProgressDialogHelper(this)
                        this.busyDialog!!.showSendingMessage()
                        this.busyDialog!!.show()
                        this.mDataAccess = ShoppingListManager(
                            this.mGlobals
                        )
                        this.saveItems()
                        val delayedTask = DelayedIntentFinisher(
                            4, Handler(Looper.getMainLooper()), this
                        )
                        delayedTask.setDelayMillis(500)
                        delayedTask.schedule()
                    }
                    else {
                        toast = Toast.makeText(this, R.string.CM_ERR_0150, Toast.LENGTH_LONG)
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        toast.show() // Show error.
                    }
                    // Selection ends whether or not anything was deleted, and checkedItems is
                    // dropped so the next selection starts fresh.
                    this.selectionMode = false
                    this.mScreenOperation.text = this.resources.getString(R.string.operation)
                    this.mScreenListHeader.setSelectionMode(this.selectionMode) // Was left in select mode.
                    this.checkedItems = null
                }
                // Action 5 marks every row -1 and saves, so this screen's whole list is cleared
                // after the reload.
                5 -> {
                    this.busyDialog = ProgressDialogHelper(this)
                    this.busyDialog!!.showSendingMessage()
                    this.busyDialog!!.show()
                    for(i in this.mTargetList.indices) {
                        this.mTargetList[i].setOrder(-1)
                    }
                    this.mDataAccess = ShoppingListManager(this.mGlobals)
                    this.saveItems()
                    val delayedTask = DelayedIntentFinisher(
                        4, Handler(Looper.getMainLooper()), this
                    )
                    delayedTask.setDelayMillis(500)
                    delayedTask.schedule()
                }
            }
        }
    }
}
