/*
 * Draws one shopping item as a fixed-size grid row of seven equal columns and three text lines,
 * directly on a Canvas without child views. The constructor computes the geometry and base font
 * metrics once. bind() stores the item and, for each group of cells, shrinks a text size until the
 * widest string fits, so the row itself never resizes. onDraw() then uses those sizes to draw the
 * grid lines and place each string in its cell. toggleChecked() and setSelectedId() only change
 * which mark is drawn in the first column.
 */
package app.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.telbedor.quickshoppingcalculator.Globals
import com.telbedor.quickshoppingcalculator.R
import kotlin.math.ceil
import kotlin.math.round

/**
 * Column layout: column 0 holds the mark and spans all three lines. Columns 1–3 plus _extraWidth
 * hold the name, subtotal and total, one per line. Column 4 holds the quantity over the top two
 * lines, and columns 4–5 hold the discount amount on the bottom line. Column 5 holds the discount
 * rate and rounding. Column 6 holds the tax rate, the tax rounding and the calculation method.
 */
class ItemRowView : View {
    private var _item: Item? = null
    private var _appContext: Context
    private var _selectable = false
    private var _displayMode: Int = 0
    private var _checked = false
    /**
     * Stays -1 until setSelectedId is called, so the checked mark cannot match any item id before
     * then.
     */
    private var _selectedId: Long = -1
    private var _width: Int = 0
    private var _height: Int = 0
    private var _baseTextSize = 0f
    private var _strokeWidth = 5f
    private var _padding = 5f
    private var _columnWidth = 0f
    private var _extraWidth = 0f
    private var _lineHeight = 0f
    private var _textPadding = 2f
    private var _fontMetrics: Paint.FontMetrics
    private var _positionTextSize = 0f
    private var _priceTextSize = 0f
    private var _nameTextSize = 0f
    private var _quantityTextSize = 0f
    private var _rateTextSize = 0f
    private var _discountAmountTextSize = 0f

    constructor(context: Context?) : super(context, null) {
        // Row width is 95% of Globals.getAvailableSize, rounded; e.g. 1080 → 1026.
        this._width = round(Globals.getAvailableSize(context, 2).toFloat() / 100 * 95).toInt()
        // Falls back to the global context when null, but context!! further down still throws on a
        // null context.
        this._appContext = context ?: Globals.appContext
        this._strokeWidth = UiUtils.dpToPx(2)
        this._padding = UiUtils.dpToPx(1)
        // Reads the pixel size of the theme's small text appearance from a throwaway TextView;
        // every per-field text size starts from this and only shrinks.
        this._baseTextSize = TextView(context).apply { setTextAppearance(R.style.Base_TextAppearance_AppCompat_Small) }.textSize
        val paint = TextPaint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            isLinearText = true
            textAlign = Paint.Align.RIGHT
            color = ContextCompat.getColor(this@ItemRowView._appContext, UiUtils.resolveAttrResId(this@ItemRowView._appContext, R.attr.colorOnSecondary))
            textSize = this@ItemRowView._baseTextSize
        }
        // Metrics at the base size; they fix the line height for every row, whatever sizes bind
        // later chooses.
        this._fontMetrics = paint.fontMetrics
        // Horizontal inner padding is half the width of "I" at the base size.
        this._textPadding = paint.measureText("I") / 2
        // The inner width is split into seven equal float columns after removing the stroke and
        // the four padding gaps that onDraw's x positions add; e.g. width 1026, stroke 6, padding
        // 3 → (1026−6−12)/7 = 144.
        this._columnWidth = (_width - _strokeWidth - 4 * _padding) / 7
        // Whatever the seven columns leave over goes to the name/price area, so the x positions in
        // onDraw end exactly at _width.
        this._extraWidth = _width - _strokeWidth - 4 * _padding - 7 * _columnWidth
        // Font height is scaled to 125% for the line; e.g. bottom−top = 40 → line height 50.
        this._lineHeight = 100 * (_fontMetrics.bottom - _fontMetrics.top) / 80
        // Stroke, two padding gaps between lines, and three lines; e.g. 6 + 6 + 150 = 162.
        this._height = ceil(_strokeWidth + 2 * _padding + _lineHeight * 3).toInt()

