package com.telbedor.quickshoppingcalculator

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import androidx.room.Room
import app.prefs.resolve
import app.prefs.createSettingRepository
import app.ui.PlaceholderContext
import java.util.Locale

/**
 * Application that owns the Room database and a process-wide context.
 */
open class Globals() : Application() {
    private var ready: Boolean = true
    private lateinit var mItemDatabase: ItemDatabase

    companion object{
        /**
         * use in app when context is needed */
        lateinit var appContext: Context
    }

    fun isReady(): Boolean {
        return ready
    }

    fun getItemDatabase(): ItemDatabase {
        return mItemDatabase
    }

    fun markNotReady(){
        ready = false
    }

    /**
     * On API 25 and up, the saved locale is applied by wrapping the base context in a
     * configuration context before attaching it. Older versions update resources in onCreate
     * instead.
     */
    final override fun attachBaseContext(base: Context?) {
        var cbase: Context? = base
        if(Build.VERSION.SDK_INT >= 25) {
            val locale = createSettingRepository(base!!)
            val config = Configuration()
            Locale.setDefault(locale)
            config.setLocale(locale)
            cbase = PlaceholderContext(base.createConfigurationContext(config))
        }
        super.attachBaseContext(cbase)
        appContext = cbase!!
    }

    final override fun onCreate() {
        super.onCreate()
        // Replaces the wrapped context stored during attachBaseContext with the Application
        // itself.
        appContext = this
        if(Build.VERSION.SDK_INT < 25) {
            val locale = createSettingRepository(this)
            val config = Configuration()
            Locale.setDefault(locale)
            config.setLocale(locale)
            getResources().updateConfiguration(config, null)
            resolve().getResources().updateConfiguration(config, null)
        }
        // Built once per process. Calling getItemDatabase before onCreate throws, because the
        // lateinit field is still unset.
        mItemDatabase = Room.databaseBuilder(
            applicationContext,
            ItemDatabase::class.java,
            "item_database"
        ).build()
    }

}
