package com.telbedor.quickshoppingcalculator;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import app.ui.ItemDao;
import app.ui.ItemEntity;

/**
 * RoomDatabase holding the ItemEntity table for persisting shopping list items.
 *
 * Provides access to the DAO.
 */
@Database(entities = {ItemEntity.class}, version = 1, exportSchema = false)
public abstract class ItemDatabase extends RoomDatabase {

    /**
     * Return the ItemDao used to access item persisted data.
     */
    public abstract ItemDao itemDao();
}
