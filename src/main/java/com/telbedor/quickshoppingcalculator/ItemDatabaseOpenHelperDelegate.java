/*
 * Callback object that RoomOpenHelper drives to manage the SQLite file behind ItemDatabase. It
 * creates and drops the single item table together with Room's metadata table. It forwards
 * lifecycle events to the callbacks registered on the database. On open it checks that the real
 * item table matches the expected schema. It reaches the database's protected state only through
 * ItemDatabase_Impl.callbacks() and open(), so those package-level accessors must stay in step
 * with it.
 */
package com.telbedor.quickshoppingcalculator;

import androidx.room.RoomOpenHelper.Delegate;
import androidx.room.RoomOpenHelper.ValidationResult;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.TableInfo.Column;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;

final class ItemDatabaseOpenHelperDelegate extends Delegate {
    /**
     * The owning database, used to reach its registered callbacks and to finish opening. It must
     * be the same instance whose createOpenHelper built this delegate.
     */
    final ItemDatabase_Impl database;

    ItemDatabaseOpenHelperDelegate(ItemDatabase_Impl database) {
        // Schema version 1, which must equal the version in ItemDatabase's @Database annotation; a
        // mismatch makes Room look for a migration.
        super(1);
        this.database = database;
    }

    /**
     * Creates the `item` table and the room metadata table in the provided database and inserts the expected identity hash into `room_master_table`.
     *
     * @param db the SQLite database to modify; DDL statements are executed on this instance
     */
    @Override
    public void createAllTables(SupportSQLiteDatabase db) {
        // Every column is NOT NULL, so an insert that leaves any column unset, including the image
        // BLOB, fails. The column set and types must stay identical to onValidateSchema, or every
        // later open reports a mismatch.
        db.execSQL("CREATE TABLE IF NOT EXISTS `item` (`id` INTEGER NOT NULL, `record_classification` INTEGER NOT NULL, `list_name` TEXT NOT NULL, `item_name` TEXT NOT NULL, `tax_excluded_regular_price` INTEGER NOT NULL, `tax_included` INTEGER NOT NULL, `tax_rate_percent` INTEGER NOT NULL, `tax_calculation_type` INTEGER NOT NULL, `tax_rounding_mode` INTEGER NOT NULL, `discount_rate_percent` INTEGER NOT NULL, `discount_calculation_Type` INTEGER NOT NULL, `discount_rounding_mode` INTEGER NOT NULL, `discount_amount` INTEGER NOT NULL, `quantity` INTEGER NOT NULL, `image` BLOB NOT NULL, `order_in_user_list` INTEGER NOT NULL, `order_in_collection` INTEGER NOT NULL, `order_in_recent` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps exactly one row under the fixed id. The hash must equal the
        // first hash passed to RoomOpenHelper in ItemDatabase_Impl.createOpenHelper, since that is
        // what the stored row is checked against.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4fb60e55285dba993b70855b8289f291')");
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase db) {
        // Only the item table is dropped; room_master_table stays and is rewritten when the tables
        // are created again.
        db.execSQL("DROP TABLE IF EXISTS `item`");
        // The callback list may be null, so each loop here is guarded. The size is read once
        // before looping, and each callback is told of the destructive migration.
        if (this.database.callbacks() != null) {
            int size = this.database.callbacks().size();
            for (int i = 0; i < size; i++) {
                this.database.callbacks().get(i).onDestructiveMigration(db);
            }
        }

    }

    /**
     * Invokes any registered database callbacks' onCreate handlers if callbacks are present.
     *
     * @param db the newly created SupportSQLiteDatabase to pass to each callback
     */
    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        // Every registered callback's onCreate runs in list order on the same database handle.
        if (this.database.callbacks() != null) {
            int size = this.database.callbacks().size();
            for (int i = 0; i < size; i++) {
                this.database.callbacks().get(i).onCreate(db);
            }
        }

    }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        // The database must be stored and its invalidation tracker set up before callbacks run, so
        // that any queries callbacks make in onOpen see a working database.
        this.database.open(db);
        if (this.database.callbacks() != null) {
            int size = this.database.callbacks().size();
            for (int i = 0; i < size; i++) {
                this.database.callbacks().get(i).onOpen(db);
            }
        }

    }

    @Override
    public void onPreMigrate(SupportSQLiteDatabase db) {
        // Room's FTS synchronization triggers are removed before any migration runs. The item
        // table is the only one declared, so this normally finds nothing to drop.
        DBUtil.dropFtsSyncTriggers(db);
    }

    /**
     * Nothing needs to be rebuilt after migration, because no views or FTS triggers are declared.
     */
    @Override
    public void onPostMigrate(SupportSQLiteDatabase db) {
    }

    @Override
    public ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // The expected schema is built column by column. The third argument marks the column as
        // not-null, and the fourth gives its primary key position: 1 for id and 0 for every other
        // column.
        HashMap columns = new HashMap(18);
        columns.put("id", new Column("id", "INTEGER", true, 1, null, 1));
        columns.put("record_classification", new Column("record_classification", "INTEGER", true, 0, null, 1));
        columns.put("list_name", new Column("list_name", "TEXT", true, 0, null, 1));
        columns.put("item_name", new Column("item_name", "TEXT", true, 0, null, 1));
        columns.put("tax_excluded_regular_price", new Column("tax_excluded_regular_price", "INTEGER", true, 0, null, 1));
        columns.put("tax_included", new Column("tax_included", "INTEGER", true, 0, null, 1));
        columns.put("tax_rate_percent", new Column("tax_rate_percent", "INTEGER", true, 0, null, 1));
        columns.put("tax_calculation_type", new Column("tax_calculation_type", "INTEGER", true, 0, null, 1));
        columns.put("tax_rounding_mode", new Column("tax_rounding_mode", "INTEGER", true, 0, null, 1));
        columns.put("discount_rate_percent", new Column("discount_rate_percent", "INTEGER", true, 0, null, 1));
        // This name has a capital T, and it must be spelled exactly as in createAllTables, because
        // the comparison uses the column names as written.
        columns.put("discount_calculation_Type", new Column("discount_calculation_Type", "INTEGER", true, 0, null, 1));
        columns.put("discount_rounding_mode", new Column("discount_rounding_mode", "INTEGER", true, 0, null, 1));
        columns.put("discount_amount", new Column("discount_amount", "INTEGER", true, 0, null, 1));
        columns.put("quantity", new Column("quantity", "INTEGER", true, 0, null, 1));
        columns.put("image", new Column("image", "BLOB", true, 0, null, 1));
        columns.put("order_in_user_list", new Column("order_in_user_list", "INTEGER", true, 0, null, 1));
        columns.put("order_in_collection", new Column("order_in_collection", "INTEGER", true, 0, null, 1));
        columns.put("order_in_recent", new Column("order_in_recent", "INTEGER", true, 0, null, 1));
        // Empty sets of foreign keys and indices are expected, so adding either to the real table
        // without updating these sets makes validation fail.
        HashSet foreignKeys = new HashSet(0);
        HashSet indices = new HashSet(0);
        TableInfo _info = new TableInfo("item", columns, foreignKeys, indices);
        // Reads the actual item table structure from the open database so it can be compared with
        // the expected one.
        TableInfo _existing = TableInfo.read(db, "item");
        if (!_info.equals(_existing)) {
            // On mismatch, the returned message shows both the expected and the found table. Room
            // reports it instead of opening with the wrong schema.
            String message = "item(com.telbedor.quickshoppingcalculator.ItemEntity).\n Expected:\n" + _info + "\n Found:\n" + _existing;
            return new ValidationResult(false, message);
        } else {
            return new ValidationResult(true, null);
        }
    }
}
