/*
 * Click listener that ignores the clicked view and passes the six values it was built with to a
 * static ListNameDialog method, in constructor order.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Captures the edit dialog state so a click forwards all of it to ListNameDialog.confirmName.
 */
public final class ItemEditClickListener implements View.OnClickListener {

	public final ListNameDialog owner;
	public final EditText edText;
	public final String dbName;
	/**
	 * Held by reference, so changes made to the list after construction are visible when the click
	 * arrives.
	 */
	public final ArrayList<String> nameList;
	/**
	 * Passed through unchanged as an index alongside the list; this class does no bounds checking
	 * on it.
	 */
	public final int curItem;
	public final TextView nameView;

	public ItemEditClickListener(
		ListNameDialog owner,
		EditText edText,
		String dbName,
		ArrayList<String> nameList,
		int curItem,
		TextView nameView)
	{
		this.owner = owner;
		this.edText = edText;
		this.dbName = dbName;
		this.nameList = nameList;
		this.curItem = curItem;
		this.nameView = nameView;
	}

	@Override
	public final void onClick(View view) {
		ListNameDialog.confirmName(this.owner, this.edText, this.dbName, this.nameList, this.curItem, this.nameView);
	}
}
