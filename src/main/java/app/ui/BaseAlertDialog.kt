package app.ui

import android.content.Context
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AlertDialog

/**
 * Presents a dialog with various definable contents.
 */
abstract class BaseAlertDialog(private val context: Context) : AlertDialog(context) {

     /**
      * Exposes the context passed in, for subclasses and listeners.
      */
     fun getDialogContext(): Context {
        return context
    }

    /** The context the dialog was created with. */
    val hostContext: Context
        get() = context

    /**
     * Helper to create a list view component for display in an AlertDialog.
     */
    fun createListView(list: List<*>,
                       listener: AdapterView.OnItemClickListener): ListView {

        val listView = ListView(context)
        // An empty list leaves the ListView without adapter or click listener.
        if (list.size > 0) {
            // The adapter works on a copy of the list
            val arrayAdapter = ArrayAdapter(context,
                android.R.layout.simple_list_item_1, ArrayList(list))
            listView.adapter = arrayAdapter
            // The scrolling cache is switched off.
            listView.isScrollingCacheEnabled = false
            listView.onItemClickListener = listener
        }

        return listView
    }

    companion object {
        const val DEFAULT_LAYOUT = 0
    }

}
