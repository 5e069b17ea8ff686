/*
 * Reads ten values from a styled attribute set into read-only properties, forcing each into its
 * allowed range so users of the class see no unknown codes or negative sizes; three reset methods
 * put single values back to 0.
 */
package app.ui

import android.content.Context
import android.util.AttributeSet

class FontFitAttributes(context: Context, attrs: AttributeSet?) {

    var isEnabled: Boolean
        private set

    var gravity: Int
        private set

    var fitType: Int
        private set

    var minWidth: Int
        private set

    var minHeight: Int
        private set

    var maxWidth: Int
        private set

    var maxHeight: Int
        private set

    var text: String
        private set

    var subText: String
        private set

    var maxLines: Int
        private set

    init {

        // Indexes passed to getInteger and getString are positions in ThemeAttrIds.itemAttrs, not
        // attribute ids.
        val a = context.obtainStyledAttributes(attrs, ThemeAttrIds.itemAttrs)

        isEnabled = true
        // Only 0, 1, 2 and 4 are kept; for example 3 or 8 becomes 0.
        gravity = a.getInteger(1, 0)
        if (gravity != 0
            && gravity != 1
            && gravity != 2
            && gravity != 4
        ) {
            gravity = 0
        }
        fitType = a.getInteger(2, 0)
        if (fitType != 1) {
            fitType = 0
        }
        // Sizes and maxLines share one rule: a missing attribute gives 0, and a negative value
        // such as -5 is raised to 0.
        minWidth = a.getInteger(7, 0)
        if (minWidth < 0) {
            minWidth = 0
        }
        minHeight = a.getInteger(8, 0)
        if (minHeight < 0) {
            minHeight = 0
        }
        maxWidth = a.getInteger(6, 0)
        if (maxWidth < 0) {
            maxWidth = 0
        }
        maxHeight = a.getInteger(5, 0)
        if (maxHeight < 0) {
            maxHeight = 0
        }
        maxLines = a.getInteger(4, 0)
        if (maxLines < 0) {
            maxLines = 0
        }
        text = a.getString(0) ?: ""
        subText = a.getString(3) ?: ""
        // recycle() comes after every read, since the TypedArray must not be used once recycled.
        a.recycle()

    }

    fun resetGravity() {
        gravity = 0

    }

    fun resetFitType() {
        fitType = 0

    }

    fun resetMaxLines() {
        maxLines = 0

    }

}
