// Reaches into kotlin and kotlinx.coroutines internals for the coroutine and Result helpers below.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE", "UNCHECKED_CAST")

package app.prefs

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Point
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.FileProvider
import androidx.preference.PreferenceManager
import app.ui.Item
import app.ui.UiUtils
import com.telbedor.quickshoppingcalculator.Globals
import com.telbedor.quickshoppingcalculator.R
import java.io.Closeable
import java.io.File
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.reflect.KClass
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.unboxState

fun roundingModeName(mode: Int): String = when (mode) {
    // Any mode other than 0 or 1, negatives included, falls through to the third label of the
    // rounding array.
    0 -> getAppContext().resources.getStringArray(R.array.rounding)[0]; 1 -> getAppContext().resources.getStringArray(R.array.rounding)[1]; else -> getAppContext().resources.getStringArray(R.array.rounding)[2] }
/**
 * Helpers without a Context parameter reach resources and preferences through this one shared
 * context.
 */
fun getAppContext(): android.content.Context = Globals.appContext
// Side codes: 11 start, 12 end, 13 top, 14 bottom, 15 start + end, 16 top + bottom.
fun getPadding(view: View?, side: Int): Int {
    var s = 0
    // A null view or a code outside 11 to 16 returns 0. Start and end use the relative padding
    // when it is positive and otherwise fall back to left or right padding, so a view with only
    // left and right padding still counts. Example: side 15 with paddingStart 8, paddingEnd 0 and
    // paddingRight 4 gives 8 + 4 = 12.
    if (view != null && side in listOf<Int>(11, 12, 13, 14, 15, 16)) {
        if (side == 11 || side == 15) { s = s + (if (view.paddingStart > 0) view.paddingStart else view.paddingLeft) }
        if (side == 12 || side == 15) { s = s + (if (view.paddingEnd > 0) view.paddingEnd else view.paddingRight) }
        if (side == 13 || side == 16) { s = s + (view.paddingTop) }
        if (side == 14 || side == 16) { s = s + (view.paddingBottom) }
    }
    return s
}
// Side codes as in getPadding; 2x counts margins instead of padding, 3x counts both.
fun getPaddingAndMargin(view: View?, mlp: ViewGroup.MarginLayoutParams, side: Int): Int {
    var s = 0
    // Margins use the same fallback as padding: marginStart or marginEnd when positive, else
    // leftMargin or rightMargin. A null view or an unlisted code returns 0 even though mlp is
    // present. Example: side 36 with paddingTop 4, paddingBottom 6, topMargin 10 and bottomMargin
    // 0 gives 20.
    if (view != null && side in listOf<Int>(11, 12, 13, 14, 15, 16, 21, 22, 23, 24, 25, 26, 31, 32, 33, 34, 35, 36)) {
        if (side == 11 || side == 15 || side == 31 || side == 35) { s = s + (if (view.paddingStart > 0) view.paddingStart else view.paddingLeft) }
        if (side == 12 || side == 15 || side == 32 || side == 35) { s = s + (if (view.paddingEnd > 0) view.paddingEnd else view.paddingRight) }
        if (side == 13 || side == 16 || side == 33 || side == 36) { s = s + (view.paddingTop) }
        if (side == 14 || side == 16 || side == 34 || side == 36) { s = s + (view.paddingBottom) }
        if (side == 21 || side == 25 || side == 31 || side == 35) { s = s + (if (mlp.marginStart > 0) mlp.marginStart else mlp.leftMargin) }
        if (side == 22 || side == 25 || side == 32 || side == 35) { s = s + (if (mlp.marginEnd > 0) mlp.marginEnd else mlp.rightMargin) }
        if (side == 23 || side == 26 || side == 33 || side == 36) { s = s + (mlp.topMargin) }
        if (side == 24 || side == 26 || side == 34 || side == 36) { s = s + (mlp.bottomMargin) }
    }
    return s
}
// In regions listed as having no auxiliary currency, only amounts whose last two digits are not zero count.
fun hasAuxiliaryAmount(price: Long, discountAmount: Long): Boolean {
    // The region is the country of the first system locale, not the app's chosen language. Outside
    // the listed regions the function returns true for any input, so callers keep hundredths.
    val noAuxiliaryRegions = getAppContext().resources.getStringArray(R.array.not_auxiliary_currency_region_code)
    val region = Resources.getSystem().configuration.locales[0].country
    if (noAuxiliaryRegions.indexOf(region) >= 0) {
        // Each amount counts when its decimal text does not end in "00" and is not "0", so a
        // single digit such as 5 counts. Example: price 1200 with discount 0 gives false; price
        // 1250 gives true.
        val priceText = price.toString(); val discountText = discountAmount.toString()
        return (!(priceText.length >= 2 && priceText.substring(priceText.length - 2) == "00") && priceText != "0") ||
            (!(discountText.length >= 2 && discountText.substring(discountText.length - 2) == "00") && discountText != "0")
    }
    return true
}
/**
 * Builds the list with type 0 items first, then the given entries after them. The type 1 and type
 * 2 entries then get listPosition values that follow the type 0 count.
 */
