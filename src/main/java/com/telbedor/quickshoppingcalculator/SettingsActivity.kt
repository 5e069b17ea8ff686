/*
 * Presents the app's settings screen, which edits rounding, tax rate, tax calculation, authority,
 * language, output file type and consent mode, runs backup export, import and reset, and opens the
 * other screens. Each control writes its preference at once, and updateSettingTexts redraws every
 * label from the stored values. Slow work runs in a BackupThread or a ShoppingListManager. Each
 * start shows a progress indicator and schedules a DelayedIntentFinisher whose code returns
 * through onValue or onResult, which polls isFinished and schedules again until the work ends. The
 * cached list names and counts gate the tab buttons in openTab, and bindViews must run before any
 * view field is touched.
 */
package com.telbedor.quickshoppingcalculator

import android.content.ActivityNotFoundException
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
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import app.prefs.formatPercent
import app.prefs.getAppContext
import app.prefs.getIntPreference
import app.prefs.getLanguageCode
import app.prefs.getLocale
import app.prefs.getStoredPreference
import app.prefs.savePreferenceInt
import app.prefs.savePreferenceString
import app.ui.ActionBarContainer
import app.ui.ActivityResultHandler
import app.ui.AdBannerController
import app.ui.AdConsentManager
import app.ui.BackupThread
import app.ui.ChoiceDialog
import app.ui.DelayedIntentFinisher
import app.ui.ExportDialog
import app.ui.FlagChangeListener
import app.ui.ImportDialog
import app.ui.ImportType
import app.ui.IndexedStringListener
import app.ui.IntBoolListener2
import app.ui.IntListener
import app.ui.IntStringBoolListener
import app.ui.Item
import app.ui.PlaceholderContext
import app.ui.MarkerCallback
import app.ui.ProgressDialogHelper
import ui.ResetUmpCallback
import ui.SettingsCallback
import app.ui.ShoppingListManager
import app.ui.TaxRateDialog
import app.ui.TextEventListener
import app.ui.UiUtils
import ui.VersionDialogListener
import com.google.android.gms.ads.MobileAds
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale

/**
 * The activity passes itself as the listener to every dialog it opens, so each interface method
 * below is a return path from one dialog. Where a dialog constructor is overloaded, a cast such as
 * this as FlagChangeListener picks the overload and so the callback.
 */
