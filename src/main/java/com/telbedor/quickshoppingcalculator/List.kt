/*
 * Draws the item table's header row as a fixed-size view: a thick outer border, four thin dividers
 * and five centred labels over a grid of seven equal units, where the price column spans three.
 * Sizes and strings are computed once in init. onDraw shrinks one shared text size until every
 * label fits its column, and setSelectionMode switches the first label between the number and
 * select titles.
 */
package com.telbedor.quickshoppingcalculator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.prefs.getAppContext
import app.prefs.getAvailableSize
import app.ui.UiUtils
import kotlin.math.round

class List {

    class ListHeader(context: Context?, attrs: AttributeSet?) : View(context, attrs) {
        private val viewContext: Context
        private var selecting: Boolean = false
        /**
         * Half the width of "I", used as padding on each side of every label.
         */
        private var halfCharWidth: Float = 0.0f
        private var remainderWidth: Float = 0.0f
        private var totalWidth: Int = 0
        private var headerHeight: Int = 0
        private var rowHeight: Float = 0.0f
        private var thickStrokeWidth: Float = 0.0f
        private var thinStrokeWidth: Float = 0.0f
        private var headerTextSize: Float = 0.0f
        private var columnWidth: Float = 0.0f
        private val columnTexts: ArrayList<String> = ArrayList()
        private lateinit var fontMetrics: Paint.FontMetrics

        init {
            viewContext = context ?: getAppContext()
            val availableSize: Float = getAvailableSize(viewContext, 2).toFloat()
            // 95% of the size from getAvailableSize, rounded; e.g. 1080 gives 1026.
            totalWidth = round((availableSize / 100f) * 95f).toInt()
            thickStrokeWidth = UiUtils.dpToPx(2)
            thinStrokeWidth = UiUtils.dpToPx(1)
            headerTextSize = TextView(viewContext).apply { setTextAppearance(R.style.Base_TextAppearance_AppCompat_Small) }.getTextSize()
            val textPaint: Paint = TextPaint().apply {
                style = Paint.Style.FILL
                isAntiAlias = true
                isLinearText = true
                textAlign = Paint.Align.RIGHT
                color = ContextCompat.getColor(viewContext, UiUtils.resolveAttrResId(viewContext, R.attr.colorOnSecondary))
                textSize = headerTextSize
            }
            fontMetrics = textPaint.getFontMetrics()
            halfCharWidth = textPaint.measureText("I") / 2f
            // Line height scaled by 100/80; e.g. top -30 and bottom 8 give 38 × 1.25 = 47.5.
            val scaledLineHeight: Float = (((((-fontMetrics.top) + fontMetrics.bottom)) * 100f) / 80f)
            // Width less the thick outer stroke and four thin dividers, split into seven units.
            // For example, 1026 with strokes of 4 and 2 pixels gives 1014 / 7 ≈ 144.86.
            columnWidth = ((((totalWidth.toFloat() - thickStrokeWidth) - (thinStrokeWidth * 4f)) / 7f))
            // Since columnWidth is a float, this is only rounding residue, usually zero or close
            // to it.
            remainderWidth = ((totalWidth.toFloat() - thickStrokeWidth) - (thinStrokeWidth * 4f)) - (columnWidth * 7f)
            rowHeight = scaledLineHeight
            // Two thin strokes, the thick stroke and the row, rounded up; with the numbers above,
            // 4 + 4 + 47.5 = 55.5 gives 56.
            headerHeight = kotlin.math.ceil(((thinStrokeWidth * 2f) + thickStrokeWidth + scaledLineHeight).toDouble()).toFloat().toInt()
            // Order matters: onDraw reads labels by index, 0 and 1 for the first column, then
            // price, quantity, discount and tax at 2 to 5.
            columnTexts.add(viewContext.getResources().getString(R.string.number_column))
            columnTexts.add(viewContext.getResources().getString(R.string.select_column))
            columnTexts.add(viewContext.getResources().getString(R.string.item_price_column))
            columnTexts.add(viewContext.getResources().getString(R.string.quantity))
            columnTexts.add(viewContext.getResources().getString(R.string.discount))
            columnTexts.add(viewContext.getResources().getString(R.string.tax))
        }

