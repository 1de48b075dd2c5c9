/*
 * Feeds an ExpandableListView from a list of Group objects. Each group header shows
 * getGroupName(), getDescription() and getIcon(), and each child row shows one string from
 * getMembers(). Header and child views are inflated fresh on every call instead of reusing
 * convertView. A group has children only when getColor() is non-null. Group and child ids are
 * simply their positions.
 */
package com.yo.callblocker.pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.model.Group;

import java.util.ArrayList;

public class ExpandableHeaderAdapter extends BaseExpandableListAdapter {

	private Context context;

	/**
	 * May be null until setGroups is called. Only getGroupCount and isEmpty check for that, and
	 * the other lookups are reached only when the count is above 0.
	 */
	private ArrayList<Group> groups;
	private boolean expanded = false;
	private LayoutInflater inflater;

	public ExpandableHeaderAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/* (non-Java doc)
     * @see android.widget.ExpandableListAdapter#getChild(int, int)
     */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The child object is the member string itself, taken from getChildName.
		return getChildName(groupPosition, childPosition);
	}

	/* (non-Java doc)
     * @see android.widget.ExpandableListAdapter#getChildId(int, int)
     */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is the child's position inside its group, so the same id repeats across groups.
		return childPosition;
	}

	public void setGroups(ArrayList<Group> navigationItems) {
		this.groups = navigationItems;
		notifyDataSetChanged();
	}

	/* (non-Java doc)
     * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean, android.view.View, android.view.ViewGroup)
     */
	@Override
	public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild,
							 final View view, final ViewGroup parent) {
		// The passed view is ignored and a new row is inflated each time, with the parent used for
		// layout parameters but not attached.
		final String child = getChildName(groupPosition, childPosition);
		View v = inflater.inflate(R.layout.expandable_sub_header_layout, parent, false);
		TextView textChildName = (TextView) v.findViewById(R.id.sub_header_textview);
		textChildName.setText(child);
		return v;
	}

	/**
	 * Throws from ArrayList.get when either position is out of range.
	 */
	public String getChildName(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getMembers().get(childPosition);
	}

	/* (non-Java doc)
     * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
     */
	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose getColor() is null reports 0 children and so cannot be expanded, even when
		// getMembers() has entries. Otherwise the count is getMembers().size().
		return (groups.get(groupPosition).getColor() != null) ? groups.get(groupPosition).getMembers().size() : 0;
	}

	/* (non-Java doc)
     * @see android.widget.ExpandableListAdapter#getGroup(int)
     */
	@Override
	public Object getGroup(int groupPosition) {
		return getGroupAt(groupPosition);
	}

	public Group getGroupAt(int groupPosition) {
		return groups.get(groupPosition);
	}

	/* (non-Java doc)
     * @see android.widget.ExpandableListAdapter#getGroupCount()
     */
	@Override
	public int getGroupCount() {
		// A null list counts as no groups, so the list view never asks for a group position.
		return groups == null ? 0 : groups.size();
	}

	/* (non-Java doc)
     * @see android.widget.ExpandableListAdapter#getGroupId(int)
     */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/* (non-Java doc)
     * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean, android.view.View, android.view.ViewGroup)
     */
	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, final View convertView, final ViewGroup parent) {
		final Group group = getGroupAt(groupPosition);
		// Header text goes to three fields: getGroupName() to the header, getDescription() to the
		// version field and getIcon() to the date field.
		View v = inflater.inflate(R.layout.expandable_header_layout, parent, false);
		final TextView textGroupHeader = (TextView) v.findViewById(R.id.header_textview);
		textGroupHeader.setText(group.getGroupName());
		final TextView textVersionCode = (TextView) v.findViewById(R.id.version_code_textview);
		textVersionCode.setText(group.getDescription());
		final TextView textDate = (TextView) v.findViewById(R.id.date_textview);
		textDate.setText(group.getIcon());
		return v;
	}

	/* (non-Java doc)
     * @see android.widget.ExpandableListAdapter#hasStableIds()
     */
	@Override
	public boolean hasStableIds() {
		// Ids are positions (see getGroupId and getChildId), so they follow the order of the list
		// given to setGroups.
		return true;
	}

	/* (non-Java doc)
     * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
     */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}


	/* (non-Java doc)
     * @see android.widget.ExpandableListAdapter#areAllItemsEnabled()
     */
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	/* (non-Java doc)
     * @see android.widget.ExpandableListAdapter#isEmpty()
     */
	@Override
	public boolean isEmpty() {
		// True both before any groups are set and after an empty list is set.
		return (groups == null) || groups.isEmpty();
	}

	/* (non-Java doc)
     * @see android.widget.BaseExpandableListAdapter#notifyDataSetChanged()
     */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