class SettingsActivity : AppCompatActivity(),
    View.OnClickListener,
    IntListener,
    ActivityResultHandler,
    TextEventListener,
    IntStringBoolListener,
    FlagChangeListener,
    IndexedStringListener,
    IntBoolListener2,
    ImportType,
    VersionDialogListener,
    SettingsCallback,
    MarkerCallback,
    ResetUmpCallback,
    SeekBar.OnSeekBarChangeListener {
    /**
     * Set from the application object in onCreate and handed to every BackupThread and
     * ShoppingListManager, so it must be assigned before any of them are built.
     */
    private lateinit var globals: Globals
    /**
     * Stays zero until a load, reset or import finishes, so until then openTab refuses the
     * Collection tab.
     */
    private var collectionCount: Long = 0
    /**
     * Stays zero until a load, reset or import finishes, so until then openTab refuses the Recent
     * tab.
     */
    private var recentCount: Long = 0
    /**
     * Holds the raw backup bytes between the first import phase, which reads the file, and the
     * user's confirmation that starts the second phase. It is cleared after that phase succeeds or
     * when that confirmation is canceled.
     */
    private var pendingData: ByteArray? = null
    /**
     * Replaced by every operation that shows progress, so the polling handlers only ever hide the
     * most recent indicator.
     */
    private var progressIndicator: ProgressDialogHelper? = null
    /**
     * An empty list makes openTab refuse the List tab, and a single name opens that list with no
     * prompt.
     */
    private var listNames: ArrayList<String> = ArrayList()
    private lateinit var discountRoundingButton: Button
    private lateinit var taxColumnView: FontFitView.FontFitInnerTextView
    private lateinit var taxRateView: FontFitView.FontFitInnerTextView
    private lateinit var taxRateSeekBar: SeekBar
    private lateinit var taxRoundingButton: Button
    private lateinit var taxCalculationButton: Button
    private lateinit var authorityButton: Button
    private lateinit var languageButton: Button
    private lateinit var outputFileTypeButton: Button
    private lateinit var umpResetButton: Button
    private lateinit var umpModeButton: Button
    /**
     * A new manager is created for each load, reset or single-item or list import, so isFinished,
     * resultCode and the counts always describe the latest operation.
     */
    private lateinit var dataAccess: ShoppingListManager
    /**
     * Read by onResult for operation codes 5 to 7. Only the paths that start a BackupThread
     * schedule those codes, so it is assigned by the time they are handled.
     */
    private lateinit var fileAccess: BackupThread
    /**
     * Created only once, in the first bindViews call, and driven through handleLifecycle from the
     * lifecycle methods, but only when consent allows ads.
     */
    private var adBanner: AdBannerController? = null
    /**
     * Checked before every ad call, so when ads are not allowed nothing touches MobileAds or the
     * banner.
     */
    private var consentManager: AdConsentManager = AdConsentManager()

    /**
     * Each stored integer is used directly as an index into its string array. For example, a
     * stored discount rounding of 2 shows the third entry of rounding_button, so stored values
     * must stay within each array's range.
     */
    private fun updateSettingTexts() {
        val discountRoundingButtons: Array<String> = resources.getStringArray(R.array.rounding_button)
        discountRoundingButton.text = discountRoundingButtons[getIntPreference(resources.getString(R.string.setting_default_discount_rounding))]

        taxRateView.text = formatPercent(getIntPreference(resources.getString(R.string.setting_default_tax_rate)))
        // The maximum is set before the progress, because a SeekBar clamps progress to its current
        // maximum, and with the default maximum a larger stored rate would be cut down.
        taxRateSeekBar.max = 9999
        taxRateSeekBar.progress = getIntPreference(resources.getString(R.string.setting_default_tax_rate))

        val taxRoundingButtons: Array<String> = resources.getStringArray(R.array.rounding_button)
        taxRoundingButton.text = taxRoundingButtons[getIntPreference(resources.getString(R.string.setting_default_tax_rounding))]

        val calculationButtons: Array<String> = resources.getStringArray(R.array.calculation)
        taxCalculationButton.text = calculationButtons[getIntPreference(resources.getString(R.string.setting_default_tax_calculation))]

        // Only an exact match with the enable string shows Enable. Any other stored value,
        // including one left by a cleared store, shows Disable.
        authorityButton.text =
            if (getStoredPreference(resources.getString(R.string.setting_administrator_authority_key)) == resources.getString(R.string.administrator_authority_enable)) {
                resources.getString(R.string.enable)
            } else {
                resources.getString(R.string.disable)
            }

        val languageButtons: Array<String> = resources.getStringArray(R.array.language_item_name)
        // The language is stored as the text of an index and parsed back with toInt, which matches
        // what applyLanguage writes.
        languageButton.text = languageButtons[getStoredPreference(resources.getString(R.string.setting_language_key)).toInt()]

        // Only an exact match with the txt value shows txt. Every other stored value shows dat.
        outputFileTypeButton.text =
            if (getStoredPreference(resources.getString(R.string.setting_data_file_type)) == resources.getString(R.string.setting_data_file_type_txt)) {
                resources.getText(R.string.setting_data_file_type_txt)
            } else {
                resources.getText(R.string.setting_data_file_type_dat)
            }

        umpResetButton.text = resources.getString(R.string.button_ump_reset_status)

        // Only the normal value shows Normal. Any other stored value shows Debug.
        umpModeButton.text =
            if (getStoredPreference(resources.getString(R.string.setting_data_ump_consent_type)) == resources.getString(R.string.setting_data_ump_consent_type_normal)) {
                resources.getText(R.string.button_normal)
            } else {
                resources.getText(R.string.button_debug)
            }
    }

    /**
     * Registered in a property initializer because registerForActivityResult has to be called
     * while the activity is being created, before it starts. The document the user picks comes
     * back through onExportResult.
     */
    private val exportLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onExportResult(this, result) }

    companion object {
        @JvmStatic
        fun onExportResult(activity: SettingsActivity, it: ActivityResult?) {
            if (it != null && it.resultCode == android.app.Activity.RESULT_OK) {
                activity.bindViews()
                it.data!!.data!!.also { uri ->
                    val outputStream: OutputStream? = activity.contentResolver.openOutputStream(uri)
                    if (outputStream != null) {
                        val progressIndicator = ProgressDialogHelper(activity)
                        activity.progressIndicator = progressIndicator
                        progressIndicator.showLoadingMessage()
                        progressIndicator.show()
                        // The finisher posts to the main looper, and this method also runs on the
                        // main thread, so its callback cannot run before fileAccess is assigned
                        // below, even though scheduling comes first.
                        val callback = DelayedIntentFinisher(2, Intent().apply {
                            putExtra(activity.resources.getString(R.string.intent_extra_name_operation_code), 5)
                        }, Handler(Looper.getMainLooper()), activity)
                        callback.delayMillis = 500
                        callback.schedule()
                        // In the three constructions in this activity, the fourth argument carries
                        // the output stream, the fifth the input stream and the sixth the raw
                        // bytes. The slots that are not used get null.
                        activity.fileAccess = BackupThread(activity.globals, BackupThread.MODE_WRITE_COLLECTION, null, outputStream, null, null)
                        activity.fileAccess.priority = Thread.MAX_PRIORITY
                        activity.fileAccess.start()
                    }
                }
            }
        }

        @JvmStatic
        fun onImportResult(activity: SettingsActivity, it: ActivityResult?) {
            if (it != null && it.resultCode == android.app.Activity.RESULT_OK) {
                activity.bindViews()
                it.data!!.data!!.also { uri ->
                    val inputStream: InputStream? = activity.contentResolver.openInputStream(uri)
                    if (inputStream != null) {
                        val progressIndicator = ProgressDialogHelper(activity)
                        activity.progressIndicator = progressIndicator
                        progressIndicator.showLoadingMessage()
                        progressIndicator.show()
                        val callback = DelayedIntentFinisher(2, Intent().apply {
                            putExtra(activity.resources.getString(R.string.intent_extra_name_operation_code), 6)
                        }, Handler(Looper.getMainLooper()), activity)
                        callback.delayMillis = 500
                        callback.schedule()
                        activity.fileAccess = BackupThread(activity.globals, BackupThread.MODE_READ_DATA, null, null, inputStream, null)
                        activity.fileAccess.priority = Thread.MAX_PRIORITY
                        activity.fileAccess.start()
                    }
                }
            }
        }
    }

    /**
     * Registered during construction for the same reason as exportLauncher. The chosen file comes
     * back through onImportResult.
     */
    private val importLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onImportResult(this, result) }

    /**
     * Safe to call again and again. It looks up every view field, collapses the sub-panels and
     * shows the second tax column only when default_tax2 differs from the none string. The null
     * check makes sure the ad banner is built only on the first call.
     */
    private fun bindViews() {
        discountRoundingButton = findViewById(R.id.STG_Button_Discount_Rounding)

        taxColumnView = findViewById(R.id.STG_TextView_TaxRate_Column)
        taxRateView = findViewById(R.id.STG_TextView_TaxRate)
        taxRateSeekBar = findViewById(R.id.STG_SeekBar_Tax_Rate)
        taxRoundingButton = findViewById(R.id.STG_Button_Tax_Rounding)
        taxCalculationButton = findViewById(R.id.STG_Button_Tax_Calculation)
        authorityButton = findViewById(R.id.STG_Button_Authority)
        languageButton = findViewById(R.id.STG_Button_Language)
        outputFileTypeButton = findViewById(R.id.STG_Button_Output_File_Type)
        umpResetButton = findViewById(R.id.STG_Button_Reset_UMP_Status)
        umpModeButton = findViewById(R.id.STG_Button_UMP_Mode)

        // Because the two strings are compared, a resource that sets default_tax2 to the none text
        // hides the column, while any other text becomes the column's label.
        if (resources.getString(R.string.default_tax2) == resources.getString(R.string.none)) {
            taxColumnView.visibility = View.GONE
        } else {
            taxColumnView.text = resources.getString(R.string.default_tax2)
            taxColumnView.visibility = View.VISIBLE
        }

        findViewById<View>(R.id.STG_LinearLayout_Reset_Sub).visibility = View.GONE
        findViewById<View>(R.id.STG_LinearLayout_Authority_Sub).visibility = View.GONE
        findViewById<View>(R.id.STG_LinearLayout_Language_Sub).visibility = View.GONE
        findViewById<View>(R.id.STG_LinearLayout_Output_File_Type_Sub).visibility = View.GONE
        findViewById<View>(R.id.STG_LinearLayout_UMP_Sub).visibility = View.GONE

        if (adBanner == null) {
            adBanner = AdBannerController(
                findViewById<LinearLayout>(R.id.STG_LinearLayout_For_Advertisement_Phone),
                findViewById<LinearLayout>(R.id.STG_LinearLayout_For_Advertisement_Tablet),
                arrayListOf<TextView>(findViewById(R.id.STG_TextView_Scroll_For_Dummy_Space_Phone)),
                arrayListOf<TextView>(findViewById(R.id.STG_TextView_Scroll_For_Dummy_Space_Tablet))
            )
        }
    }

    /**
     * The steps run in this order: globals is set, MobileAds is started only if consent allows,
     * the layout is set, the action bar is set up only on a first creation, the views are bound,
     * and then a list load starts. Progress is shown and code 2 is scheduled for 1000 ms later.
     * onValue's loading branch then polls until the manager has finished removeCompleted and fills
     * the cached names and counts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        globals = application as Globals
        if (consentManager.canRequestAds()) {
            MobileAds.initialize(getAppContext())
        }
        setContentView(R.layout.activity_settings)

        val actionBarContainer = ActionBarContainer(this)
        if (savedInstanceState == null) { // not recreate
            ActionBarContainer.setupActionBar(actionBarContainer, this, supportActionBar)
        }

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        bindViews()

        val progressIndicator = ProgressDialogHelper(this)
        this.progressIndicator = progressIndicator
        progressIndicator.showLoadingMessage()
        progressIndicator.show()
        // This finisher carries no intent, so it comes back through onValue with code 2 and not
        // through onResult.
        val callback = DelayedIntentFinisher(2, Handler(Looper.getMainLooper()), this)
        callback.delayMillis = 1000
        callback.schedule()
        dataAccess = ShoppingListManager(globals)
        dataAccess.removeCompleted()

        // The banner is non-null here because bindViews has just run, so this call depends only on
        // consent.
        adBanner?.let {
            if (consentManager.canRequestAds()) {
                it.handleLifecycle(this, 0)
            }
        }
    }

    /**
     * The views are rebound, the labels refreshed and the listeners set on every resume, so the
     * screen always reflects the stored preferences even after another screen changed them.
     */
    override fun onResume() {
        super.onResume()

        bindViews()
        updateSettingTexts()

        findViewById<View>(R.id.STG_Tab_Check).setOnClickListener(this)
        findViewById<View>(R.id.STG_Tab_List).setOnClickListener(this)
        findViewById<View>(R.id.STG_Tab_Collection).setOnClickListener(this)
        findViewById<View>(R.id.STG_Tab_Recent).setOnClickListener(this)
        findViewById<View>(R.id.STG_Tab_PrivacyPolicy).setOnClickListener(this)

        findViewById<View>(R.id.STG_Button_Discount_Rounding).setOnClickListener(this)
        findViewById<View>(R.id.STG_TextView_TaxRate).setOnClickListener(this)
        findViewById<SeekBar>(R.id.STG_SeekBar_Tax_Rate).setOnSeekBarChangeListener(this)
        findViewById<View>(R.id.STG_Button_Tax_Rounding).setOnClickListener(this)
        findViewById<View>(R.id.STG_Button_Tax_Calculation).setOnClickListener(this)
        findViewById<View>(R.id.STG_Button_Backup).setOnClickListener(this)
        findViewById<View>(R.id.STG_Button_Import).setOnClickListener(this)
        findViewById<View>(R.id.STG_Button_Version).setOnClickListener(this)
        findViewById<View>(R.id.STG_Button_Reset).setOnClickListener(this)
        findViewById<View>(R.id.STG_Button_Authority).setOnClickListener(this)
        findViewById<View>(R.id.STG_Button_Language).setOnClickListener(this)
        findViewById<View>(R.id.STG_Button_Output_File_Type).setOnClickListener(this)
        findViewById<View>(R.id.STG_Button_Reset_UMP_Status).setOnClickListener(this)
        findViewById<View>(R.id.STG_Button_UMP_Mode).setOnClickListener(this)

        adBanner?.let {
            if (consentManager.canRequestAds()) {
                it.handleLifecycle(this, 1)
            }
        }
    }

    /**
     * From API 25 (N_MR1) on, the base context is replaced by one configured with the stored
     * locale, and the JVM default locale is set to match so that locale-sensitive formatting
     * follows too. On older versions the base context is used as it is.
     */
    override fun attachBaseContext(base: Context?) {
        val context: Context? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            val locale = getLocale(base!!)
            val configuration = Configuration()
            Locale.setDefault(locale)
            configuration.setLocale(locale)
            PlaceholderContext(base.createConfigurationContext(configuration))
        } else {
            base
        }
        super.attachBaseContext(context)
    }

    /**
     * Buttons that open a dialog get their result later through one of the interface methods.
     * Toggle buttons write the new preference and update only their own label here.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.STG_Button_Discount_Rounding -> {
                ChoiceDialog(this, resources.getString(R.string.dialog_discount_rounding_title), this)
            }

            R.id.STG_TextView_TaxRate -> {
                // The cast picks the tax rate dialog, whose choice comes back through
                // onTaxRateActionSelected.
                ChoiceDialog(this, this as FlagChangeListener)
            }

            R.id.STG_Button_Tax_Rounding -> {
                ChoiceDialog(this, resources.getString(R.string.dialog_tax_rounding_title), this)
            }

            R.id.STG_Button_Tax_Calculation -> {
                // Toggles between 0 and 1, and any stored value other than 0 becomes 0. For
                // example, a stored 0 is saved as 1 and the label shows calculation[1].
                if (getIntPreference(resources.getString(R.string.setting_default_tax_calculation)) == 0) {
                    savePreferenceInt(1, resources.getString(R.string.setting_default_tax_calculation))
                } else {
                    savePreferenceInt(0, resources.getString(R.string.setting_default_tax_calculation))
                }
                taxCalculationButton.text = resources.getStringArray(R.array.calculation)[getIntPreference(resources.getString(R.string.setting_default_tax_calculation))]
            }

            R.id.STG_Button_Backup -> {
                ExportDialog(this, 1, this)
            }

            R.id.STG_Button_Import -> {
                ImportDialog(this, 0, this, null)
            }

            R.id.STG_Button_Version -> {
                ChoiceDialog(this, this as VersionDialogListener)
            }

            // Clears every default shared preference, deletes the mail data file, shows a toast,
            // and then clears all data with a new manager. Code 4 is scheduled for 2000 ms later
            // so that onValue's reset branch can poll, refresh the labels to the values read after
            // the clear, and show the completion toast.
            R.id.STG_Button_Reset -> {
                PreferenceManager.getDefaultSharedPreferences(getAppContext()).edit().clear().apply()
                val appContext = getAppContext()
                getStoredPreference(appContext.resources.getString(R.string.setting_data_file_type))
                deleteFile(appContext.resources.getString(R.string.for_mail_data_file_name))

                val toast = Toast.makeText(this, R.string.CM_INFO_0130, Toast.LENGTH_LONG)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()

                val progressIndicator = ProgressDialogHelper(this)
                this.progressIndicator = progressIndicator
                progressIndicator.showSendingMessage()
                progressIndicator.show()
                val callback = DelayedIntentFinisher(4, Handler(Looper.getMainLooper()), this)
                callback.delayMillis = 2000
                callback.schedule()

                dataAccess = ShoppingListManager(globals)
                dataAccess.clearAll()
            }

            R.id.STG_Button_Authority -> {
                // Enable becomes disable. Every other stored value, including a missing one,
                // becomes enable.
                if (getStoredPreference(resources.getString(R.string.setting_administrator_authority_key)) == resources.getString(R.string.administrator_authority_enable)) {
                    savePreferenceString(
                        resources.getString(R.string.setting_administrator_authority_key),
                        resources.getString(R.string.administrator_authority_disable)
                    )
                    authorityButton.text = resources.getString(R.string.disable)
                } else {
                    savePreferenceString(
                        resources.getString(R.string.setting_administrator_authority_key),
                        resources.getString(R.string.administrator_authority_enable)
                    )
                    authorityButton.text = resources.getString(R.string.enable)
                }
            }

            R.id.STG_Button_Language -> {
                ChoiceDialog(this, this as MarkerCallback)
            }

            R.id.STG_Button_Output_File_Type -> {
                // A stored txt becomes dat, and every other value becomes txt.
                if (getStoredPreference(resources.getString(R.string.setting_data_file_type)) == resources.getString(R.string.setting_data_file_type_txt)) {
                    savePreferenceString(resources.getString(R.string.setting_data_file_type), resources.getString(R.string.setting_data_file_type_dat))
                    outputFileTypeButton.text = resources.getString(R.string.setting_data_file_type_dat)
                } else {
                    savePreferenceString(resources.getString(R.string.setting_data_file_type), resources.getString(R.string.setting_data_file_type_txt))
                    outputFileTypeButton.text = resources.getString(R.string.setting_data_file_type_txt)
                }
            }

            R.id.STG_Button_Reset_UMP_Status -> {
                ChoiceDialog(this, this as ResetUmpCallback)
            }

            R.id.STG_Button_UMP_Mode -> {
                // Normal becomes debug with an info message. Any other value becomes normal with a
                // different message.
                if (getStoredPreference(resources.getString(R.string.setting_data_ump_consent_type)) == resources.getString(R.string.setting_data_ump_consent_type_normal)) {
                    savePreferenceString(
                        resources.getString(R.string.setting_data_ump_consent_type),
                        resources.getString(R.string.setting_data_ump_consent_type_debug)
                    )
                    umpModeButton.text = resources.getString(R.string.button_debug)
                    UiUtils.showMessage(this, resources.getString(R.string.CM_INFO_0270))
                } else {
                    savePreferenceString(
                        resources.getString(R.string.setting_data_ump_consent_type),
                        resources.getString(R.string.setting_data_ump_consent_type_normal)
                    )
                    umpModeButton.text = resources.getString(R.string.button_normal)
                    UiUtils.showMessage(this, resources.getString(R.string.CM_INFO_0260))
                }
            }

            // Each tab id maps to an index that openTab checks against the cached data before it
            // leaves this screen.
            R.id.STG_Tab_Check -> openTab(0)
            R.id.STG_Tab_List -> openTab(1)
            R.id.STG_Tab_Collection -> openTab(2)
            R.id.STG_Tab_Recent -> openTab(3)
            R.id.STG_Tab_PrivacyPolicy -> openTab(4)
            else -> {
            }
        }
    }

    /**
     * On confirmation, the chosen entry index is saved directly as the tax rate and both the label
     * and the seek bar are updated. On cancel, the same choice dialog opens again.
     */
    override fun onEntryChosen(entryIndex: Int, entryText: String, canceled: Boolean) {
        if (!canceled) {
            savePreferenceInt(entryIndex, resources.getString(R.string.setting_default_tax_rate))
            taxRateView.text = formatPercent(getIntPreference(resources.getString(R.string.setting_default_tax_rate)))
            taxRateSeekBar.progress = getIntPreference(resources.getString(R.string.setting_default_tax_rate))
        } else {
            ChoiceDialog(this, this as FlagChangeListener)
        }
    }

    /**
     * Handles the finishers scheduled without an intent: code 2 for the first load and code 4 for
     * reset. Any other code just hides the progress indicator.
     */
    override fun onValue(value: Int) {
        when (value) {
            2 -> { // Loading List
                // Loading and reset both poll every 100 ms until isFinished returns true. Only after
                // that are the list names and counts cached for the tab checks in openTab.
                if (dataAccess.isFinished) {
                    progressIndicator?.hide()
                    // A null name list from the manager is treated as empty, which makes the List
                    // tab show its error.
                    listNames = dataAccess.listNames ?: ArrayList()
                    if (listNames.isEmpty()) {
                        listNames = ArrayList()
                    }
                    // collectionCount gates the Collection tab and recentCount gates the Recent tab.
                    // Neither tab opens while its value is zero or less.
                    collectionCount = dataAccess.collectionCount
                    recentCount = dataAccess.recentCount
                } else {
                    val callback = DelayedIntentFinisher(2, Handler(Looper.getMainLooper()), this)
                    callback.delayMillis = 100
                    callback.schedule()
                }
            }

            // Works like the loading branch, but it also refreshes every label, because the reset
            // cleared the preferences that the labels are read from, and then it confirms the
            // reset with a toast.
            4 -> { // Reset
                if (dataAccess.isFinished) {
                    progressIndicator?.hide()
                    listNames = dataAccess.listNames ?: ArrayList()
                    if (listNames.isEmpty()) {
                        listNames = ArrayList()
                    }
                    collectionCount = dataAccess.collectionCount
                    recentCount = dataAccess.recentCount
                    updateSettingTexts()
                    val toast = Toast.makeText(this, R.string.CM_INFO_0140, Toast.LENGTH_LONG)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                } else {
                    // The reset code is scheduled again with a shorter 100 ms delay until the
                    // manager reports that it has finished.
                    val callback = DelayedIntentFinisher(4, Handler(Looper.getMainLooper()), this)
                    callback.delayMillis = 100
                    callback.schedule()
                }
            }

            else -> progressIndicator?.hide()
        }
    }

    /**
     * One callback serves both rounding dialogs, and the title string decides which preference is
     * written. An index outside 0 to 2 writes nothing, but the label is still redrawn from the
     * stored value. For example, choosing 1 in the tax rounding dialog stores 1 and shows
     * rounding_button[1].
     */
    override fun onRoundingSelected(entryIndex: Int, title: String, canceled: Boolean) {
        if (!canceled) {
            when (title) {
                resources.getString(R.string.dialog_discount_rounding_title) -> {
                    when (entryIndex) {
                        0 -> PreferenceManager.getDefaultSharedPreferences(getAppContext()).edit().putInt(resources.getString(R.string.setting_default_discount_rounding), 0).apply()
                        1 -> PreferenceManager.getDefaultSharedPreferences(getAppContext()).edit().putInt(resources.getString(R.string.setting_default_discount_rounding), 1).apply()
                        2 -> PreferenceManager.getDefaultSharedPreferences(getAppContext()).edit().putInt(resources.getString(R.string.setting_default_discount_rounding), 2).apply()
                    }
                    discountRoundingButton.text = resources.getStringArray(R.array.rounding_button)[getIntPreference(resources.getString(R.string.setting_default_discount_rounding))]
                }

                resources.getString(R.string.dialog_tax_rounding_title) -> {
                    when (entryIndex) {
                        0 -> PreferenceManager.getDefaultSharedPreferences(getAppContext()).edit().putInt(resources.getString(R.string.setting_default_tax_rounding), 0).apply()
                        1 -> PreferenceManager.getDefaultSharedPreferences(getAppContext()).edit().putInt(resources.getString(R.string.setting_default_tax_rounding), 1).apply()
                        2 -> PreferenceManager.getDefaultSharedPreferences(getAppContext()).edit().putInt(resources.getString(R.string.setting_default_tax_rounding), 2).apply()
                    }
                    taxRoundingButton.text = resources.getStringArray(R.array.rounding_button)[getIntPreference(resources.getString(R.string.setting_default_tax_rounding))]
                }
            }
        }
    }

    /**
     * Handles the finishers that carry an intent, all created with code 2, and branches on the
     * operation code extra: 5 to 7 poll fileAccess, and 8 and 9 poll dataAccess. A null intent,
     * another request code or an unknown operation only hides the progress indicator.
     */
    override fun onResult(requestCode: Int, resultIntent: Intent?, resultCode: Int) {
        if (requestCode == 2 && resultIntent != null) { // Loading
            // If the extra is missing, the code falls back to 5 and is handled as an export.
            when (val operationCode = resultIntent.getIntExtra(resources.getString(R.string.intent_extra_name_operation_code), 5)) {
                5, 6, 7 -> { // 5: Exporting, 6,7: Importing
                    if (fileAccess.isFinished) {
                        progressIndicator?.hide()
                        if (fileAccess.errorCode == BackupThread.STATUS_OK) {
                            when (operationCode) {
                                5 -> { // Exporting
                                    val toast = Toast.makeText(this, R.string.CM_INFO_0150, Toast.LENGTH_LONG)
                                    toast.setGravity(Gravity.CENTER, 0, 0)
                                    toast.show()
                                }

                                6 -> { // First phase of importing
                                    // The header decides the next step. A full backup keeps its
                                    // raw bytes and asks for confirmation with import mode 1. Item
                                    // and list files hand their parsed items to modes 2 and 3. A
                                    // header that matches none of them ends the flow silently,
                                    // because progress is already hidden.
                                    val header = fileAccess.header
                                    when (header) {
                                        resources.getString(R.string.backup_file_identification_code) -> {
                                            pendingData = fileAccess.data
                                            ImportDialog(this, 1, this, null)
                                        }

                                        resources.getString(R.string.item_file_identification_code) -> {
                                            val items = fileAccess.items
                                            ImportDialog(this, 2, this, items)
                                        }

                                        resources.getString(R.string.list_file_identification_code) -> {
                                            val items = fileAccess.items
                                            ImportDialog(this, 3, this, items)
                                        }
                                    }
                                }

                                // The counts and names come from the parsing thread, not from a
                                // list manager. The held bytes are dropped so that a later
                                // confirmation cannot apply them again.
                                7 -> { // Second phase of importing
                                    listNames = fileAccess.listNames ?: ArrayList()
                                    if (listNames.isEmpty()) {
                                        listNames = ArrayList()
                                    }
                                    collectionCount = fileAccess.collectionCount
                                    recentCount = fileAccess.recentCount

                                    pendingData = null

                                    updateSettingTexts()

                                    val toast = Toast.makeText(this, R.string.CM_INFO_0170, Toast.LENGTH_LONG)
                                    toast.setGravity(Gravity.CENTER, 0, 0)
                                    toast.show()
                                }
                            }
                        } else {
                            // The error message follows the operation: code 5 gets the export
                            // error, code 6 the read error and code 7 the parse error.
                            val messageId = when (operationCode) {
                                5 -> R.string.CM_ERR_0370
                                6 -> R.string.CM_ERR_0400
                                else -> R.string.CM_ERR_0410
                            }
                            val toast = Toast.makeText(this, messageId, Toast.LENGTH_LONG)
                            toast.setGravity(Gravity.CENTER, 0, 0)
                            toast.show()
                        }
                    } else {
                        // While the thread is still running, the same operation code is scheduled
                        // again every 1000 ms, so the branch above runs again with the same code.
                        val callback = DelayedIntentFinisher(2, Intent().apply {
                            putExtra(resources.getString(R.string.intent_extra_name_operation_code), operationCode)
                        }, Handler(Looper.getMainLooper()), this)
                        callback.delayMillis = 1000
                        callback.schedule()
                    }
                }

                8, 9 -> { // 8: importing an item, 9: importing a list
                    // This branch polls the list manager rather than fileAccess. A result of -1
                    // is treated as success, and any other value shows the item or list error
                    // matching the operation code.
                    if (dataAccess.isFinished) {
                        progressIndicator?.hide()
                        if (dataAccess.resultCode == -1) {
                            when (operationCode) {
                                8 -> {
                                    listNames = dataAccess.listNames ?: ArrayList()
                                    if (listNames.isEmpty()) {
                                        listNames = ArrayList()
                                    }
                                    collectionCount = dataAccess.collectionCount
                                    recentCount = dataAccess.recentCount
                                    updateSettingTexts()

                                    val toast = Toast.makeText(this, R.string.CM_INFO_0230, Toast.LENGTH_LONG)
                                    toast.setGravity(Gravity.CENTER, 0, 0)
                                    toast.show()
                                }

                                9 -> {
                                    listNames = dataAccess.listNames ?: ArrayList()
                                    if (listNames.isEmpty()) {
                                        listNames = ArrayList()
                                    }
                                    collectionCount = dataAccess.collectionCount
                                    recentCount = dataAccess.recentCount
                                    updateSettingTexts()

                                    val toast = Toast.makeText(this, R.string.CM_INFO_0180, Toast.LENGTH_LONG)
                                    toast.setGravity(Gravity.CENTER, 0, 0)
                                    toast.show()
                                }
                            }
                        } else {
                            // Codes 8 and 9 are the only ones that reach this point, so anything
                            // other than 8 takes the list import error.
                            val messageId = if (operationCode == 8) R.string.CM_ERR_0420 else R.string.CM_ERR_0430
                            val toast = Toast.makeText(this, messageId, Toast.LENGTH_LONG)
                            toast.setGravity(Gravity.CENTER, 0, 0)
                            toast.show()
                        }
                    } else {
                        // The same 1000 ms rescheduling used for file operations, keeping the item
                        // or list operation code.
                        val callback = DelayedIntentFinisher(2, Intent().apply {
                            putExtra(resources.getString(R.string.intent_extra_name_operation_code), operationCode)
                        }, Handler(Looper.getMainLooper()), this)
                        callback.delayMillis = 1000
                        callback.schedule()
                    }
                }

                else -> progressIndicator?.hide()
            }
        } else {
            progressIndicator?.hide()
        }
    }

    /**
     * A non-negative entry is saved as the rate and both the label and the seek bar are updated. A
     * negative entry opens a free-entry rate dialog instead. Canceling does nothing.
     */
    override fun onTaxRateActionSelected(entryIndex: Int, canceled: Boolean) {
        if (!canceled) {
            if (entryIndex >= 0) {
                savePreferenceInt(entryIndex, resources.getString(R.string.setting_default_tax_rate))
                taxRateView.text = formatPercent(getIntPreference(resources.getString(R.string.setting_default_tax_rate)))
                taxRateSeekBar.progress = getIntPreference(resources.getString(R.string.setting_default_tax_rate))
            } else {
                // The dialog starts from the stored rate, which is what the label shows.
                TaxRateDialog(
                    this,
                    getIntPreference(resources.getString(R.string.setting_default_tax_rate)), resources.getString(R.string.tax_rate), this
                )
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * Only drags by the user on the tax seek bar are saved. For example, a drag to 1057 stores
     * 1000, and the bar is moved back to 1000. Setting progress here calls this method again with
     * fromUser false, so that call saves nothing and the update does not loop.
     */
    override fun onProgressChanged(seekBar: SeekBar?, value: Int, fromUser: Boolean) {
        if (seekBar != null && fromUser && seekBar.id == R.id.STG_SeekBar_Tax_Rate) {
            // snap the rate down to whole percents
            savePreferenceInt(
                value / 100 * 100,
                resources.getString(R.string.setting_default_tax_rate)
            )
            taxRateView.text = formatPercent(getIntPreference(resources.getString(R.string.setting_default_tax_rate)))
            taxRateSeekBar.progress = getIntPreference(resources.getString(R.string.setting_default_tax_rate))
        }
    }

    /**
     * Tabs 0 and 4 always open. The List tab needs at least one name: with exactly one name it
     * opens directly, and with more it asks the user to pick. The Collection and Recent tabs need
     * positive counts. Any other tab does nothing.
     */
    private fun openTab(tab: Int) {
        // Stays empty for every tab except List with exactly one name, and openScreenOrLink only
        // reads it for the List screen.
        var listName = ""
        when (tab) {
            0, 4 -> {
            }

            1 -> {
                if (listNames.isEmpty()) {
                    val toast = Toast.makeText(this, R.string.CM_ERR_0080, Toast.LENGTH_LONG)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                    return
                } else if (listNames.size != 1) {
                    // The picked name comes back through onListNameSelected, which opens the List
                    // screen unless the dialog was canceled.
                    ChoiceDialog(this, listNames, 1, this)
                    return
                } else {
                    listName = listNames[0]
                }
            }

            2 -> if (collectionCount <= 0) {
                val toast = Toast.makeText(this, R.string.CM_ERR_0170, Toast.LENGTH_LONG)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
                return
            }

            3 -> if (recentCount <= 0) {
                val toast = Toast.makeText(this, R.string.CM_ERR_0180, Toast.LENGTH_LONG)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
                return
            }

            else -> return
        }
        // Reached only after the tab's check has passed. Tabs 0 to 3 leave this screen, and tab 4
        // opens the privacy policy link.
        openScreenOrLink(tab, listName)
    }

    /**
     * Unless canceled, asks the system document creator for a new file with the backup file name
     * as the suggested title. The chosen location returns through exportLauncher to
     * onExportResult. If there is no package manager or no app handles the intent, the no-browser
     * error toast is shown.
     */
    override fun onFileMenuSelected(choiceIndex: Int, canceled: Boolean) {
        if (!canceled) {
            when (getStoredPreference(resources.getString(R.string.setting_data_file_type))) {
                else -> {
                    val createIntent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                        addCategory(Intent.CATEGORY_OPENABLE)
                        type = "*/*"
                        putExtra(Intent.EXTRA_TITLE, resources.getString(R.string.backup_data_file_name))
                    }

                    val toastNoBrowser = Toast.makeText(this, resources.getString(R.string.CM_ERR_0200), Toast.LENGTH_LONG)
                    toastNoBrowser.setGravity(Gravity.CENTER, 0, 0)
                    if (packageManager != null) {
                        try {
                            exportLauncher.launch(createIntent)
                            // Returning here skips the error toast below, which is shown only
                            // after a failed launch or when there is no package manager.
                            return
                        } catch (e: ActivityNotFoundException) {
                            // nop
                        }
                    }
                    toastNoBrowser.show()
                }
            }
        }
    }

    /**
     * Tabs 0 to 3 start their activity and finish this one, so the settings screen is not left
     * behind on the back stack. Any other tab builds the privacy policy URL. A language code found
     * in available_language_codes, other than the first entry, is appended after the sharp string.
     * A code equal to the first entry, or one not in the list, gets the bare link.
     */
    private fun openScreenOrLink(tab: Int, listName: String = "") {
        when (tab) {
            0 -> {
                val activityIntent = Intent(this, MainActivity::class.java)
                activityIntent.putExtra(resources.getString(R.string.intent_extra_name_parent_activity_code), 4)
                activityIntent.putExtra(resources.getString(R.string.intent_extra_name_check_mode), 1)
                activityIntent.putExtra(resources.getString(R.string.intent_extra_name_item_key), -1L) // MainActivity reads a Long
                startActivity(activityIntent)
                finish()
            }

            1 -> {
                val activityIntent = Intent(this, ListActivity::class.java)
                activityIntent.putExtra(resources.getString(R.string.intent_extra_name_target_list_name), listName)
                startActivity(activityIntent)
                finish()
            }

            2 -> {
                val activityIntent = Intent(this, CollectionActivity::class.java)
                startActivity(activityIntent)
                finish()
            }

            3 -> {
                val activityIntent = Intent(this, RecentActivity::class.java)
                startActivity(activityIntent)
                finish()
            }

            else -> {
                var url = getLanguageCode(this)
                if (resources.getStringArray(R.array.available_language_codes).indexOf(url) >= 0 && url != resources.getStringArray(R.array.available_language_codes)[0]) {
                    url = resources.getString(R.string.privacy_policy_link) + resources.getString(R.string.sharp) + url
                } else {
                    url = resources.getString(R.string.privacy_policy_link)
                }
                val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                val noBrowserToast = Toast.makeText(this, resources.getString(R.string.dialog_choose_web_browser_not_found), Toast.LENGTH_LONG)
                noBrowserToast.setGravity(Gravity.CENTER, 0, 0)
                // The chooser opens only if some activity resolves the view intent. Otherwise, or
                // if launching throws, the toast below tells the user that no browser was found.
                if (packageManager != null && viewIntent.resolveActivity(packageManager) != null) {
                    try {
                        startActivity(Intent.createChooser(viewIntent, resources.getString(R.string.dialog_choose_web_browser)))
                        return
                    } catch (e: ActivityNotFoundException) {
                        // nop
                    }
                }

                noBrowserToast.show()
            }
        }
    }

    /**
     * Ad lifecycle calls are made only when consent allows ads, which matches the check in
     * onCreate and onResume.
     */
    override fun onDestroy() {
        super.onDestroy()
        adBanner?.let {
            if (consentManager.canRequestAds()) {
                it.handleLifecycle(this, 3)
            }
        }
    }

    /**
     * Uses the same consent check as the other lifecycle hooks before it passes the pause to the
     * banner.
     */
    override fun onPause() {
        super.onPause()
        adBanner?.let {
            if (consentManager.canRequestAds()) {
                it.handleLifecycle(this, 2)
            }
        }
    }

    /**
     * Called back by the consent reset confirmation dialog opened from the reset button. It clears
     * the stored consent status and then tells the user.
     */
    override fun resetConsent() {
        consentManager.resetConsentStatus()
        UiUtils.showMessage(this, resources.getString(R.string.CM_INFO_0250))
    }

    override fun onListNameSelected(
        inputText: String,
        position: Int,
        canceled: Boolean,
        clipped: Boolean
    ) {
        // The position and clipped flags are ignored, and the chosen name text alone selects which
        // list opens.
        if (!canceled) openScreenOrLink(1, inputText)
    }

    /**
     * Select 0 opens the document picker, whose result goes to onImportResult. Select 1 starts the
     * second phase on the held backup bytes under code 7 and shows an error if there are none.
     * Selects 2 and 3 hand the parsed items to a new list manager under codes 8 and 9. Canceling
     * the backup confirmation discards the held bytes.
     */
    override fun handleImportChoice(
        items: java.util.ArrayList<Item>?,
        select: Int,
        canceled: Boolean
    ) {
        if (!canceled) {
            when (select) {
                0 -> {
                    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                        addCategory(Intent.CATEGORY_OPENABLE)
                        type = "*/*"
                    }

                    val toastNoBrowser = Toast.makeText(this, resources.getString(R.string.CM_ERR_0200), Toast.LENGTH_LONG)
                    toastNoBrowser.setGravity(Gravity.CENTER, 0, 0)
                    if (packageManager != null) {
                        try {
                            importLauncher.launch(intent)
                            return
                        } catch (e: ActivityNotFoundException) {
                            // nop
                        }
                    }
                    toastNoBrowser.show()
                }

                1 -> {
                    if (pendingData != null) {
                        val progressIndicator = ProgressDialogHelper(this)
                        this.progressIndicator = progressIndicator
                        progressIndicator.showLoadingMessage()
                        progressIndicator.show()
                        val callback = DelayedIntentFinisher(2, Intent().apply {
                            putExtra(resources.getString(R.string.intent_extra_name_operation_code), 7) // second phase of importing
                        }, Handler(Looper.getMainLooper()), this)
                        callback.delayMillis = 500
                        callback.schedule()
                        // The parse thread takes the held bytes in its raw data slot and reports
                        // its names and counts through fileAccess, which onResult's code 7 branch
                        // reads.
                        fileAccess = BackupThread(globals, BackupThread.MODE_PARSE_DATA, null, null, null, pendingData)
                        fileAccess.priority = Thread.MAX_PRIORITY
                        fileAccess.start()
                    } else {
                        val toast = Toast.makeText(this, R.string.CM_ERR_0360, Toast.LENGTH_LONG)
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        toast.show()
                    }
                }

                2 -> {
                    if (items != null && items.isNotEmpty()) {
                        val progressIndicator = ProgressDialogHelper(this)
                        this.progressIndicator = progressIndicator
                        progressIndicator.showLoadingMessage()
                        progressIndicator.show()
                        val callback = DelayedIntentFinisher(2, Intent().apply {
                            putExtra(resources.getString(R.string.intent_extra_name_operation_code), 8)
                        }, Handler(Looper.getMainLooper()), this)
                        callback.delayMillis = 500
                        callback.schedule()
                        dataAccess = ShoppingListManager(globals)
                        // Only the first parsed item is imported in the item branch, while the
                        // list branch appends every item under the first item's list name. A fresh
                        // manager is created each time, so isFinished polling reflects this operation
                        // alone.
                        dataAccess.saveToRecent(items[0], true)
                    }
                }

                3 -> {
                    if (items != null && items.isNotEmpty()) {
                        val progressIndicator = ProgressDialogHelper(this)
                        this.progressIndicator = progressIndicator
                        progressIndicator.showLoadingMessage()
                        progressIndicator.show()
                        val callback = DelayedIntentFinisher(2, Intent().apply {
                            putExtra(resources.getString(R.string.intent_extra_name_operation_code), 9)
                        }, Handler(Looper.getMainLooper()), this)
                        callback.delayMillis = 500
                        callback.schedule()
                        dataAccess = ShoppingListManager(globals)
                        // The list name is taken from the first item, and every parsed item is
                        // appended under that name.
                        dataAccess.appendItems(items[0].listName, items)
                    }
                }
            }
        } else {
            // Only the backup confirmation holds data, so a cancel at any other step leaves
            // pendingData as it is.
            if (select == 1) pendingData = null
        }
    }

    /**
     * Stores the chosen index as text, in the same form that updateSettingTexts parses, and
     * relabels the button at once. This method does not recreate the activity.
     */
    override fun applyLanguage(newLanguage: Int) {
        savePreferenceString(resources.getString(R.string.setting_language_key), newLanguage.toString())
        languageButton.text = resources.getStringArray(R.array.language_item_name)[getStoredPreference(resources.getString(R.string.setting_language_key)).toInt()]
    }
}
