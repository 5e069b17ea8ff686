/*
 * Models one row of a price list and works out its prices when they are read. The row's type marks
 * it as an ordinary item or as one of the two list-wide discount rows. The price is stored without
 * tax: the price setter strips tax from a tax-included input using taxRate and taxRounding, while
 * the constructors and clone write the stored value directly. totalPrice, subtotal and
 * regularPrice recompute from that stored value, the discount fields and quantity on every read.
 * The no-argument constructor, the two control-row constructors, clone and describe read through
 * Globals.appContext, so that context must be set first.
 */
package app.ui

import app.ui.UiUtils.lineBreak
import com.telbedor.quickshoppingcalculator.Globals
import com.telbedor.quickshoppingcalculator.R

/**
 * 価格リストの1行を表す値クラス。
 */
class Item : Cloneable {
    // ID
    var id: Long = -1

    // リスト1行の種別(0-通常, 1-全体値引率行, 2-全体値引額行)
    var type: Int = RecordTypeList
        /**
         * Only the constructors and clone assign the type; ItemGroup routes each row to items,
         * headItem or specialItem by this value.
         */
        private set

    // リスト名
    var listName: String = ""

    // アイテム名
    var itemName: String = ""

    // 本体価格
    private var priceValue: Long

    /**
     * Reading returns the stored pre-tax value, but writing may convert it. Set taxIncluded,
     * taxRate and taxRounding before assigning price: the setter reads them at that moment, and
     * later changes to them do not re-convert what was stored.
     */
    var price: Long
        get() = priceValue
        set(value) {
            // When the flag from Globals.hasAuxiliaryAmount is false, the value is divided by 100
            // before rounding and multiplied back afterwards, so rounding lands on whole multiples
            // of 100 in the stored scale; when it is true the arithmetic runs on the value as
            // given.
            var pPrice = value
            // 事前に、対象値(pPrice)が小数点以下入りか否か確認
            val fractionalPart: Boolean = Globals.hasAuxiliaryAmount(pPrice, 0)

            // 本体内税額が含まれる場合、逆算して本来の税抜き本体価格を算出
            if (this.taxIncluded) {
                // 整数値としての丸めを実施
                if (!fractionalPart) pPrice /= 100
                // 逆算時の丸め(0-切り捨て, 1-偶数丸め, 2-切り上げ)
                when (this.taxRounding) {
                    // Strips tax by dividing by (10000 + taxRate) / 10000, since taxRate is in
                    // hundredths of a percent. Example: input 10800, taxRate 800, mode 0, flag
                    // false: 108 × 10000 / 10800 = 100, stored as 10000. Here mode 0 floors, while
                    // totalPrice and regularPrice ceil for mode 0 and floor for mode 2.
                    0 -> pPrice = Math.floor(pPrice.toDouble() * 10000 / (10000 + this.taxRate)).toLong()
                    // Math.rint rounds to the nearest whole number, with halves going to the even
                    // neighbour.
                    1 -> pPrice = Math.rint(pPrice.toDouble() * 10000 / (10000 + this.taxRate)).toLong()
                    2 -> pPrice = Math.ceil(pPrice.toDouble() * 10000 / (10000 + this.taxRate)).toLong()
                }
                // With a taxRounding outside 0 to 2 no tax is removed, and the value only passes
                // through this integer /100 and ×100 step.
                if (!fractionalPart) pPrice *= 100
            }

            // When taxIncluded is false the input is stored exactly as given.
            this.priceValue = pPrice
        }

    // 税込金額か否か
    var taxIncluded: Boolean

    // 税率(1/100%単位)
    var taxRate: Int

    // 合計価格の計算法
    var taxCalculation: Int

    // 税額の丸め方法
    var taxRounding: Int

    // 値引き率(1/100%単位)
    var discountRate: Int

    var discountCalculation: Int
        private set

    // 値引額の丸め方法
    var discountRounding: Int

    // 値引額
    var discountAmount: Long

    // 当該アイテムの個数
    var quantity: Int

    // アイテムへ結び付けられた画像
    var image: ByteArray

    // リスト内の表示位置(-1は未設定)
    var listPosition: Int

    // コレクション内の表示位置(-1は未設定)
    var collectionPosition: Int

    // 直近エントリー順(-1は未設定)
    var recentPosition: Int

