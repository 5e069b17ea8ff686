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

    /** The context passed in, under the name the dialogs use. */
    val hostContext: Context
        get() = context

    /**
     * Helper to create a list view component for display in an AlertDialog.
     */
    fun createListView(list: ArrayList<Any>,
                       listener: AdapterView.OnItemClickListener): ListView {

        val listView = ListView(context)
        // An empty list leaves the ListView without adapter or click listener.
        if (list.size > 0) {
            // The adapter works on a copy of the list
            val arrayAdapter = ArrayAdapter(context,
                android.R.layout.simple_list_item_1, list.clone() as ArrayList<Any>)
            listView.adapter = arrayAdapter
            // The scrolling cache is switched off.
            listView.isScrollingCacheEnabled = false
            listView.onItemClickListener = listener
        }

        return listView
    }

    /** The form the dialogs call: any list, with the parameter names they pass. */
    @Suppress("UNCHECKED_CAST")
    fun createListView(pGeneric: List<*>, pListener: AdapterView.OnItemClickListener): ListView =
        createListView(ArrayList(pGeneric) as ArrayList<Any>, pListener)

    companion object {
        const val DEFAULT_LAYOUT = 0
    }

}
