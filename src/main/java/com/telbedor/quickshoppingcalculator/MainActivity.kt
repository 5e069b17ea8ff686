/*
 * Runs the app's price-check screen around one editable Item held in mItem. It shows the item's
 * prices, tax, discount, quantity, names and a square thumbnail, and lets the user change each
 * field through dialogs, long-tap clipboard actions and a seek bar. Each dialog answers through
 * one of the listener interfaces the class implements, and every handler writes into mItem and
 * then calls refreshViews to redraw. Stored data goes through a ShoppingListManager: after each
 * request a DelayedIntentFinisher calls onResult or onValue back later, and those callbacks poll
 * isFinished every 100 ms until the manager is done. mCheckMode and mParentActivityCode come from
 * the launching intent and decide between standalone use with navigation tabs and editing an item
 * opened from another screen, which the activity returns to afterwards.
 */
package com.telbedor.quickshoppingcalculator

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.FileProvider
import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.exifinterface.media.ExifInterface
import app.prefs.formatAmount
import app.prefs.formatPercent
import app.prefs.formatQuantity
import app.prefs.getAppContext
import app.prefs.getLanguageCode
import app.prefs.getLocale
import app.prefs.sanitizeNumericInput
import app.prefs.validateNote
import app.ui.ActionBarContainer
import app.ui.ActivityResultHandler
import app.ui.AdBannerController
import app.ui.AdConsentManager
import app.ui.ChoiceDialog
import app.ui.ConfirmAddQuantityDialog
import app.ui.DelayedIntentFinisher
import app.ui.FlagChangeListener
import app.ui.GroupController
import app.ui.ImageCaptureDialog
import app.ui.ImageSource
import app.ui.IndexedStringListener
import app.ui.IntBoolCallback
import app.ui.IntListener
import app.ui.IntStringBoolListener
import app.ui.Item
import app.ui.ItemEntity
import app.ui.ListNameDialog
import app.ui.LongRangeListener
import app.ui.LongTapDialog
import app.ui.LongTapOperation
import app.ui.MarkerListener
import ui.NoTaxDialogHelper
import app.ui.OnNameChangedListener
import app.ui.OptionPresenter
import app.ui.PlaceholderContext
import app.ui.PlainMarker
import ui.PlainMarker5
import app.ui.ProgressDialogHelper
import app.ui.RoundingSelectListener
import app.ui.SaveTargetDialog
import app.ui.ShoppingListManager
import app.ui.StringFlagListener
import app.ui.TaxRateDialog
import app.ui.TextEventListener
import app.ui.UiUtils
import com.google.android.gms.ads.MobileAds
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.Locale
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * The class is passed as `this` to every dialog, helper and launcher callback, so each dialog
 * answer lands in one of the overrides below. Those overrides share the mItem, mDataAccess and
 * view fields directly.
 */