fun arrangeItems(pItems: ArrayList<Item>, headItem: Item?, specialItem: Item?): ArrayList<Item> {
    // The input list is not modified, but the same Item objects are added here, so the
    // listPosition, collectionPosition and recentPosition writes below change the caller's items
    // in place.
    val finalList = ArrayList<Item>()
    // With neither item given only type 0 entries remain, no type 1 or type 2 entry is found
    // below, and no positions are written.
    when { headItem == null && specialItem == null -> { pItems.forEach { item -> if (item.type == 0) finalList.add(item) }
    } headItem != null && specialItem == null -> { pItems.forEach { item -> if (item.type == 0) finalList.add(item) }
            finalList.add(headItem)
            // When only headItem is given, type 2 entries from the input are kept after it.
            pItems.forEach { item -> if (item.type == 2) finalList.add(item) }
    } headItem == null && specialItem != null -> { pItems.forEach { item -> if (item.type == 0) finalList.add(item) }
            pItems.forEach { item -> if (item.type == 1) finalList.add(item) }
            finalList.add(specialItem)
    } else -> { pItems.forEach { item -> if (item.type == 0) finalList.add(item) }
            // This branch is reached only when both headItem and specialItem are non-null, so
            // these casts cannot fail.
            finalList.add(headItem!!)
            finalList.add(specialItem!!)
    }
    }
    val size = finalList.size
    var i = 0
    var headIndex = -1
    var specialIndex = -1
    // The scan counts type 0 entries into i and keeps the last index holding type 1 and type 2, so
    // positions follow the types found in the list, not which argument was passed. Example: three
    // type 0 items plus a type 1 head and a type 2 special give the head listPosition 3 and the
    // special 4; with no head the special gets 3.
    for (index in 0 until size) {
        when (finalList[index].type) {
            1 -> headIndex = index
            2 -> specialIndex = index
            0 -> i++
        }
    }
    // collectionPosition and recentPosition are reset to −1 for the trailing entries. If there is no type 2 entry,
    // the list is returned once the type 1 entry is handled.
    if (headIndex >= 0) { finalList[headIndex].listPosition = i; finalList[headIndex].collectionPosition = -1; finalList[headIndex].recentPosition = -1; i++; if (specialIndex < 0) { return finalList } }
    else { if (specialIndex < 0) { return finalList } }
    finalList[specialIndex].listPosition = i; finalList[specialIndex].collectionPosition = -1; finalList[specialIndex].recentPosition = -1
    return finalList
}
/**
 * from is inclusive and to exclusive; from >= to changes nothing, and an index outside the array
 * throws.
 */
fun fillWithNull(os: Array<Any?>, from: Int, to: Int) {
    (from until to).forEach { os[it] = null }
}
/**
 * apply() updates the in-memory preferences at once and writes to disk in the background without
 * reporting failure. The key comes first here but second in savePreferenceInt.
 */
