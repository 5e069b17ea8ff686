package com.telbedor.quickshoppingcalculator;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomDatabase.Callback;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.ui.ItemDao;
import app.ui.ItemDao_Impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of ItemDatabase with a single item table at schema version 1.
 */
public final class ItemDatabase_Impl extends ItemDatabase {
    private volatile ItemDao _itemDao;

    /**
     * Returns a DAO instance used to access items stored in the database.
     *
     * @return the ItemDao instance
     */
    @Override
    public final ItemDao itemDao() {
        // Lock-free fast path; volatile ensures a fully built DAO is seen by other threads.
        if (this._itemDao != null) {
            return this._itemDao;
        }
        // Double-checked locking so concurrent first calls create only one ItemDao.
        synchronized (this) {
            if (this._itemDao == null) {
                this._itemDao = new ItemDao_Impl(this);
            }
            return this._itemDao;
        }
    }

    /**
     * RoomDatabase's protected callbacks, for ItemDatabaseOpenHelperDelegate (a class of its own).
     */
    final List<? extends Callback> callbacks() {
        return this.mCallbacks;
    }

    /**
     * Keeps the opened database and sets up the invalidation tracker, for
     * ItemDatabaseOpenHelperDelegate; both members are protected in RoomDatabase.
     */
    final void open(SupportSQLiteDatabase db) {
        this.mDatabase = db;
        this.internalInitInvalidationTracker(db);
    }

    /**
     * Provide the required type converters used by this database.
     * <p>
     * The returned map associates the DAO class object with an empty list of TypeConverter implementations,
     * meaning no custom type converters are registered for the Room runtime to use.
     *
     * @return a map keyed by the DAO class (ItemDao) with an empty List value
     */
    @Override
    protected final Map getRequiredTypeConverters() {
        // ItemDao needs no type converters, but Room still expects an entry for it.
        HashMap converters = new HashMap();
        converters.put(ItemDao.class, Collections.emptyList());
        return converters;
    }

    /**
     * Deletes all rows from the "item" table and resets auxiliary database state.
     *
     * <p>This performs a destructive delete of every record in the items table, checkpoints the WAL file,
     * and runs VACUUM when no transaction is active.</p>
     */
    @Override
    public final void clearAllTables() {
        // The delete, checkpoint and VACUUM block on disk, so running on the main thread is
        // refused.
        this.assertNotMainThread();
        SupportSQLiteDatabase _db = this.getOpenHelper().getWritableDatabase();

        try {
            this.beginTransaction();
            _db.execSQL("DELETE FROM `item`");
            this.setTransactionSuccessful();
        } finally {
            // The transaction must end before the checkpoint and VACUUM, since VACUUM cannot run
            // inside a transaction.
            this.endTransaction();
            // A full WAL checkpoint writes pending deletes into the main file so VACUUM can
            // reclaim the space.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // If an outer transaction is still open, VACUUM is skipped instead of failing.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }

        }

    }

    /**
     * Create an InvalidationTracker configured to track the "item" table for invalidation events.
     *
     * @return a new InvalidationTracker instance registered for the "item" table
     */
    @Override
    protected final InvalidationTracker createInvalidationTracker() {
        // No shadow tables or views, so only item is tracked for change notifications.
        HashMap _shadowTablesMap = new HashMap(0);
        HashMap _viewTables = new HashMap(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "item");
    }

    /**
     * Builds a SupportSQLiteOpenHelper that uses the provided DatabaseConfiguration.
     *
     * @param config       the Room database configuration to use when creating the helper
     * @return             the created SupportSQLiteOpenHelper
     */
    @Override
    protected final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The first hash must match the identity hash written in createAllTables; a mismatch makes
        // Room reject the file on open.
        RoomOpenHelper openHelper = new RoomOpenHelper(config, new ItemDatabaseOpenHelperDelegate(this), "4fb60e55285dba993b70855b8289f291", "eb66d18d482ad94a92f00b5a50047d89");
        // The helper opens the configured file name with RoomOpenHelper as callback, which runs
        // creation, migration and validation.
        SupportSQLiteOpenHelper.Configuration helperConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(openHelper).build();
        return config.sqliteOpenHelperFactory.create(helperConfig);
    }

    /**
     * Provide automatic migrations for this database.
     *
     * @param autoMigrationSpecs a map used to configure automatic migrations (ignored by this implementation)
     * @return a list of Migration instances managed by this database implementation; here an empty list
     */
    @Override
    public final List getAutoMigrations(Map autoMigrationSpecs) {
        // No auto migrations are declared, so schema changes need explicit migrations or a
        // destructive fallback.
        return Arrays.asList(new Migration[0]);
    }

    /**
     * Returns the set of required auto-migration specs for this database.
     *
     * @return an empty set since this database does not declare any required auto-migrations
     */
    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }
}