    /**
     * 本体価格に対し値引額を引き、タックスを足した合計を返す。
     * ※本メソッドの返す値はあくまで値引きと税を考慮した合計値で、値引後の通常価格ではない。
     * @return 値引き・税込みの合計金額。
     */
    val totalPrice: Long
        get() {
            // Starts from the stored pre-tax price, so tax is always added here, whether or not
            // the price was entered with tax. The fixed discountAmount comes off first, and
            // discountRate is then taken from what remains.
            val generalPrice = priceValue
            var calculatedTotalPrice: Long
            // 事前に、対象値(generalPrice, discountAmount)が小数点以下入りか否か確認
            val fractionalPart: Boolean = Globals.hasAuxiliaryAmount(generalPrice, discountAmount)

            // 値引き額を値引き後残高にて確定
            var discountedPrice = generalPrice - discountAmount
            // 整数値としての丸めを実施
            if (!fractionalPart) discountedPrice /= 100
            // 丸め方法(0-切り上げ, 1-偶数丸め, 2-切り捨て)
            when (this.discountRounding) {
                // Mode 0 rounds the discount up (the larger discount), mode 2 rounds it down, and
                // any other mode skips the rate discount entirely. Example: remainder 100,
                // discountRate 1000 (10%), mode 2: 100 − floor(10) = 90.
                0 -> discountedPrice -= Math.ceil(discountedPrice.toDouble() * discountRate / 10000).toLong()
                1 -> discountedPrice -= Math.rint(discountedPrice.toDouble() * discountRate / 10000).toLong()
                2 -> discountedPrice -= Math.floor(discountedPrice.toDouble() * discountRate / 10000).toLong()
            }

            // (値引き残高に対し)タックスの計算
            if (this.taxCalculation == 1) {
                // 小計(単価×個数)に対して税額を計算
                calculatedTotalPrice = discountedPrice * quantity
                // taxCalculation 1 rounds tax once on the whole line. Example: unit 33, quantity
                // 3, taxRate 800, mode 2: floor(99 × 1.08) = floor(106.92) = 106.
                when (this.taxRounding) {
                    0 -> calculatedTotalPrice = Math.ceil(calculatedTotalPrice.toDouble() * (10000 + taxRate) / 10000).toLong()
                    1 -> calculatedTotalPrice = Math.rint(calculatedTotalPrice.toDouble() * (10000 + taxRate) / 10000).toLong()
                    2 -> calculatedTotalPrice = Math.floor(calculatedTotalPrice.toDouble() * (10000 + taxRate) / 10000).toLong()
                }
            } else {
                // 税込単価を求めてから個数を掛ける
                when (this.taxRounding) {
                    // Any taxCalculation other than 1 rounds tax per unit and then multiplies,
                    // which can give a different total: the same unit 33 gives floor(35.64) = 35,
                    // and 35 × 3 = 105 rather than 106. A taxRounding outside 0 to 2 leaves the
                    // amount untaxed.
                    0 -> discountedPrice = Math.ceil(discountedPrice.toDouble() * (10000 + taxRate) / 10000).toLong()
                    1 -> discountedPrice = Math.rint(discountedPrice.toDouble() * (10000 + taxRate) / 10000).toLong()
                    2 -> discountedPrice = Math.floor(discountedPrice.toDouble() * (10000 + taxRate) / 10000).toLong()
                }
                // Full example with the flag false: stored 10000 becomes 100, discountRate 1000
                // with mode 2 gives 90, taxRate 1000 with mode 0 gives ceil(99) = 99, quantity 3
                // gives 297, and the result is returned as 29700.
                calculatedTotalPrice = discountedPrice * quantity
            }

            // 整数値としての丸めを実施済みのため直接返却
            return if (fractionalPart) calculatedTotalPrice else calculatedTotalPrice * 100
        }

