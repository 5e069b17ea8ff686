/*
 * Implements the item table's data access over Room, with every value bound as a parameter. Reads
 * go through acquireQuery, which fills a pooled RoomSQLiteQuery, and then through queryItems,
 * queryCount or an inline cursor loop; each closes its cursor and releases its query in a finally
 * block. Whole-entity inserts, updates and deletes go through adapters inside a transaction.
 * Deletes by id and single-column updates go through execute, which borrows one of nine shared
 * ItemQueryStatement objects picked by a kind number. Collection and recent membership is a
 * non-negative order column, while list membership is list_name.
 */
package app.ui;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room implementation of ItemDao over the `item` table. Every value reaches the SQL as a bound
 * parameter.
 */
public final class ItemDao_Impl implements ItemDao {
	/**
	 * Shared by every query and transaction here; each entry point first asserts it is not inside
	 * a suspending transaction.
	 */
	private final RoomDatabase __db;

	private final ItemInsertionAdapter __insertionAdapterOfItemEntity;

	private final ItemDeletionOrUpdateAdapter __deletionAdapterOfItemEntity;

	private final ItemDeletionOrUpdateAdapter __updateAdapterOfItemEntity;

	// One shared statement for each ItemQueryStatement kind, 0 to 8.
	private final ItemQueryStatement[] __preparedStmts = new ItemQueryStatement[9];

	// The columns compared to find an equal item; the values are bound in this order.
	private static final String EQUAL_COLUMNS = "record_classification = ? AND item_name = ? AND tax_excluded_regular_price = ? AND tax_rate_percent = ? AND tax_calculation_type = ? AND tax_rounding_mode = ? AND discount_rate_percent = ? AND discount_calculation_Type = ? AND discount_rounding_mode = ? AND discount_amount = ?";

	public ItemDao_Impl(RoomDatabase __db) {
		this.__db = __db;
		this.__insertionAdapterOfItemEntity = new ItemInsertionAdapter(__db);
		// The same adapter class serves deleteItem with mode 0 and updateItem with mode 1.
		this.__deletionAdapterOfItemEntity = new ItemDeletionOrUpdateAdapter(__db, 0);
		this.__updateAdapterOfItemEntity = new ItemDeletionOrUpdateAdapter(__db, 1);
		// Every statement is created up front, one per index. The array length of 9 fixes the
		// usable kinds at 0 to 8, so a new kind needs a longer array.
		for (int kind = 0; kind < this.__preparedStmts.length; kind++) {
			this.__preparedStmts[kind] = new ItemQueryStatement(__db, kind);
		}
	}

	@Override
	public final List<ItemEntity> getUserListItems(String listName) {
		// Rows come back in order_in_user_list order; a name with no rows gives an empty list.
		return queryItems("SELECT * FROM item WHERE list_name = ? ORDER BY order_in_user_list", listName);
	}

