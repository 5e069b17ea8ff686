package app.ui

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.widget.ImageView
import android.widget.Toast

/**
 * Small view helpers shared by the screens and dialogs.
 */
object UiUtils {

    /** The separator put between the lines of a message. */
    @JvmStatic
    fun lineBreak(): String = "\n"

    /** Converts [dp] to pixels with the display density. */
    @JvmStatic
    fun dpToPx(dp: Int): Float = dp * Resources.getSystem().displayMetrics.density

    /** Shows [text] as a short toast. */
    @JvmStatic
    fun showMessage(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * Resource id of the colour the theme attribute [attr] points at (0 when the theme holds a
     * literal value instead of a reference).
     */
    @JvmStatic
    fun resolveAttrResId(context: Context, attr: Int): Int {
        val typedValue = TypedValue()
        // true follows chained references to the final resource. An attribute the theme lacks also
        // leaves resourceId at 0.
        context.theme.resolveAttribute(attr, typedValue, true)
        return typedValue.resourceId
    }

    /** Shows the empty image: the view holds no picture. */
    @JvmStatic
    fun showNoImage(view: ImageView) {
        // Setting null drops the view's reference to its drawable; releaseImage does the same.
        view.setImageDrawable(null)
    }

    /** Lets go of the picture the view holds. */
    @JvmStatic
    fun releaseImage(view: ImageView) {
        view.setImageDrawable(null)
    }
}