    /**
     * 合計小計(値引き後*個数)の値を返す。
     * @return 値引き後の小計(税抜き)。
     */
    val subtotal: Long
        get() {
            // Repeats totalPrice's discount steps with the same rounding modes but adds no tax.
            // The two getters have to change together for the pre-tax and taxed figures to stay
            // consistent.
            val generalPrice: Long = this.priceValue
            var calculatedSubtotal: Long
            // 事前に、対象値(generalPrice, discountAmount)が小数点以下入りか否か確認
            val fractionalPart: Boolean = Globals.hasAuxiliaryAmount(generalPrice, discountAmount)

            // 値引き額を値引き後残高にて確定
            var discountedPrice = generalPrice - discountAmount
            // 整数値としての丸めを実施
            if (!fractionalPart) discountedPrice /= 100
            // Any discountRounding outside 0 to 2 leaves the rate discount unapplied, just as in
            // totalPrice.
            when (this.discountRounding) {
                0 -> discountedPrice -= Math.ceil(discountedPrice.toDouble() * discountRate / 10000).toLong()
                1 -> discountedPrice -= Math.rint(discountedPrice.toDouble() * discountRate / 10000).toLong()
                2 -> discountedPrice -= Math.floor(discountedPrice.toDouble() * discountRate / 10000).toLong()
            }

            // Example with the flag false: stored 10000, discountAmount 0, discountRate 500 (5%),
            // mode 1, quantity 2: 100 − rint(5) = 95, 95 × 2 = 190, returned as 19000.
            calculatedSubtotal = discountedPrice * quantity

            // 整数値としての丸めを実施済みのため直接返却
            return if (fractionalPart) calculatedSubtotal else calculatedSubtotal * 100
        }

    /**
     * 通常価格の値を返す。
     * @return 税込金額なら税込みの通常価格、それ以外は本体価格。
     */
    val regularPrice: Long
        get() {
            // Rebuilds a tax-included figure from the stored pre-tax price, so the round trip need
            // not return the typed amount. Example: input 10900 at taxRate 800 with mode 0 is
            // stored as 10000 (floor of 100.92) and read back here as 10800.
            var generalPrice: Long
            // 税込金額か否かで処理分け
            if (!this.taxIncluded) {
                // Without taxIncluded the stored value was never converted, so it is returned as
                // it is.
                return this.priceValue
            }

            // 事前に、対象値(generalPrice)が小数点以下入りか否か確認
            val fractionalPart = Globals.hasAuxiliaryAmount(this.priceValue, 0)

            generalPrice = this.priceValue
            // 整数値としての丸めを実施
            if (!fractionalPart) generalPrice /= 100
            // Adds tax back, with mode 0 taking the ceiling and mode 2 the floor. Example: stored
            // 10000, taxRate 800, flag false: 100 × 10800 / 10000 = 108 exactly, so every mode
            // returns 10800. A taxRounding outside 0 to 2 returns the pre-tax amount.
            when (this.taxRounding) {
                0 -> generalPrice = Math.ceil(generalPrice.toDouble() * (10000 + this.taxRate) / 10000).toLong()
                1 -> generalPrice = Math.rint(generalPrice.toDouble() * (10000 + this.taxRate) / 10000).toLong()
                2 -> generalPrice = Math.floor(generalPrice.toDouble() * (10000 + this.taxRate) / 10000).toLong()
            }
            return if (fractionalPart) generalPrice else generalPrice * 100
        }

    /**
     * デフォルト値を指すインスタンスを生成。
     * ※カスタムコンストラクタ
     */
    constructor() {
        // Reads the default tax, rounding and calculation settings through Globals.appContext, so
        // that context must be ready before this constructor runs.
        val defaultTaxRate: Int =
            Globals.getIntPreference(Globals.appContext.resources.getString(R.string.setting_default_tax_rate))

        // Builds an ordinary row with price 0, quantity 1, no discount and all positions unset.
        // taxIncluded starts false, while the tax calculation and both rounding modes come from
        // preferences.
        id = -1
        type = RecordTypeList
        listName = Globals.appContext.resources.getString(R.string.default_list_name)
        itemName = Globals.appContext.resources.getString(R.string.default_item_name)
        priceValue = 0
        taxIncluded = false
        taxRate = defaultTaxRate
        taxCalculation =
            Globals.getIntPreference(Globals.appContext.getString(R.string.setting_default_tax_calculation))
        taxRounding =
            Globals.getIntPreference(Globals.appContext.getString(R.string.setting_default_tax_rounding))
        discountRate = 0
        discountCalculation = 0
        discountRounding =
            Globals.getIntPreference(Globals.appContext.getString(R.string.setting_default_discount_rounding))
        discountAmount = 0
        quantity = 1
        image = ByteArray(0)
        listPosition = -1
        collectionPosition = -1
        recentPosition = -1
    }

