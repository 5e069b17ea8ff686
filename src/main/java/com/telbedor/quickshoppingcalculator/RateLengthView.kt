/*
 * Sizes an image view from a RateLengthStyle rather than from the parent's measurement alone.
 * onMeasure first lets the superclass measure. Then, when a style is present and configured, it
 * derives the width from the rate settings and the height from the length settings, optionally
 * equalises the two sides, and may finally replace both with a text-appearance size. Without a
 * style, or with one not configured, the superclass result stands.
 */
package com.telbedor.quickshoppingcalculator

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.prefs.getAvailableSize
import app.ui.RateLengthStyle

class RateLengthView {
    class RateLengthImageView : AppCompatImageView {
        private var viewContext: Context
        /**
         * Null only through the second constructor; the XML constructor always builds one from the
         * attributes.
         */
        private var rateConfig: RateLengthStyle?

        constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
            viewContext = context
            rateConfig = RateLengthStyle(context, attrs)
        }

        constructor(context: Context, style: RateLengthStyle?) : super(context) {
            viewContext = context
            rateConfig = style
        }

        public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            // A side the style leaves alone keeps the size super.onMeasure set.
            var width: Int = measuredWidth
            var height: Int = measuredHeight
            if(rateConfig != null && rateConfig!!.isConfigured){
                if(rateConfig!!.rateMode != 0){
                    // Width is a percentage (rateLimit), per mille (rateStep), the ratio
                    // rateStart/rateEnd, or the whole size, checked in that order. For example,
                    // with 1080, rateLimit 10 gives 108, rateStep 75 gives 81, and rateStart 1
                    // with rateEnd 4 gives 270.
                    val availableSize:Int = getAvailableSize(viewContext, rateConfig!!.rateMode)
                    if(rateConfig!!.rateLimit > 0){
                        width = (availableSize * rateConfig!!.rateLimit) / 100
                    }
                    else if(rateConfig!!.rateStep > 0){
                        width = (availableSize * rateConfig!!.rateStep)  / 1000
                    }
                    else if(rateConfig!!.rateStart > 0 && rateConfig!!.rateEnd > 0){
                        width = (rateConfig!!.rateStart * availableSize) / rateConfig!!.rateEnd
                    }
                    else{
                        width = availableSize
                    }
                }
                if(rateConfig!!.lengthMode != 0){
                    // Height follows the same order from the length settings, with
                    // lengthDepth/lengthThickness as the ratio; e.g. 1080 with lengthHeight 250
                    // gives 270.
                    val availableSize:Int = getAvailableSize(viewContext, rateConfig!!.lengthMode)
                    if(rateConfig!!.lengthWidth > 0){
                        height = (availableSize * rateConfig!!.lengthWidth) / 100
                    }
                    else if(rateConfig!!.lengthHeight > 0){
                        height = (availableSize * rateConfig!!.lengthHeight)  / 1000
                    }
                    else if (rateConfig!!.lengthDepth > 0 && rateConfig!!.lengthThickness > 0){
                        height = (rateConfig!!.lengthDepth * availableSize) / rateConfig!!.lengthThickness
                    }
                    else{
                        height = availableSize
                    }
                }
                // sizeUnit 1 squares the view to its shorter side and 2 to its longer; e.g. 108 by
                // 270 becomes 108 by 108 or 270 by 270.
                if(rateConfig!!.sizeUnit != 0){
                    if(rateConfig!!.sizeUnit == 1){
                        if(width > height){
                            width = height
                        }
                        else{
                            height = width
                        }
                    }
                    else if(rateConfig!!.sizeUnit == 2){
                        if(width < height){
                            width = height
                        }
                        else{
                            height = width
                        }
                    }
                }
                if(viewContext != null){
                    // Runs last, so it overrides the sizes above. Both sides become the text size
                    // in pixels of the Large, Medium or Small appearance, and any other non-zero
                    // value gives 0 by 0.
                    if(rateConfig!!.weightUnit != 0){
                        val weightUnit: Int = rateConfig!!.weightUnit
                        val textView = TextView(viewContext)
                        when (weightUnit) {
                            1 -> {
                                textView.setTextAppearance(R.style.Base_TextAppearance_AppCompat_Large)
                                width = textView.textSize.toInt()
                            }

                            2 -> {
                                textView.setTextAppearance(R.style.Base_TextAppearance_AppCompat_Medium)
                                width = textView.textSize.toInt()
                            }

                            3 -> {
                                textView.setTextAppearance(R.style.Base_TextAppearance_AppCompat_Small)
                                width = textView.textSize.toInt()
                            }

                            else -> {
                                width = 0
                            }
                        }
                        height = width
                    }
                }
                setMeasuredDimension(width, height)
            }
        }
    }
}
