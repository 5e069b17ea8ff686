package app.ui

/**
 * As a data class, equality covers every field, including mID.
 */
data class RecentOrderTuple(
    val mID: Long,
    val mRecordClassification: Int,
    val mItemName: String,
    val mTaxExcludedRegularPrice: Long,
    val mTaxRatePercent: Int,
    val mTaxCalculationType: Int,
    val mTaxRoundingMode: Int,
    val mDiscountRatePercent: Int,
    val mDiscountCalculationType: Int,
    val mDiscountRoundingMode: Int,
    val mDiscountAmount: Long,
    val mOrderInRecent: Int
)
