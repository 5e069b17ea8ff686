/*
 * Room adapter that either deletes an item row by id or rewrites every column of it, depending on
 * kind. createQuery supplies the SQL and bind fills its placeholders from an ItemEntity. Both
 * switch on the same kind, so each kind's query and binding must agree. Room prepares the
 * statement from createQuery and calls bind for each entity before executing it.
 */
package app.ui;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

final class ItemDeletionOrUpdateAdapter extends EntityDeletionOrUpdateAdapter {

	/**
	 * 0 selects the delete by id; any other value selects the full-row update.
	 */
	public final int kind;

	public ItemDeletionOrUpdateAdapter(RoomDatabase db, int kind) {
		super(db);
		this.kind = kind;
	}

	/**
	 * Placeholder indexes start at 1 and follow createQuery's column order; reordering one side
	 * without the other writes values into the wrong columns.
	 */
	public final void bindItem(SupportSQLiteStatement supportSQLiteStatement, ItemEntity itemDbEntry) {
		switch (this.kind) {
			case 0:
				supportSQLiteStatement.bindLong(1, itemDbEntry.getId());
				return;

			default:
				supportSQLiteStatement.bindLong(1, itemDbEntry.getId());
				supportSQLiteStatement.bindLong(2, itemDbEntry.getRecordClassification());
				// Nullable text and blob columns are bound with bindNull, because null cannot be
				// passed to bindString or bindBlob.
				if (itemDbEntry.getListName() == null) {
					supportSQLiteStatement.bindNull(3);
				}
				else {
					supportSQLiteStatement.bindString(3, itemDbEntry.getListName());
				}
				if (itemDbEntry.getItemName() == null) {
					supportSQLiteStatement.bindNull(4);
				}
				else {
					supportSQLiteStatement.bindString(4, itemDbEntry.getItemName());
				}
				supportSQLiteStatement.bindLong(5, itemDbEntry.getRegularPrice());
				// The boolean is stored as an integer: true becomes 1 and false becomes 0.
				supportSQLiteStatement.bindLong(6, (long)(itemDbEntry.getTaxIncluded() ? 1 : 0));
				supportSQLiteStatement.bindLong(7, itemDbEntry.getTaxRatePercent());
				supportSQLiteStatement.bindLong(8, itemDbEntry.getTaxCalculationType());
				supportSQLiteStatement.bindLong(9, itemDbEntry.getTaxRoundingMode());
				supportSQLiteStatement.bindLong(10, itemDbEntry.getDiscountRatePercent());
				supportSQLiteStatement.bindLong(11, itemDbEntry.getDiscountCalculationType());
				supportSQLiteStatement.bindLong(12, itemDbEntry.getDiscountRoundingMode());
				supportSQLiteStatement.bindLong(13, itemDbEntry.getDiscountAmount());
				supportSQLiteStatement.bindLong(14, itemDbEntry.getQuantity());
				if (itemDbEntry.getImage() == null) {
					supportSQLiteStatement.bindNull(15);
				}
				else {
					supportSQLiteStatement.bindBlob(15, itemDbEntry.getImage());
				}
				supportSQLiteStatement.bindLong(16, itemDbEntry.getOrderInList());
				supportSQLiteStatement.bindLong(17, itemDbEntry.getOrderInCollection());
				supportSQLiteStatement.bindLong(18, itemDbEntry.getOrderInRecent());
				// The nineteenth placeholder is the WHERE id. It takes the same id as placeholder
				// 1, so the row keeps its key while all other columns are overwritten.
				supportSQLiteStatement.bindLong(19, itemDbEntry.getId());
		}
	}

	@Override
	public final void bind(SupportSQLiteStatement supportSQLiteStatement,
			Object statementValue) {
		// Both branches delegate to bindItem, which does its own switch on kind to pick the
		// binding.
		switch (this.kind) {
			case 0: {
				bindItem(supportSQLiteStatement, (ItemEntity)statementValue);
				return;
			}

			default: {
				bindItem(supportSQLiteStatement, (ItemEntity)statementValue);
			}
		}
	}

	@Override
	public final String createQuery() {
		switch (this.kind) {
			case 0:
				return "DELETE FROM `item` WHERE `id` = ?";

			default:
				// With UPDATE OR ABORT, a constraint violation aborts the statement instead of
				// replacing or skipping rows.
				return "UPDATE OR ABORT `item` SET `id` = ?,`record_classification` = ?,`list_name` = ?,`item_name` = ?,`tax_excluded_regular_price` = ?,`tax_included` = ?,`tax_rate_percent` = ?,`tax_calculation_type` = ?,`tax_rounding_mode` = ?,`discount_rate_percent` = ?,`discount_calculation_Type` = ?,`discount_rounding_mode` = ?,`discount_amount` = ?,`quantity` = ?,`image` = ?,`order_in_user_list` = ?,`order_in_collection` = ?,`order_in_recent` = ? WHERE `id` = ?";
		}
	}
}
