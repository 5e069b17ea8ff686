/*
 * Wraps one full-screen, non-cancelable Dialog whose inflated layout is reused in four display
 * modes: disclaimer, acknowledgement with a close button, loading and sending. Each mode method
 * only toggles view visibility and text, so it can be called before or after show(). The showing
 * flag makes repeated show() and hide() calls harmless. hide() releases the Dialog, so an instance
 * can be shown at most once.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.telbedor.quickshoppingcalculator.R
import util.StringFormatter

/**
 * Displays progress messages.
 */
class ProgressDialogHelper(private val context: Context) {

    private var showing: Boolean = false
    private var dialog: Dialog? = null
    private lateinit var rootView: View
    private lateinit var titleView: TextView
    private lateinit var contentsView: TextView
    private lateinit var subProgressLayout: LinearLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var messageView: TextView
    private lateinit var subContentsView: TextView
    private lateinit var operationButton: Button

    init {
        dialog = Dialog(context)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with a null parent drops the root view's layout params; the window size is set
        // in show() instead.
        rootView = inflater.inflate(R.layout.dialog_progress, null)
        titleView = rootView.findViewById(R.id.Progress_TextView_Special_Title)
        contentsView = rootView.findViewById(R.id.Progress_TextView_Special_Contents)
        subProgressLayout = rootView.findViewById(R.id.Progress_LinearLayout_ProgressBar_Sub)
        progressBar = rootView.findViewById(R.id.Progress_Progress_Bar)
        messageView = rootView.findViewById(R.id.Progress_TextView_Message)
        subContentsView = rootView.findViewById(R.id.Progress_TextView_Special_SubContents)
        operationButton = rootView.findViewById(R.id.Progress_Button_Operation)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setContentView(rootView)
        // With cancel off, back presses and outside touches leave it open, so hide() and the close
        // button are the only ways out.
        dialog!!.setCancelable(false)
    }

    fun hide() {
        if (showing) {
            showing = false
            dialog?.let {
                dialog!!.dismiss()
                dialog = null
            }
        }
    }

    fun showDisclaimer() {
        titleView.setVisibility(View.VISIBLE)
        contentsView.setVisibility(View.VISIBLE)
        subProgressLayout.setVisibility(View.VISIBLE)
        progressBar.setVisibility(View.VISIBLE)
        messageView.setVisibility(View.VISIBLE)
        subContentsView.setVisibility(View.GONE)
        operationButton.setVisibility(View.GONE)
        // Entries 0 to 3 of the disclaimer array fill the title and a three-part body joined by
        // line breaks; showCloseButton also reads entry 4, so the array needs at least five
        // entries.
        titleView.setText(context.resources.getStringArray(R.array.disclaimer)[0])
        val disclaimerContents = context.resources.getStringArray(R.array.disclaimer)[1] + UiUtils.lineBreak() +
            context.resources.getStringArray(R.array.disclaimer)[2] + UiUtils.lineBreak() +
            context.resources.getStringArray(R.array.disclaimer)[3]
        contentsView.setText(disclaimerContents)
        messageView.setText(context.resources.getString(R.string.CM_INFO_0010))
    }

    /**
     * Switches to the acknowledgement view. Entry 4 has "%1" replaced by "5", and the close button
     * closes the dialog.
     */
    fun showCloseButton() {
        titleView.setVisibility(View.VISIBLE)
        contentsView.setVisibility(View.VISIBLE)
        subProgressLayout.setVisibility(View.GONE)
        progressBar.setVisibility(View.GONE)
        messageView.setVisibility(View.GONE)
        subContentsView.setVisibility(View.VISIBLE)
        operationButton.setVisibility(View.VISIBLE)
        val disclaimerAcknowledge = context.resources.getStringArray(R.array.disclaimer)[4]
        subContentsView.setText(StringFormatter.replace(disclaimerAcknowledge, "%1", "5"))
        operationButton.setText(context.resources.getString(R.string.close))
        operationButton.isAllCaps = false
        // Clicking close calls hide(), which releases the dialog, so this instance cannot be shown
        // again.
        operationButton.setOnClickListener { hide() }
    }

    /**
     * The loading and sending modes show only the progress area and message and differ just in the
     * message resource; invalidate() requests a redraw of the progress area.
     */
    fun showLoadingMessage() {
        titleView.setVisibility(View.GONE)
        contentsView.setVisibility(View.GONE)
        subProgressLayout.setVisibility(View.VISIBLE)
        progressBar.setVisibility(View.VISIBLE)
        messageView.setVisibility(View.VISIBLE)
        subContentsView.setVisibility(View.GONE)
        operationButton.setVisibility(View.GONE)
        messageView.setText(context.resources.getString(R.string.CM_INFO_0010))
        subProgressLayout.invalidate()
    }

    fun showSendingMessage() {
        titleView.setVisibility(View.GONE)
        contentsView.setVisibility(View.GONE)
        subProgressLayout.setVisibility(View.VISIBLE)
        progressBar.setVisibility(View.VISIBLE)
        messageView.setVisibility(View.VISIBLE)
        subContentsView.setVisibility(View.GONE)
        operationButton.setVisibility(View.GONE)
        messageView.setText(context.resources.getString(R.string.CM_INFO_0020))
        subProgressLayout.invalidate()
    }

    fun show() {
        if (!showing) {
            showing = true
            dialog?.let {
                dialog!!.show()
                // Window attributes are changed after show() so the full-screen size applies to
                // the window just shown; the transparent drawable replaces the default window
                // background.
                val layoutParams = dialog!!.getWindow()!!.getAttributes()
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
                dialog!!.getWindow()!!.setAttributes(layoutParams)
                dialog!!.getWindow()
                    ?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
    }
}