        /**
         * Only the first label changes; the redraw also reruns the label fitting.
         */
        fun setSelectionMode(select: Boolean) {
            selecting = select
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            val paint: Paint = Paint().apply { strokeWidth = thickStrokeWidth }
            paint.setStyle(Paint.Style.STROKE)
            paint.setColor(ContextCompat.getColor(viewContext, UiUtils.resolveAttrResId(viewContext, R.attr.colorOutline)))
            canvas.drawLine(0.0f, 0.0f, totalWidth.toFloat(), 0.0f, paint)
            canvas.drawLine(totalWidth.toFloat(), 0.0f, totalWidth.toFloat(), headerHeight.toFloat(), paint)
            canvas.drawLine(0.0f, headerHeight.toFloat(), totalWidth.toFloat(), headerHeight.toFloat(), paint)
            canvas.drawLine(0.0f, 0.0f, 0.0f, headerHeight.toFloat(), paint)
            paint.setStrokeWidth(thinStrokeWidth)
            // Dividers sit after unit 1 and after units 4, 5 and 6, so the price column takes
            // units 2 to 4 plus remainderWidth.
            canvas.drawLine(thinStrokeWidth + columnWidth, 0.0f, thinStrokeWidth + columnWidth, headerHeight.toFloat(), paint)
            canvas.drawLine((thinStrokeWidth * 2f) + (columnWidth * 4f) + remainderWidth, 0.0f, (thinStrokeWidth * 2f) + (columnWidth * 4f) + remainderWidth, headerHeight.toFloat(), paint)
            canvas.drawLine((thinStrokeWidth * 3f) + (columnWidth * 5f) + remainderWidth, 0.0f, (thinStrokeWidth * 3f) + (columnWidth * 5f) + remainderWidth, headerHeight.toFloat(), paint)
            canvas.drawLine((thinStrokeWidth * 4f) + (columnWidth * 6f) + remainderWidth, 0.0f, (thinStrokeWidth * 4f) + (columnWidth * 6f) + remainderWidth, headerHeight.toFloat(), paint)
            val column1Text: String = if (selecting) { columnTexts[1] } else { columnTexts[0] }
            val labelPaint: Paint = TextPaint().apply {
                style = Paint.Style.FILL
                isAntiAlias = true
                isLinearText = true
                textAlign = Paint.Align.RIGHT
                color = ContextCompat.getColor(viewContext, UiUtils.resolveAttrResId(viewContext, R.attr.colorOnSecondary))
                textSize = headerTextSize
            }
            // The loops run in column order on one paint that only shrinks, so once all finish,
            // the size fits every label within its column less 2 × halfCharWidth.
            while (columnWidth - (halfCharWidth * 2f) <= labelPaint.measureText(column1Text)) {
                labelPaint.textSize = labelPaint.getTextSize() - 1.0f
            }
            while (((columnWidth * 3f) + remainderWidth) - (halfCharWidth * 2f) <= labelPaint.measureText(columnTexts[2])) {
                labelPaint.textSize = labelPaint.getTextSize() - 1.0f
            }
            while (columnWidth - (halfCharWidth * 2f) <= labelPaint.measureText(columnTexts[3])) {
                labelPaint.textSize = labelPaint.getTextSize() - 1.0f
            }
            while (columnWidth - (halfCharWidth * 2f) <= labelPaint.measureText(columnTexts[4])) {
                labelPaint.textSize = labelPaint.getTextSize() - 1.0f
            }
            while (columnWidth - (halfCharWidth * 2f) <= labelPaint.measureText(columnTexts[5])) {
                labelPaint.textSize = labelPaint.getTextSize() - 1.0f
            }
            // The smaller size is kept in headerTextSize, so it never grows back, even when the
            // first label becomes shorter again.
            if (labelPaint.getTextSize() < headerTextSize) {
                headerTextSize = labelPaint.getTextSize()
            }
            labelPaint.textSize = headerTextSize
            // Baseline lies below the top stroke by the ascent, then is centred within rowHeight.
            val baseline: Float = ((thickStrokeWidth + (labelPaint.fontMetrics.ascent * -1f)) + ((rowHeight + labelPaint.fontMetrics.ascent) / 2f))
            // With right alignment, x is the text's right edge, and cell left + halfCharWidth +
            // text width + half the slack centres the label. For example, left 4, half 5, column
            // 145 and text 60 leave slack 75, so x = 106.5 and the text spans 46.5 to 106.5,
            // centred within 9 to 144.
            canvas.drawText(column1Text,
                (((thickStrokeWidth + halfCharWidth) + labelPaint.measureText(column1Text)) + ((((columnWidth - (halfCharWidth * 2f)) - labelPaint.measureText(column1Text)) / 2f))), baseline, labelPaint)
            canvas.drawText(columnTexts[2],
                (((((thinStrokeWidth + columnWidth) + thinStrokeWidth) + halfCharWidth) + labelPaint.measureText(columnTexts[2])) + ((((((columnWidth * 3f) + remainderWidth) - (halfCharWidth * 2f)) - labelPaint.measureText(columnTexts[2])) / 2f))), baseline, labelPaint)
            canvas.drawText(columnTexts[3],
                ((((thinStrokeWidth * 2f) + ((columnWidth * 4f) + remainderWidth) + thinStrokeWidth + halfCharWidth) + labelPaint.measureText(columnTexts[3])) + ((((columnWidth - (halfCharWidth * 2f)) - labelPaint.measureText(columnTexts[3])) / 2f))), baseline, labelPaint)
            canvas.drawText(columnTexts[4],
                ((((thinStrokeWidth * 3f) + ((columnWidth * 5f) + remainderWidth) + thinStrokeWidth + halfCharWidth) + labelPaint.measureText(columnTexts[4])) + (((columnWidth - (halfCharWidth * 2f)) - labelPaint.measureText(columnTexts[4])) / 2f)), baseline, labelPaint)
            canvas.drawText(columnTexts[5],
                ((((thinStrokeWidth * 4f) + ((columnWidth * 6f) + remainderWidth) + thinStrokeWidth + halfCharWidth) + labelPaint.measureText(columnTexts[5])) + ((((columnWidth - (halfCharWidth * 2f)) - labelPaint.measureText(columnTexts[5])) / 2f))), baseline, labelPaint)
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // Ignores the parent's measure specs and always reports the size fixed in init.
            setMeasuredDimension(totalWidth, headerHeight)
        }

    }
}