    /**
     * コンストラクタ。
     */
    constructor(
        id: Long,
        type: Int,
        pListName: String,
        pItemName: String,
        price: Long,
        taxIncluded: Boolean,
        taxRate: Int,
        taxCalculation: Int,
        taxRounding: Int,
        discountRate: Int,
        discountCalculation: Int,
        discountRounding: Int,
        discountAmount: Long,
        quantity: Int,
        pImage: ByteArray,
        listPosition: Int,
        collectionPosition: Int,
        recentPosition: Int
    ) {
        // Copies every argument without conversion. The price goes straight into priceValue,
        // bypassing the setter's tax stripping, so it must already be the pre-tax value.
        this.id = id
        this.type = type
        this.listName = pListName
        this.itemName = pItemName
        this.priceValue = price
        this.taxIncluded = taxIncluded
        this.taxRate = taxRate
        this.taxCalculation = taxCalculation
        this.taxRounding = taxRounding
        this.discountRate = discountRate
        this.discountCalculation = discountCalculation
        this.discountRounding = discountRounding
        this.discountAmount = discountAmount
        this.quantity = quantity
        this.image = pImage
        this.listPosition = listPosition
        this.collectionPosition = collectionPosition
        this.recentPosition = recentPosition
    }

    /**
     * コンストラクタ。
     */
    constructor(entity: ItemEntity) {
        // Loads the record as stored: regularPrice becomes priceValue with no tax conversion,
        // matching what toRecord writes back.
        this.id = entity.id
        this.type = entity.recordClassification
        this.listName = entity.listName
        this.itemName = entity.itemName
        this.priceValue = entity.regularPrice
        this.taxIncluded = entity.taxIncluded
        this.taxRate = entity.taxRatePercent
        this.taxCalculation = entity.taxCalculationType
        this.taxRounding = entity.taxRoundingMode
        this.discountRate = entity.discountRatePercent
        // discountCalculation is loaded from discountCalculationType, and toRecord passes it back in the
        // same position.
        this.discountCalculation = entity.discountCalculationType
        this.discountRounding = entity.discountRoundingMode
        this.discountAmount = entity.discountAmount
        this.quantity = entity.quantity
        this.image = entity.image
        this.listPosition = entity.orderInList
        this.collectionPosition = entity.orderInCollection
        this.recentPosition = entity.orderInRecent
    }

    /**
     * パラメータ指定インスタンスを生成。
     * ※カスタムコンストラクタ
     * @param pListName 対象リスト名
     * @param discountRate 対象リストの全体値引率
     */
    constructor(pListName: String, discountRate: Int) {
        // Builds the list-wide discount-rate row. Its quantity of 0 makes totalPrice and subtotal
        // 0, and ItemGroup later overrides its listPosition.
        val defaultDiscountRounding: Int =
            Globals.getIntPreference(Globals.appContext.getString(R.string.setting_default_discount_rounding))

        this.id = -1
        this.type = RecordTypeControlTop
        this.listName = pListName
        this.itemName = ""
        this.priceValue = 0
        this.taxIncluded = false
        this.taxRate = 0
        this.taxCalculation =
            Globals.getIntPreference(Globals.appContext.getString(R.string.setting_default_tax_calculation))
        this.taxRounding =
            Globals.getIntPreference(Globals.appContext.getString(R.string.setting_default_tax_rounding))
        this.discountRate = discountRate
        this.discountCalculation = 0
        this.discountRounding = defaultDiscountRounding
        this.discountAmount = 0
        this.quantity = 0
        this.image = ByteArray(0)
        this.listPosition = -1
        this.collectionPosition = -1
        this.recentPosition = -1
    }

