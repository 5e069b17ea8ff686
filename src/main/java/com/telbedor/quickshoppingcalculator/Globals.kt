/*
 * Application class that applies the stored locale, exposes the resulting context through a static
 * field, and builds the Room item database in onCreate. From API 25 the locale goes into a
 * configuration context wrapped at attach time; below 25 the resources' configuration is updated
 * in onCreate instead.
 */
package com.telbedor.quickshoppingcalculator

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import androidx.room.Room
import app.prefs.getAppContext
import app.prefs.getLocale
import app.ui.PlaceholderContext
import java.util.Locale

open class Globals() : Application() {
    /**
     * Held in memory only, so it reads true again after each process start until clearFirstLaunch
     * is called.
     */
    private var firstLaunch: Boolean = true
    private lateinit var mItemDatabase: ItemDatabase

    companion object{
        /**
         * use in app when context is needed */
        lateinit var appContext: Context

        // The app.prefs functions, under the same names.
        fun hasAuxiliaryAmount(price: Long, discountAmount: Long) = app.prefs.hasAuxiliaryAmount(price, discountAmount)
        fun getIntPreference(key: String?) = app.prefs.getIntPreference(key)
        fun formatAmount(price: Long) = app.prefs.formatAmount(price)
        fun formatPercent(rate: Int) = app.prefs.formatPercent(rate)
        fun formatQuantity(quantity: Int) = app.prefs.formatQuantity(quantity)
        fun getAvailableSize(context: Context?, orientation: Int) = app.prefs.getAvailableSize(context, orientation)
        fun roundingModeName(mode: Int) = app.prefs.roundingModeName(mode)
    }

    fun isFirstLaunch(): Boolean {
        return firstLaunch
    }

    /**
     * Throws if called before onCreate has built the database.
     */
    fun getItemDatabase(): ItemDatabase {
        return mItemDatabase
    }

    fun clearFirstLaunch(){
        firstLaunch = false
    }

    final override fun attachBaseContext(base: Context?) {
        var cbase: Context? = base
        if(Build.VERSION.SDK_INT >= 25) {
            val locale = getLocale(base!!)
            val config = Configuration()
            Locale.setDefault(locale)
            config.setLocale(locale)
            cbase = PlaceholderContext(base.createConfigurationContext(config))
        }
        super.attachBaseContext(cbase)
        // Set here so code running before onCreate sees the locale-wrapped context; onCreate then
        // replaces it with the Application itself.
        appContext = cbase!!
    }

    final override fun onCreate() {
        super.onCreate()
        appContext = this
        if(Build.VERSION.SDK_INT < 25) {
            val locale = getLocale(this)
            val config = Configuration()
            Locale.setDefault(locale)
            config.setLocale(locale)
            getResources().updateConfiguration(config, null)
            getAppContext().getResources().updateConfiguration(config, null)
        }
        mItemDatabase = Room.databaseBuilder(
            applicationContext,
            ItemDatabase::class.java,
            "item_database"
        ).build()
    }

}
