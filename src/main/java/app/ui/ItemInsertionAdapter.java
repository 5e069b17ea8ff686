/*
 * Room insertion adapter for the item table. createQuery gives an INSERT of eighteen columns, and
 * bind fills the eighteen placeholders from an ItemEntity in the same order. That order matches
 * ItemDeletionOrUpdateAdapter's update statement without its trailing WHERE id.
 */
package app.ui;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

final class ItemInsertionAdapter extends EntityInsertionAdapter {

	@Override
	public final void bind(SupportSQLiteStatement statement, Object statementValue) {
		// The cast throws ClassCastException if anything other than an ItemEntity is passed
		// through this adapter.
		ItemEntity itemDbEntry = (ItemEntity)statementValue;
		statement.bindLong(1, itemDbEntry.getId());
		statement.bindLong(2, itemDbEntry.getRecordClassification());
		// Nullable list name, item name and image are bound with bindNull when absent; every other
		// column is always bound as a long.
		if (itemDbEntry.getListName() == null) {
			statement.bindNull(3);
		}
		else {
			statement.bindString(3, itemDbEntry.getListName());
		}
		if (itemDbEntry.getItemName() == null) {
			statement.bindNull(4);
		}
		else {
			statement.bindString(4, itemDbEntry.getItemName());
		}
		statement.bindLong(5, itemDbEntry.getRegularPrice());
		// The boolean is stored as an integer: true becomes 1 and false becomes 0.
		statement.bindLong(6, (long)(itemDbEntry.getTaxIncluded() ? 1 : 0));
		statement.bindLong(7, itemDbEntry.getTaxRatePercent());
		statement.bindLong(8, itemDbEntry.getTaxCalculationType());
		statement.bindLong(9, itemDbEntry.getTaxRoundingMode());
		statement.bindLong(10, itemDbEntry.getDiscountRatePercent());
		statement.bindLong(11, itemDbEntry.getDiscountCalculationType());
		statement.bindLong(12, itemDbEntry.getDiscountRoundingMode());
		statement.bindLong(13, itemDbEntry.getDiscountAmount());
		statement.bindLong(14, itemDbEntry.getQuantity());
		if (itemDbEntry.getImage() == null) {
			statement.bindNull(15);
		}
		else {
			statement.bindBlob(15, itemDbEntry.getImage());
		}
		statement.bindLong(16, itemDbEntry.getOrderInList());
		statement.bindLong(17, itemDbEntry.getOrderInCollection());
		statement.bindLong(18, itemDbEntry.getOrderInRecent());
	}

	@Override
	public final String createQuery() {
		// With INSERT OR ABORT, a duplicate id or other constraint violation aborts the statement
		// instead of replacing the existing row.
		return "INSERT OR ABORT INTO `item` (`id`,`record_classification`,`list_name`,`item_name`,`tax_excluded_regular_price`,`tax_included`,`tax_rate_percent`,`tax_calculation_type`,`tax_rounding_mode`,`discount_rate_percent`,`discount_calculation_Type`,`discount_rounding_mode`,`discount_amount`,`quantity`,`image`,`order_in_user_list`,`order_in_collection`,`order_in_recent`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	}

	/**
	 * Protected constructor that only passes the database to the Room base class.
	 */
	protected ItemInsertionAdapter(RoomDatabase db) {
		super(db);
	}
}