    /**
     * パラメータ指定インスタンスを生成。
     * ※カスタムコンストラクタ
     * @param pListName 対象リスト名
     * @param discountAmount 対象リストの全体値引き合計
     * @param recordCount 表示位置として設定する値
     */
    constructor(pListName: String, discountAmount: Long, recordCount: Int) {
        // Builds the list-wide discount-amount row, using recordCount as its list position;
        // quantity 0 likewise makes its totalPrice 0.
        this.id = -1
        this.type = RecordTypeControlBottom
        this.listName = pListName
        this.itemName = ""
        this.priceValue = 0
        this.taxIncluded = false
        this.taxRate = 0
        this.taxCalculation =
            Globals.getIntPreference(Globals.appContext.getString(R.string.setting_default_tax_calculation))
        this.taxRounding =
            Globals.getIntPreference(Globals.appContext.getString(R.string.setting_default_tax_rounding))
        this.discountRate = 0
        this.discountCalculation = 0
        this.discountRounding =
            Globals.getIntPreference(Globals.appContext.getString(R.string.setting_default_discount_rounding))
        this.discountAmount = discountAmount
        this.quantity = 0
        this.image = ByteArray(0)
        this.listPosition = recordCount
        this.collectionPosition = -1
        this.recentPosition = -1
    }

    /**
     * Object派生。
     */
    public override fun clone(): Item {
        // Starts from Item(), so cloning also reads preferences through Globals.appContext. Every
        // field is then overwritten, including type and priceValue, without going through the
        // price setter.
        val item = Item()

        item.id = this.id
        item.type = this.type
        item.listName = this.listName
        item.itemName = this.itemName
        item.priceValue = this.priceValue
        item.taxIncluded = this.taxIncluded
        item.taxRate = this.taxRate
        item.taxCalculation = this.taxCalculation
        item.taxRounding = this.taxRounding
        item.discountRate = this.discountRate
        item.discountCalculation = this.discountCalculation
        item.discountRounding = this.discountRounding
        item.discountAmount = this.discountAmount
        item.quantity = this.quantity
        // The image bytes are copied, so edits to the clone's array do not reach this item; the
        // strings are immutable and are shared.
        item.image = this.image.clone()
        item.listPosition = this.listPosition
        item.collectionPosition = this.collectionPosition
        item.recentPosition = this.recentPosition

        return item
    }

    /**
     * DB保存用レコードへ変換。
     * @return 自インスタンスの値を元に作成したアイテムレコード
     */
    fun toRecord(): ItemEntity {
        // Arguments follow the order of the ItemEntity constructor. priceValue is written as the
        // pre-tax value, which the entity constructor reads back unchanged.
        return ItemEntity(
            this.id,
            this.type,
            this.listName,
            this.itemName,
            this.priceValue,
            this.taxIncluded,
            this.taxRate,
            this.taxCalculation,
            this.taxRounding,
            this.discountRate,
            this.discountCalculation,
            this.discountRounding,
            this.discountAmount,
            this.quantity,
            this.image,
            this.listPosition,
            this.collectionPosition,
            this.recentPosition
        )
    }