fun savePreferenceString(key: String?, pCode: String) {
    val prefs = PreferenceManager.getDefaultSharedPreferences(getAppContext())
    prefs.edit().putString(key, pCode).apply()
}
fun savePreferenceInt(value: Int, key: String?) {
    val prefs = PreferenceManager.getDefaultSharedPreferences(getAppContext())
    prefs.edit().putInt(key, value).apply()
}
// Runs the block in place; returns its result, or COROUTINE_SUSPENDED while the coroutine has not completed.
fun runSafely(scope: ScopeCoroutine<Any?>, receiver: ScopeCoroutine<Any?>, block: (Any?, Any?) -> Any?): Any? {
    // block receives receiver first and scope second. Any Throwable it throws is wrapped, so a
    // failure takes the same completion path as a normal result.
    val result = try {
        block(receiver, scope)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    // makeCompletingOnce hands the result to the job; when it reports waiting for children the
    // value arrives later, so the caller sees suspension instead.
    val state = scope.makeCompletingOnce(result)
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    // A failed block surfaces as its original cause thrown here; unboxState strips the internal
    // wrapper from a normal value before it is returned.
    if (state is CompletedExceptionally) throw state.cause
    return state.unboxState()
}
/**
 * Any value that is not a Result.Failure, null included, passes with no effect.
 */
fun Any?.throwIfFailure() { if (this is Result.Failure) { throw this.exception } }
fun sanitizeNumericInput(
    pText:             String?,
    pTextInputType:    Int,
    pPriceLimit:       Long,
    pPriceMaxLength:   Int,
    pDigitsInt:        Int,
    pDigitsDecimal:    Int,
    pQuantityMinLength: Int
): String {
    // The two lists are index-aligned, so a full-width character maps to the ASCII sign at the
    // same index; index 10 is the decimal point.
    val amountSigns     = ArrayList<String>(listOf("0","1","2","3","4","5","6","7","8","9","."))
    val fullWidthAmountSigns = ArrayList<String>(listOf("０","１","２","３","４","５","６","７","８","９","．"))
    var filtered = ""
    if (pText.isNullOrEmpty()) { return "" }
    // Every other character, such as separators, signs or letters, is dropped. Example: "１,２3.5"
    // becomes "123.5".
    pText.forEach { char ->
        val index = amountSigns.indexOf(char.toString())
        if (index >= 0) { filtered += amountSigns[index] }
        else {
            val fullWidthIndex = fullWidthAmountSigns.indexOf(char.toString())
            if (fullWidthIndex >= 0) { filtered += amountSigns[fullWidthIndex] }
        }
    }
    if (filtered.isNotEmpty()) {
        var dot = 0
        filtered.indices.forEach { if (filtered[it].toString() == amountSigns[10]) ++dot }
        // More than one point empties the text, which skips validation and returns "".
        if (dot > 1) { filtered = "" }
        var isValid = true
        if (filtered.isNotEmpty()) {
            // Type 1 is checked as a price, type 2 as a quantity and any other type as a percent.
            // For type 2, pQuantityMinLength and pPriceMaxLength are passed as the lower and upper
            // value bounds. Any non-empty message rejects the text.
            when (pTextInputType) {
                1    -> if (validatePrice(filtered, pPriceLimit, pPriceMaxLength, pDigitsInt, pDigitsDecimal).isNotEmpty()) { isValid = false }
                2    -> if (validateQuantity(filtered, pQuantityMinLength, pPriceMaxLength).isNotEmpty()) { isValid = false }
                else -> if (validatePercent(filtered, pPriceMaxLength, pDigitsInt, pDigitsDecimal).isNotEmpty()) { isValid = false }
            }
        }
        // The result is either "" or filtered text that passed its validator; a lone "." fails as
        // no number and comes back as "".
        if (filtered.isNotEmpty() && !isValid) { return "" }
    }
    return filtered
}
fun addSuppressed(cause: Throwable, exception: Throwable) {
    // Throwable.addSuppressed throws IllegalArgumentException when given the same exception, so
    // the identity check keeps a self-reference from raising a new error.
    if (cause !== exception) { cause.addSuppressed(exception) }
}
fun arrayOfNulls(size: Int): Array<Any?> {
    // A size of 0 gives an empty array.
    if (size < 0) { throw IllegalArgumentException("capacity must be non-negative.") }
    return Array<Any?>(size) { null }
}
// Tax and discount rates are stored in hundredths of a percent.
fun calculateTotal(pItems: ArrayList<Item>): Long {
    // itemWorkList and priceWorkList stay index-aligned, one entry per type 0 item: [taxRounding,
    // taxRate, taxCalculation] and its subtotal.
    val itemWorkList   = ArrayList<ArrayList<Int?>>()
    val priceWorkList  = ArrayList<Long>()
    var isAuxiliaryPrice = false; var discountRate = 0; var discountRounding = 0; var includedTax = false
    var total = 0L; var discountAmount = 0L
    pItems.forEach { item ->
        when (item.type) {
            0 -> {
                // isAuxiliaryPrice turns true once any type 0 item has an amount with non-zero
                // hundredths, or for any item outside the listed regions. Then all amounts stay in
                // hundredths; otherwise every amount is divided by 100 and worked in whole units.
                if (!isAuxiliaryPrice) { if (hasAuxiliaryAmount(item.price, item.discountAmount)) { isAuxiliaryPrice = true } }
                val itemWork  = arrayListOf<Int?>(item.taxRounding, item.taxRate, item.taxCalculation)
                val itemPrice = item.subtotal
                itemWorkList.add(itemWork); priceWorkList.add(itemPrice); total = total + itemPrice
            }
            // Only the last type 1 and last type 2 entries take effect, since later ones overwrite
            // earlier ones.
            1 -> { discountRate = item.discountRate; discountRounding = item.discountRounding; includedTax = item.taxIncluded }
            2 -> discountAmount = item.discountAmount
        }
    }
    // sameTaxRate stays 1 only when no item has taxCalculation 0 and all items share the first
    // item's taxRounding and taxRate; taxCalc then holds that shared taxRounding and rate the
    // shared rate. With no type 0 items it stays 1 with taxCalc -1, so the total stays 0.
    var sameTaxRate = 1; var taxCalc = -1; var rate = -1
    for (taxAttribute in itemWorkList) {
        if (taxAttribute[2] == 0) { sameTaxRate = 0 }
        else if (taxCalc < 0 && rate < 0) { taxCalc = taxAttribute[0]!!; rate = taxAttribute[1]!! }
        else if (taxAttribute[0] == null || taxCalc != taxAttribute[0] || taxAttribute[1] == null || rate != taxAttribute[1]) { sameTaxRate = 0 }
        if (sameTaxRate == 0) break
    }
    var totalPriceWithTax = 0L
    // Per-item taxation taxes and rounds each item alone before summing. Example with rate 1000
    // (10.00%, factor 1.1) and rounding 2: items 105 and 105 give 115 + 115 = 230, while the
    // shared path gives floor(231.0) = 231.
    if (sameTaxRate == 0) {
        priceWorkList.indices.forEach {
            val price = if (isAuxiliaryPrice) { priceWorkList[it] } else { priceWorkList[it] / 100 }
            totalPriceWithTax += when (itemWorkList[it][0]!!) {
                0 -> ((itemWorkList[it][1]!! + 10000).toDouble() * price / 10000).let { (ceil(it)).toLong() }
                // Math.rint rounds halves to the nearest even value, so 2.5 becomes 2 and 3.5
                // becomes 4. A rounding code other than 0 to 2 leaves the price untaxed.
                1 -> (price.toDouble() * (itemWorkList[it][1]!! + 10000) / 10000).let { (Math.rint(it)).toLong() }
                2 -> (price.toDouble() * (itemWorkList[it][1]!! + 10000) / 10000).let { (floor(it)).toLong() }
                else -> price
            }
        }
    } else {
        // The shared path taxes the summed subtotal once with the shared rate and rounds it by
        // taxCalc.
        totalPriceWithTax = if (isAuxiliaryPrice) { total } else { total / 100 }
        totalPriceWithTax = when (taxCalc) {
            0 -> (totalPriceWithTax.toDouble() * (rate + 10000) / 10000).let { (ceil(it)).toLong() }
            1 -> (totalPriceWithTax.toDouble() * (rate + 10000) / 10000).let { (Math.rint(it)).toLong() }
            2 -> (totalPriceWithTax.toDouble() * (rate + 10000) / 10000).let { (floor(it)).toLong() }
            else -> totalPriceWithTax
        }
    }
    var result = totalPriceWithTax
    // The fixed discount comes off the taxed total, scaled the same way as the prices.
    if (discountAmount > 0) { result -= if (isAuxiliaryPrice) discountAmount else discountAmount / 100 }
    if (discountRate > 0) {
        // With includedTax the rate applies to the taxed total already reduced by the fixed
        // discount; otherwise to the untaxed subtotal. Example: base 1000 with discountRate 1500
        // (15.00%) subtracts 150; an unknown discountRounding subtracts nothing.
        val base = if (includedTax) { result } else { if (!isAuxiliaryPrice) total / 100 else total }
        result -= when (discountRounding) {
            0 -> (base.toDouble() * discountRate / 10000).let { (ceil(it)).toLong() }
            1 -> (base.toDouble() * discountRate / 10000).let { (Math.rint(it)).toLong() }
            2 -> (base.toDouble() * discountRate / 10000).let { (floor(it)).toLong() }
            else -> 0L
        }
    }
    // Whole-unit results are scaled back, so callers always receive hundredths. Example: 230
    // becomes 23000.
    if (!isAuxiliaryPrice) result *= 100
    return result
}
fun validatePrice(
    pText: String,
    pPriceLimit: Long,
    inputMaxLength: Int,
    pDigitsInt: Int,
    pDigitsDecimal: Int
): String {
    val priceMax    = pPriceLimit
    // The result is "" when the text is valid, otherwise the first matching message.
    val context     = getAppContext()
    var ret: String
    // The text is scaled to hundredths to compare against the limit. For example, "12.34" gives
    // 1234. Empty text or a lone mark is no number: it counts as 0 and gets the empty-amount
    // message.
    val amount      = pText.toDoubleOrNull()
    val amountCents = ((amount ?: 0.0) * 100).toLong()
    // Checks run in order: not a number, longer than inputMaxLength, then digit counts split at
    // the resource decimal_point_mark.
    ret = when {
        amount == null -> context.resources.getString(R.string.CM_ERR_0010)
        pText.length > inputMaxLength -> context.resources.getString(R.string.CM_ERR_0020)
        else -> {
            val decPos = context.resources.getString(R.string.decimal_point_mark)
            val dotIdx = pText.indexOf(decPos)
            when {
                // With digits after the mark, the characters after it must not exceed
                // pDigitsDecimal and the dotIdx characters before it must not exceed pDigitsInt.
                // Example: "123.456" with two decimals gives 7 - 3 = 4 > 3, an error.
                dotIdx >= 0 && dotIdx + 1 < pText.length -> when {
                    pText.length - dotIdx > pDigitsDecimal + 1 -> context.resources.getString(R.string.CM_ERR_0020)
                    (pText.length - (pText.length - dotIdx)) > pDigitsInt -> context.resources.getString(R.string.CM_ERR_0020)
                    else -> ""
                }
                // A trailing mark, as in "123.", counts every other character as integer digits;
                // with no mark the whole length is compared to pDigitsInt.
                dotIdx >= 0 && pDigitsInt < (pText.length - 1) -> context.resources.getString(R.string.CM_ERR_0020)
                dotIdx < 0 && pDigitsInt < pText.length -> context.resources.getString(R.string.CM_ERR_0020)
                else -> ""
            }
        }
    }
    // Runs only when no earlier message was chosen. A positive limit is exclusive: limit 100000
    // accepts "999.99" (99999) and rejects "1000" (100000). A limit of 0 rejects every positive
    // amount, and a negative limit skips the check.
    if ((ret.isEmpty() && priceMax >= 1L && amountCents >= priceMax) ||
        (ret.isEmpty() && priceMax == 0L && amountCents > priceMax)) {
        ret = context.resources.getString(R.string.CM_ERR_0070)
    }
    return ret
}
fun validateQuantity(pText: String, inputMin: Int, inputMax: Int): String {
    val context = getAppContext()
    var ret: String
    // Whole numbers only: empty text, a decimal point or a value beyond Int range gives the
    // not-a-number message. Both bounds are inclusive, so inputMin <= value <= inputMax passes.
    val v: Int? = pText.toIntOrNull()
    ret = when {
        v == null -> context.resources.getString(R.string.CM_ERR_0470)
        pText.isEmpty() || pText.toInt() < inputMin -> context.resources.getString(R.string.CM_ERR_0050)
        pText.toInt() > inputMax -> context.resources.getString(R.string.CM_ERR_0060)
        else -> ""
    }
    return ret
}
fun validatePercent(pText: String, inputMaxLength: Int, pDigitsInt: Int, pDigitsDecimal: Int): String {
    val context = getAppContext()
    var ret: String
    // Same structure as validatePrice, with one message for every format error and no separate
    // limit; a value above 100 fails even when its digit counts fit.
    ret = when {
        // Empty text or a lone mark gets the empty-rate message.
        pText.toFloatOrNull() == null -> context.resources.getString(R.string.CM_ERR_0030)
        pText.length > inputMaxLength -> context.resources.getString(R.string.CM_ERR_0040)
        else -> {
            val decPos = context.resources.getString(R.string.decimal_point_mark)
            val dotIdx = pText.indexOf(decPos)
            when {
                dotIdx >= 0 && dotIdx + 1 < pText.length -> when {
                    pText.length - dotIdx > pDigitsDecimal + 1 -> context.resources.getString(R.string.CM_ERR_0040)
                    (pText.length - (pText.length - dotIdx)) > pDigitsInt || pText.toFloat() > 100F -> context.resources.getString(R.string.CM_ERR_0040)
                    else -> ""
                }
                dotIdx >= 0 && (pDigitsInt < (pText.length - 1) || pText.toFloat() > 100F) -> context.resources.getString(R.string.CM_ERR_0040)
                dotIdx < 0 && (pDigitsInt < pText.length || pText.toFloat() > 100F) -> context.resources.getString(R.string.CM_ERR_0040)
                else -> ""
            }
        }
    }
    return ret
}
fun validateNote(pText: String): String {
    val context = getAppContext()
    var ret: String
    ret = when {
        // Length counts UTF-16 chars, so 1 to 20 chars pass.
        pText.isEmpty() || pText.length < 1 -> context.resources.getString(R.string.CM_ERR_0220)
        pText.length > 20 -> context.resources.getString(R.string.CM_ERR_0230)
        else -> ""
    }
    return ret
}
/**
 * A null closeable does nothing. When cause is null a close failure propagates; otherwise it is
 * attached to cause as suppressed and not thrown here, so the caller's own exception stays
 * primary.
 */
fun closeSafely(closeable: Closeable?, cause: Throwable?) = when {
    closeable == null -> {}
    cause == null -> closeable.close()
    else -> try { closeable.close() } catch (closeException: Throwable) { addSuppressed(cause, closeException) }
}
// Amounts and rates are formatted with Locale.US, so that the screens' parse-back (toDouble after
// removing thousands_separator) and validatePrice read them whatever the app language is.
fun formatPercent(pRate: Int): String {
    val context = getAppContext()
    // pRate is in hundredths of a percent: 1050 becomes 10.5 before display_percent_format is
    // applied, and the percent string is appended after.
    return context.resources.getString(R.string.display_percent_format).format(java.util.Locale.US, pRate.toDouble() / 100)+ getAppContext().resources.getString(R.string.percent)
}
fun formatPrice(pValue: Long): String {
    val context = getAppContext()
    return when {
        // Passing 0 as the discount lets the value alone decide. In a listed region 12300 prints
        // as "123" with no fraction while 12350 goes through input_price_format as 123.5; outside
        // those regions the fractional format is used for any value.
        hasAuxiliaryAmount(pValue, 0) -> context.resources.getString(R.string.input_price_format).format(java.util.Locale.US, pValue.toDouble() / 100)
        else -> (pValue / 100).toString()
    }
}
fun formatAmount(pPrice: Long): String {
    val context = getAppContext()
    return when {
        // Same choice as formatPrice, but the whole-unit case is formatted with
        // display_quantity_format from a Long made by integer division.
        hasAuxiliaryAmount(pPrice, 0) -> context.resources.getString(R.string.display_price_format).format(java.util.Locale.US, pPrice.toDouble() / 100)
        else -> context.resources.getString(R.string.display_quantity_format).format(java.util.Locale.US, pPrice / 100)
    }
}
fun formatQuantity(pQuantity: Int): String {
    val context = getAppContext()
    // Unlike the formats above, this uses the default locale.
    return context.resources.getString(R.string.display_quantity_format).format(pQuantity)
}
fun toFailure(exception: Throwable): Result.Failure = Result.Failure(exception)
/**
 * The path is filesDir, the slash resource, then the file name resource; nothing here creates or
 * writes the file.
 */
private fun getMailDataFile(pCtx: Context): File =
    File("${pCtx.filesDir}${pCtx.resources.getString(R.string.slash)}${pCtx.resources.getString(R.string.for_mail_data_file_name)}")
fun createItemMailIntent(pCtx: Context, pItem: Item): Intent {
    val file     = getMailDataFile(pCtx)
    // The authority is the package name plus the file_provider suffix and must match a
    // FileProvider that covers this path; otherwise getUriForFile throws IllegalArgumentException.
    val attachUri = FileProvider.getUriForFile(pCtx, pCtx.packageName + pCtx.resources.getString(R.string.file_provider), file)
    return Intent().apply {
        // The read grant lets the receiving app open the content URI passed in EXTRA_STREAM.
        action = Intent.ACTION_SEND; addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        data = Uri.parse(pCtx.resources.getString(R.string.mail_to))
        putExtra(Intent.EXTRA_SUBJECT, pCtx.resources.getString(R.string.item_mail_subject))
        // The body is mail_restore with "%1" replaced by the app name, a blank line, mail_link
        // followed by app_link, a blank line, then the item's own text.
        putExtra(Intent.EXTRA_TEXT,
            pCtx.resources.getString(R.string.mail_restore).replace("%1", pCtx.resources.getString(R.string.display_app_name)) +
                    UiUtils.lineBreak() + UiUtils.lineBreak() +
                    pCtx.resources.getString(R.string.mail_link) + pCtx.resources.getString(R.string.app_link) +
                    UiUtils.lineBreak() + UiUtils.lineBreak() +
                    pItem.describe())
        type = pCtx.resources.getString(R.string.octet_stream)
        putExtra(Intent.EXTRA_STREAM, attachUri)
    }
}
fun createListMailIntent(pCtx: Context, pItems: ArrayList<Item>): Intent {
    val file      = getMailDataFile(pCtx)
    // Same intent as createItemMailIntent except for the subject and the final body text, which is
    // the list summary.
    val attachUri = FileProvider.getUriForFile(pCtx, pCtx.packageName + pCtx.resources.getString(R.string.file_provider), file)
    return Intent().apply {
        action = Intent.ACTION_SEND; addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        data = Uri.parse(pCtx.resources.getString(R.string.mail_to))
        putExtra(Intent.EXTRA_SUBJECT, pCtx.resources.getString(R.string.list_mail_subject))
        putExtra(Intent.EXTRA_TEXT,
            pCtx.resources.getString(R.string.mail_restore).replace("%1", pCtx.resources.getString(R.string.display_app_name)) +
                    UiUtils.lineBreak() + UiUtils.lineBreak() +
                    pCtx.resources.getString(R.string.mail_link) + pCtx.resources.getString(R.string.app_link) +
                    UiUtils.lineBreak() + UiUtils.lineBreak() +
                    buildListSummary(pItems))
        type = pCtx.resources.getString(R.string.octet_stream)
        putExtra(Intent.EXTRA_STREAM, attachUri)
    }
}
fun buildListSummary(pUserList: ArrayList<Item>): String {
    val context = getAppContext()
    if (pUserList.isNotEmpty()) {
        // The list name comes from the first entry only; the total runs through calculateTotal and
        // formatAmount, so it follows the same unit rules.
        val listName = pUserList[0].listName; val totalPrice = formatAmount(calculateTotal(pUserList))
        var itemCount = 0; var discountEntryCount = 0
        // Every entry that is not type 0 counts as a discount entry; any such entry selects the
        // second discount-setting label, none selects the first.
        pUserList.forEach { item: Item -> if (item.type == 0) { ++itemCount } else { ++discountEntryCount } }
        val itemCountText = formatQuantity(itemCount)
        val summary = context.resources.getString(R.string.list_name) + context.resources.getString(R.string.colon) + listName +
                UiUtils.lineBreak() + context.resources.getString(R.string.total_price_column) + context.resources.getString(R.string.colon) + totalPrice + UiUtils.lineBreak() + context.resources.getString(R.string.item_count) + context.resources.getString(R.string.colon) + itemCountText + UiUtils.lineBreak() +
                context.resources.getString(R.string.total_discount_setting) + context.resources.getString(R.string.colon) + (if (discountEntryCount > 0) context.resources.getStringArray(R.array.total_discount_setting_value)[1] else context.resources.getStringArray(R.array.total_discount_setting_value)[0])
        return summary
    }
    // An empty list yields only the no-data message.
    return context.resources.getString(R.string.dialog_common_no_data)
}
fun getLanguageCode(pContext: Context): String {
    return when {
        // Each branch compares the stored language setting, read through the application context,
        // with one mode string, and the first match picks an entry of available_language_codes. An
        // unset setting reads as mode_system, its default in getPreferenceValue.
        pContext.resources.getString(R.string.mode_japanese) == getStoredPreference(pContext.resources.getString(R.string.setting_language_key)) -> pContext.resources.getStringArray(R.array.available_language_codes)[1]
        pContext.resources.getString(R.string.mode_english) == getStoredPreference(pContext.resources.getString(R.string.setting_language_key)) -> pContext.resources.getStringArray(R.array.available_language_codes)[0]
        pContext.resources.getString(R.string.mode_french) == getStoredPreference(pContext.resources.getString(R.string.setting_language_key)) -> pContext.resources.getStringArray(R.array.available_language_codes)[2]
        pContext.resources.getString(R.string.mode_german) == getStoredPreference(pContext.resources.getString(R.string.setting_language_key)) -> pContext.resources.getStringArray(R.array.available_language_codes)[3]
        pContext.resources.getString(R.string.mode_italian) == getStoredPreference(pContext.resources.getString(R.string.setting_language_key)) -> pContext.resources.getStringArray(R.array.available_language_codes)[4]
        pContext.resources.getString(R.string.mode_spanish) == getStoredPreference(pContext.resources.getString(R.string.setting_language_key)) -> pContext.resources.getStringArray(R.array.available_language_codes)[5]
        pContext.resources.getString(R.string.mode_portuguese) == getStoredPreference(pContext.resources.getString(R.string.setting_language_key)) -> pContext.resources.getStringArray(R.array.available_language_codes)[6]
        pContext.resources.getString(R.string.mode_polish) == getStoredPreference(pContext.resources.getString(R.string.setting_language_key)) -> pContext.resources.getStringArray(R.array.available_language_codes)[7]
        pContext.resources.getString(R.string.mode_korean) == getStoredPreference(pContext.resources.getString(R.string.setting_language_key)) -> pContext.resources.getStringArray(R.array.available_language_codes)[8]
        pContext.resources.getString(R.string.mode_chinese_traditional) == getStoredPreference(pContext.resources.getString(R.string.setting_language_key)) -> pContext.resources.getStringArray(R.array.available_language_codes)[9]
        pContext.resources.getString(R.string.mode_chinese_simplified) == getStoredPreference(pContext.resources.getString(R.string.setting_language_key)) -> pContext.resources.getStringArray(R.array.available_language_codes)[12]
        pContext.resources.getString(R.string.mode_russian) == getStoredPreference(pContext.resources.getString(R.string.setting_language_key)) -> pContext.resources.getStringArray(R.array.available_language_codes)[14]
        // System mode returns the system language when the array lists it, else the first array
        // entry; an unrecognised stored value returns "".
        pContext.resources.getString(R.string.mode_system) == getStoredPreference(pContext.resources.getString(R.string.setting_language_key)) -> when {
            pContext.resources.getStringArray(R.array.available_language_codes).indexOf(Resources.getSystem().configuration.locales[0].language) < 0 -> pContext.resources.getStringArray(R.array.available_language_codes)[0]
            else -> Resources.getSystem().configuration.locales[0].language
        }
        else -> return ""
    }
}
/**
 * Reads through the application context, not a caller's context.
 */
fun getStoredPreference(pLabel: String?): String = getPreferenceValue(getAppContext(), pLabel)
fun getLocale(pContext: Context): java.util.Locale {
    return when {
        // Named modes map to Locale constants or to a locale built from a code string; an
        // unrecognised stored value falls back to the JVM default locale.
        pContext.resources.getString(R.string.mode_japanese) == getPreferenceValue(pContext, pContext.resources.getString(R.string.setting_language_key)) -> java.util.Locale.JAPANESE
        pContext.resources.getString(R.string.mode_english) == getPreferenceValue(pContext, pContext.resources.getString(R.string.setting_language_key)) -> java.util.Locale.ENGLISH
        pContext.resources.getString(R.string.mode_french) == getPreferenceValue(pContext, pContext.resources.getString(R.string.setting_language_key)) -> java.util.Locale.FRENCH
        pContext.resources.getString(R.string.mode_german) == getPreferenceValue(pContext, pContext.resources.getString(R.string.setting_language_key)) -> java.util.Locale.GERMAN
        pContext.resources.getString(R.string.mode_italian) == getPreferenceValue(pContext, pContext.resources.getString(R.string.setting_language_key)) -> java.util.Locale.ITALIAN
        pContext.resources.getString(R.string.mode_spanish) == getPreferenceValue(pContext, pContext.resources.getString(R.string.setting_language_key)) -> java.util.Locale(pContext.resources.getString(R.string.spanish_code))
        pContext.resources.getString(R.string.mode_portuguese) == getPreferenceValue(pContext, pContext.resources.getString(R.string.setting_language_key)) -> java.util.Locale(pContext.resources.getString(R.string.portuguese_code))
        pContext.resources.getString(R.string.mode_polish) == getPreferenceValue(pContext, pContext.resources.getString(R.string.setting_language_key)) -> java.util.Locale(pContext.resources.getString(R.string.polish_code))
        pContext.resources.getString(R.string.mode_korean) == getPreferenceValue(pContext, pContext.resources.getString(R.string.setting_language_key)) -> java.util.Locale.KOREAN
        pContext.resources.getString(R.string.mode_chinese_traditional) == getPreferenceValue(pContext, pContext.resources.getString(R.string.setting_language_key)) -> java.util.Locale.TRADITIONAL_CHINESE
        pContext.resources.getString(R.string.mode_chinese_simplified) == getPreferenceValue(pContext, pContext.resources.getString(R.string.setting_language_key)) -> java.util.Locale.SIMPLIFIED_CHINESE
        pContext.resources.getString(R.string.mode_russian) == getPreferenceValue(pContext, pContext.resources.getString(R.string.setting_language_key)) -> java.util.Locale(pContext.resources.getString(R.string.russian_code))
        pContext.resources.getString(R.string.mode_system) == getPreferenceValue(pContext, pContext.resources.getString(R.string.setting_language_key)) -> when {
            // If the system language is not listed, the language_country form is tried; when that
            // is listed the Locale still carries only the language, otherwise the first array
            // entry is used.
            pContext.resources.getStringArray(R.array.available_language_codes).indexOf(Resources.getSystem().configuration.locales[0].language) < 0 ->
                when {
                    pContext.resources.getStringArray(R.array.available_language_codes).indexOf(Resources.getSystem().configuration.locales[0].language + "_" + Resources.getSystem().configuration.locales[0].country) < 0 -> java.util.Locale(pContext.resources.getStringArray(R.array.available_language_codes)[0])
                    else -> java.util.Locale(Resources.getSystem().configuration.locales[0].language)
                }
            else -> java.util.Locale(Resources.getSystem().configuration.locales[0].language)
        }
        else -> java.util.Locale.getDefault()
    }
}
// 1: longer screen side, 2: shorter side, 3: shorter side only in portrait, 4: shorter side only in landscape.
fun getAvailableSize(pContext: android.content.Context?, pOrientation: Int): Int {
    // A null context or a mode outside 1 to 4 returns 0.
    var ret = 0
    pContext?.let {
        val wm   = pContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val disp = wm.defaultDisplay
        val size = Point()
        // getSize fills the display size in pixels; the long and short sides are taken from it
        // whatever the current rotation.
        disp.getSize(size)

        val longSide  = if (size.x <= size.y) size.y else size.x
        val shortSide = if (size.x <= size.y) size.x else size.y
        ret = when (pOrientation) {
            1    -> longSide
            2    -> shortSide
            // Orientation is read from the application context, not pContext. Example: a 1080 by
            // 2340 screen gives 1080 in portrait and 2340 in landscape for mode 3, the reverse for
            // mode 4.
            3    -> if (getAppContext().resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) shortSide else longSide
            4    -> if (getAppContext().resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) shortSide else longSide
            else -> 0
        }
    }
    return ret
}
/**
 * For Int::class this yields the primitive int class, while toJavaObjectClass yields
 * java.lang.Integer.
 */
fun <T : Any> KClass<T>.toJavaClass(): Class<T> = (this as ClassBasedDeclarationContainer).jClass as Class<T>
fun <T : Any> KClass<T>.toJavaObjectClass(): Class<T> = (this as Any).toJavaObjectClass()
// Kotlin 2 reads a leading `java.` inside a KClass extension as the receiver's `.java`, so the body runs on an Any receiver.
private fun <T : Any> Any.toJavaObjectClass(): Class<T> {
    val jClass = (this as ClassBasedDeclarationContainer).jClass
    // Non-primitive classes return unchanged; each primitive name maps to its boxed wrapper, with
    // void mapping to java.lang.Void.
    if (!jClass.isPrimitive) { return jClass as Class<T> }
    return when (jClass.name) {
        "double"  -> java.lang.Double::class.java
        "int"     -> java.lang.Integer::class.java
        "byte"    -> java.lang.Byte::class.java
        "char"    -> java.lang.Character::class.java
        "long"    -> java.lang.Long::class.java
        "void"    -> java.lang.Void::class.java
        "boolean" -> java.lang.Boolean::class.java
        "float"   -> java.lang.Float::class.java
        "short"   -> java.lang.Short::class.java
        else      -> jClass
    } as Class<T>
}
fun getPreferenceValue(pContext: Context, pPreferenceKey: String?): String {
    val prefs = PreferenceManager.getDefaultSharedPreferences(pContext)
    // Four keys have their own default; any other key defaults to "".
    val defaultValue = when (pPreferenceKey) {
        pContext.resources.getString(R.string.setting_administrator_authority_key) -> pContext.resources.getString(R.string.administrator_authority_disable)
        pContext.resources.getString(R.string.setting_language_key)                -> pContext.resources.getString(R.string.mode_system)
        pContext.resources.getString(R.string.setting_data_file_type)              -> pContext.resources.getString(R.string.setting_data_file_type_txt)
        pContext.resources.getString(R.string.setting_data_ump_consent_type)       -> pContext.resources.getString(R.string.setting_data_ump_consent_type_normal)
        else -> ""
    }
    // A value of another type stored under the key makes getString throw ClassCastException.
    return prefs.getString(pPreferenceKey, defaultValue).toString()
}
fun getIntPreference(pPreferenceKey: String?): Int {
    val context = getAppContext()
    val prefs   = PreferenceManager.getDefaultSharedPreferences(context)
    val defaultValue = when (pPreferenceKey) {
        // Both rounding keys default to 1, which calculateTotal rounds with Math.rint; the tax
        // calculation default 0 makes calculateTotal tax item by item. Any other key defaults to
        // 0.
        context.resources.getString(R.string.setting_default_discount_rounding) -> 1
        // The tax rate default is non-zero only when the resolved language code equals
        // japanese_code: the first sample_tax entry times default_auxiliary_currency_rate,
        // truncated to Int.
        context.resources.getString(R.string.setting_default_tax_rate) ->
            if (context.resources.getString(R.string.japanese_code) == getLanguageCode(context)) {
                (context.resources.getStringArray(R.array.sample_tax)[0].toFloat() * context.resources.getInteger(R.integer.default_auxiliary_currency_rate)).toInt()
            } else 0
        context.resources.getString(R.string.setting_default_tax_rounding)     -> 1
        context.resources.getString(R.string.setting_default_tax_calculation)  -> 0
        else -> 0
    }
    return prefs.getInt(pPreferenceKey, defaultValue)
}
// Last value reached from pStart towards pEnd in steps of pStep.
fun alignToStep(pStart: Int, pEnd: Int, pStep: Int): Int {
    if (pStep > 0) {
        if (pStart < pEnd) {
            // Kotlin % keeps the dividend's sign, so a negative remainder is shifted up by the
            // step into 0 until pStep. Example: start 0, end 10, step 3 gives endMod 1, startMod
            // 0, diff 1 and result 9 (0, 3, 6, 9).
            val endMod   = if (pEnd % pStep < 0) pEnd % pStep + pStep else pEnd % pStep
            val startMod = if (pStart % pStep < 0) pStart % pStep + pStep else pStart % pStep
            val diff     = (endMod - startMod) % pStep
            return pEnd - (if (diff < 0) diff + pStep else diff)
        }
    } else {
        // Reached only for a step of 0 or below, so this rejects 0 and lets negative steps
        // through.
        if (pStep >= 0) throw IllegalArgumentException("Step is zero.")
        // Example: start 10, end 0, step -3 gives startMod 1, endMod 0, diff 1 and result 1 (10,
        // 7, 4, 1).
        if (pStart > pEnd) {
            val valNegative = -pStep
            val startMod = if (pStart % valNegative < 0) pStart % valNegative + valNegative else pStart % valNegative
            val endMod   = if (pEnd % valNegative < 0) pEnd % valNegative + valNegative else pEnd % valNegative
            val diff     = (startMod - endMod) % valNegative
            return pEnd + (if (diff < 0) diff + valNegative else diff)
        }
    }
    // Reached when start does not lie before end in the step's direction, such as start 5, end 2,
    // step 3; pEnd then comes back unchanged.
    return pEnd
}
