package app.ui

/**
 * As a data class, equality covers every field, including id.
 */
data class RecentOrderTuple(
    val id: Long,
    val type: Int,
    val itemName: String,
    val price: Long,
    val taxRate: Int,
    val taxCalculation: Int,
    val taxRounding: Int,
    val discountRate: Int,
    val discountCalculation: Int,
    val discountRounding: Int,
    val discountAmount: Long,
    val recentPosition: Int
)
