/*
 * Shows a dialog listing three image actions: camera, gallery and clear. When a bitmap is passed,
 * a preview of it sits under the list. Row clicks go through ItemClickListener with code 1, and
 * each click's position is handed to the ImageSource before the dialog closes. The cancel button
 * and cancelling the dialog only dismiss it. The constructor calls show(), so creating an instance
 * displays it at once.
 */
package app.ui

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.prefs.getAppContext
import app.prefs.getAvailableSize
import com.telbedor.quickshoppingcalculator.R
import com.telbedor.quickshoppingcalculator.RateLengthView

internal class ImageCaptureDialog(
    pContext: Context,
    bitmap: Bitmap?,
    pSelectedCapture: ImageSource
) : BaseAlertDialog(pContext) {

    /**
     * The dialog result is handed to this source.
     */
    private val source: ImageSource

    init {
        source = pSelectedCapture
        // The row order fixes the positions 0, 1 and 2 that onItemChosen passes to
        // chooseImageSource, so reordering these adds changes which action the source receives.
        val data: ArrayList<String?> = ArrayList()
        data.add(hostContext.resources.getString(R.string.dialog_image_capture_camera))
        data.add(hostContext.resources.getString(R.string.dialog_image_capture_gallery))
        data.add(hostContext.resources.getString(R.string.dialog_image_clear))

        val selectedListener = ItemClickListener(this, 1)

        setTitle(hostContext.resources.getString(R.string.dialog_image_capture_title))
        // The cancel label goes in the positive-button slot. ClickDispatcher is given code 2 for
        // it.
        setButton(
            DialogInterface.BUTTON_POSITIVE,
            hostContext.resources.getString(android.R.string.cancel),
            ClickDispatcher(this, 2)
        )
        setOnCancelListener(CancelDispatcher(this, 6))
        // Without a bitmap, the dialog holds only the list. With one, the list, a divider and the
        // preview are stacked vertically.
        if (bitmap == null) {
            setView(createListView(data, selectedListener))
        } else {
            val spacer = View(hostContext)
            // The divider is a full-width view one pixel high, tinted with the theme's
            // colorButtonNormal.
            spacer.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)

            val appContext = getAppContext()
            spacer.setBackgroundColor(ContextCompat.getColor(appContext, UiUtils.resolveAttrResId(hostContext, R.attr.colorButtonNormal)))

            val style = RateLengthStyle()
            style.applyRateDefaults()
            style.applyLengthDefaults()
            val imageView = RateLengthView.RateLengthImageView(hostContext, style)
            // The preview side is 60% of getAvailableSize(hostContext, 2); for example, 1000 gives
            // 600. The bitmap is scaled to that square with filtering, so a non-square image is
            // stretched.
            val delta = 60 * getAvailableSize(hostContext, 2) / 100
            val scaled = Bitmap.createScaledBitmap(bitmap, delta, delta, true)
            imageView.setImageBitmap(scaled)

            val imageParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // The margin is 20 raw pixels, not density-scaled.
            imageParams.topMargin = 20

            val layout = LinearLayout(hostContext)
            layout.orientation = LinearLayout.VERTICAL
            layout.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            layout.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            layout.addView(createListView(data, selectedListener))
            layout.addView(spacer)
            layout.addView(imageView, imageParams)
            setView(layout)
        }
        // Shown from init, so constructing the dialog is enough to display it.
        show()
    }

    fun onCancelClick() {
        // Only closes the dialog; the source is not told.
        dismiss()
    }

    // Hands the chosen row to MainActivity.
    fun onItemChosen(position: Int) {
        // The position is the row index, 0 to 2, in the order the rows were added in init.
        source.chooseImageSource(position)
        dismiss()
    }

    fun onCancelled() {
        dismiss()
    }

    // The static form ItemClickListener calls.
    companion object { @JvmStatic fun onItemChosen(pDialog: ImageCaptureDialog, position: Int) = pDialog.onItemChosen(position) }
}
