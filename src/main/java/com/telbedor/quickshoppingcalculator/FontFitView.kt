/*
 * Resizes a text view's font during layout so its text, plus a suffix, fits a target width, then
 * fits the line height to a reference height or sizes the view to the line. Construction turns the
 * style attributes into an optional fixed width. The first layout records a reference size and
 * height from a sample text. Each refit measures with a private Paint, shrinks in 1-pixel steps to
 * a 6-pixel floor, may grow back, and applies the result in pixels. Gravity 4 leaves the view
 * untouched, and gravity 2 fits once and then only reapplies the stored size.
 */
package com.telbedor.quickshoppingcalculator

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import app.prefs.getAvailableSize
import app.prefs.getPadding
import app.prefs.getPaddingAndMargin
import app.ui.FontFitAttributes

class FontFitView {

    open class FontFitInnerTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

        private var viewContext: Context = context
        private var fitConfig: FontFitAttributes = FontFitAttributes(context, attrs)
        private var marginsIgnored: Boolean = true
        /**
         * Reference height. With fitType 0 it bounds the line height and is set as the view
         * height; otherwise the fitted line height replaces it.
         */
        private var baseHeight: Int = 0
        private var baseTextSize: Float = 0.0f
        /**
         * Width in pixels from init that replaces the measured width when positive; 0 means the
         * measured width is used.
         */
        private var fixedWidth: Int = 0
        /**
         * Last fitted size in pixels; once it is non-zero, gravity 2 layouts skip refitting.
         */
        private var savedTextSize: Float = 0.0f
        /**
         * Appended to the text in every width measurement, so the fit leaves room for it.
         */
        private var suffixText: String = ""

