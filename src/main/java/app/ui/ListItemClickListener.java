/*
 * Item-click listener that forwards the clicked position, together with four values kept from
 * construction, to ChoiceDialog.pickListEntry.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

public final class ListItemClickListener implements AdapterView.OnItemClickListener {

	public final ArrayList<String> nameList;
	public final ChoiceDialog owner;
	public final int curItem;
	public final ArrayList<String> displayList;
	/**
	 * Raw ArrayList, so the compiler does not check its element type.
	 */
	public final ArrayList tagList;

	public ListItemClickListener(
		ArrayList<String> nameList,
		ChoiceDialog owner,
		int curItem,
		ArrayList<String> displayList,
		ArrayList tagList)
	{
		this.nameList = nameList;
		this.owner = owner;
		this.curItem = curItem;
		this.displayList = displayList;
		this.tagList = tagList;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		ChoiceDialog.pickListEntry(
			this.nameList, this.owner, this.curItem, this.displayList, this.tagList, position);
	}
}
