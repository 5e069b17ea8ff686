/*
 * Shared Room statement whose SQL is picked by kind: single-column updates of an item by id, a
 * delete by id, or a delete of all rows.
 */
package app.ui;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class ItemQueryStatement extends SharedSQLiteStatement {

	/**
	 * Values 0 to 7 pick the listed queries; any other value updates order_in_user_list.
	 */
	public final int kind;

	public ItemQueryStatement(RoomDatabase db, int kind) {
		super(db);
		this.kind = kind;
	}

	@Override
	public final String createQuery() {
		switch (this.kind) {
			case 0:
				return "UPDATE item SET order_in_collection = ? WHERE id = ?";

			case 1:
				return "DELETE FROM item WHERE id = ?";

			case 2:
				// Has no placeholders and no WHERE clause, so it removes every item row.
				return "DELETE FROM item";

			case 3:
				return "UPDATE item SET order_in_recent = ? WHERE id = ?";

			case 4:
				return "UPDATE item SET list_name = ? WHERE id = ?";

			case 5:
				return "UPDATE item SET tax_rate_percent = ? WHERE id = ?";

			case 6:
				return "UPDATE item SET tax_rounding_mode = ? WHERE id = ?";

			case 7:
				return "UPDATE item SET tax_calculation_type = ? WHERE id = ?";

			default:
				return "UPDATE item SET order_in_user_list = ? WHERE id = ?";
		}
	}
}