	@Override
	public final List<String> getListNames() {
		// Binding the empty string leaves out rows with no list name, which is how the unlisted
		// lookups mark rows in no list. DISTINCT returns each name once, sorted.
		final RoomSQLiteQuery _statement = acquireQuery("SELECT DISTINCT list_name FROM item WHERE list_name <> ? ORDER BY list_name", "");
		final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
		try {
			final List<String> _result = new ArrayList<String>(_cursor.getCount());
			while (_cursor.moveToNext()) {
				_result.add(_cursor.getString(0));
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	@Override
	public final List<ItemEntity> getRecentItems() {
		return queryItems("SELECT * FROM item WHERE order_in_recent >= 0 ORDER BY order_in_recent");
	}

	@Override
	public final List<ItemEntity> getCollectionItems() {
		return queryItems("SELECT * FROM item WHERE order_in_collection >= 0 ORDER BY order_in_collection");
	}

	@Override
	public final List<RecentOrderTuple> getRecentSummaries() {
		// The columns are read by position below, so this SELECT order and the getter indexes must
		// change together.
		final RoomSQLiteQuery _statement = acquireQuery("SELECT id, record_classification, item_name, tax_excluded_regular_price, tax_rate_percent, tax_calculation_type, tax_rounding_mode, discount_rate_percent, discount_calculation_Type, discount_rounding_mode, discount_amount, order_in_recent FROM item WHERE order_in_recent >= 0 ORDER BY order_in_recent");
		final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
		try {
			final List<RecentOrderTuple> _result = new ArrayList<RecentOrderTuple>(_cursor.getCount());
			while (_cursor.moveToNext()) {
				// Index 0 is id, 1 to 10 are the compared columns in EQUAL_COLUMNS order, and 11
				// is order_in_recent.
				_result.add(new RecentOrderTuple(_cursor.getLong(0), _cursor.getInt(1), _cursor.getString(2), _cursor.getLong(3), _cursor.getInt(4), _cursor.getInt(5), _cursor.getInt(6), _cursor.getInt(7), _cursor.getInt(8), _cursor.getInt(9), _cursor.getLong(10), _cursor.getInt(11)));
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	@Override
	public final List<ItemEntity> getAllItems() {
		return queryItems("SELECT * FROM item");
	}

	@Override
	public final List<ItemEntity> getItemsByIds(long... ids) {
		// Builds one placeholder per id. For example, three ids give "IN (?,?,?)", and the ids are
		// bound to parameters 1 to 3 as longs.
		final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
		_stringBuilder.append("SELECT * FROM item WHERE id IN (");
		StringUtil.appendPlaceholders(_stringBuilder, ids.length);
		_stringBuilder.append(")");
		final Object[] _args = new Object[ids.length];
		for (int i = 0; i < ids.length; i++) {
			_args[i] = ids[i];
		}
		return queryItems(_stringBuilder.toString(), _args);
	}

	@Override
	public final ItemEntity getListItemByClassification(int type, String listName) {
		// LIMIT 1 keeps at most one row; with no match the empty result turns into null.
		final List<ItemEntity> _result = queryItems("SELECT * FROM item WHERE record_classification = ? AND list_name = ? LIMIT 1", type, listName);
		return _result.isEmpty() ? null : _result.get(0);
	}

	@Override
	public final List<ItemEntity> getUnlistedItemsExactMatch(int type, String itemName, long price, int taxRate, int taxCalculation, int taxRounding, int discountRate, int discountCalculationType, int discountRounding, long discountAmount, int quantity) {
		// Twelve placeholders in order: the empty list name, the ten EQUAL_COLUMNS values, then
		// quantity. The argument list must follow the same order.
		return queryItems("SELECT * FROM item WHERE list_name = ? AND " + EQUAL_COLUMNS + " AND quantity = ?", "", type, itemName, price, taxRate, taxCalculation, taxRounding, discountRate, discountCalculationType, discountRounding, discountAmount, quantity);
	}

	@Override
	public final List<ItemEntity> getItemsInListExactMatch(int type, String listName, String itemName, long price, int taxRate, int taxCalculation, int taxRounding, int discountRate, int discountCalculationType, int discountRounding, long discountAmount) {
		// The list name fills the first placeholder and the ten compared values follow in
		// EQUAL_COLUMNS order; quantity is not compared here.
		return queryItems("SELECT * FROM item WHERE list_name = ? AND " + EQUAL_COLUMNS, listName, type, itemName, price, taxRate, taxCalculation, taxRounding, discountRate, discountCalculationType, discountRounding, discountAmount);
	}

	@Override
	public final long countInCollectionExactMatch(int type, String itemName, long price, int taxRate, int taxCalculation, int taxRounding, int discountRate, int discountCalculationType, int discountRounding, long discountAmount) {
		// Collection membership is order_in_collection >= 0, so only the ten compared values are
		// bound.
		return queryCount("SELECT COUNT(*) FROM item WHERE order_in_collection >= 0 AND " + EQUAL_COLUMNS, type, itemName, price, taxRate, taxCalculation, taxRounding, discountRate, discountCalculationType, discountRounding, discountAmount);
	}

	@Override
	public final long countInCollection() {
		return queryCount("SELECT COUNT(*) FROM item WHERE order_in_collection >= 0");
	}

	@Override
	public final long countInRecent() {
		return queryCount("SELECT COUNT(*) FROM item WHERE order_in_recent >= 0");
	}

	@Override
	public final long countInListName(String listName) {
		return queryCount("SELECT COUNT(*) FROM item WHERE list_name = ?", listName);
	}

	@Override
	public final long countInListByClassification(int type, String listName) {
		return queryCount("SELECT COUNT(*) FROM item WHERE record_classification = ? AND list_name = ?", type, listName);
	}

	@Override
	public final void insertItems(ItemEntity... items) {
		// The adapter writes every given entity inside one transaction, so the batch is committed
		// only if all inserts succeed.
		this.__db.assertNotSuspendingTransaction();
		this.__db.beginTransaction();
		try {
			this.__insertionAdapterOfItemEntity.insert(items);
			this.__db.setTransactionSuccessful();
		} finally {
			this.__db.endTransaction();
		}
	}

	@Override
	public final void updateItem(ItemEntity item) {
		this.__db.assertNotSuspendingTransaction();
		this.__db.beginTransaction();
		try {
			this.__updateAdapterOfItemEntity.handle(item);
			this.__db.setTransactionSuccessful();
		} finally {
			this.__db.endTransaction();
		}
	}

	@Override
	public final void deleteItem(ItemEntity item) {
		this.__db.assertNotSuspendingTransaction();
		this.__db.beginTransaction();
		try {
			this.__deletionAdapterOfItemEntity.handle(item);
			this.__db.setTransactionSuccessful();
		} finally {
			this.__db.endTransaction();
		}
	}

	@Override
	public final void deleteById(long id) {
		// Kind 1 takes only the id.
		execute(1, id);
	}

	@Override
	public final void deleteAll() {
		// Kind 2 binds nothing.
		execute(2);
	}

	// ItemQueryStatement takes the new value first and the id second.
	@Override
	public final void updateListName(long id, String listName) {
		execute(4, listName, id);
	}

	@Override
	public final void updateOrderInList(long id, int value) {
		// The kind numbers do not follow method order; for example, this is 8 while
		// updateOrderInCollection is 0. The number alone picks the statement, so a wrong number
		// writes a different column.
		execute(8, value, id);
	}

	@Override
	public final void updateOrderInRecent(long id, int value) {
		execute(3, value, id);
	}

	@Override
	public final void updateOrderInCollection(long id, int value) {
		execute(0, value, id);
	}

	@Override
	public final void updateTaxRoundingMode(long id, int value) {
		execute(6, value, id);
	}

	@Override
	public final void updateTaxRatePercent(long id, int value) {
		execute(5, value, id);
	}

	@Override
	public final void updateTaxCalculationType(long id, int value) {
		execute(7, value, id);
	}

	/**
	 * Runs the shared statement of the given kind with the arguments bound in order.
	 */
	private void execute(int kind, Object... args) {
		this.__db.assertNotSuspendingTransaction();
		// The statement is shared by all callers of this kind; the outer finally hands it back
		// after the update.
		final SupportSQLiteStatement _stmt = this.__preparedStmts[kind].acquire();
		bindArgs(_stmt, args);
		try {
			// setTransactionSuccessful runs only after executeUpdateDelete returns, so if the
			// update throws, endTransaction ends the transaction without committing it.
			this.__db.beginTransaction();
			try {
				_stmt.executeUpdateDelete();
				this.__db.setTransactionSuccessful();
			} finally {
				this.__db.endTransaction();
			}
		} finally {
			this.__preparedStmts[kind].release(_stmt);
		}
	}

	private RoomSQLiteQuery acquireQuery(String sql, Object... args) {
		// The argument count sizes the pooled query's bindings before bindArgs fills them.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, args.length);
		bindArgs(_statement, args);
		this.__db.assertNotSuspendingTransaction();
		return _statement;
	}

	/**
	 * Reads every column of the selected rows.
	 */
	private List<ItemEntity> queryItems(String sql, Object... args) {
		final RoomSQLiteQuery _statement = acquireQuery(sql, args);
		final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
		try {
			// Indexes are looked up by column name once per query, so column order in SELECT *
			// does not matter; a missing column throws.
			final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
			final int _cursorIndexOfRecordClassification = CursorUtil.getColumnIndexOrThrow(_cursor, "record_classification");
			final int _cursorIndexOfListName = CursorUtil.getColumnIndexOrThrow(_cursor, "list_name");
			final int _cursorIndexOfItemName = CursorUtil.getColumnIndexOrThrow(_cursor, "item_name");
			final int _cursorIndexOfRegularPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_excluded_regular_price");
			final int _cursorIndexOfTaxIncluded = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_included");
			final int _cursorIndexOfTaxRatePercent = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_rate_percent");
			final int _cursorIndexOfTaxCalculationType = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_calculation_type");
			final int _cursorIndexOfTaxRoundingMode = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_rounding_mode");
			final int _cursorIndexOfDiscountRatePercent = CursorUtil.getColumnIndexOrThrow(_cursor, "discount_rate_percent");
			final int _cursorIndexOfDiscountCalculationType = CursorUtil.getColumnIndexOrThrow(_cursor, "discount_calculation_Type");
			final int _cursorIndexOfDiscountRoundingMode = CursorUtil.getColumnIndexOrThrow(_cursor, "discount_rounding_mode");
			final int _cursorIndexOfDiscountAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "discount_amount");
			final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
			final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
			final int _cursorIndexOfOrderInList = CursorUtil.getColumnIndexOrThrow(_cursor, "order_in_user_list");
			final int _cursorIndexOfOrderInCollection = CursorUtil.getColumnIndexOrThrow(_cursor, "order_in_collection");
			final int _cursorIndexOfOrderInRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "order_in_recent");
			// Sized to the row count so the list does not grow while reading.
			final List<ItemEntity> _result = new ArrayList<ItemEntity>(_cursor.getCount());
			while (_cursor.moveToNext()) {
				// Arguments follow the ItemEntity constructor order. tax_included is stored as an
				// integer, and any nonzero value reads as true.
				_result.add(new ItemEntity(
						_cursor.getLong(_cursorIndexOfId),
						_cursor.getInt(_cursorIndexOfRecordClassification),
						_cursor.getString(_cursorIndexOfListName),
						_cursor.getString(_cursorIndexOfItemName),
						_cursor.getLong(_cursorIndexOfRegularPrice),
						_cursor.getInt(_cursorIndexOfTaxIncluded) != 0,
						_cursor.getInt(_cursorIndexOfTaxRatePercent),
						_cursor.getInt(_cursorIndexOfTaxCalculationType),
						_cursor.getInt(_cursorIndexOfTaxRoundingMode),
						_cursor.getInt(_cursorIndexOfDiscountRatePercent),
						_cursor.getInt(_cursorIndexOfDiscountCalculationType),
						_cursor.getInt(_cursorIndexOfDiscountRoundingMode),
						_cursor.getLong(_cursorIndexOfDiscountAmount),
						_cursor.getInt(_cursorIndexOfQuantity),
						_cursor.getBlob(_cursorIndexOfImage),
						_cursor.getInt(_cursorIndexOfOrderInList),
						_cursor.getInt(_cursorIndexOfOrderInCollection),
						_cursor.getInt(_cursorIndexOfOrderInRecent)));
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	private long queryCount(String sql, Object... args) {
		final RoomSQLiteQuery _statement = acquireQuery(sql, args);
		final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
		try {
			// COUNT(*) always returns one row; the 0 covers a cursor with no first row.
			return _cursor.moveToFirst() ? _cursor.getLong(0) : 0L;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	// Strings are bound as text, every number as a long.
	private static void bindArgs(SupportSQLiteProgram program, Object[] args) {
		// SQLite parameters are numbered from 1, so argument i binds to i + 1.
		for (int i = 0; i < args.length; i++) {
			if (args[i] instanceof String) {
				program.bindString(i + 1, (String) args[i]);
			} else {
				// Every non-String argument is cast to Number, and ints are widened to long. A
				// null argument reaches this branch and fails with a NullPointerException.
				program.bindLong(i + 1, ((Number) args[i]).longValue());
			}
		}
	}
}