        final override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            super.onLayout(changed, left, top, right, bottom)
            if (fitConfig.gravity != 4) {
                // Runs until both references are non-zero. The text is swapped for subText, or "I"
                // when that is empty, the size and measured height are read, and the real text is
                // put back.
                if (baseTextSize == 0.0f || baseHeight == 0) {
                    val originalText: String = text.toString()
                    setText(if (fitConfig.subText.isNotEmpty()) fitConfig.subText else "I")
                    baseTextSize = textSize
                    baseHeight = measuredHeight
                    setText(originalText)
                }
                if (fitConfig.gravity != 4) {
                    if (fitConfig.gravity != 2 || savedTextSize == 0.0f) {
                        val paint: Paint = Paint()
                        val originalText: String = text.toString()
                        var availableWidth: Int = measuredWidth - getPadding(this, 15)
                        if (!marginsIgnored) {
                            availableWidth -= getPaddingAndMargin(this, layoutParams as ViewGroup.MarginLayoutParams, 25)
                        }
                        if (fixedWidth > 0) {
                            availableWidth = fixedWidth - getPadding(this, 15)
                            if (!marginsIgnored) {
                                availableWidth -= getPaddingAndMargin(this, layoutParams as ViewGroup.MarginLayoutParams, 25)
                            }
                        }
                        // A positive maxLines is taken off the width as pixels; e.g. measuredWidth
                        // 300, 20 pixels from getPadding and maxLines 4 leave 276.
                        if (fitConfig.maxLines > 0) {
                            availableWidth -= fitConfig.maxLines
                        }
                        // Gravity 2 fits a sample text, fitConfig.text or "MAX", instead of the
                        // current text.
                        if (fitConfig.gravity == 2) {
                            setText(if (fitConfig.text.isNotEmpty()) fitConfig.text else "MAX")
                        }
                        var fittedSize: Float = textSize
                        paint.textSize = fittedSize
                        var textWidth: Float = paint.measureText(text.toString() + suffixText)
                        // Shrinks 1 pixel at a time from the current size. For example, text
                        // measuring 240 at 30 pixels in a 200-pixel width steps down until it
                        // measures 200 or less, stopping at 6 even if it still overflows.
                        while (availableWidth.toFloat() < textWidth) {
                            if (6.0f >= fittedSize) {
                                fittedSize = 6.0f
                                break
                            }
                            fittedSize += -1.0f
                            paint.textSize = fittedSize
                            textWidth = paint.measureText(text.toString() + suffixText)
                        }
                        // Gravity 0 grows the text back up but never past baseTextSize. Gravity 1
                        // and 2 grow with no cap, stopping before the step that would overflow;
                        // text that measures nothing keeps its size.
                        if (fitConfig.gravity == 0) {
                            while (availableWidth.toFloat() > textWidth) {
                                val grownSize: Float = fittedSize + 1.0f
                                paint.textSize = grownSize
                                textWidth = paint.measureText(text.toString() + suffixText)
                                if (availableWidth.toFloat() < textWidth || baseTextSize < grownSize) {
                                    break
                                }
                                fittedSize = grownSize
                            }
                        }
                        if (fitConfig.gravity == 1 || fitConfig.gravity == 2) {
                            while (availableWidth.toFloat() > textWidth && textWidth > 0.0f) {
                                val grownSize: Float = fittedSize + 1.0f
                                paint.textSize = grownSize
                                textWidth = paint.measureText(text.toString() + suffixText)
                                if (availableWidth.toFloat() < textWidth) {
                                    break
                                }
                                fittedSize = grownSize
                            }
                        }
                        // The real text comes back before the size is applied, so the size fitted
                        // to the sample is used for it.
                        setText(originalText)
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, fittedSize)
                        paint.textSize = fittedSize
                        val fontMetrics: Paint.FontMetrics = paint.fontMetrics
                        // Full glyph extent from top to bottom; e.g. top -28 and bottom 7 give 35.
                        val lineHeight: Int = (Math.abs(fontMetrics.bottom) + -fontMetrics.top).toInt()
                        // fitType 0 keeps the reference height and shrinks the font further, down
                        // to 6 pixels, until a line fits it minus padding. Any other fitType sizes
                        // the view to the line and adopts that as the reference height.
                        if (fitConfig.fitType == 0) {
                            var availableHeight: Int = baseHeight - getPadding(this, 16)
                            if (!marginsIgnored) {
                                availableHeight -= getPaddingAndMargin(this, layoutParams as ViewGroup.MarginLayoutParams, 26)
                            }
                            var currentLineHeight: Int = lineHeight
                            while (availableHeight < currentLineHeight && 6.0f < fittedSize) {
                                fittedSize += -1.0f
                                paint.textSize = fittedSize
                                val shrunkMetrics: Paint.FontMetrics = paint.fontMetrics
                                currentLineHeight = (Math.abs(shrunkMetrics.bottom) + -shrunkMetrics.top).toInt()
                            }
                            setHeight(baseHeight)
                            setTextSize(TypedValue.COMPLEX_UNIT_PX, fittedSize)
                        } else {
                            setHeight(lineHeight)
                            baseHeight = lineHeight
                        }
                        savedTextSize = fittedSize
                        return
                    }
                    // Reached only for gravity 2 once a size is stored: the size is reapplied and,
                    // for fitType 1, the height stored at the fit.
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, savedTextSize)
                    if (fitConfig.fitType == 1) {
                        setHeight(baseHeight)
                    }
                }
            }
        }

        /**
         * Must stay after the property initializers: it reads fitConfig, and the fixedWidth
         * initializer would otherwise reset its result to 0.
         */
        init {
            if (fitConfig.isEnabled) {
                val availableSize: Int = getAvailableSize(viewContext, 3)

                // Integer pixels from getAvailableSize: minWidth is a percentage, minHeight per
                // mille, else maxWidth over maxHeight. For example, 1080 with minWidth 50 gives
                // 540, with minHeight 250 gives 270, and with maxWidth 2 and maxHeight 3 gives
                // 720.
                fixedWidth =
                    if (fitConfig.minWidth > 0) {
                        availableSize * fitConfig.minWidth / 100
                    } else {
                        if (fitConfig.minHeight > 0) {
                            availableSize * fitConfig.minHeight / 1000
                        } else {
                            if (fitConfig.maxWidth <= 0 || fitConfig.maxHeight <= 0) {
                                0
                            } else {
                                availableSize * fitConfig.maxWidth / fitConfig.maxHeight
                            }
                        }
                    }
            } else {
                fitConfig.resetGravity()
                fitConfig.resetFitType()
                fitConfig.resetMaxLines()
            }
        }
    }
}