    /**
     * 自インスタンスを文字列記述。
     */
    fun describe(): String {
        // Builds a multi-line label, one field per line, with each line ending in lineBreak().
        val res: StringBuilder = StringBuilder(
            Globals.appContext.resources.getString(R.string.item_name)
        )

        res.append(Globals.appContext.resources.getString(R.string.colon))
        res.append(this.itemName)
        res.append(lineBreak())
        res.append(Globals.appContext.resources.getString(R.string.quantity))
        res.append(
            Globals.appContext.resources
                .getString(R.string.colon)
        )
        res.append(Globals.formatQuantity(this.quantity))
        res.append(lineBreak())
        res.append(Globals.appContext.resources.getString(R.string.tax_discount_price))
        res.append(
            Globals.appContext.resources
                .getString(R.string.colon)
        )
        // Shows totalPrice, the discounted and taxed line total, not the unit price.
        res.append(Globals.formatAmount(this.totalPrice))
        res.append(lineBreak())
        res.append(Globals.appContext.resources.getString(R.string.regular_price))
        res.append(
            Globals.appContext.resources
                .getString(R.string.colon)
        )
        // regularPrice is tax-included only when taxIncluded is set; the marker appended after it
        // shows which.
        res.append(
            Globals.formatAmount(
                this.regularPrice
            )
        )
        res.append(" ")
        res.append(
            Globals.appContext.resources.getString(
                if (this.taxIncluded) R.string.tax_include
                else R.string.tax_exclude
            )
        )
        res.append(lineBreak())
        res.append(Globals.appContext.resources.getString(R.string.discount_rate))
        res.append(
            Globals.appContext.resources
                .getString(R.string.colon)
        )
        res.append(Globals.formatPercent(this.discountRate))
        res.append(lineBreak())
        res.append(
            Globals.appContext.resources
                .getString(R.string.dialog_discount_rounding_title)
        )
        res.append(Globals.appContext.resources.getString(R.string.colon))
        // The mode picks the label at the same index in rounding_button; any value other than 0 or
        // 1 shows the third label.
        when (this.discountRounding) {
            0 -> res.append(
                Globals.appContext.resources
                    .getStringArray(R.array.rounding_button)[0]
            )

            1 -> res.append(
                Globals.appContext.resources
                    .getStringArray(R.array.rounding_button)[1]
            )

            else -> res.append(
                Globals.appContext.resources
                    .getStringArray(R.array.rounding_button)[2]
            )
        }
        res.append(lineBreak())
        res.append(Globals.appContext.resources.getString(R.string.discount_amount))
        res.append(
            Globals.appContext.resources
                .getString(R.string.colon)
        )
        res.append(
            Globals.formatAmount(
                this.discountAmount
            )
        )
        res.append(lineBreak())
        res.append(Globals.appContext.resources.getString(R.string.tax_rate))
        res.append(
            Globals.appContext.resources
                .getString(R.string.colon)
        )
        res.append(Globals.formatPercent(this.taxRate))
        res.append(lineBreak())
        res.append(
            Globals.appContext.resources
                .getString(R.string.dialog_tax_rounding_title)
        )
        res.append(Globals.appContext.resources.getString(R.string.colon))
        when (this.taxRounding) {
            0 -> res.append(
                Globals.appContext.resources
                    .getStringArray(R.array.rounding_button)[0]
            )

            1 -> res.append(
                Globals.appContext.resources
                    .getStringArray(R.array.rounding_button)[1]
            )

            else -> res.append(
                Globals.appContext.resources
                    .getStringArray(R.array.rounding_button)[2]
            )
        }
        res.append(lineBreak())
        res.append(
            Globals.appContext.resources
                .getString(R.string.dialog_tax_calculation_title)
        )
        res.append(Globals.appContext.resources.getString(R.string.colon))
        // taxCalculation 0 shows the first label, and every other value shows the second.
        res.append(
            Globals.appContext.resources.getStringArray(
                R.array.calculation
            )[if (this.taxCalculation == 0) 0 else 1]
        )

        return res.toString()
    }

    /**
     * Object派生。
     */
    override fun equals(obj: Any?): Boolean {
        // Compares twelve value fields. id, taxIncluded, image and the three positions are
        // ignored, so rows that differ only in those fields compare equal.
        if (this === obj) {
            return true
        }
        if (obj == null) {
            return false
        }
        if (Item::class.java != obj.javaClass) {
            return false
        }
        val other: Item = obj as Item

        return (this.type == other.type && this.listName == other.listName && this.itemName == other.itemName && this.priceValue == other.priceValue && this.taxRate == other.taxRate && this.taxCalculation == other.taxCalculation && this.taxRounding == other.taxRounding && this.discountRate == other.discountRate && this.discountCalculation == other.discountCalculation && this.discountRounding == other.discountRounding && this.discountAmount == other.discountAmount && this.quantity == other.quantity)
    }

    /**
     * Object派生。
     */
    public override fun hashCode(): Int {
        // Hashes exactly the fields that equals compares. Because they are mutable, changing one
        // while the item is a key in a hash-based collection changes its hash.
        val prime = 31
        var result = this.type
        result = prime * result + this.listName.hashCode()
        result = prime * result + this.itemName.hashCode()
        result = prime * result + this.priceValue.hashCode()
        result = prime * result + this.taxRate
        result = prime * result + this.taxCalculation
        result = prime * result + this.taxRounding
        result = prime * result + this.discountRate
        result = prime * result + this.discountCalculation
        result = prime * result + this.discountRounding
        result = prime * result + this.discountAmount.hashCode()
        result = prime * result + this.quantity

        return result
    }

    /**
     * The values held in type; ItemGroup sorts rows by them.
     */
    companion object {
        // レコード種別
        const val RecordTypeList: Int = 0
        const val RecordTypeControlTop: Int = RecordTypeList + 1
        const val RecordTypeControlBottom: Int = RecordTypeControlTop + 1
    }
}