class MainActivity : AppCompatActivity(), View.OnClickListener, View.OnLongClickListener, IntListener, ActivityResultHandler,
    PlainMarker, LongRangeListener, IndexedStringListener, IntStringBoolListener, RoundingSelectListener,
    FlagChangeListener, StringFlagListener, OnNameChangedListener, PlainMarker5, TextEventListener, IntBoolCallback,
    LongTapOperation, ImageSource, MarkerListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Check mode 1 shows the navigation tabs, and the operation button then opens
     * SaveTargetDialog. Any other value, read from the intent, hides the tabs and makes the button
     * call updateItem. Value 2 also puts a 1-based row number in the title.
     */
    private var mCheckMode: Int = 1
    /**
     * Zero when started directly. Values 1, 2 and 3 name the list, collection and recent screens
     * that back navigation and a successful update return to. onCreate also accepts 4 when it
     * reads the check mode and item key.
     */
    private var mParentActivityCode: Int = 0
    /**
     * Key passed to loadByIds when the screen is opened for one item. A negative or missing key in
     * the intent sends onCreate back to standalone mode.
     */
    private var mItemKey: Long = -1L
    /**
     * Copied from the manager after each load and save. openTabScreen refuses to open the
     * collection or recent screen while the matching count is zero or less.
     */
    private var mCollectionCount: Long = 0
    private var mRecentCount: Long = 0
    /**
     * Never null: a null or empty list from the manager becomes a new empty list. Emptiness
     * decides whether the list tab and the list-name field ask through a ChoiceDialog.
     */
    private var mListNames: ArrayList<String> = ArrayList()
    /**
     * Filled from the loaded item's list name in check mode 2. It is sent back as an extra to
     * ListActivity on back press and after a successful update.
     */
    private var mTargetListName: String = ""
    /**
     * Handlers change this object in place. After save and update results it is replaced by a
     * clone of the manager's current item, so edits made afterwards never reach the manager's
     * copy.
     */
    private lateinit var mItem: Item
    /**
     * A new helper replaces the one from onCreate each time an operation starts. Callbacks hide it
     * through safe calls, so a null value simply skips hiding.
     */
    private var mProgress: ProgressDialogHelper? = null
    /**
     * The application object, cast in onCreate. Every ShoppingListManager created here is built
     * from it.
     */
    private lateinit var mGlobals: Globals
    /**
     * Replaced by a new manager for each load or operation. onResult and onValue read isFinished,
     * resultCode, currentItem, listNames and the counts from whichever instance is current at that
     * moment.
     */
    private lateinit var mDataAccess: ShoppingListManager
    /**
     * Created once, by the first bindViews call that finds it null. Every ad call checks both this
     * field and consent.
     */
    private var mAdBanner: AdBannerController? = null
    /**
     * canRequestAds gates every ad initialization and banner lifecycle call. When consent is
     * missing, onResume asks gatherConsent instead.
     */
    private var mAdConsent: AdConsentManager = AdConsentManager()

    /**
     * These lateinit fields are set only by bindViews, which runs in onCreate, in onResume and
     * before a picked or captured image is loaded. Reading them before the first bindViews call
     * throws.
     */
    private lateinit var mScreenTabListName: FontFitView.FontFitInnerTextView
    private lateinit var mScreenTitle: FontFitView.FontFitInnerTextView
    private lateinit var mScreenTaxedDiscountPrice: FontFitView.FontFitInnerTextView
    private lateinit var mScreenRegularPrice: FontFitView.FontFitInnerTextView
    private lateinit var mScreenPriceTax: Button
    private lateinit var mScreenDiscountRate: FontFitView.FontFitInnerTextView
    private lateinit var mScreenDiscountRounding: Button
    private lateinit var mScreenDiscountRateBar: SeekBar
    private lateinit var mScreenDiscountAmount: FontFitView.FontFitInnerTextView
    private lateinit var mScreenQuantity: FontFitView.FontFitInnerTextView
    private lateinit var mScreenTaxRate: FontFitView.FontFitInnerTextView
    private lateinit var mScreenItemName: FontFitView.FontFitInnerTextView
    private lateinit var mScreenImageButton: RateLengthView.RateLengthImageView
    private lateinit var mScreenListName: FontFitView.FontFitInnerTextView
    /**
     * Holds the thumbnail decoded from mItem.image; null means there is no image and the
     * placeholder is shown. The value is handed to ImageCaptureDialog as the current picture.
     */
    private var mImageBitmap: Bitmap? = null
    /**
     * Content URI the camera app writes its photo to, set in chooseImageSource. The capture result
     * is processed only while this is non-null.
     */
    private var mCaptureUri: Uri? = null

    /**
     * Registered as a property initializer, so registration happens during construction, before
     * the activity is started, as registerForActivityResult requires. The lambda only forwards to
     * the companion handler.
     */
    private val mOpenDocumentLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onPickResult(this, result)
    }

    private val mCaptureLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onCaptureResult(this, result)
    }

    /**
     * OPERATION_SAVE is the operation code that startDataOperation puts in its intent. onResult
     * task 4 matches on it.
     */
    companion object {
        const val OPERATION_SAVE: Int = 0

        @JvmStatic
        fun onPickResult(activity: MainActivity, result: ActivityResult?) {
            if (result != null && result.resultCode == Activity.RESULT_OK) {
                activity.bindViews()

                val data: Intent? = result.data
                var loaded: Boolean = false
                if (data != null) {
                    // A returned Intent is expected to carry the picked document's URI.
                    val uri: Uri = data.data!!
                    loaded = activity.loadImageFromUri(uri)
                }
                // On failure the previous image stays, an error toast is shown, and the image
                // source dialog reopens with the bitmap held before the attempt.
                if (!loaded) {
                    val errorToast: Toast = Toast.makeText(
                        activity,
                        activity.resources.getString(R.string.CM_ERR_0210),
                        Toast.LENGTH_LONG
                    )
                    errorToast.setGravity(Gravity.CENTER, 0, 0)
                    errorToast.show()
                    ImageCaptureDialog(activity, activity.mImageBitmap, activity)
                }
            }
        }

        @JvmStatic
        fun onCaptureResult(activity: MainActivity, result: ActivityResult?) {
            // Needs mCaptureUri from the camera branch of chooseImageSource; without it the result
            // is ignored. The failure path below mirrors onPickResult.
            if (result != null && result.resultCode == Activity.RESULT_OK && activity.mCaptureUri != null) {
                activity.bindViews()

                // With EXTRA_OUTPUT most cameras return no data Intent, so the photo is read from
                // mCaptureUri whether or not data came back.
                val loaded: Boolean = activity.loadImageFromUri(activity.mCaptureUri!!)
                if (!loaded) {
                    val errorToast: Toast = Toast.makeText(
                        activity,
                        activity.resources.getString(R.string.CM_ERR_0210),
                        Toast.LENGTH_LONG
                    )
                    errorToast.setGravity(Gravity.CENTER, 0, 0)
                    errorToast.show()
                    ImageCaptureDialog(activity, activity.mImageBitmap, activity)
                }
            }
        }
    }

    /**
     * Turns the image at the URI into the item's stored thumbnail. It decodes, reads the EXIF
     * orientation, crops to a centered square, rotates, and scales to image_length by
     * image_length. The raw pixels go into mItem.image and the button shows a preview rebuilt from
     * those bytes. It returns false only when no descriptor opens; exceptions from decoding or
     * parsing pass to the caller.
     */
    private fun loadImageFromUri(uri: Uri): Boolean {
        val descriptor: ParcelFileDescriptor? = contentResolver.openFileDescriptor(uri, "r")
        var loaded: Boolean = false
        if (descriptor != null) {
            val fd: java.io.FileDescriptor = descriptor.fileDescriptor
            // Decoding and the EXIF read share one descriptor.
            mImageBitmap = BitmapFactory.decodeFileDescriptor(fd)
            val exif: ExifInterface = ExifInterface(fd)
            var rotationDeg: Int = 0
            // Images without an orientation tag are treated as unrotated
            val orientationAttr: String? = exif.getAttribute(ExifInterface.TAG_ORIENTATION)
            // Orientation values other than the three rotations, including mirrored ones, leave
            // rotationDeg at 0, so such images are shown as decoded.
            val orientation: Int = orientationAttr?.toInt() ?: 0
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotationDeg = 90
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotationDeg = 180
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotationDeg = 270
            }
            // With an image_length of zero or less, cropping, rotation and scaling are all skipped
            // and the decoded bitmap is stored as is.
            val length: Int = resources.getInteger(R.integer.image_length)
            var result: Bitmap = mImageBitmap!!
            if (length > 0) {
                // Crop to a centered square
                val side: Int
                val offsetX: Int
                val offsetY: Int
                // The shorter side becomes the square and the excess is split evenly. For example,
                // 4000×3000 gives side 3000 with offsetX 500, and 3000×4000 gives offsetY 500.
                if (result.height > result.width) {
                    side = result.width
                    offsetX = 0
                    offsetY = (result.height - result.width) / 2
                } else {
                    side = result.height
                    offsetX = (result.width - result.height) / 2
                    offsetY = 0
                }
                result = Bitmap.createBitmap(result, offsetX, offsetY, side, side)
                // Rotation happens after cropping, so turning the square about its center keeps
                // the same side. The true argument turns on filtering.
                if (rotationDeg != 0) {
                    val rotationMatrix: Matrix = Matrix()
                    val center: Float = side.toFloat() / 2
                    rotationMatrix.setRotate(rotationDeg.toFloat(), center, center)
                    result = Bitmap.createBitmap(result, 0, 0, side, side, rotationMatrix, true)
                }
                if (side >= length) {
                    // Shrink in several equal steps for better quality
                    var downscaleSteps: Int = 0
                    if (side > 0 && length > 0) {
                        // The step count is the size ratio rounded, and each step shrinks by the
                        // same factor, the steps-th root of length/side. With side 3000 and length
                        // 300, that is 10 steps of about 0.794. With side 450 and length 300, the
                        // ratio 1.5 rounds to 2 steps of about 0.816. When side equals length
                        // there is 1 step with a factor of 1.
                        val quotient: Double = side.toDouble() / length
                        downscaleSteps = quotient.roundToInt()
                    }
                    if (downscaleSteps > 0) {
                        val scale: Float = exp(ln(length.toDouble() / side.toDouble()) / downscaleSteps).toFloat()
                        val scaleMatrix: Matrix = Matrix()
                        scaleMatrix.postScale(scale, scale)
                        for (i in 0 until downscaleSteps) {
                            result = Bitmap.createBitmap(result, 0, 0, result.width, result.height, scaleMatrix, true)
                        }
                        // Pixel sizes are rounded at every step, so the result can miss length by
                        // a pixel. A result that is still too big gets one more pass of the same
                        // factor. Anything then smaller than length is stretched to exactly length
                        // by length.
                        if (length < result.width || length < result.height) {
                            result = Bitmap.createBitmap(result, 0, 0, result.width, result.height, scaleMatrix, true)
                        }
                        if (length > result.width || length > result.height) {
                            result = Bitmap.createScaledBitmap(result, length, length, true)
                        }
                    }
                } else {
                    // Images smaller than image_length are enlarged in a single scaled copy.
                    result = Bitmap.createScaledBitmap(result, length, length, true)
                }
            }
            mImageBitmap = result
            // mItem.image holds raw uncompressed pixels, not an encoded file. The preview here and
            // refreshViews both read the bytes back as an image_length square in ARGB_8888, four
            // bytes per pixel. A stored array therefore has to hold at least image_length ×
            // image_length × 4 bytes.
            val pixelBuffer: ByteBuffer = ByteBuffer.allocate(result.byteCount)
            mImageBitmap!!.copyPixelsToBuffer(pixelBuffer)
            mItem.image = pixelBuffer.array()
            val preview: Bitmap = Bitmap.createBitmap(
                resources.getInteger(R.integer.image_length),
                resources.getInteger(R.integer.image_length),
                Bitmap.Config.ARGB_8888
            )
            preview.copyPixelsFromBuffer(ByteBuffer.wrap(mItem.image))
            mScreenImageButton.setImageBitmap(preview)
            descriptor.close()
            loaded = true
        }
        return loaded
    }

    /**
     * Looks every view up again on each call and sets tab visibility from the current mCheckMode.
     * Running it repeatedly is expected, since it is called from onCreate, onResume and both image
     * results.
     */
    private fun bindViews() {
        mScreenTabListName = findViewById(R.id.MAIN_Tab_List_Name)
        mScreenTitle = findViewById(R.id.MAIN_TextView_Title)
        mScreenTaxedDiscountPrice = findViewById(R.id.MAIN_TextView_TaxedDiscountPrice)
        mScreenRegularPrice = findViewById(R.id.MAIN_TextView_RegularPrice)
        mScreenPriceTax = findViewById(R.id.MAIN_Button_Price_Tax)
        mScreenDiscountRate = findViewById(R.id.MAIN_TextView_DiscountRate)
        mScreenDiscountRounding = findViewById(R.id.MAIN_Button_DiscountRate_Rounding)
        mScreenDiscountRateBar = findViewById(R.id.MAIN_SeekBar_DiscountRate)
        mScreenDiscountAmount = findViewById(R.id.MAIN_TextView_DiscountAmount)
        mScreenQuantity = findViewById(R.id.MAIN_TextView_Quantity)
        mScreenTaxRate = findViewById(R.id.MAIN_TextView_TaxRate)
        mScreenItemName = findViewById(R.id.MAIN_TextView_ItemName)
        mScreenImageButton = findViewById(R.id.MAIN_ImageView_ImageCapture)
        mScreenListName = findViewById(R.id.MAIN_TextView_ListName)
        // In check mode 1 the tab bar and its dividers and the list-name row show, the list-name
        // tab label hides, and the title is fixed to the price-check string. Otherwise all of that
        // is inverted, and loadItemData later fills the tab label and the title.
        if (mCheckMode == 1) {
            mScreenTabListName.visibility = View.GONE
            val tabList: View = findViewById(R.id.MAIN_Tab_List)
            tabList.visibility = View.VISIBLE
            val tabListDivider: View = findViewById(R.id.MAIN_Tab_Bar1)
            tabListDivider.visibility = View.VISIBLE
            val tabCollection: View = findViewById(R.id.MAIN_Tab_Collection)
            tabCollection.visibility = View.VISIBLE
            val tabCollectionDivider: View = findViewById(R.id.MAIN_Tab_Bar2)
            tabCollectionDivider.visibility = View.VISIBLE
            val tabRecent: View = findViewById(R.id.MAIN_Tab_Recent)
            tabRecent.visibility = View.VISIBLE
            val tabRecentDivider: View = findViewById(R.id.MAIN_Tab_Bar3)
            tabRecentDivider.visibility = View.VISIBLE
            val tabSetting: View = findViewById(R.id.MAIN_Tab_Setting)
            tabSetting.visibility = View.VISIBLE
            val tabSettingDivider: View = findViewById(R.id.MAIN_Tab_Bar4)
            tabSettingDivider.visibility = View.VISIBLE
            val tabPrivacy: View = findViewById(R.id.MAIN_Tab_PrivacyPolicy)
            tabPrivacy.visibility = View.VISIBLE
            mScreenTitle.text = resources.getString(R.string.activity_price_check)
            val subListName: View = findViewById(R.id.MAIN_Sub_ListName)
            subListName.visibility = View.VISIBLE
        } else {
            mScreenTabListName.visibility = View.VISIBLE
            val tabList: View = findViewById(R.id.MAIN_Tab_List)
            tabList.visibility = View.GONE
            val tabListDivider: View = findViewById(R.id.MAIN_Tab_Bar1)
            tabListDivider.visibility = View.GONE
            val tabCollection: View = findViewById(R.id.MAIN_Tab_Collection)
            tabCollection.visibility = View.GONE
            val tabCollectionDivider: View = findViewById(R.id.MAIN_Tab_Bar2)
            tabCollectionDivider.visibility = View.GONE
            val tabRecent: View = findViewById(R.id.MAIN_Tab_Recent)
            tabRecent.visibility = View.GONE
            val tabRecentDivider: View = findViewById(R.id.MAIN_Tab_Bar3)
            tabRecentDivider.visibility = View.GONE
            val tabSetting: View = findViewById(R.id.MAIN_Tab_Setting)
            tabSetting.visibility = View.GONE
            val tabSettingDivider: View = findViewById(R.id.MAIN_Tab_Bar4)
            tabSettingDivider.visibility = View.GONE
            val tabPrivacy: View = findViewById(R.id.MAIN_Tab_PrivacyPolicy)
            tabPrivacy.visibility = View.GONE
            val subListName: View = findViewById(R.id.MAIN_Sub_ListName)
            subListName.visibility = View.GONE
        }
        // The banner controller receives both the phone and the tablet containers and their scroll
        // spacers. Which ones it uses is left to AdBannerController.
        if (mAdBanner == null) {
            val scrollForDummySpacePhone: TextView = findViewById(R.id.MAIN_TextView_Scroll_For_Dummy_Space_Phone)
            val scrollForDummySpaceTablet: TextView = findViewById(R.id.MAIN_TextView_Scroll_For_Dummy_Space_Tablet)
            val advertisementPhone: LinearLayout = findViewById(R.id.MAIN_LinearLayout_For_Advertisement_Phone)
            val advertisementTablet: LinearLayout = findViewById(R.id.MAIN_LinearLayout_For_Advertisement_Tablet)
            val scrollDummyPhone: ArrayList<TextView> = ArrayList<TextView>()
            scrollDummyPhone.add(scrollForDummySpacePhone)
            val scrollDummyTablet: ArrayList<TextView> = ArrayList<TextView>()
            scrollDummyTablet.add(scrollForDummySpaceTablet)
            mAdBanner = AdBannerController(advertisementPhone, advertisementTablet, scrollDummyPhone, scrollDummyTablet)
        }
    }

    private fun loadItemData() {
        // An item from another screen is loaded from the first loaded entity. When none came back,
        // the current item is dropped and the screen resets to standalone.
        if (mCheckMode != 1 || mParentActivityCode != 0) {
            // Parent codes 1 to 3 take the first entity from loadByIds. A standalone start with
            // parent 0 goes to resetCurrentItem, which reuses the snapshot's current item when the
            // manager has one.
            if (mParentActivityCode == 1 || mParentActivityCode == 2 || mParentActivityCode == 3) {
                if (mDataAccess.items != null && mDataAccess.items!!.isNotEmpty()) {
                    val entity: ItemEntity = mDataAccess.items!![0]
                    mDataAccess.currentItem = Item(entity)
                    mItem = mDataAccess.currentItem!!
                    // In edit mode (check mode 2) the title shows a 1-based row number: the list
                    // position for parent 1, the collection position for parent 2, and otherwise
                    // the recentPosition.
                    if (mCheckMode == 2) {
                        // The tab label shows the list name in brackets for a list parent, and a
                        // fixed screen name for collection or recent.
                        mTargetListName = mItem.listName
                        if (mParentActivityCode == 1) {
                            val prefix: String = resources.getString(R.string.brackets1left)
                            val suffix: String = resources.getString(R.string.brackets1right)
                            mScreenTabListName.text = prefix + mTargetListName + suffix
                        } else if (mParentActivityCode == 2) {
                            mScreenTabListName.text = resources.getString(R.string.activity_collection)
                        } else {
                            mScreenTabListName.text = resources.getString(R.string.activity_recent)
                        }
                        val title: String = resources.getString(R.string.line_column)
                        val position: Int = when (mParentActivityCode) {
                            1 -> mItem.listPosition
                            2 -> mItem.collectionPosition
                            else -> mItem.recentPosition
                        }
                        // The line_column string's %1 is replaced with the 1-based position. For
                        // example, listPosition 4 shows as 5.
                        mScreenTitle.text = title.replace("%1", (position + 1).toString())
                        refreshViews()
                        return
                    }
                    // Outside check mode 2 the loaded item is kept, but its id is set to -1, the
                    // same marker resetCurrentItem uses for an item treated as not yet stored.
                    mItem.id = -1L
                    refreshViews()
                    return
                }
                mDataAccess.currentItem = null
                resetCurrentItem()
            }
        } else {
            resetCurrentItem()
        }
        refreshViews()
    }

    /**
     * Redraws every field from mItem. Money fields go through formatAmount and rates through
     * formatPercent, and both are stored as whole hundredths. Rounding values outside 0 to 2 leave
     * the button's previous text in place.
     */
    private fun refreshViews() {
        mScreenTaxedDiscountPrice.text = formatAmount(mItem.totalPrice)
        mScreenRegularPrice.text = formatAmount(mItem.regularPrice)
        if (mItem.taxIncluded) {
            mScreenPriceTax.text = resources.getString(R.string.tax_include)
        } else {
            mScreenPriceTax.text = resources.getString(R.string.tax_exclude)
        }
        mScreenDiscountRate.text = formatPercent(mItem.discountRate)
        when (mItem.discountRounding) {
            0 -> mScreenDiscountRounding.text = resources.getStringArray(R.array.rounding_button)[0]
            1 -> mScreenDiscountRounding.text = resources.getStringArray(R.array.rounding_button)[1]
            2 -> mScreenDiscountRounding.text = resources.getStringArray(R.array.rounding_button)[2]
        }
        // The seek bar's maximum of 10000 hundredths is 100.00%. Setting progress here does not
        // loop back into an edit, because onProgressChanged ignores changes not made by the user.
        mScreenDiscountRateBar.max = 10000
        mScreenDiscountRateBar.progress = mItem.discountRate
        mScreenDiscountAmount.text = formatAmount(mItem.discountAmount)
        mScreenQuantity.text = formatQuantity(mItem.quantity)
        mScreenTaxRate.text = formatPercent(mItem.taxRate)
        mScreenItemName.text = mItem.itemName
        mScreenListName.text = mItem.listName
        // The bitmap is rebuilt from the stored bytes on every refresh. An empty array is the only
        // "no image" state.
        if (mItem.image.isNotEmpty()) {
            mImageBitmap = Bitmap.createBitmap(
                resources.getInteger(R.integer.image_length),
                resources.getInteger(R.integer.image_length),
                Bitmap.Config.ARGB_8888
            )
            mImageBitmap!!.copyPixelsFromBuffer(ByteBuffer.wrap(mItem.image))
        } else {
            mImageBitmap = null
        }
        if (mImageBitmap == null) {
            UiUtils.showNoImage(mScreenImageButton)
        } else {
            mScreenImageButton.setImageBitmap(mImageBitmap)
        }
    }

    /**
     * Falls back to standalone mode. A current item is kept with id -1 and quantity 1. Without
     * one, a blank item is used and the parent code is cleared.
     */
    private fun resetCurrentItem() {
        mCheckMode = 1
        if (mDataAccess.currentItem != null) {
            mDataAccess.currentItem!!.id = -1L
            mDataAccess.currentItem!!.quantity = 1
            mItem = mDataAccess.currentItem!!
        } else {
            mParentActivityCode = 0
            mItem = Item()
        }
    }

    /**
     * Tabs 6 (settings) and 7 (privacy policy) open at once. Tabs 3 to 5 first need a finished
     * manager and something to show: at least one list, or a positive collection or recent count.
     * Any other index does nothing.
     */
    private fun openTabScreen(tabIndex: Int) {
        var targetListName: String = ""
        if (tabIndex == 6 || tabIndex == 7) {
            navigateToScreen(tabIndex, "")
            return
        }
        if (!mDataAccess.isFinished) {
            val busyToast: Toast = Toast.makeText(this, R.string.CM_ERR_0440, Toast.LENGTH_LONG)
            busyToast.setGravity(Gravity.CENTER, 0, 0)
            busyToast.show()
            return
        }
        when (tabIndex) {
            3 -> {
                if (mListNames.isEmpty()) {
                    val noListToast: Toast = Toast.makeText(this, R.string.CM_ERR_0080, Toast.LENGTH_LONG)
                    noListToast.setGravity(Gravity.CENTER, 0, 0)
                    noListToast.show()
                    return
                }
                // With several lists the user picks one in a dialog, whose answer comes back
                // through onListNameSelected. With exactly one list it opens directly.
                if (mListNames.size != 1) {
                    ChoiceDialog(this, mListNames, 3, this, false)
                    return
                }
                targetListName = mListNames[0]
            }
            4 -> {
                if (mCollectionCount <= 0) {
                    val noCollectionToast: Toast = Toast.makeText(this, R.string.CM_ERR_0170, Toast.LENGTH_LONG)
                    noCollectionToast.setGravity(Gravity.CENTER, 0, 0)
                    noCollectionToast.show()
                    return
                }
            }
            5 -> {
                if (mRecentCount <= 0) {
                    val noRecentToast: Toast = Toast.makeText(this, R.string.CM_ERR_0180, Toast.LENGTH_LONG)
                    noRecentToast.setGravity(Gravity.CENTER, 0, 0)
                    noRecentToast.show()
                    return
                }
            }
            else -> return
        }
        navigateToScreen(tabIndex, targetListName)
    }

    /**
     * Indices 3 to 6 start the matching activity and finish this one. The list screen also
     * receives the chosen list name. Every other index opens the privacy policy in a browser
     * chosen by the user.
     */
    private fun navigateToScreen(tabIndex: Int, targetListName: String?) {
        var targetUrl: String
        when (tabIndex) {
            3 -> {
                val listActivityIntent: Intent = Intent(this, ListActivity::class.java)
                listActivityIntent.putExtra(resources.getString(R.string.intent_extra_name_target_list_name), targetListName)
                startActivity(listActivityIntent)
                finish()
                return
            }
            4 -> {
                val collectionActivityIntent: Intent = Intent(this, CollectionActivity::class.java)
                startActivity(collectionActivityIntent)
                finish()
                return
            }
            5 -> {
                val recentActivityIntent: Intent = Intent(this, RecentActivity::class.java)
                startActivity(recentActivityIntent)
                finish()
                return
            }
            6 -> {
                val settingsActivityIntent: Intent = Intent(this, SettingsActivity::class.java)
                startActivity(settingsActivityIntent)
                finish()
                return
            }
            else -> {
                val languageCode: String = getLanguageCode(this)
                val availableLanguageCodes: Array<String> = resources.getStringArray(R.array.available_language_codes)
                // The language suffix is added only for a code found in available_language_codes
                // that is not the array's first entry. For the second entry, the link gets the
                // sharp string and that code appended. The first entry, or a code not in the
                // array, gets the bare link.
                targetUrl = if (availableLanguageCodes.indexOf(languageCode) >= 0 &&
                    languageCode != resources.getStringArray(R.array.available_language_codes)[0]
                ) {
                    resources.getString(R.string.privacy_policy_link) +
                        resources.getString(R.string.sharp) +
                        languageCode
                } else {
                    resources.getString(R.string.privacy_policy_link)
                }
                val uri: Uri = Uri.parse(targetUrl)
                val implicitIntent: Intent = Intent(Intent.ACTION_VIEW, uri)
                val noBrowserToast: Toast = Toast.makeText(
                    this,
                    resources.getString(R.string.dialog_choose_web_browser_not_found),
                    Toast.LENGTH_LONG
                )
                noBrowserToast.setGravity(Gravity.CENTER, 0, 0)
                // The chooser starts only when some activity resolves the view intent. When
                // nothing resolves or the start throws, the toast built above is shown instead.
                if (packageManager != null && implicitIntent.resolveActivity(packageManager) != null) {
                    try {
                        startActivity(
                            Intent.createChooser(
                                implicitIntent,
                                resources.getString(R.string.dialog_choose_web_browser)
                            )
                        )
                        return
                    } catch (e: ActivityNotFoundException) {
                    }
                }
                noBrowserToast.show()
                return
            }
        }
    }

    /**
     * Source 0 starts the camera, source 1 opens a document picker for images, and any other value
     * removes the item's image. Both launches end in the companion result handlers.
     */
    override fun chooseImageSource(source: Int) {
        when (source) {
            0 -> {
                val fileName: String = resources.getString(R.string.receive_image_file_name)
                // The previous capture file is deleted and an empty one is created in filesDir, so
                // the camera writes into a new file. The authority packageName + ".fileprovider"
                // has to match a FileProvider declared under that name.
                deleteFile(fileName)
                val imageFile: File = File(filesDir, fileName)
                if (!imageFile.exists()) {
                    try {
                        (imageFile.parentFile)!!.mkdirs()
                        imageFile.createNewFile()
                    } catch (e: IOException) {
                    }
                }
                mCaptureUri = FileProvider.getUriForFile(this, this.packageName + ".fileprovider", imageFile)
                val intentCapture: Intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureUri)
                val noCameraToast: Toast = Toast.makeText(
                    this,
                    resources.getString(R.string.CM_ERR_0190),
                    Toast.LENGTH_LONG
                )
                noCameraToast.setGravity(Gravity.CENTER, 0, 0)
                try {
                    // A missing camera app shows up as ActivityNotFoundException from launch and
                    // gets the same toast as a null package manager.
                    if (packageManager == null) {
                        noCameraToast.show()
                        return
                    }
                    mCaptureLauncher.launch(intentCapture)
                } catch (e: ActivityNotFoundException) {
                    noCameraToast.show()
                }
                return
            }
            1 -> {
                val intentChoose: Intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                intentChoose.addCategory(Intent.CATEGORY_OPENABLE)
                intentChoose.setType(resources.getString(R.string.image_file_generic_name))
                val noPickerToast: Toast = Toast.makeText(
                    this,
                    resources.getString(R.string.CM_ERR_0200),
                    Toast.LENGTH_LONG
                )
                noPickerToast.setGravity(Gravity.CENTER, 0, 0)
                try {
                    if (packageManager == null) {
                        noPickerToast.show()
                        return
                    }
                    mOpenDocumentLauncher.launch(intentChoose)
                } catch (e: ActivityNotFoundException) {
                    noPickerToast.show()
                }
                return
            }
            else -> {
                // An empty byte array is what refreshViews treats as "no image", so later
                // refreshes keep showing the placeholder.
                mItem.image = ByteArray(0)
                mImageBitmap = null
                UiUtils.showNoImage(mScreenImageButton)
                return
            }
        }
    }

    /**
     * Receives the LongTapDialog choice for one of the seven editable fields. Action 0 copies the
     * shown text, 1 pastes after validation, 2 resets to a default, and any other code opens that
     * field's edit dialog as onClick does. A cancelled choice changes nothing.
     */
    override fun handleClipboardAction(view: View, isCancel: Boolean, actionCode: Int) {
        if (isCancel) {
            return
        }
        val viewId: Int = view.id
        var shownText: CharSequence = ""
        var accepted: String = ""
        val toastText: Int
        if (actionCode == 0) {
            // Copy the tapped value to the clipboard
            when (viewId) {
                R.id.MAIN_TextView_DiscountAmount -> shownText = mScreenDiscountAmount.text
                R.id.MAIN_TextView_DiscountRate -> shownText = mScreenDiscountRate.text
                R.id.MAIN_TextView_ItemName -> shownText = mScreenItemName.text
                R.id.MAIN_TextView_ListName -> shownText = mScreenListName.text
                R.id.MAIN_TextView_Quantity -> shownText = mScreenQuantity.text
                R.id.MAIN_TextView_RegularPrice -> shownText = mScreenRegularPrice.text
                R.id.MAIN_TextView_TaxRate -> shownText = mScreenTaxRate.text
            }
            // An empty shown value is not copied, and a different info toast tells the user so.
            if (shownText.isNotEmpty()) {
                val clipboard: ClipboardManager = (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager)
                clipboard.setPrimaryClip(ClipData.newPlainText(resources.getString(R.string.clipboard_label_text), shownText))
                toastText = R.string.CM_INFO_0080
            } else {
                toastText = R.string.CM_INFO_0090
            }
            val copyToast: Toast = Toast.makeText(this, resources.getString(toastText), Toast.LENGTH_LONG)
            copyToast.setGravity(Gravity.CENTER, 0, 0)
            copyToast.show()
            return
        }
        if (actionCode == 1) {
            // Paste the clipboard text after validating it for the target field
            val clipboard: ClipboardManager =
                (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager)
            var text: String = ""
            // Only the first clip item is read. A clip without text gives an empty string, which
            // fails validation and ends in the paste-rejected toast.
            if (clipboard.hasPrimaryClip() && clipboard.primaryClip!!.itemCount > 0) {
                if (clipboard.primaryClip!!.getItemAt(0) != null) {
                    text = clipboard.primaryClip!!.getItemAt(0).text?.toString() ?: ""
                }
            }
            when (viewId) {
                // The discount amount passes the current price where the plain price passes -1L.
                // This matches the price acting as the maximum that GroupController receives for
                // discounts. Both rates share one argument set, and quantity has its own.
                R.id.MAIN_TextView_DiscountAmount -> accepted = sanitizeNumericInput(
                    text,
                    1,
                    mItem.price,
                    15,
                    12,
                    2,
                    -1
                )
                R.id.MAIN_TextView_DiscountRate, R.id.MAIN_TextView_TaxRate -> accepted = sanitizeNumericInput(
                    text,
                    3,
                    -1L,
                    6,
                    3,
                    2,
                    -1
                )
                R.id.MAIN_TextView_ItemName, R.id.MAIN_TextView_ListName -> {
                    // A pasted name is accepted only when validateNote returns an empty result.
                    // Anything else leaves accepted empty and shows the rejection toast.
                    if (validateNote(text).isEmpty()) {
                        accepted = text
                    }
                }
                R.id.MAIN_TextView_Quantity -> accepted = sanitizeNumericInput(
                    text,
                    2,
                    -1L,
                    999,
                    -1,
                    -1,
                    1
                )
                R.id.MAIN_TextView_RegularPrice -> accepted = sanitizeNumericInput(
                    text,
                    1,
                    -1L,
                    15,
                    12,
                    2,
                    -1
                )
            }
            if (accepted.isNotEmpty()) {
                when (viewId) {
                    R.id.MAIN_TextView_DiscountAmount -> {
                        // Money and rates are kept as whole hundredths. For example, "12.34"
                        // becomes 1234 and a rate of "8.5" percent becomes 850.
                        // These round, so "0.29" (28.999... hundredths) becomes 29.
                        mItem.discountAmount = (accepted.toDouble() * 100).roundToLong()
                    }
                    R.id.MAIN_TextView_DiscountRate -> {
                        mItem.discountRate = (accepted.toDouble() * 100).roundToInt()
                    }
                    R.id.MAIN_TextView_ItemName -> {
                        mItem.itemName = accepted
                    }
                    R.id.MAIN_TextView_ListName -> {
                        mItem.listName = accepted
                    }
                    R.id.MAIN_TextView_Quantity -> {
                        mItem.quantity = accepted.toInt()
                    }
                    R.id.MAIN_TextView_RegularPrice -> {
                        mItem.price = (accepted.toDouble() * 100).roundToLong()
                        // Keeps discountAmount at or below price. For example, pasting a price of
                        // 5.00 (500) while the discount is 800 lowers the discount to 500.
                        if (mItem.price < mItem.discountAmount) {
                            mItem.discountAmount = mItem.price
                        }
                    }
                    R.id.MAIN_TextView_TaxRate -> {
                        mItem.taxRate = (accepted.toDouble() * 100).roundToInt()
                    }
                }
                refreshViews()
                return
            } else {
                val pasteToast: Toast = Toast.makeText(this, resources.getString(R.string.CM_INFO_0100), Toast.LENGTH_LONG)
                pasteToast.setGravity(Gravity.CENTER, 0, 0)
                pasteToast.show()
            }
            return
        }
        if (actionCode == 2) {
            // Reset the field to its default value
            when (viewId) {
                // Defaults are zero for money and rates, empty for names and 1 for quantity.
                // Resetting the price to 0 also clamps the discount to 0.
                R.id.MAIN_TextView_DiscountAmount -> {
                    mItem.discountAmount = 0L
                }
                R.id.MAIN_TextView_DiscountRate -> {
                    mItem.discountRate = 0
                }
                R.id.MAIN_TextView_ItemName -> {
                    mItem.itemName = ""
                }
                R.id.MAIN_TextView_ListName -> {
                    mItem.listName = ""
                }
                R.id.MAIN_TextView_Quantity -> {
                    mItem.quantity = 1
                }
                R.id.MAIN_TextView_RegularPrice -> {
                    mItem.price = 0L
                    if (mItem.price < mItem.discountAmount) {
                        mItem.discountAmount = mItem.price
                    }
                }
                R.id.MAIN_TextView_TaxRate -> {
                    mItem.taxRate = 0
                }
            }
            refreshViews()
            return
        }
        // Other action codes fall through to the same edit dialogs that onClick opens. For
        // example, with a comma separator, "1,234.50" becomes "1234.50" and then 123450
        // hundredths.
        when (viewId) {
            R.id.MAIN_TextView_DiscountAmount -> {
                var discountAmountText: String = mScreenDiscountAmount.text.toString()
                // Shown values are parsed back after removing the thousands separator. This
                // depends on the display format of formatAmount and formatPercent.
                // They are rounded to hundredths.
                discountAmountText = discountAmountText.replace(resources.getString(R.string.thousands_separator), "")
                val discountRangeValue: Long = (discountAmountText.toDouble() * 100).roundToLong()
                val maximumAmount: Long = mItem.price
                // The price is passed as the maximum, and onRangeChanged reads a target of zero or
                // more as a discount answer.
                GroupController(this, discountRangeValue, maximumAmount, this)
            }
            R.id.MAIN_TextView_DiscountRate -> {
                var discountRateText: String = mScreenDiscountRate.text.toString()
                discountRateText = discountRateText.replace(resources.getString(R.string.thousands_separator), "")
                discountRateText = discountRateText.replace(resources.getString(R.string.percent), "")
                val discountRateValue: Int = (discountRateText.toDouble() * 100).roundToInt()
                val dialogTitle: String = resources.getString(R.string.discount_rate)
                TaxRateDialog(this, discountRateValue, dialogTitle, this)
            }
            R.id.MAIN_TextView_ItemName -> {
                val itemName: String = mScreenItemName.text.toString()
                ListNameDialog(this, itemName, 1, this)
            }
            R.id.MAIN_TextView_ListName -> {
                if (mListNames.isEmpty()) {
                    val listName: String = mScreenListName.text.toString()
                    ListNameDialog(this, listName, 2, this)
                } else {
                    // When lists exist, the user picks from them under request code 8, which can
                    // also lead to a new name through onListNameSelected.
                    ChoiceDialog(this, mListNames, 8, this, true)
                }
            }
            R.id.MAIN_TextView_Quantity -> {
                var quantityText: String = mScreenQuantity.text.toString()
                quantityText = quantityText.replace(resources.getString(R.string.thousands_separator), "")
                val quantityValue: Int = quantityText.toInt()
                OptionPresenter(this, quantityValue, this)
            }
            R.id.MAIN_TextView_RegularPrice -> {
                var regularPriceText: String = mScreenRegularPrice.text.toString()
                regularPriceText = regularPriceText.replace(resources.getString(R.string.thousands_separator), "")
                val regularPriceRangeValue: Long = (regularPriceText.toDouble() * 100).roundToLong()
                // Target -1L marks a regular-price edit: onRangeChanged sends negative targets to
                // price and clamps the discount.
                GroupController(this, regularPriceRangeValue, -1L, this)
            }
            R.id.MAIN_TextView_TaxRate -> {
                // The tax rate field opens a choice dialog first. onTaxRateActionSelected opens
                // TaxRateDialog only for a negative selection.
                ChoiceDialog(this, this)
            }
        }
    }

    /**
     * Starts a save or load of the current item and schedules a check (task 4, operation
     * OPERATION_SAVE) one second later. The chosen target mode travels in the intent, so
     * onResult knows which counters to refresh.
     */
    fun startDataOperation(saveTarget: Int) {
        val progressIntent: Intent = Intent()
        progressIntent.putExtra(resources.getString(R.string.intent_extra_name_operation_code), OPERATION_SAVE)
        progressIntent.putExtra(resources.getString(R.string.intent_extra_name_selected_save_target_mode), saveTarget)
        mProgress = ProgressDialogHelper(this)
        mProgress!!.showSendingMessage()
        mProgress!!.show()
        // The check is scheduled before the manager is replaced and the save starts. It first runs
        // 1000 ms later and then re-polls every 100 ms in onResult.
        val progressFinisher: DelayedIntentFinisher = DelayedIntentFinisher(4, progressIntent, Handler(Looper.getMainLooper()), this)
        progressFinisher.setDelayMillis(1000)
        progressFinisher.schedule()
        // A fresh ShoppingListManager is created for each operation, so the isFinished check in
        // onResult reflects only this request.
        mDataAccess = ShoppingListManager(mGlobals)
        // Targets 0, 1 and 2 save to the list, the collection or both. Every other value saves to
        // recent with a false flag.
        when (saveTarget) {
            0 -> mDataAccess.saveToList(mItem)
            1 -> mDataAccess.saveToCollection(mItem)
            2 -> mDataAccess.saveToListAndCollection(mItem)
            else -> mDataAccess.saveToRecent(mItem, false)
        }
    }

    /**
     * Answers ConfirmAddQuantityDialog. Cancelling dialog type 2 shows an info message, and
     * cancelling any other type shows an error. Confirming runs addQuantity on a new manager under
     * operation code 2, which onResult task 4 checks after 1000 ms.
     */
    override fun onConfirmAddQuantity(dialogType: Int, isCancel: Boolean) {
        if (isCancel) {
            val cancelToast: Toast = Toast.makeText(
                this,
                if (dialogType == 2) R.string.CM_INFO_0040 else R.string.CM_ERR_0100,
                Toast.LENGTH_LONG
            )
            cancelToast.setGravity(Gravity.CENTER, 0, 0)
            cancelToast.show()
        } else {
            val progressIntent: Intent = Intent()
            progressIntent.putExtra(resources.getString(R.string.intent_extra_name_operation_code), 2)
            mProgress = ProgressDialogHelper(this)
            mProgress!!.showSendingMessage()
            mProgress!!.show()
            val progressFinisher: DelayedIntentFinisher = DelayedIntentFinisher(4, progressIntent, Handler(Looper.getMainLooper()), this)
            progressFinisher.setDelayMillis(1000)
            progressFinisher.schedule()
            mDataAccess = ShoppingListManager(mGlobals)
            mDataAccess.addQuantity(mItem)
        }
    }

    /**
     * Task 2 finishes the first-launch load and task 4 finishes save, update and add-quantity
     * operations; any other task only hides progress. Each branch re-polls every 100 ms while the
     * manager is busy.
     */
    override fun onResult(taskNumber: Int, data: Intent?, taskDuration: Int) {
        when (taskNumber) {
            2 -> {
                if (data == null) {
                    mProgress?.hide()
                    return
                }
                // Only the first-launch path in onCreate puts a start time in this intent. A
                // missing time hides the progress dialog and skips loading here.
                val initialStartTime: Long = data.getLongExtra(resources.getString(R.string.intent_extra_name_progress_start_time), -1L)
                if (initialStartTime < 0L) {
                    mProgress?.hide()
                    return
                }
                if (!mDataAccess.isFinished) {
                    val retryIntent: Intent = Intent()
                    retryIntent.putExtra(resources.getString(R.string.intent_extra_name_progress_start_time), initialStartTime)
                    // The same start time is carried into each retry, so the elapsed time below
                    // still counts from the first request.
                    val retryFinisher: DelayedIntentFinisher = DelayedIntentFinisher(2, retryIntent, Handler(Looper.getMainLooper()), this, 0)
                    retryFinisher.setDelayMillis(100)
                    retryFinisher.schedule()
                    return
                }
                mListNames = if ((mDataAccess.listNames == null)) {
                    ArrayList<String>()
                } else {
                    if (mDataAccess.listNames!!.isEmpty()) {
                        ArrayList<String>()
                    } else {
                        mDataAccess.listNames!!
                    }
                }
                mCollectionCount = mDataAccess.collectionCount
                mRecentCount = mDataAccess.recentCount
                loadItemData()
                // Keep the progress dialog up for at least the given duration
                val minimumDuration: Long = taskDuration.toLong()
                val elapsedTime: Long = System.currentTimeMillis() - initialStartTime
                // For example, with taskDuration 3000 and 1200 ms elapsed, a close button appears
                // and task 3 runs 1800 ms later; onValue then hides the dialog and sets up ads. A
                // slower load, or any parent code, hides the dialog at once.
                if (minimumDuration >= elapsedTime && mParentActivityCode == 0) {
                    mProgress?.showCloseButton()
                    val loadingFinisher: DelayedIntentFinisher = DelayedIntentFinisher(3, Handler(Looper.getMainLooper()), this)
                    loadingFinisher.setDelayMillis((minimumDuration - elapsedTime).toInt())
                    loadingFinisher.schedule()
                    return
                }
                mProgress?.hide()
            }
            4 -> {
                if (data == null) {
                    mProgress?.hide()
                    return
                }
                // A missing operation code defaults to 6, which matches no branch, so progress
                // hides without a toast.
                val operationCode: Int = data.getIntExtra(resources.getString(R.string.intent_extra_name_operation_code), 6)
                val messageId: Int
                when (operationCode) {
                    OPERATION_SAVE -> {
                        val selectedSaveTarget: Int = data.getIntExtra(resources.getString(R.string.intent_extra_name_selected_save_target_mode), -1)
                        // Only targets 0 to 3 are accepted. Anything else hides progress silently.
                        if ((selectedSaveTarget != 0) && (selectedSaveTarget != 1) && (selectedSaveTarget != 2) && (selectedSaveTarget != 3)) {
                            mProgress?.hide()
                            return
                        }
                        if (!mDataAccess.isFinished) {
                            val retryIntent: Intent = Intent()
                            retryIntent.putExtra(resources.getString(R.string.intent_extra_name_operation_code), OPERATION_SAVE)
                            retryIntent.putExtra(resources.getString(R.string.intent_extra_name_selected_save_target_mode), selectedSaveTarget)
                            val retryFinisher: DelayedIntentFinisher = DelayedIntentFinisher(4,
                                retryIntent, Handler(Looper.getMainLooper()), this)
                            retryFinisher.setDelayMillis(100)
                            retryFinisher.schedule()
                            return
                        }
                        // Result -1 and the 101 to 106 codes carry a current item state. The
                        // item is copied from it with clone, so later edits do not change the
                        // manager's copy.
                        if (mDataAccess.resultCode == -1 || mDataAccess.resultCode == 101 ||
                            mDataAccess.resultCode == 102 || mDataAccess.resultCode == 103 ||
                            mDataAccess.resultCode == 104 || mDataAccess.resultCode == 105 ||
                            mDataAccess.resultCode == 106) {
                            mItem = mDataAccess.currentItem!!.clone()
                            // Only what the target touched is refreshed: list names for targets 0
                            // and 2, the collection count for 1 and 2, and the recent count every
                            // time.
                            if ((selectedSaveTarget == 0) || (selectedSaveTarget == 2)) {
                                mListNames = if ((mDataAccess.listNames == null)) {
                                    ArrayList<String>()
                                } else {
                                    if (mDataAccess.listNames!!.isEmpty()) {
                                        ArrayList<String>()
                                    } else {
                                        mDataAccess.listNames!!
                                    }
                                }
                            }
                            if ((selectedSaveTarget == 1) || (selectedSaveTarget == 2)) {
                                mCollectionCount = mDataAccess.collectionCount
                            }
                            mRecentCount = mDataAccess.recentCount
                            refreshViews()
                        }
                        mProgress?.hide()
                        // After results 1 and 101 the screen scrolls to the top. The scroll is
                        // posted so it runs after the views just refreshed have been laid out.
                        if ((mDataAccess.resultCode == 1) || (mDataAccess.resultCode == 101)) {
                            val root: ScrollView = findViewById(R.id.MAIN_ScrollView)
                            root.post { root.fullScroll(View.FOCUS_UP) }
                        }
                        // These results ask the user whether to add to the quantity. The answer
                        // comes back through onConfirmAddQuantity, so no result toast is shown
                        // here.
                        when (mDataAccess.resultCode) {
                            // Result codes 2, 3, 5, 6 and 102 map to dialog types 0, 1, 4, 3 and
                            // 2. Only type 2, from result 102, gets the info-style toast when
                            // cancelled.
                            2 -> {
                                ConfirmAddQuantityDialog(this, 0, this)
                                return
                            }
                            3 -> {
                                ConfirmAddQuantityDialog(this, 1, this)
                                return
                            }
                            5 -> {
                                ConfirmAddQuantityDialog(this, 4, this)
                                return
                            }
                            6 -> {
                                ConfirmAddQuantityDialog(this, 3, this)
                                return
                            }
                            102 -> {
                                ConfirmAddQuantityDialog(this, 2, this)
                                return
                            }
                        }
                        // Results 7, 8, 9, 105 and 106 build their text by putting fixed numbers
                        // into the string and return without reaching the shared toast below.
                        // Unlisted codes, including -1, fall to the generic info message.
                        when (mDataAccess.resultCode) {
                            1 -> messageId = R.string.CM_ERR_0120
                            4 -> messageId = R.string.CM_ERR_0110
                            101 -> messageId = R.string.CM_INFO_0030
                            7 -> {
                                val errorToastText: String = resources.getString(R.string.CM_ERR_0330).replace("%1", "100")
                                val errorToast: Toast = Toast.makeText(this, errorToastText, Toast.LENGTH_LONG)
                                errorToast.setGravity(Gravity.CENTER, 0, 0)
                                errorToast.show()
                                return
                            }
                            8 -> {
                                val errorToastText: String = resources.getString(R.string.CM_ERR_0340).replace("%1", "50")
                                val errorToast: Toast = Toast.makeText(this, errorToastText, Toast.LENGTH_LONG)
                                errorToast.setGravity(Gravity.CENTER, 0, 0)
                                errorToast.show()
                                return
                            }
                            9 -> {
                                val errorToastText: String = String.format(resources.getString(R.string.CM_ERR_0350), "100", "50")
                                val errorToast: Toast = Toast.makeText(this, errorToastText, Toast.LENGTH_LONG)
                                errorToast.setGravity(Gravity.CENTER, 0, 0)
                                errorToast.show()
                                return
                            }
                            11 -> messageId = R.string.CM_ERR_0240
                            12 -> messageId = R.string.CM_ERR_0250
                            103 -> messageId = R.string.CM_INFO_0050
                            104 -> messageId = R.string.CM_INFO_0070
                            105 -> {
                                val infoToastText: String = resources.getString(R.string.CM_INFO_0110).replace("%1", "100")
                                val infoToast: Toast = Toast.makeText(this, infoToastText, Toast.LENGTH_LONG)
                                infoToast.setGravity(Gravity.CENTER, 0, 0)
                                infoToast.show()
                                return
                            }
                            106 -> {
                                val infoToastText: String = resources.getString(R.string.CM_INFO_0120).replace("%1", "50")
                                val infoToast: Toast = Toast.makeText(this, infoToastText, Toast.LENGTH_LONG)
                                infoToast.setGravity(Gravity.CENTER, 0, 0)
                                infoToast.show()
                                return
                            }
                            else -> messageId = R.string.CM_INFO_0060
                        }
                    }
                    // Operation 1 is the updateItem call started by the operation button outside
                    // check mode 1.
                    1 -> {
                        if (!mDataAccess.isFinished) {
                            val retryIntent: Intent = Intent()
                            retryIntent.putExtra(resources.getString(R.string.intent_extra_name_operation_code), 1)
                            val retryFinisher: DelayedIntentFinisher = DelayedIntentFinisher(4, retryIntent, Handler(Looper.getMainLooper()), this)
                            retryFinisher.setDelayMillis(100)
                            retryFinisher.schedule()
                            return
                        }
                        mProgress?.hide()
                        // Result -1 means the update succeeded. The activity returns to the
                        // screen that opened it, and for a list that includes the list name.
                        if (mDataAccess.resultCode == -1) {
                            mItem = mDataAccess.currentItem!!.clone()
                            if (mParentActivityCode == 1) {
                                val listBackIntent: Intent = Intent(this, ListActivity::class.java)
                                listBackIntent.putExtra(resources.getString(R.string.intent_extra_name_target_list_name), mTargetListName)
                                startActivity(listBackIntent)
                                finish()
                            }
                            if (mParentActivityCode == 2) {
                                startActivity(Intent(this, CollectionActivity::class.java))
                                finish()
                            }
                            if (mParentActivityCode == 3) {
                                startActivity(Intent(this, RecentActivity::class.java))
                                finish()
                            }
                            return
                        }
                        messageId = when (mDataAccess.resultCode) {
                            11 -> R.string.CM_ERR_0240
                            12 -> R.string.CM_ERR_0250
                            else -> R.string.CM_ERR_0130
                        }
                    }
                    // Operation 2 is the addQuantity confirmed in onConfirmAddQuantity. Only the
                    // recent count is refreshed.
                    2 -> {
                        if (!mDataAccess.isFinished) {
                            val retryIntent: Intent = Intent()
                            retryIntent.putExtra(resources.getString(R.string.intent_extra_name_operation_code), 2)
                            val retryFinisher: DelayedIntentFinisher = DelayedIntentFinisher(4, retryIntent, Handler(Looper.getMainLooper()), this)
                            retryFinisher.setDelayMillis(100)
                            retryFinisher.schedule()
                            return
                        }
                        mProgress?.hide()
                        mRecentCount = mDataAccess.recentCount
                        refreshViews()
                        messageId = R.string.CM_INFO_0240
                    }
                    else -> {
                        mProgress?.hide()
                        return
                    }
                }
                val resultToast: Toast = Toast.makeText(this, messageId, Toast.LENGTH_LONG)
                resultToast.setGravity(Gravity.CENTER, 0, 0)
                resultToast.show()
            }
            else -> {
                mProgress?.hide()
            }
        }
    }

    /**
     * The dialog is identified by comparing its title to resource strings, so a title that matches
     * neither is ignored. A tax rounding choice, or a cancelled tax rounding dialog, returns to
     * NoTaxDialogHelper with the item's current rounding and calculation. A cancelled discount
     * rounding dialog simply closes.
     */
    override fun onRoundingSelected(rounding: Int, title: String, isCancel: Boolean) {
        if (!isCancel) {
            if (title == resources.getString(R.string.dialog_discount_rounding_title)) {
                when (rounding) {
                    0 -> mItem.discountRounding = 0
                    1 -> mItem.discountRounding = 1
                    2 -> mItem.discountRounding = 2
                }
                refreshViews()
                return
            }
            if (title == resources.getString(R.string.dialog_tax_rounding_title)) {
                when (rounding) {
                    0 -> mItem.taxRounding = 0
                    1 -> mItem.taxRounding = 1
                    2 -> mItem.taxRounding = 2
                }
                NoTaxDialogHelper(
                    this,
                    mItem.taxRounding,
                    mItem.taxCalculation,
                    this,
                    this
                )
                return
            }
        } else {
            if (title == resources.getString(R.string.dialog_tax_rounding_title)) {
                NoTaxDialogHelper(
                    this,
                    mItem.taxRounding,
                    mItem.taxCalculation,
                    this,
                    this
                )
                return
            }
        }
    }

    /**
     * From API 25 on, the base context is rebuilt with a configuration for getLocale's locale, and
     * the JVM default locale is set to match, so resources and default-locale formatting agree.
     * Older versions keep the base context unchanged. newBase must be non-null on the newer path.
     */
    override fun attachBaseContext(newBase: Context?) {
        val wrapped: Context?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            val locale: Locale = getLocale(newBase!!)
            val config: Configuration = Configuration()
            Locale.setDefault(locale)
            config.setLocale(locale)
            wrapped = PlaceholderContext(newBase.createConfigurationContext(config))
        } else {
            wrapped = newBase
        }
        super.attachBaseContext(wrapped)
    }

    /**
     * Answers TaxRateDialog with a rate in hundredths of a percent. A discount_rate title sets the
     * discount, and any other title sets the tax rate. Cancelling the tax dialog returns to the
     * tax choice dialog, while cancelling the discount dialog just closes.
     */
    override fun onEntryChosen(rate: Int, title: String, isCancel: Boolean) {
        if (!isCancel) {
            if (title == resources.getString(R.string.discount_rate)) {
                mItem.discountRate = rate
            } else {
                mItem.taxRate = rate
            }
            refreshViews()
            return
        }
        if (title == resources.getString(R.string.tax_rate)) {
            ChoiceDialog(this, this)
        }
    }

    /**
     * Task 2 finishes a load without a start time and enforces no minimum display time; it
     * re-polls every 100 ms. Task 3 ends the first-launch minimum display. handleLifecycle codes
     * follow their call sites: 0 in onCreate and here, 1 in onResume, 2 in onPause and 3 in
     * onDestroy.
     */
    override fun onValue(taskNumber: Int) {
        when (taskNumber) {
            2 -> {
                if (mDataAccess.isFinished) {
                    mProgress?.hide()
                    mListNames = if ((mDataAccess.listNames == null)) {
                        ArrayList<String>()
                    } else {
                        if (mDataAccess.listNames!!.isEmpty()) {
                            ArrayList<String>()
                        } else {
                            mDataAccess.listNames!!
                        }
                    }
                    mCollectionCount = mDataAccess.collectionCount
                    mRecentCount = mDataAccess.recentCount
                    loadItemData()
                } else {
                    val checkFinisher: DelayedIntentFinisher = DelayedIntentFinisher(2, Handler(Looper.getMainLooper()), this)
                    checkFinisher.setDelayMillis(100)
                    checkFinisher.schedule()
                }
            }
            3 -> {
                mProgress?.hide()
                if (mAdConsent.canRequestAds()) {
                    MobileAds.initialize(getAppContext())
                    mAdBanner?.handleLifecycle(this, 0)
                }
            }
            else -> {
                mProgress?.hide()
            }
        }
    }

    /**
     * Request 8 comes from the list-name field. A new-name choice opens ListNameDialog with the
     * existing names, and any other choice sets the item's list name. Every other request code,
     * such as 3 from the list tab, opens that list's screen.
     */
    override fun onListNameSelected(listName: String, requestCode: Int, isCancel: Boolean, isNewName: Boolean) {
        if (!isCancel) {
            if (requestCode == 8) {
                if (isNewName) {
                    val currentListName: String = mScreenListName.text.toString()
                    ListNameDialog(this, currentListName, 2, this, null, mListNames)
                } else {
                    mItem.listName = listName
                    refreshViews()
                }
            } else {
                navigateToScreen(3, listName)
            }
        }
    }

    override fun onTaxRateActionSelected(selectedValue: Int, isCancel: Boolean) {
        if (!isCancel) {
            // Zero or more sets the tax rate directly. A negative selection opens TaxRateDialog
            // for free entry, starting at the shown rate parsed back into hundredths.
            if (selectedValue >= 0) {
                mItem.taxRate = selectedValue
                refreshViews()
            } else {
                var taxRateText: String = mScreenTaxRate.text.toString()
                taxRateText = taxRateText.replace(resources.getString(R.string.thousands_separator), "")
                taxRateText = taxRateText.replace(resources.getString(R.string.percent), "")
                // Rounded to hundredths.
                val taxRateToShow: Int = (taxRateText.toDouble() * 100).roundToInt()
                val taxRateDialogTitle: String = resources.getString(R.string.tax_rate)
                TaxRateDialog(this, taxRateToShow, taxRateDialogTitle, this)
            }
        }
    }

    /**
     * A negative target means the regular price was edited. The discount is then clamped to the
     * new price; for example, a price of 300 with a discount of 450 leaves the discount at 300. A
     * target of zero or more writes the discount, which GroupController was given the price as
     * maximum for.
     */
    override fun onRangeChanged(isCancel: Boolean, amount: Long, target: Long) {
        var cropped = amount
        if (!isCancel) {
            if (target < 0) {
                mItem.price = cropped
                if (mItem.price < mItem.discountAmount) {
                    cropped = mItem.price
                    mItem.discountAmount = cropped
                }
            } else {
                mItem.discountAmount = cropped
            }
            refreshViews()
        }
    }

    /**
     * Answers ListNameDialog: code 1 sets the item name and any other code sets the list name.
     * Cancelling a code 2 dialog returns to the list choice dialog.
     */
    override fun onSelect(code: Int, name: String, isCancel: Boolean) {
        if (!isCancel) {
            if (code == 1) {
                mItem.itemName = name
            } else {
                mItem.listName = name
            }
            refreshViews()
        } else {
            if (code == 2) {
                ChoiceDialog(this, mListNames, 8, this, true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen is installed before super.onCreate, as the splash screen library
        // requires.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        mGlobals = application as Globals
        if (mAdConsent.canRequestAds()) {
            MobileAds.initialize(getAppContext())
        }
        setContentView(R.layout.activity_main)
        val actionBarContainer: ActionBarContainer = ActionBarContainer(this)
        if (savedInstanceState == null) {
            // The action bar is set up only on a fresh start, not when the activity is recreated
            // with saved state.
            ActionBarContainer.setupActionBar(actionBarContainer, this, supportActionBar)
        }
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        mCheckMode = 1
        mParentActivityCode = 0
        if (intent != null) {
            mParentActivityCode = intent.getIntExtra(resources.getString(R.string.intent_extra_name_parent_activity_code), 0)
            // Check mode and item key are read only for parent codes 1 to 4. A missing or negative
            // key resets both values to standalone.
            if (mParentActivityCode == 1 || mParentActivityCode == 2 || mParentActivityCode == 3 || mParentActivityCode == 4) {
                mCheckMode = intent.getIntExtra(resources.getString(R.string.intent_extra_name_check_mode), 1)
                mItemKey = intent.getLongExtra(resources.getString(R.string.intent_extra_name_item_key), -1L)
                if (mItemKey < 0) {
                    mParentActivityCode = 0
                    mCheckMode = 1
                }
            }
            setIntent(null)
        }
        bindViews()
        mProgress = ProgressDialogHelper(this)
        mDataAccess = ShoppingListManager(mGlobals)
        val checkFinisher: DelayedIntentFinisher
        // There are three start paths. A first standalone launch shows the disclaimer, loads the
        // snapshot and schedules task 2 with a start time, so onResult can keep the dialog up for
        // a minimum time. Later standalone launches show a loading message and load the snapshot.
        // A screen opened for one item loads it by key. Each path first checks after 1000 ms.
        if (mCheckMode == 1 && mParentActivityCode == 0) {
            if (mGlobals.isFirstLaunch()) {
                mGlobals.clearFirstLaunch()
                if (mProgress != null) {
                    mProgress!!.showDisclaimer()
                    mProgress!!.show()
                }
                mDataAccess.loadSnapshot()
                val initialStartTime: Long = System.currentTimeMillis()
                val startTimeIntent: Intent = Intent()
                startTimeIntent.putExtra(resources.getString(R.string.intent_extra_name_progress_start_time), initialStartTime)
                checkFinisher = DelayedIntentFinisher(2, startTimeIntent, Handler(Looper.getMainLooper()), this, 0)
            } else {
                if (mProgress != null) {
                    mProgress!!.showLoadingMessage()
                    mProgress!!.show()
                }
                mDataAccess.loadSnapshot()
                checkFinisher = DelayedIntentFinisher(2, Handler(Looper.getMainLooper()), this)
            }
        } else {
            if (mProgress != null) {
                mProgress!!.showLoadingMessage()
                mProgress!!.show()
            }
            mDataAccess.loadByIds(ArrayList(listOf(mItemKey)))
            checkFinisher = DelayedIntentFinisher(2, Handler(Looper.getMainLooper()), this)
        }
        checkFinisher.setDelayMillis(1000)
        checkFinisher.schedule()
        if ((mAdBanner != null) && mAdConsent.canRequestAds()) {
            mAdBanner!!.handleLifecycle(this, 0)
        }
    }

    /**
     * Uses the same banner lifecycle code as onResume, after initializing the ads library, and
     * only when consent allows.
     */
    fun loadAdvertisement() {
        if (mAdConsent.canRequestAds()) {
            MobileAds.initialize(getAppContext())
            mAdBanner?.handleLifecycle(this, 1)
        }
    }

    override fun setQuantity(newQuantity: Int) {
        // The value is stored as given; no range check happens here.
        mItem.quantity = newQuantity
        refreshViews()
    }

    /**
     * Only rounding values 0 to 2 and calculation values 0 and 1 are stored; other values keep the
     * current setting. The item is redrawn either way.
     */
    override fun applyRounding(taxRounding: Int, taxCalculation: Int) {
        when (taxRounding) {
            0 -> mItem.taxRounding = 0
            1 -> mItem.taxRounding = 1
            2 -> mItem.taxRounding = 2
        }
        when (taxCalculation) {
            0 -> mItem.taxCalculation = 0
            1 -> mItem.taxCalculation = 1
        }
        refreshViews()
    }

    override fun onBackPressed() {
        // Outside check mode 1, back returns to the parent screen, with the list name for a list
        // parent. In every mode the activity then finishes.
        if (mCheckMode != 1) {
            if (mParentActivityCode == 1) {
                val listBackIntent: Intent = Intent(this, ListActivity::class.java)
                listBackIntent.putExtra(resources.getString(R.string.intent_extra_name_target_list_name), mTargetListName)
                startActivity(listBackIntent)
            } else if (mParentActivityCode == 2) {
                val collectionBackIntent: Intent = Intent(this, CollectionActivity::class.java)
                startActivity(collectionBackIntent)
            } else if (mParentActivityCode == 3) {
                val recentBackIntent: Intent = Intent(this, RecentActivity::class.java)
                startActivity(recentBackIntent)
            }
        }
        finish()
        super.onBackPressed()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.MAIN_Button_DiscountRate_Rounding -> {
                val discountRoundingTitle: String = resources.getString(R.string.dialog_discount_rounding_title)
                ChoiceDialog(this, discountRoundingTitle, this)
            }
            R.id.MAIN_Button_Operation -> {
                // An item with a zero price or zero quantity is rejected before anything is saved
                // or updated.
                if (mItem.price == 0L || mItem.quantity == 0) {
                    val validationToast: Toast = Toast.makeText(this, R.string.CM_ERR_0090, Toast.LENGTH_LONG)
                    validationToast.setGravity(Gravity.CENTER, 0, 0)
                    validationToast.show()
                    return
                }
                // Standalone mode asks where to save through SaveTargetDialog. Edit mode updates
                // the stored item at once under operation code 1, checked by onResult after 1000
                // ms.
                if (mCheckMode == 1) {
                    SaveTargetDialog(this, this)
                } else {
                    mProgress = ProgressDialogHelper(this)
                    mProgress!!.showSendingMessage()
                    mProgress!!.show()
                    val operationIntent: Intent = Intent()
                    operationIntent.putExtra(resources.getString(R.string.intent_extra_name_operation_code), 1)
                    val operationFinisher: DelayedIntentFinisher = DelayedIntentFinisher(4, operationIntent, Handler(Looper.getMainLooper()), this)
                    operationFinisher.setDelayMillis(1000)
                    operationFinisher.schedule()
                    mDataAccess = ShoppingListManager(mGlobals)
                    mDataAccess.updateItem(mItem)
                }
            }
            R.id.MAIN_Button_Price_Tax -> {
                // Only the flag flips; refreshViews shows the matching tax label and the totals
                // read from mItem.
                mItem.taxIncluded = !mItem.taxIncluded
                refreshViews()
            }
            R.id.MAIN_Button_TaxRate_Setting -> {
                NoTaxDialogHelper(
                    this,
                    mItem.taxRounding,
                    mItem.taxCalculation,
                    this,
                    this
                )
            }
            R.id.MAIN_ImageView_ImageCapture -> {
                ImageCaptureDialog(this, mImageBitmap, this)
            }
            R.id.MAIN_Tab_Collection -> {
                openTabScreen(4)
            }
            R.id.MAIN_Tab_List -> {
                openTabScreen(3)
            }
            R.id.MAIN_Tab_PrivacyPolicy -> {
                openTabScreen(7)
            }
            R.id.MAIN_Tab_Recent -> {
                openTabScreen(5)
            }
            R.id.MAIN_Tab_Setting -> {
                openTabScreen(6)
            }
            // These field branches open the same dialogs, with the same parsing of shown text, as
            // the fallback at the end of handleClipboardAction, so the two stay in step only if
            // both are changed together.
            R.id.MAIN_TextView_DiscountAmount -> {
                var discountAmountText: String = mScreenDiscountAmount.text.toString()
                discountAmountText = discountAmountText.replace(resources.getString(R.string.thousands_separator), "")
                // Rounded to hundredths.
                val discountRangeValue: Long = (discountAmountText.toDouble() * 100).roundToLong()
                val maximumAmount: Long = mItem.price
                GroupController(this, discountRangeValue, maximumAmount, this)
            }
            R.id.MAIN_TextView_DiscountRate -> {
                var discountRateText: String = mScreenDiscountRate.text.toString()
                discountRateText = discountRateText.replace(resources.getString(R.string.thousands_separator), "")
                discountRateText = discountRateText.replace(resources.getString(R.string.percent), "")
                val discountRateValue: Int = (discountRateText.toDouble() * 100).roundToInt()
                val dialogTitle: String = resources.getString(R.string.discount_rate)
                TaxRateDialog(this, discountRateValue, dialogTitle, this)
            }
            R.id.MAIN_TextView_ItemName -> {
                val itemName: String = mScreenItemName.text.toString()
                ListNameDialog(this, itemName, 1, this)
            }
            R.id.MAIN_TextView_ListName -> {
                if (mListNames.isEmpty()) {
                    val listName: String = mScreenListName.text.toString()
                    ListNameDialog(this, listName, 2, this)
                } else {
                    ChoiceDialog(this, mListNames, 8, this, true)
                }
            }
            R.id.MAIN_TextView_Quantity -> {
                var quantityText: String = mScreenQuantity.text.toString()
                quantityText = quantityText.replace(resources.getString(R.string.thousands_separator), "")
                val quantityValue: Int = quantityText.toInt()
                OptionPresenter(this, quantityValue, this)
            }
            R.id.MAIN_TextView_RegularPrice -> {
                var regularPriceText: String = mScreenRegularPrice.text.toString()
                regularPriceText = regularPriceText.replace(resources.getString(R.string.thousands_separator), "")
                val regularPriceRangeValue: Long = (regularPriceText.toDouble() * 100).roundToLong()
                GroupController(this, regularPriceRangeValue, -1L, this)
            }
            R.id.MAIN_TextView_TaxRate -> {
                ChoiceDialog(this, this)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The image view's bitmap is released after super.onDestroy, and the banner is then told
        // to shut down when consent allows.
        UiUtils.releaseImage(mScreenImageButton)
        if ((mAdBanner != null) && mAdConsent.canRequestAds()) {
            mAdBanner!!.handleLifecycle(this, 3)
        }
    }

    override fun onLongClick(view: View): Boolean {
        // The seven editable fields open LongTapDialog, whose choice comes back through
        // handleClipboardAction. Any other view behaves as a click. True is always returned, so
        // the long press is consumed.
        when (view.id) {
            R.id.MAIN_TextView_DiscountAmount, R.id.MAIN_TextView_DiscountRate, R.id.MAIN_TextView_ItemName,
            R.id.MAIN_TextView_ListName, R.id.MAIN_TextView_Quantity, R.id.MAIN_TextView_RegularPrice,
            R.id.MAIN_TextView_TaxRate -> {
                LongTapDialog(this, view, this)
            }
            else -> {
                onClick(view)
            }
        }
        return true
    }

    override fun onPause() {
        super.onPause()
        if ((mAdBanner != null) && mAdConsent.canRequestAds()) {
            mAdBanner!!.handleLifecycle(this, 2)
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (seekBar == null) return
        // Only user drags on the discount bar change the item, so the progress set by refreshViews
        // does not feed back.
        if (fromUser && seekBar.id == R.id.MAIN_SeekBar_DiscountRate) {
            // Snap the discount rate to steps of 5%
            mItem.discountRate = mScreenDiscountRateBar.progress / 500 * 500
            refreshViews()
        }
    }

    override fun onResume() {
        super.onResume()
        // Views are rebound and every click, long-click and seek bar listener is attached again on
        // each resume. Only the seven editable fields get long-click listeners.
        bindViews()
        val tabList: View = findViewById(R.id.MAIN_Tab_List)
        tabList.setOnClickListener(this)
        val tabCollection: View = findViewById(R.id.MAIN_Tab_Collection)
        tabCollection.setOnClickListener(this)
        val tabRecent: View = findViewById(R.id.MAIN_Tab_Recent)
        tabRecent.setOnClickListener(this)
        val tabSetting: View = findViewById(R.id.MAIN_Tab_Setting)
        tabSetting.setOnClickListener(this)
        val tabPrivacyPolicy: View = findViewById(R.id.MAIN_Tab_PrivacyPolicy)
        tabPrivacyPolicy.setOnClickListener(this)
        val buttonOperation: View = findViewById(R.id.MAIN_Button_Operation)
        buttonOperation.setOnClickListener(this)
        val regularPriceView: View = findViewById(R.id.MAIN_TextView_RegularPrice)
        regularPriceView.setOnClickListener(this)
        regularPriceView.setOnLongClickListener(this)
        val priceTaxButton: View = findViewById(R.id.MAIN_Button_Price_Tax)
        priceTaxButton.setOnClickListener(this)
        val discountRateView: View = findViewById(R.id.MAIN_TextView_DiscountRate)
        discountRateView.setOnClickListener(this)
        discountRateView.setOnLongClickListener(this)
        val discountRoundingButton: View = findViewById(R.id.MAIN_Button_DiscountRate_Rounding)
        discountRoundingButton.setOnClickListener(this)
        val discountRateBar: SeekBar = findViewById(R.id.MAIN_SeekBar_DiscountRate)
        discountRateBar.setOnSeekBarChangeListener(this)
        val discountAmountView: View = findViewById(R.id.MAIN_TextView_DiscountAmount)
        discountAmountView.setOnClickListener(this)
        discountAmountView.setOnLongClickListener(this)
        val quantityView: View = findViewById(R.id.MAIN_TextView_Quantity)
        quantityView.setOnClickListener(this)
        quantityView.setOnLongClickListener(this)
        val taxRateView: View = findViewById(R.id.MAIN_TextView_TaxRate)
        taxRateView.setOnClickListener(this)
        taxRateView.setOnLongClickListener(this)
        val taxSettingButton: View = findViewById(R.id.MAIN_Button_TaxRate_Setting)
        taxSettingButton.setOnClickListener(this)
        val itemNameView: View = findViewById(R.id.MAIN_TextView_ItemName)
        itemNameView.setOnClickListener(this)
        itemNameView.setOnLongClickListener(this)
        val imageCaptureView: View = findViewById(R.id.MAIN_ImageView_ImageCapture)
        imageCaptureView.setOnClickListener(this)
        val listNameView: View = findViewById(R.id.MAIN_TextView_ListName)
        listNameView.setOnClickListener(this)
        listNameView.setOnLongClickListener(this)
        // With consent, the existing banner gets the resume code. Without consent, gatherConsent
        // is asked with this activity for both of its arguments.
        if (mAdConsent.canRequestAds()) {
            if (mAdBanner != null) {
                mAdBanner!!.handleLifecycle(this, 1)
            }
        } else {
            mAdConsent.gatherConsent(this, this)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}
