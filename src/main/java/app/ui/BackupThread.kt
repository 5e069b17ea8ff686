/*
 * Builds and reads the app's export files on a background thread. There are three kinds of file: a
 * full backup of every stored row plus four default settings, a single-item file, and a named list
 * file. Each file has a 5-byte identification code, a 10-byte format indicator, fixed-width size
 * fields and then the record fields in a fixed order, with every byte inverted. The constructor
 * picks one mode, and run() passes it to runMode. Write modes assemble bytes with buildItemFile,
 * buildListFile or inline backup code and stream them out; read modes decode bytes, recognise the
 * file by its first five bytes, then parse it or restore it into the database and preferences.
 * Results are left in the public read-only fields, and isFinished turns true once the mode has
 * ended or thrown.
 */
package app.ui

import android.content.Context
import androidx.preference.PreferenceManager
import app.prefs.getIntPreference
import app.prefs.savePreferenceInt
import com.telbedor.quickshoppingcalculator.Globals
import com.telbedor.quickshoppingcalculator.R
import com.google.common.io.ByteStreams
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlin.experimental.inv
import kotlin.text.Charsets.UTF_8

/**
 * This class enables asynchronous backup and restore processing
 */

// Modes are:
// - Write backup file
// - Write single item file
// - Write single item file to internal storage
// - Write list file
// - Write list file to internal storage
// - Read any list of items or backup file
// - Parse backup file contents
// - Parse item file contents
// - Parse list of items file contents
class BackupThread(
    globals: Globals,
    private val mode: Int,
    items: ArrayList<Item>?,
    private val outputStream: OutputStream?,
    private val inputStream: InputStream?,
    data: ByteArray?
) : Thread() {

    /**
     * Set to true at the end of runMode, or in the catch of run, only after the mode has stored
     * its results. The other result fields should therefore be read only once this is true.
     * runMode sets it back to false when it starts.
     */
    var isFinished: Boolean = false
        private set
    /**
     * Stays STATUS_OK unless the mode records an error. Write failures set ERROR_FILE_EXPORT. An
     * unknown header, or an exception thrown while reading or parsing, sets ERROR_DATA_INPUT. A
     * locally caught IOException still lets the mode finish normally.
     */
    var errorCode: Int = STATUS_OK
        private set
    /**
     * Filled only by MODE_PARSE_DATA, with the list names the database holds after the restore. It
     * stays null when the database returns no names, and names are appended rather than replaced.
     */
    var listNames: ArrayList<String>? = null
        private set
    /**
     * This and recentCount are set only by MODE_PARSE_DATA, from the repository counts taken after
     * the restore. Every other mode leaves both at 0.
     */
    var collectionCount: Long = 0
        private set
    var recentCount: Long = 0
        private set
    /**
     * Kept only for runInTransaction around the backup restore. Every row read, delete and insert
     * goes through repository.
     */
    private val itemDatabase = globals.getItemDatabase()
    private val repository: ItemDao = globals.getItemDatabase().itemDao()
    /**
     * Always true here, so every built file is byte-inverted before it is written and every read
     * stream is inverted back. It also makes the internal-storage modes use the data file name
     * instead of the text file name.
     */
    private val datFormat = true
    /**
     * Holds the first five bytes of the last file read or parsed, which are compared with the
     * identification code resources. Write modes leave it empty.
     */
    var header: String = ""
        private set
    /**
     * Input for the write-item and write-list modes. It is replaced by a new list when an item
     * file or a non-empty list file is parsed.
     */
    var items: ArrayList<Item>? = items
        private set
    /**
     * Input for the three parse modes, which expect bytes that are already decoded, not the
     * inverted file. MODE_READ_DATA replaces it with the decoded bytes when the stream holds a
     * backup.
     */
    var data: ByteArray? = data
        private set
    /**
     * Read from Globals rather than from the globals constructor argument. It is used for string
     * resources, preference keys and openFileOutput.
     */
    private val context: Context = Globals.appContext

    /**
     * Writes only items[0], and an empty list gives an empty array; the write modes check for at
     * least one item before calling it. The text header parts come first, then each record field
     * in the order parseItemFile reads them, then the raw image bytes, and finally the whole
     * buffer is inverted. Fields written without padding (classification, the calculation types
     * and rounding modes) must each be exactly one character, because the parser takes exactly one
     * byte for each of them.
     */
    private fun buildItemFile(items: ArrayList<Item>): ByteArray {
        if (items.size < 1) return byteArrayOf()
        // The record form supplies both the size keys and every field value, so the sizes in the
        // header describe the same strings and image that follow.
        val encodedRecord = items[0].toRecord()

        val parts = ArrayList<String>()

        val dos = ByteArrayOutputStream()


        // Add file header
        parts.add(context.resources.getString(R.string.item_file_identification_code))

        // Add format indicator
        parts.add(NumberFormatter.formatPaddedDefault(1, false, 6))

        // Add key record sizes
        for (key in encodedRecord.encodeSizes(includeListName = false)) {
            // parseItemFile reads exactly two 10-byte size fields at this point: the item name
            // size, then the image size. Nothing else may be emitted between the format indicator
            // and the data.
            parts.add(key)
        }

        // Write assembled data
        for (part in parts) {
            // Parts are joined with no separator. The readers find each field only by fixed
            // offsets and the stored sizes, so changing the width of any part shifts every field
            // after it.
            val bytes = part.toByteArray(charset = UTF_8)
            dos.write(bytes)
        }
        // Add record classification
        run {
            // One byte, read back into the Item type field.
            val bytes = encodedRecord.recordClassification.toString().toByteArray(charset = UTF_8)
            dos.write(bytes)

        }
        // Add item name
        run {
            // Raw UTF-8 with no terminator; its length comes only from the name size written
            // above, so that size must count bytes, not characters.
            val bytes = encodedRecord.itemName.toByteArray(charset = UTF_8)
            dos.write(bytes)
        }
        // Add price
        run {
            // The parser takes the price as the next 19 bytes and reads them with toLong, so the
            // padded form has to fill exactly 19 characters.
            val bytes = NumberFormatter.formatLongPadded(encodedRecord.regularPrice).toByteArray(charset = UTF_8)
            dos.write(bytes)
        }
        // Add tax included
        if (encodedRecord.taxIncluded) {
            val bytes = "1".toByteArray(charset = UTF_8)
            dos.write(bytes)
        } else {
            val bytes = "0".toByteArray(charset = UTF_8)
            dos.write(bytes)
        }
        // Add tax rate
        run {
            // Read back as a 5-byte integer, so the padded rate must be exactly five characters.
            val bytes = NumberFormatter.formatPadded(encodedRecord.taxRatePercent, maxDigits = 5, appendSign = false).toByteArray(charset = UTF_8)
            dos.write(bytes)
        }
        // Add tax calculation type
        run {
            val bytes = encodedRecord.taxCalculationType.toString().toByteArray(charset = UTF_8)
            dos.write(bytes)
        }
        // Add tax rounding mode
        run {
            val bytes = encodedRecord.taxRoundingMode.toString().toByteArray(charset = UTF_8)
            dos.write(bytes)
        }
        // Add discount rate
        run {
            // The same 5-byte width as the tax rate; the parser reads this field from the same
            // relative offset.
            val bytes = NumberFormatter.formatPadded(encodedRecord.discountRatePercent, maxDigits = 5, appendSign = false).toByteArray(charset = UTF_8)
            dos.write(bytes)
        }
        // Add discount calculation type
        run {
            val bytes = encodedRecord.discountCalculationType.toString().toByteArray(charset = UTF_8)
            dos.write(bytes)
        }
        // Add discount rounding mode
        run {
            val bytes = encodedRecord.discountRoundingMode.toString().toByteArray(charset = UTF_8)
            dos.write(bytes)
        }
        // Add discount amount
        run {
            // Read back as 19 bytes with toLong, like the price.
            val bytes = NumberFormatter.formatLongPadded(encodedRecord.discountAmount).toByteArray(charset = UTF_8)
            dos.write(bytes)

        }
        // Add quantity
        run {
            // The parser takes the quantity as the next 10 bytes.
            val bytes = NumberFormatter.formatPaddedDefault(encodedRecord.quantity, false, 6).toByteArray(charset = UTF_8)
            dos.write(bytes)
        }
        // Add image
        dos.write(encodedRecord.image)

        // Nothing is written to any stream here. The caller writes the returned array, so a
        // failure in this method leaves the destination untouched.
        val result = dos.toByteArray()

        // Data encoding
        if (datFormat) {
            for (i in result.indices) {
                // Bitwise NOT of each byte; for example 0x31 becomes 0xCE. Applying it twice
                // restores the original, which is how MODE_READ_DATA decodes the file.
                result[i] = result[i].inv()
            }
        }
        return result
    }

    /**
     * Writes every item of the list under a single list name, which is taken from items[0]; the
     * listName of the later items is not written. After the header, format indicator and item
     * count come the size keys, then the list name, then each item's 14 fields including its list
     * position, and finally the buffer is inverted. An empty list gives an empty array.
     */
    private fun buildListFile(items: ArrayList<Item>): ByteArray {
        if (items.size < 1) return byteArrayOf()


        val parts = ArrayList<String>()
        val dos = ByteArrayOutputStream()


        // Add file header
        parts.add(context.resources.getString(R.string.list_file_identification_code))

        // Add format indicator
        parts.add(NumberFormatter.formatPaddedDefault(1, false, 6))

        // Add item count
        parts.add(NumberFormatter.formatPaddedDefault(items.size, false, 6))

        // Add key record sizes
        for (i in items.indices) {
            // Each item's sizes come from its record form, while the field bytes further down come
            // from the Item itself. The name and image therefore need the same byte lengths in
            // both forms.
            val record = items[i].toRecord()

            // Only i == 0 adds the list-name size. The key area is therefore one list-name size
            // followed by a name size and an image size per item, which is the layout
            // parseListFile expects.
            for (key in record.encodeSizes(includeListName = i == 0)) {
                parts.add(key)
            }

        }

        // Write assembled data
        for (part in parts) {
            val bytes = part.toByteArray(charset = UTF_8)
            dos.write(bytes)
        }
        // Add list name
        run {
            // Written once, directly after the key area. parseListFile reads it using the
            // list-name size taken from the first item's keys.
            val bytes = items[0].listName.toByteArray(charset = UTF_8)
            dos.write(bytes)
        }
        // Add record classification
        // Add item name
        // Add price
        // Add tax included
        // Add tax rate
        // Add tax calculation type
        // Add tax rounding mode
        // Add discount rate
        // Add discount calculation type
        // Add discount rounding mode
        // Add discount amount
        // Add quantity
        // Add selected position
        // Add image
        for (item in items) {
            // Fourteen fields per item, in exactly the order of the parser's j index. Their names
            // are listed in the comment block above.
            run {
                val bytes = item.type.toString().toByteArray(charset = UTF_8)
                dos.write(bytes)
            }
            run {
                val bytes = item.itemName.toByteArray(charset = UTF_8)
                dos.write(bytes)
            }
            run {
                val bytes = NumberFormatter.formatLongPadded(item.price).toByteArray(charset = UTF_8)
                dos.write(bytes)
            }
            // One byte, "1" or "0"; the parser treats any value other than 1 as false.
            if (item.taxIncluded) {
                val bytes = "1".toByteArray(charset = UTF_8)
                dos.write(bytes)
            } else {
                val bytes = "0".toByteArray(charset = UTF_8)
                dos.write(bytes)
            }
            run {
                // Five bytes, matching the parser's fixed width for both rate fields.
                val bytes = NumberFormatter.formatPadded(item.taxRate, maxDigits = 5, appendSign = false).toByteArray(charset = UTF_8)
                dos.write(bytes)
            }
            run {
                val bytes = item.taxCalculation.toString().toByteArray(charset = UTF_8)
                dos.write(bytes)
            }
            run {
                val bytes = item.taxRounding.toString().toByteArray(charset = UTF_8)
                dos.write(bytes)
            }
            run {
                val bytes = NumberFormatter.formatPadded(item.discountRate, maxDigits = 5, appendSign = false).toByteArray(charset = UTF_8)
                dos.write(bytes)
            }
            run {
                val bytes = item.discountCalculation.toString().toByteArray(charset = UTF_8)
                dos.write(bytes)
            }
            run {
                val bytes = item.discountRounding.toString().toByteArray(charset = UTF_8)
                dos.write(bytes)
            }
            run {
                val bytes = NumberFormatter.formatLongPadded(item.discountAmount).toByteArray(charset = UTF_8)
                dos.write(bytes)
            }
            run {
                // Read back as the next 10 bytes.
                val bytes = NumberFormatter.formatPaddedDefault(item.quantity, false, 6).toByteArray(charset = UTF_8)
                dos.write(bytes)
            }
            run {
                // A signed position that the parser reads back from an 11-byte field with
                // parseSignedInt.
                val bytes = NumberFormatter.formatPaddedDefault(item.listPosition, true, 4).toByteArray(charset = UTF_8)
                dos.write(bytes)
            }
            // No terminator. The next item's type byte follows directly after the image bytes.
            dos.write(item.image)
        }

        // The returned array is the complete file; the write modes only write it to the stream or
        // to internal storage.
        val result = dos.toByteArray()

        // Data encoding
        if (datFormat) {
            for (i in result.indices) {
                // Inverts the bytes in place, as buildItemFile does, so MODE_READ_DATA can decode
                // both kinds of file the same way.
                result[i] = result[i].inv()
            }
        }
        return result
    }

    /**
     * Expects decoded bytes. A header that does not match the item code only sets
     * ERROR_DATA_INPUT. Data that is too short or not numeric throws from copyOfRange or toInt,
     * and that exception reaches run(). On success, items becomes a one-element list; its id and
     * all three positions are -1 and its list name is empty.
     */
    private fun parseItemFile(data: ByteArray) {

        // Extract file header
        header = String(data.copyOfRange(0, 5), charset = UTF_8)
        // The header comparison is exact: the five bytes must equal the whole resource string.
        if (b.matchesString(context, R.string.item_file_identification_code, header)) {

            // Position of the key record sizes depends on the format indicator
            val pointer = if (b.parseInt(data.copyOfRange(5, 15), UTF_8) != 1) 0 else 15

            // Extract key record sizes
            val starts = IntArray(13)
            // Field j occupies the half-open range starts[j] to ends[j]. There are 13 fields, and
            // each one starts where the previous one ended.
            val ends = IntArray(13)
            // The name size is read from the 10 bytes at pointer and the image size from the next
            // 10 bytes. The data starts 20 bytes after pointer.
            val imageSizePointer = pointer + 10
            val dataPointer = imageSizePointer + 10
            starts[0] = dataPointer
            // Worked example with format 1 and a 4-byte name: the data starts at 35. The fields
            // then fall at type 35..36, name 36..40, price 40..59, tax included 59..60, tax rate
            // 60..65, tax calculation 65..66, tax rounding 66..67, discount rate 67..72, discount
            // calculation 72..73, discount rounding 73..74, discount amount 74..93, quantity
            // 93..103, and the image from 103 for the image size.
            for (j in 0 until 13) {
                when (j) {
                    0, 3, 5, 6, 8, 9 -> ends[j] = starts[j] + 1
                    // The only variable-length field besides the image. Its size is read as text
                    // and added to this field's start offset.
                    1 -> ends[j] = String(data.copyOfRange(pointer, imageSizePointer), charset = UTF_8).toInt() + starts[j]
                    2, 10 -> ends[j] = starts[j] + 19
                    4, 7 -> ends[j] = starts[j] + 5
                    11 -> ends[j] = starts[j] + 10
                    12 -> ends[j] = String(data.copyOfRange(imageSizePointer, dataPointer), charset = UTF_8).toInt() + starts[j]
                }
                // Chains the offsets so each field begins at the previous field's end. The guard
                // stops the last field from writing past the 13 slots.
                if (j + 1 < 13) starts[j + 1] = ends[j]
            }


            // Parse item from parts
            val item = Item(
                id = -1,
                type = b.parseInt(data.copyOfRange(starts[0], ends[0]), UTF_8),
                pListName = "",
                pItemName = String(data.copyOfRange(starts[1], ends[1]), charset = UTF_8),
                price = String(data.copyOfRange(starts[2], ends[2]), charset = UTF_8).toLong(),
                taxIncluded = b.parseInt(data.copyOfRange(starts[3], ends[3]), UTF_8) == 1,
                taxRate = b.parseInt(data.copyOfRange(starts[4], ends[4]), UTF_8),
                taxCalculation = b.parseInt(data.copyOfRange(starts[5], ends[5]), UTF_8),
                taxRounding = b.parseInt(data.copyOfRange(starts[6], ends[6]), UTF_8),
                discountRate = b.parseInt(data.copyOfRange(starts[7], ends[7]), UTF_8),
                discountCalculation = b.parseInt(data.copyOfRange(starts[8], ends[8]), UTF_8),
                discountRounding = b.parseInt(data.copyOfRange(starts[9], ends[9]), UTF_8),
                discountAmount = String(data.copyOfRange(starts[10], ends[10]), charset = UTF_8).toLong(),
                quantity = b.parseInt(data.copyOfRange(starts[11], ends[11]), UTF_8),
                pImage = data.copyOfRange(starts[12], ends[12]),
                listPosition = -1,
                collectionPosition = -1,
                recentPosition = -1
            )
            // Replaces any items passed to the constructor with the single parsed item.
            items = ArrayList()
            items!!.add(item)
        } else {
            // Only the error is recorded; items keeps whatever value it had before.
            errorCode = ERROR_DATA_INPUT
        }
    }

    /**
     * Reads the list name, then a number of 14-field records given by the item count. Each record
     * gets the list name and the list position stored in field 12; ids and the collection and
     * recent positions are -1. A count of 0 or less leaves items unchanged and records no error. A
     * wrong header sets ERROR_DATA_INPUT, and truncated or non-numeric data throws to run().
     */
    private fun parseListFile(data: ByteArray) {

        // Extract file header
        header = String(data.copyOfRange(0, 5), charset = UTF_8)
        if (b.matchesString(context, R.string.list_file_identification_code, header)) {

            // Extract format indicator
            val formatIndicator = b.parseInt(data.copyOfRange(5, 15), UTF_8)

            // Extract item count
            val size = b.parseInt(data.copyOfRange(15, 25), UTF_8)

            // Position of the key record sizes depends on the format indicator
            val pointer = if (formatIndicator != 1) 0 else 25

            if (size > 0) {

                // Extract key record sizes
                val total = size * 14
                // One start and end per field: 14 fields per item, stored at index i * 14 + j.
                val starts = IntArray(total)
                val ends = IntArray(total)
                var nameSizePointer = pointer + 10
                var imageSizePointer = nameSizePointer + 10
                // The key area is a 10-byte list-name size plus 20 bytes per item, so the data
                // starts after it. Worked example with two items and pointer 25: list-name size
                // 25..35, item 0 name and image sizes 35..45 and 45..55, item 1 sizes 55..65 and
                // 65..75, data from 75.
                val dataPointer = size * 10 * 2 + pointer + 10

                // Parse list name
                val listName = String(
                    data.copyOfRange(dataPointer, String(data.copyOfRange(pointer, nameSizePointer), charset = UTF_8).toInt() + dataPointer),
                    charset = UTF_8
                )
                // The first item's type byte follows directly after the list name. With the
                // example's data start of 75 and a 6-byte name, it sits at 81.
                starts[0] = String(data.copyOfRange(pointer, nameSizePointer), charset = UTF_8).toInt() + dataPointer

                for (i in 0 until size) {
                    for (j in 0 until 14) {
                        val index = i * 14 + j
                        when (j) {
                            0, 3, 5, 6, 8, 9 -> ends[index] = starts[index] + 1
                            // The item name length comes from this item's own 10-byte name size,
                            // read at nameSizePointer.
                            1 -> ends[index] = String(data.copyOfRange(nameSizePointer, nameSizePointer + 10), charset = UTF_8).toInt() + starts[index]
                            2, 10 -> ends[index] = starts[index] + 19
                            4, 7 -> ends[index] = starts[index] + 5
                            11 -> ends[index] = starts[index] + 10
                            // The list position is fixed at 11 bytes, so the image is field 13
                            // here, unlike the item file, where the image is field 12.
                            12 -> ends[index] = starts[index] + 11
                            // The image length comes from the 10 bytes that follow this item's
                            // name size.
                            13 -> ends[index] = String(data.copyOfRange(imageSizePointer, imageSizePointer + 10), charset = UTF_8).toInt() + starts[index]
                        }
                        // Chaining continues across items, so an item's type field starts where
                        // the previous item's image ended.
                        if (index < total - 1) starts[index + 1] = ends[index]
                    }
                    // Moves both size pointers to the next item's 20-byte pair; in the example
                    // they go from 35 and 45 to 55 and 65.
                    nameSizePointer += 20
                    imageSizePointer = nameSizePointer + 10
                }

                // Parse items from parts
                items = ArrayList()
                for (i in 0 until size) {
                    // Item i's fields start at index i * 14. base + 12 is the list position and
                    // base + 13 is the image, in file order.
                    val base = i * 14
                    items!!.add(
                            Item(
                                    id = -1,
                                    type = b.parseInt(data.copyOfRange(starts[base], ends[base]), UTF_8),
                                    pListName = listName,
                                    pItemName = String(data.copyOfRange(starts[base + 1], ends[base + 1]), charset = UTF_8),
                                    price = String(data.copyOfRange(starts[base + 2], ends[base + 2]), charset = UTF_8).toLong(),
                                    taxIncluded = b.parseInt(data.copyOfRange(starts[base + 3], ends[base + 3]), UTF_8) == 1,
                                    taxRate = b.parseInt(data.copyOfRange(starts[base + 4], ends[base + 4]), UTF_8),
                                    taxCalculation = b.parseInt(data.copyOfRange(starts[base + 5], ends[base + 5]), UTF_8),
                                    taxRounding = b.parseInt(data.copyOfRange(starts[base + 6], ends[base + 6]), UTF_8),
                                    discountRate = b.parseInt(data.copyOfRange(starts[base + 7], ends[base + 7]), UTF_8),
                                    discountCalculation = b.parseInt(data.copyOfRange(starts[base + 8], ends[base + 8]), UTF_8),
                                    discountRounding = b.parseInt(data.copyOfRange(starts[base + 9], ends[base + 9]), UTF_8),
                                    discountAmount = String(data.copyOfRange(starts[base + 10], ends[base + 10]), charset = UTF_8).toLong(),
                                    quantity = b.parseInt(data.copyOfRange(starts[base + 11], ends[base + 11]), UTF_8),
                                    pImage = data.copyOfRange(starts[base + 13], ends[base + 13]),
                                    listPosition = NumberFormatter.parseSignedInt(String(data.copyOfRange(starts[base + 12], ends[base + 12]), charset = UTF_8)),
                                    collectionPosition = -1,
                                    recentPosition = -1
                            )
                    )
                }


                // Determine item order
                if (items != null && items!!.size > 0) {
                    // unsorted keeps the parsed order as the source while items is rebuilt from it
                    // below.
                    val unsorted = ArrayList(items!!)

                    // indices and placeholders are rebuilt on each pass. placeholders holds the
                    // arrangement from the previous pass, and indices is built from it for the
                    // current index i.
                    var indices = ArrayList<Int>()
                    var placeholders = ArrayList<Int>()
                    for (i in unsorted.indices) {
                        if (indices.size <= 0) {
                            indices.add(i)
                            placeholders.add(i)
                        } else {
                            indices = ArrayList()

                            // Calculate placeholder index
                            var index = -1
                            // Every placeholder greater than i is replaced by i, and the last such
                            // position is remembered in index. Other placeholders are copied as
                            // they are.
                            for (j in placeholders.indices) {
                                val it = placeholders[j]
                                if (it > i) {
                                    indices.add(i)
                                    index = j
                                } else {
                                    indices.add(placeholders[j])
                                }
                            }

                            // Fill indices
                            if (index >= 0) {
                                for (j in placeholders.indices) {
                                    if (j >= index) indices.add(placeholders[j])
                                }
                            } else {
                                indices.add(i)
                            }
                            placeholders = ArrayList(indices)
                        }
                    }

                    items = ArrayList()
                    for (i in unsorted.indices) {
                        // For output position i, indexOf(i) finds where i sits in indices, and the
                        // parsed item at that position is placed here.
                        items!!.add(unsorted[indices.indexOf(i)])
                    }
                }
            }

        } else {
            // Only the error is recorded; items keeps its previous value.
            errorCode = ERROR_DATA_INPUT
        }
    }

    /**
     * A read or write that throws (a damaged file, a stream error) ends the thread with the error
     * answer.
     */
    override fun run() {
        try {
            runMode()
        } catch (e: Exception) {
            // The error is chosen by mode number. Modes 1 to 5 are the write modes, so every write
            // mode must stay numbered at or below MODE_WRITE_LIST_INTERNAL. Fields the mode set
            // before it threw, such as header, keep their values.
            errorCode = if (mode <= MODE_WRITE_LIST_INTERNAL) ERROR_FILE_EXPORT else ERROR_DATA_INPUT
            isFinished = true
        }
    }

    private fun runMode() {
        // Reset so that a caller sees false until the results of this pass are in place.
        isFinished = false

        when (mode) {
            // The backup head is the 5-byte code, the 10-byte format and the 10-byte count,
            // followed by four default settings. The restore reads those settings as 1, 5, 1 and 1
            // bytes at offsets 25, 26, 31 and 32. Three sizes per row and each row's 18 fields
            // follow. A null outputStream throws, and run() records that as an export error.
            MODE_WRITE_COLLECTION -> {

                // Make backup file
                val output = outputStream!!

                // Retrieve records from database
                val items = ArrayList(repository.getAllItems())

                // Collect backup data and build export byte array

                val parts = ArrayList<String>()
                // In-memory buffer. The whole backup is held in memory and written in one call at
                // the end.
                val dos = ByteArrayOutputStream()

                // Add file header
                parts.add(context.resources.getString(R.string.backup_file_identification_code))

                // Add format indicator
                parts.add(NumberFormatter.formatPaddedDefault(1, false, 6))

                // Add item count
                parts.add(
                        NumberFormatter.formatPaddedDefault(
                                if (items.size > 0) items.size else 0,
                                false,
                                6
                        )
                )
                // Add discount rounding
                run {
                    // Written with toString and no padding, while the restore reads exactly one
                    // byte, so this setting must be a single digit.
                    parts.add(getIntPreference(context.resources.getString(R.string.setting_default_discount_rounding)).toString())
                }
                // Add tax rate
                run {
                    // Padded to the five bytes the restore reads at offsets 26 to 31.
                    parts.add(
                            NumberFormatter.formatPadded(
                                    getIntPreference(context.resources.getString(R.string.setting_default_tax_rate)),
                                    maxDigits = 5,
                                    appendSign = false
                            )
                    )
                }
                // Add tax calculation rounding
                run {
                    // Read back as the single byte at offset 31.
                    parts.add(getIntPreference(context.resources.getString(R.string.setting_default_tax_rounding)).toString())
                }
                // Add tax type
                run {
                    // Read back as the single byte at offset 32.
                    parts.add(getIntPreference(context.resources.getString(R.string.setting_default_tax_calculation)).toString())
                }
                // Add key record sizes
                if (items.size > 0) {
                    for (item in items) {
                        // Each row adds its list-name, item-name and image sizes. The restore
                        // reads them as three 10-byte fields per row, in that order.
                        for (key in item.encodeSizes(includeListName = true)) {
                            parts.add(key)
                        }
                    }
                }

                // Write assembled data
                for (part in parts) {
                    // The head and all key sizes are written before any row data. The restore
                    // computes where the data starts as 30 bytes per row after the head.
                    val bytes = part.toByteArray(charset = UTF_8)
                    dos.write(bytes)
                }
                // Write assembled data
                if (items.size > 0) {
                    for (item in items) {
                        // Add record classification
                        run {
                            val bytes = item.recordClassification.toString().toByteArray(charset = UTF_8)
                            dos.write(bytes)
                        }
                        // Add id
                        run {
                            // The id is stored, and the restore inserts each row under this id
                            // after deleting all rows.
                            val bytes = NumberFormatter.formatLongPadded(item.id).toByteArray(charset = UTF_8)
                            dos.write(bytes)
                        }
                        // Add list name
                        run {
                            // Each row carries its own list name, so rows from several lists can
                            // share one backup.
                            val bytes = item.listName.toByteArray(charset = UTF_8)
                            dos.write(bytes)
                        }
                        // Add item name
                        run {
                            val bytes = item.itemName.toByteArray(charset = UTF_8)
                            dos.write(bytes)
                        }
                        // Add price
                        run {
                            val bytes = NumberFormatter.formatLongPadded(item.regularPrice).toByteArray(charset = UTF_8)
                            dos.write(bytes)
                        }
                        // Add tax included
                        if (item.taxIncluded) {
                            val bytes = "1".toByteArray(charset = UTF_8)
                            dos.write(bytes)
                        } else {
                            val bytes = "0".toByteArray(charset = UTF_8)
                            dos.write(bytes)
                        }
                        // Add tax rate
                        run {
                            val bytes = NumberFormatter.formatPadded(item.taxRatePercent, maxDigits = 5, appendSign = false).toByteArray(charset = UTF_8)
                            dos.write(bytes)
                        }
                        // Add tax calculation type
                        run {
                            val bytes = item.taxCalculationType.toString().toByteArray(charset = UTF_8)
                            dos.write(bytes)
                        }
                        // Add tax rounding mode
                        run {
                            val bytes = item.taxRoundingMode.toString().toByteArray(charset = UTF_8)
                            dos.write(bytes)
                        }
                        // Add discount rate
                        run {
                            val bytes = NumberFormatter.formatPadded(item.discountRatePercent, maxDigits = 5, appendSign = false).toByteArray(charset = UTF_8)
                            dos.write(bytes)
                        }
                        // Add discount calculation type
                        run {
                            val bytes = item.discountCalculationType.toString().toByteArray(charset = UTF_8)
                            dos.write(bytes)
                        }
                        // Add discount rounding mode
                        run {
                            val bytes = item.discountRoundingMode.toString().toByteArray(charset = UTF_8)
                            dos.write(bytes)
                        }
                        // Add discount amount
                        run {
                            val bytes = NumberFormatter.formatLongPadded(item.discountAmount).toByteArray(charset = UTF_8)
                            dos.write(bytes)
                        }
                        // Add quantity
                        run {
                            val bytes = NumberFormatter.formatPaddedDefault(item.quantity, false, 6).toByteArray(charset = UTF_8)
                            dos.write(bytes)
                        }
                        // Add selected position
                        run {
                            // This and the next two positions are signed and are each read back as
                            // 11 bytes with parseSignedInt.
                            val bytes = NumberFormatter.formatPaddedDefault(item.orderInList, true, 4).toByteArray(charset = UTF_8)
                            dos.write(bytes)
                        }
                        // Add collection position
                        run {
                            val bytes =
                                NumberFormatter.formatPaddedDefault(item.orderInCollection, true, 4).toByteArray(charset = UTF_8)
                            dos.write(bytes)
                        }
                        // Add recent position
                        run {
                            val bytes = NumberFormatter.formatPaddedDefault(item.orderInRecent, true, 4).toByteArray(charset = UTF_8)
                            dos.write(bytes)
                        }
                        // Add image
                        dos.write(item.image)
                    }
                }
                val result = dos.toByteArray()

                // Data encoding
                if (datFormat) {
                    for (i in result.indices) {
                        // Inverts in place before writing, so the file on disk never holds the
                        // plain layout.
                        result[i] = result[i].inv()
                    }
                }

                // Write data to output stream
                try {
                    // use closes the stream even when the write fails. An IOException from writing
                    // or closing sets ERROR_FILE_EXPORT, and isFinished is still set at the end of
                    // runMode.
                    output.use { it.write(result) }
                } catch (e: IOException) {
                    errorCode = ERROR_FILE_EXPORT
                }

            }
            // Only the first item reaches the file. When items is null or empty, ERROR_FILE_EXPORT
            // is set and nothing is written to the stream.
            MODE_WRITE_ITEM -> {

                // A null outputStream throws here, and run() records that as ERROR_FILE_EXPORT.
                val output = outputStream!!

                // Build file and write data to output stream
                val items = items
                // The local copy allows a smart cast, because the items property is a var.
                if (items != null && items.size >= 1) {
                    try {
                        output.use { it.write(buildItemFile(items)) }
                    } catch (e: IOException) {
                        errorCode = ERROR_FILE_EXPORT
                    }
                } else {
                    errorCode = ERROR_FILE_EXPORT
                }

            }
            // Writes to the app's private files directory instead of the constructor's
            // outputStream. MODE_PRIVATE replaces any earlier file with the same name.
            MODE_WRITE_ITEM_INTERNAL -> {


                // Build file
                val items = items
                if (items != null && items.size >= 1) {

                    // Write data to internal storage for sharing
                    try {
                        val resourceId = if (datFormat) {
                            // Taken because datFormat is true; the text file name is only used
                            // when it is false.
                            R.string.for_mail_data_file_name
                        } else {
                            R.string.for_mail_text_file_name
                        }

                        // Errors thrown while building or writing the file are IOExceptions here
                        // and set ERROR_FILE_EXPORT; other exceptions go to run().
                        val outputStream = context.openFileOutput(
                                context.resources.getString(resourceId),
                                Context.MODE_PRIVATE
                        )
                        outputStream.use { it.write(buildItemFile(items)) }
                    } catch (e: IOException) {
                        errorCode = ERROR_FILE_EXPORT
                    }
                } else {
                    errorCode = ERROR_FILE_EXPORT
                }

            }
            // Same flow as MODE_WRITE_ITEM, but every item is written into one list file by
            // buildListFile.
            MODE_WRITE_LIST -> {
                val output = outputStream!!

                // Build file and write data to output stream
                val items = items
                if (items != null && items.size >= 1) {
                    try {
                        output.use { it.write(buildListFile(items)) }
                    } catch (e: IOException) {
                        errorCode = ERROR_FILE_EXPORT
                    }
                } else {
                    errorCode = ERROR_FILE_EXPORT
                }

            }
            // Same flow as MODE_WRITE_ITEM_INTERNAL, with the list file replacing the item file
            // under the same file name.
            MODE_WRITE_LIST_INTERNAL -> {

                // Build file
                val items = items
                if (items != null && items.size >= 1) {

                    // Write data to internal storage for sharing
                    try {
                        val resourceId =
                            if (datFormat) {
                                R.string.for_mail_data_file_name
                            } else {
                                R.string.for_mail_text_file_name
                            }

                        val outputStream = context.openFileOutput(
                                context.resources.getString(resourceId),
                                Context.MODE_PRIVATE
                        )
                        outputStream.use { it.write(buildListFile(items)) }
                    } catch (e: IOException) {
                        errorCode = ERROR_FILE_EXPORT
                    }
                } else {
                    errorCode = ERROR_FILE_EXPORT
                }

            }
            // Reads the whole stream into memory with ByteStreams.toByteArray, then decodes it. A
            // null inputStream throws, and run() records that as ERROR_DATA_INPUT.
            MODE_READ_DATA -> {
                // Read data from input stream
                val fileInputStream = inputStream!!
                val data = ByteStreams.toByteArray(fileInputStream)

                // Remove data encoding
                if (datFormat) {
                    for (i in data.indices) {
                        // Undoes the inversion applied by the builders, since NOT applied twice
                        // returns the original byte.
                        data[i] = data[i].inv()
                    }
                }

                // Determine file identification code
                header = String(data.copyOfRange(0, 5), charset = UTF_8)
                // A backup is only kept as decoded bytes in data, and the database is not touched.
                // Item and list files are parsed into items at once. Data shorter than five bytes
                // throws before this point, and run() sets ERROR_DATA_INPUT.
                when {
                    b.matchesString(context, R.string.backup_file_identification_code, header) -> this.data = data
                    b.matchesString(context, R.string.item_file_identification_code, header) -> parseItemFile(data)
                    b.matchesString(context, R.string.list_file_identification_code, header) -> parseListFile(data)
                    else -> errorCode = ERROR_DATA_INPUT
                }

            }
            // Expects decoded backup bytes in data, such as those MODE_READ_DATA leaves there, not
            // the inverted file. A null data throws, and run() records that as ERROR_DATA_INPUT.
            MODE_PARSE_DATA -> {
                val data = data!!

                // Extract file header
                header = String(data.copyOfRange(0, 5), charset = UTF_8)
                if (b.matchesString(context, R.string.backup_file_identification_code, header)) {

                    // Extract format indicator
                    val formatIndicator = b.parseInt(data.copyOfRange(5, 15), UTF_8)

                    // Extract item count
                    val size = b.parseInt(data.copyOfRange(15, 25), UTF_8)

                    // Extract discount rounding
                    val discountRounding = b.parseInt(data.copyOfRange(25, 26), UTF_8)

                    // Extract tax rate
                    val taxRate = b.parseInt(data.copyOfRange(26, 31), UTF_8)

                    // Extract tax calculation rounding
                    val taxRounding = b.parseInt(data.copyOfRange(31, 32), UTF_8)

                    // Extract tax type
                    val taxCalculation = b.parseInt(data.copyOfRange(32, 33), UTF_8)

                    // Position of the key record sizes depends on the format indicator
                    var pointer = if (formatIndicator == 1) 33 else 0

                    // Parse items, in one transaction and before the preferences, so a damaged
                    // backup leaves the stored data as it was
                    if (size > 0) {
                        // deleteAll runs inside the same transaction as the inserts, so a
                        // completed restore leaves exactly the backup's rows in the table. A count
                        // of 0 skips this block and keeps the existing rows.
                        itemDatabase.runInTransaction {

                        // Prepare data source
                        repository.deleteAll()

                        // Extract key record sizes
                        val total = size * 18
                        // indices holds the start of each field, at index i * 18 + j for row i.
                        val indices = IntArray(total)
                        val ends = IntArray(total)
                        var nameSizePointer = pointer + 10
                        var imageSizePointer = nameSizePointer + 10
                        // Rows start after the 30-byte size triples. With format 1 and two rows,
                        // the sizes lie at 33..93 (row 0: list name 33..43, item name 43..53,
                        // image 53..63; row 1 from 63), and the data starts at 93.
                        indices[0] = size * 10 * 3 + pointer
                        for (i in 0 until size) {
                            for (j in 0 until 18) {
                                val index = i * 18 + j
                                when (j) {
                                    0, 5, 7, 8, 10, 11 -> ends[index] = indices[index] + 1
                                    1, 4, 12 -> ends[index] = indices[index] + 19
                                    // The list name length is read from the first 10 bytes of the
                                    // row's triple, through pointer, which this loop advances.
                                    2 -> ends[index] = String(data.copyOfRange(pointer, pointer + 10), charset = UTF_8).toInt() + indices[index]
                                    3 -> ends[index] = String(data.copyOfRange(nameSizePointer, nameSizePointer + 10), charset = UTF_8).toInt() + indices[index]
                                    6, 9 -> ends[index] = indices[index] + 5
                                    13 -> ends[index] = indices[index] + 10
                                    // The three positions take 11 bytes each.
                                    14, 15, 16 -> ends[index] = indices[index] + 11
                                    // The image length is read from the third 10-byte field of the
                                    // row's triple.
                                    17 -> ends[index] = String(data.copyOfRange(imageSizePointer, imageSizePointer + 10), charset = UTF_8).toInt() + indices[index]
                                }
                                // Chaining crosses rows, so each row's classification byte starts
                                // where the previous row's image ended.
                                if (index < total - 1) indices[index + 1] = ends[index]
                            }

                            // Moves all three size pointers to the next row's triple; in the
                            // example pointer goes from 33 to 63.
                            pointer += 30
                            nameSizePointer = pointer + 10
                            imageSizePointer = nameSizePointer + 10
                        }

                        // Parse key records
                        for (i in 0 until size) {
                            val base = i * 18
                            // Inserts one row per record with the id taken from the file. Offsets
                            // 14 to 16 map to the three positions and 17 to the image.
                            repository.insertItems(

                                    ItemEntity(

                                            id = String(data.copyOfRange(indices[base + 1], ends[base + 1]), charset = UTF_8).toLong(),
                                            recordClassification = b.parseInt(data.copyOfRange(indices[base], ends[base]), UTF_8),
                                            listName = String(data.copyOfRange(indices[base + 2], ends[base + 2]), charset = UTF_8),
                                            itemName = String(data.copyOfRange(indices[base + 3], ends[base + 3]), charset = UTF_8),
                                            regularPrice = String(data.copyOfRange(indices[base + 4], ends[base + 4]), charset = UTF_8).toLong(),
                                            taxIncluded = b.parseInt(data.copyOfRange(indices[base + 5], ends[base + 5]), UTF_8) == 1,
                                            taxRatePercent = b.parseInt(data.copyOfRange(indices[base + 6], ends[base + 6]), UTF_8),
                                            taxCalculationType = b.parseInt(data.copyOfRange(indices[base + 7], ends[base + 7]), UTF_8),
                                            taxRoundingMode = b.parseInt(data.copyOfRange(indices[base + 8], ends[base + 8]), UTF_8),
                                            discountRatePercent = b.parseInt(data.copyOfRange(indices[base + 9], ends[base + 9]), UTF_8),
                                            discountCalculationType = b.parseInt(data.copyOfRange(indices[base + 10], ends[base + 10]), UTF_8),
                                            discountRoundingMode = b.parseInt(data.copyOfRange(indices[base + 11], ends[base + 11]), UTF_8),
                                            discountAmount = String(data.copyOfRange(indices[base + 12], ends[base + 12]), charset = UTF_8).toLong(),
                                            quantity = b.parseInt(data.copyOfRange(indices[base + 13], ends[base + 13]), UTF_8),
                                            image = data.copyOfRange(indices[base + 17], ends[base + 17]),
                                            orderInList = NumberFormatter.parseSignedInt(String(data.copyOfRange(indices[base + 14], ends[base + 14]), charset = UTF_8)),
                                            orderInCollection = NumberFormatter.parseSignedInt(String(data.copyOfRange(indices[base + 15], ends[base + 15]), charset = UTF_8)),
                                            orderInRecent = NumberFormatter.parseSignedInt(String(data.copyOfRange(indices[base + 16], ends[base + 16]), charset = UTF_8))
                                    )
                            )
                        }
                        } // runInTransaction
                    }

                    // Remove stored preferences from device
                    val preferences = PreferenceManager.getDefaultSharedPreferences(Globals.appContext)
                    // clear removes every key in the default preferences, not only the four
                    // settings below. It runs after a successful transaction, and also when the
                    // count is 0.
                    preferences.edit().clear().apply()

                    // Store preferences
                    run {
                        val key = context.resources.getString(R.string.setting_default_discount_rounding)
                        // The keys come from the same resources the backup writer read them from,
                        // so the restored values land under the same names.
                        savePreferenceInt(discountRounding, key)
                    }
                    run {
                        val key = context.resources.getString(R.string.setting_default_tax_rate)
                        savePreferenceInt(taxRate, key)
                    }
                    run {
                        val key = context.resources.getString(R.string.setting_default_tax_rounding)
                        savePreferenceInt(taxRounding, key)
                    }
                    run {
                        val key = context.resources.getString(R.string.setting_default_tax_calculation)
                        savePreferenceInt(taxCalculation, key)
                    }

                } else {
                    // For a wrong header, nothing in the database or preferences changes, but the
                    // list names and counts below are still collected.
                    errorCode = ERROR_DATA_INPUT
                }

                // Collect stored list names
                val names = ArrayList(repository.getListNames())
                // listNames is created on the first name and appended to after that; it stays null
                // when there are no names.
                for (name in names) {
                    if (listNames == null) {
                        listNames = ArrayList()
                    }
                    listNames!!.add(name)
                }

                // Determine total entries count
                collectionCount = repository.countInCollection()
                recentCount = repository.countInRecent()

            }
            MODE_PARSE_ITEM -> {
                val data = data!!
                // data must hold decoded bytes. A null data throws here, and run() records that as
                // ERROR_DATA_INPUT.
                parseItemFile(data)
            }
            MODE_PARSE_LIST -> {
                val data = data!!
                // Same requirement as MODE_PARSE_ITEM: decoded bytes in data.
                parseListFile(data)
            }
        }

        // Reached only when the mode did not throw. errorCode may still hold an error recorded
        // inside the mode.
        isFinished = true
    }

    companion object {
        const val STATUS_OK = 0

        const val ERROR_DATA_INPUT = 1
        const val ERROR_FILE_EXPORT = 1

        /**
         * Write modes are numbered 1 to 5 and read or parse modes 6 to 9. run() relies on this
         * split to choose the error code.
         */
        const val MODE_WRITE_COLLECTION = 1
        const val MODE_WRITE_ITEM = 2
        const val MODE_WRITE_ITEM_INTERNAL = 3
        const val MODE_WRITE_LIST = 4
        const val MODE_WRITE_LIST_INTERNAL = 5
        const val MODE_READ_DATA = 6
        const val MODE_PARSE_DATA = 7
        const val MODE_PARSE_ITEM = 8
        const val MODE_PARSE_LIST = 9
    }
}

/**
 * Helpers for the checks above: matchesString tells whether the string resource [resId] reads
 * [s]; parseInt reads the number that [bytes] spell out in [cs].
 */
private object b {
    fun matchesString(context: Context, resId: Int, s: String): Boolean = context.resources.getString(resId) == s

    /**
     * No trimming is done, so padding spaces or any other non-digit byte makes toInt throw
     * NumberFormatException, and that exception reaches run().
     */
    fun parseInt(bytes: ByteArray, cs: java.nio.charset.Charset): Int = String(bytes, cs).toInt()
}
