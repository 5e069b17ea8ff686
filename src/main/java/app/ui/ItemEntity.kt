/*
 * Holds one item's stored fields, converts them to an Item and reports the UTF-8 byte sizes of its
 * variable-length data, each formatted by formatPaddedDefault. Equality and hashing cover every
 * field and compare the image bytes by content, so two entities built separately from the same
 * values are equal. toString lists all fields, including every image byte.
 */
package app.ui

import app.ui.NumberFormatter.formatPaddedDefault
import java.util.Arrays

/**
 * taxIncluded, discountRatePercent, discountRoundingMode, discountAmount and orderInList can
 * change after construction, and all of them feed equals and hashCode. Changing one while the
 * entity is in a hash-based set or map leaves it stored under the wrong hash.
 */
class ItemEntity(
    val id: Long,
    val recordClassification: Int,
    val listName: String,
    val itemName: String,
    val regularPrice: Long,
    var taxIncluded: Boolean,
    val taxRatePercent: Int,
    val taxCalculationType: Int,
    val taxRoundingMode: Int,
    var discountRatePercent: Int,
    val discountCalculationType: Int,
    var discountRoundingMode: Int,
    var discountAmount: Long,
    val quantity: Int,
    val image: ByteArray,
    var orderInList: Int,
    val orderInCollection: Int,
    val orderInRecent: Int) {

  /**
   * The sizes are byte counts, not character counts. For example, a three-character item name that
   * contains one two-byte character such as é gives 4. The list name comes first only when
   * includeListName is true, then the item name, then the image.
   */
  fun encodeSizes(includeListName: Boolean): ArrayList<String> {
    return if (includeListName) {
      // formatted byte lengths of the list name, item name and image
      ArrayList(arrayListOf(
          formatPaddedDefault(this.listName.toByteArray(Charsets.UTF_8).size, false, 6),
          formatPaddedDefault(itemName.toByteArray(Charsets.UTF_8).size, false, 6),
          formatPaddedDefault(image.size, false, 6)))
    } else {
      // formatted byte lengths of the item name and image
      ArrayList(arrayListOf(
          formatPaddedDefault(itemName.toByteArray(Charsets.UTF_8).size, false, 6),
          formatPaddedDefault(image.size, false, 6)))
    }
  }

  /**
   * The arguments follow the same order as this class's constructor, so a new field must be added
   * at the matching position in both.
   */
  fun toItem(): Item {
    return Item(id, recordClassification, listName, itemName, regularPrice,
        taxIncluded, taxRatePercent, taxCalculationType, taxRoundingMode,
        discountRatePercent, discountCalculationType, discountRoundingMode, discountAmount,
        quantity, image, orderInList, orderInCollection, orderInRecent)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ItemEntity) return false

    val that: ItemEntity = other

    if (this.id != that.id) return false
    if (this.recordClassification != that.recordClassification) return false
    if (this.listName != that.listName) return false
    if (this.itemName != that.itemName) return false
    if (this.regularPrice != that.regularPrice) return false
    if (this.taxIncluded != that.taxIncluded) return false
    if (this.taxRatePercent != that.taxRatePercent) return false
    if (this.taxCalculationType != that.taxCalculationType) return false
    if (this.taxRoundingMode != that.taxRoundingMode) return false
    if (this.discountRatePercent != that.discountRatePercent) return false
    if (this.discountCalculationType != that.discountCalculationType) return false
    if (this.discountRoundingMode != that.discountRoundingMode) return false
    if (this.discountAmount != that.discountAmount) return false
    if (this.quantity != that.quantity) return false
    // Arrays compared with != are compared by identity, so contentEquals is needed here; hashCode
    // matches this by using contentHashCode.
    if (!this.image.contentEquals(that.image)) return false
    if (this.orderInList != that.orderInList) return false
    if (this.orderInCollection != that.orderInCollection) return false
    if (this.orderInRecent != that.orderInRecent) return false

    return true
  }

  override fun hashCode(): Int {
    // Standard 31-multiplier hash. For example, id 1 and recordClassification 2 give 31*1+2 =
    // 33 before the next field is mixed in.
    var result: Int = id.hashCode()
    // An Int field is added as it is, which is the same as its hashCode.
    result = 31 * result + recordClassification
    result = 31 * result + listName.hashCode()
    result = 31 * result + itemName.hashCode()
    result = 31 * result + regularPrice.hashCode()
    result = 31 * result + (if (taxIncluded) 1 else 0)
    result = 31 * result + taxRatePercent
    result = 31 * result + taxCalculationType
    result = 31 * result + taxRoundingMode
    result = 31 * result + discountRatePercent
    result = 31 * result + discountCalculationType
    result = 31 * result + discountRoundingMode
    result = 31 * result + discountAmount.hashCode()
    result = 31 * result + quantity
    result = 31 * result + image.contentHashCode()
    result = 31 * result + orderInList
    result = 31 * result + orderInCollection
    result = 31 * result + orderInRecent.hashCode()
    return result
  }

  override fun toString(): String {
    // The labels keep m-prefixed names, and regularPrice is labelled mTaxExcludedRegularPrice, so
    // the output does not match the property names.
    return "ItemEntity(" +
        "mID=$id, " +
        "mRecordClassification=$recordClassification, " +
        "mListName=$listName, " +
        "mItemName=$itemName, " +
        "mTaxExcludedRegularPrice=$regularPrice, " +
        "mTaxIncluded=$taxIncluded, " +
        "mTaxRatePercent=$taxRatePercent, " +
        "mTaxCalculationType=$taxCalculationType, " +
        "mTaxRoundingMode=$taxRoundingMode, " +
        "mDiscountRatePercent=$discountRatePercent, " +
        "mDiscountCalculationType=$discountCalculationType, " +
        "mDiscountRoundingMode=$discountRoundingMode, " +
        "mDiscountAmount=$discountAmount, " +
        "mQuantity=$quantity, " +
        "mImage=${Arrays.toString(image)}, " +
        "mOrderInList=$orderInList, " +
        "mOrderInCollection=$orderInCollection, " +
        "mOrderInRecent=$orderInRecent)"
  }
}