        this._item = null
        this._checked = false
        this._selectedId = -1
        // context!! throws if the view was built with a null context.
        background = ResourcesCompat.getDrawable(context!!.resources, R.drawable.background_list_item_selector, null)
    }

    val item: Item? get() = this._item

    val isChecked: Boolean get() = this._checked

    /**
     * Every measurement dereferences item with !!, so a null item throws here. Each loop lowers
     * textSize by 1 px until the string is strictly narrower than its cell minus 2×_textPadding.
     * The chosen sizes are kept in fields so onDraw does no measuring loops.
     */
    fun bind(item: Item?, displayMode: Int, selectable: Boolean) {
        this._item = item
        TextPaint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            isLinearText = true
            textAlign = Paint.Align.RIGHT
            color = ContextCompat.getColor(this@ItemRowView._appContext, UiUtils.resolveAttrResId(this@ItemRowView._appContext, R.attr.colorOnSecondary))
            // 数量
            textSize = this@ItemRowView._baseTextSize
            // メモ：数量フィールドのパディングは左右 textPadding 分
            while (_columnWidth - 2 * _textPadding <= measureText(Globals.appContext.resources.getString(R.string.display_quantity_format).format(999))) {
                textSize--
            }
            // textSize only decreases, so this keeps the size at most the base size.
            this@ItemRowView._positionTextSize = if (textSize < _baseTextSize) textSize else _baseTextSize
            // チェックマーク・記号
            textSize = this@ItemRowView._baseTextSize
            // メモ：記号フィールドのパディングは左右 textPadding 分
            while (_columnWidth - 2 * _textPadding <= measureText("☑")) { textSize-- } // ☑
            while (_columnWidth - 2 * _textPadding <= measureText("□")) { textSize-- } // □
            // 計測結果は保持しない
            if (textSize < _baseTextSize) textSize
            // 商品名
            textSize = this@ItemRowView._baseTextSize
            // メモ：商品名フィールドの幅は 3 列分 + _extraWidth、パディングは左右 textPadding 分
            while (3 * _columnWidth + _extraWidth - 2 * _textPadding <= measureText(_item!!.itemName)) { textSize-- }
            // The name cell spans three columns plus _extraWidth.
            this@ItemRowView._nameTextSize = if (textSize < _baseTextSize) textSize else _baseTextSize
            // 小計
            val itemPrice = if (_item!!.taxIncluded) Globals.formatAmount(_item!!.regularPrice) + " " + _appContext.resources.getString(R.string.asterisk)
                    else Globals.formatAmount(_item!!.regularPrice)
            textSize = this@ItemRowView._baseTextSize
            // Sizes the subtotal cell first; textSize is not reset before the total loop.
            while (3 * _columnWidth + _extraWidth - 2 * _textPadding <= measureText(itemPrice)) { textSize-- }
            // 価格
            while (3 * _columnWidth + _extraWidth - 2 * _textPadding <= measureText(Globals.formatAmount(_item!!.totalPrice))) { textSize-- }
            // Because the total loop continues from the subtotal's size, one size fits both
            // strings.
            this@ItemRowView._priceTextSize = if (textSize < _baseTextSize) textSize else _baseTextSize
            // 数量
            textSize = this@ItemRowView._baseTextSize
            while (_columnWidth - 2 * _textPadding <= measureText(Globals.appContext.resources.getString(R.string.display_quantity_format).format(_item!!.quantity))) { textSize-- }
            this@ItemRowView._quantityTextSize = if (textSize < _baseTextSize) textSize else _baseTextSize
            // 割引率・税率
            textSize = this@ItemRowView._baseTextSize
            // One shared size for the five strings in the rate columns: the loops run in sequence
            // without a reset, so the narrowest fit wins.
            while (this@ItemRowView._columnWidth - 2 * _textPadding <= measureText(Globals.formatPercent(_item!!.discountRate))) { textSize-- }
            while (this@ItemRowView._columnWidth - 2 * _textPadding <= measureText(
                            when (_item!!.discountRounding) {
                                // Rounding modes 0 and 1 pick their labels; any other value uses
                                // the third label.
                                0 -> Globals.appContext.resources.getStringArray(R.array.rounding)[0]
                                1 -> Globals.appContext.resources.getStringArray(R.array.rounding)[1]
                                else -> Globals.appContext.resources.getStringArray(R.array.rounding)[2]
                            })) { textSize-- }
            while (this@ItemRowView._columnWidth - 2 * _textPadding <= measureText(Globals.formatPercent(_item!!.taxRate))) { textSize-- }
            while (this@ItemRowView._columnWidth - 2 * _textPadding <= measureText(
                            when (_item!!.taxRounding) {
                                0 -> Globals.appContext.resources.getStringArray(R.array.rounding)[0]
                                1 -> Globals.appContext.resources.getStringArray(R.array.rounding)[1]
                                else -> Globals.appContext.resources.getStringArray(R.array.rounding)[2]
                            })) { textSize-- }
            while (this@ItemRowView._columnWidth - 2 * _textPadding <= measureText(
                            if (_item!!.taxCalculation == 0) Globals.appContext.resources.getStringArray(R.array.calculation)[0]
                            else Globals.appContext.resources.getStringArray(R.array.calculation)[1])) { textSize-- }
            // Written back before the discount-amount loop reads it as its starting size.
            this@ItemRowView._rateTextSize = if (textSize < _baseTextSize) textSize else _baseTextSize
            // 割引額は割引率・税率の文字サイズから縮小する
            textSize = this@ItemRowView._rateTextSize
            // 割引額
            while (2 * this@ItemRowView._columnWidth - 2 * _textPadding <= measureText(Globals.formatAmount(_item!!.discountAmount))) { textSize-- }
            // Stays at most _rateTextSize, since the loop only shrinks from there.
            this@ItemRowView._discountAmountTextSize = if (textSize < this@ItemRowView._rateTextSize) textSize else this@ItemRowView._rateTextSize
        }
        _displayMode = displayMode
        _selectable = selectable
        // Requests a redraw so the newly bound item appears with its new sizes.
        invalidate()
    }

    /**
     * Does not invalidate; the change appears only on the next draw, such as the one toggleChecked
     * triggers.
     */
    fun setSelectedId(id: Long) { this._selectedId = id }

    fun toggleChecked() {
        this._checked = !this._checked

        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Always reports the precomputed size and ignores the parent's measure specs.
        setMeasuredDimension(_width, _height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val paint = Paint().apply {
            // settings for line
            strokeWidth = _strokeWidth
            style = Paint.Style.STROKE
            color = ContextCompat.getColor(this@ItemRowView._appContext, UiUtils.resolveAttrResId(this@ItemRowView._appContext, R.attr.colorOutline))
        }

        // for line
        val adjust = _strokeWidth / 2
        // frame line
        canvas.drawLine(_width.toFloat(), 0.0f, _width.toFloat(), _height.toFloat(), paint)
        canvas.drawLine(0.0f, _height.toFloat(), _width.toFloat(), _height.toFloat(), paint)
        canvas.drawLine(0.0f, 0.0f, 0.0f, _height.toFloat(), paint)
        // field line
        paint.strokeWidth = _padding
        // Each later divider adds one padding gap plus its columns to the previous one; X02 closes
        // the name area of 3 columns plus _extraWidth.
        val pointX01 = adjust + _columnWidth
        val pointX02 = adjust + 1 * _padding + 4 * _columnWidth + _extraWidth
        val pointX03 = adjust + 2 * _padding + 5 * _columnWidth + _extraWidth
        val pointX04 = adjust + 3 * _padding + 6 * _columnWidth + _extraWidth
        // Horizontal dividers sit after one line, and after two lines plus a padding gap.
        val pointY01 = adjust + _lineHeight
        val pointY02 = adjust + 1 * _padding + 2 * _lineHeight
        canvas.drawLine(pointX01, 0.0f, pointX01, _height.toFloat(), paint)
        canvas.drawLine(pointX02, 0.0f, pointX02, _height.toFloat(), paint)
        // The X03 divider stops at the second horizontal line, so the bottom cell of columns 4–5
        // stays open for the two-column discount amount.
        canvas.drawLine(pointX03, 0.0f, pointX03, pointY02, paint)
        canvas.drawLine(pointX04, 0.0f, pointX04, _height.toFloat(), paint)
        // No divider crosses the quantity cell, so the quantity spans the top two lines.
        canvas.drawLine(pointX01, pointY01, pointX02, pointY01, paint)
        canvas.drawLine(pointX03, pointY01, _width.toFloat(), pointY01, paint)
        canvas.drawLine(pointX01, pointY02, _width.toFloat(), pointY02, paint)

        if (_item != null) {
            val paint = TextPaint()
            paint.style = Paint.Style.FILL
            paint.isAntiAlias = true
            paint.isLinearText = true
            paint.textAlign = Paint.Align.RIGHT
            paint.color = ContextCompat.getColor(this@ItemRowView._appContext, UiUtils.resolveAttrResId(this@ItemRowView._appContext, R.attr.colorOnSecondary))
            // 上のテキスト位置（文字サイズ設定前の ascent で計算）
            // paint.measureText で右寄せを計算しているので y のみ基準点（ascent: ベースラインとテキスト上端の間, descent: ベースラインとテキスト下端の間）から計算
            val markY = adjust - paint.fontMetrics.ascent + (3 * _lineHeight + paint.fontMetrics.ascent) / 2
            val mark: String
            // 記号の処理
            if (_selectable) {
                // When selectable, the mark is drawn at the price size.
                paint.textSize = _priceTextSize
                // チェックマーク
                mark = if (_checked && _selectedId == _item!!.id) "☑" else "□" // ☑
            } else {
                paint.textSize = _positionTextSize
                // 数量
                mark = when (_displayMode) {
                    // Positions are zero-based and shown from 1; display mode 0, 1 or 2 selects
                    // the list, collection or recent position.
                    0 -> Globals.appContext.resources.getString(R.string.display_quantity_format).format(_item!!.listPosition + 1)
                    1 -> Globals.appContext.resources.getString(R.string.display_quantity_format).format(_item!!.collectionPosition + 1)
                    2 -> Globals.appContext.resources.getString(R.string.display_quantity_format).format(_item!!.recentPosition + 1)
                    else -> "" // 描画なし
                }
            }
            // The x coordinate below is the right edge of a horizontally centered string, because
            // the paint is right-aligned; e.g. column 144, padding 6, width 40 → right edge 92,
            // text spans 52–92 and centers on 72.
            val markerWidth = paint.measureText(mark)
            // draw
            canvas.drawText(mark, adjust + _textPadding + markerWidth + (_columnWidth - 2 * _textPadding - markerWidth) / 2, markY, paint)
            // 商品名
            paint.textSize = _nameTextSize
            var y = adjust - paint.fontMetrics.ascent + (_lineHeight + paint.fontMetrics.ascent) / 2
            canvas.drawText(_item!!.itemName, pointX01 + _padding + _textPadding + paint.measureText(_item!!.itemName) + (3 * _columnWidth + _extraWidth - 2 * _textPadding - paint.measureText(_item!!.itemName)) / 2, y, paint)
            // 小計
            val itemPrice = if (_item!!.taxIncluded) Globals.formatAmount(_item!!.regularPrice) + " " + _appContext.resources.getString(R.string.asterisk) else Globals.formatAmount(_item!!.regularPrice)
            paint.textSize = _priceTextSize
            // Bottom-line and middle-line y values add the padding gap that follows each
            // horizontal divider.
            y = pointY01 + _padding - paint.fontMetrics.ascent + (_lineHeight + paint.fontMetrics.ascent) / 2
            // Prices are right-aligned against the X02 divider, inset by the text padding.
            canvas.drawText(itemPrice, pointX02 - _textPadding, y, paint)
            // 価格
            y = pointY02 + _padding - paint.fontMetrics.ascent + (_lineHeight + paint.fontMetrics.ascent) / 2
            // Reuses the price size set for the subtotal.
            canvas.drawText(Globals.formatAmount(_item!!.totalPrice), pointX02 - _textPadding, y, paint)
            // 数量
            paint.textSize = _quantityTextSize
            // Centered over two lines, matching the quantity cell, which has no divider between
            // them.
            y = adjust - paint.fontMetrics.ascent + (2 * _lineHeight + paint.fontMetrics.ascent) / 2
            canvas.drawText(Globals.formatQuantity(_item!!.quantity), pointX03 - _textPadding, y, paint)
            // 割引額
            paint.textSize = _discountAmountTextSize
            y = pointY02 + _padding - paint.fontMetrics.ascent + (_lineHeight + paint.fontMetrics.ascent) / 2
            // Right-aligned at X04, so it uses the two-column width that bind measured.
            canvas.drawText(Globals.formatAmount(_item!!.discountAmount), pointX04 - _textPadding, y, paint)
            // 割引率
            paint.textSize = _rateTextSize
            // The discount rate, rounding, tax rate and tax rounding all share _rateTextSize.
            y = adjust - paint.fontMetrics.ascent + (_lineHeight + paint.fontMetrics.ascent) / 2
            canvas.drawText(Globals.formatPercent(_item!!.discountRate), pointX04 - _textPadding, y, paint)
            // 割引の端数処理
            y = pointY01 + _padding - paint.fontMetrics.ascent + (_lineHeight + paint.fontMetrics.ascent) / 2
            val discountRounding = Globals.roundingModeName(_item!!.discountRounding)
            canvas.drawText(discountRounding, pointX03 + _padding + _textPadding + paint.measureText(discountRounding) + (_columnWidth - 2 * _textPadding - paint.measureText(discountRounding)) / 2, y, paint)
            // 税率
            y = adjust - paint.fontMetrics.ascent + (_lineHeight + paint.fontMetrics.ascent) / 2
            // Tax texts align to the right edge minus the trailing padding gap.
            canvas.drawText(Globals.formatPercent(_item!!.taxRate), _width - _padding - _textPadding, y, paint)
            // 税の端数処理
            y = pointY01 + _padding - paint.fontMetrics.ascent + (_lineHeight + paint.fontMetrics.ascent) / 2
            val taxRounding = Globals.roundingModeName(_item!!.taxRounding)
            canvas.drawText(taxRounding, pointX04 + _padding + _textPadding + paint.measureText(taxRounding) + (_columnWidth - 2 * _textPadding - paint.measureText(taxRounding)) / 2, y, paint)
            // 税の計算方法
            y = pointY02 + _padding - paint.fontMetrics.ascent + (_lineHeight + paint.fontMetrics.ascent) / 2
            // Picks the same label that bind measured: 0 gives the first entry, any other value
            // the second.
            val calculation = if (_item!!.taxCalculation == 0) Globals.appContext.resources.getStringArray(R.array.calculation)[0] else Globals.appContext.resources.getStringArray(R.array.calculation)[1]
            canvas.drawText(calculation, pointX04 + _padding + _textPadding + paint.measureText(calculation) + (_columnWidth - 2 * _textPadding - paint.measureText(calculation)) / 2, y, paint)
        }
    }
}

