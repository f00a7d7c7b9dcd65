/*
 * Shows four fixed examples as an expandable list built from resource arrays, with no network
 * data. Each group row shows the example's name with its avatar drawn at the left. Its single
 * child row shows grade plus subject as a title above the introduction. The group and child views
 * each obtain their typed array fresh and recycle it straight after reading.
 */
package com.nortevo.improvegrades.logic.tutorship;

import android.content.res.TypedArray;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.nortevo.improvegrades.R;

/**
 * 立体案例：每组一个案例（数组 Example_1 至 Example_4：0 头像，1 姓名，2 介绍，3 年级，4 科目），
 * 展开后是年级、科目和介绍。
 */
public class ExampleDetailsAdapter extends BaseExpandableListAdapter
{
	private static final int[] EXAMPLES = { R.array.Example_1, R.array.Example_2, R.array.Example_3, R.array.Example_4 };
	
	private FragmentActivity activity = null;
	
	public ExampleDetailsAdapter(FragmentActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public int getGroupCount()
	{
		return EXAMPLES.length;
	}
	
	@Override
	public int getChildrenCount(int groupPosition)
	{
		// Each group has exactly one child, the detail row; getChild returns the same array id as
		// getGroup.
		return 1;
	}
	
	/**
	 * 案例数组的资源 id
	 */
	@Override
	public Integer getGroup(int groupPosition)
	{
		return EXAMPLES[groupPosition];
	}
	
	@Override
	public Integer getChild(int groupPosition, int childPosition)
	{
		return EXAMPLES[groupPosition];
	}
	
	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}
	
	@Override
	public boolean hasStableIds()
	{
		// Ids are stable because both kinds are positions in a fixed array that never changes.
		return true;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		if (convertView == null)
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_group_example_details, null);
		TypedArray example = activity.getResources().obtainTypedArray(EXAMPLES[groupPosition]);
		TextView title = (TextView) convertView.findViewById(R.id.ItemGroupDetails_Title);
		title.setText(example.getString(1));
		// Index 0 is read as a drawable resource id; the default 0 means no drawable when the
		// entry is not a resource.
		title.setCompoundDrawablesWithIntrinsicBounds(example.getResourceId(0, 0), 0, 0, 0);
		// recycle must come after the last read, because the TypedArray cannot be used once it has
		// been recycled.
		example.recycle();
		return convertView;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		if (convertView == null)
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_example, null);
		TypedArray example = activity.getResources().obtainTypedArray(EXAMPLES[groupPosition]);
		((TextView) convertView.findViewById(R.id.Example_Title)).setText(example.getString(3) + example.getString(4));
		((TextView) convertView.findViewById(R.id.Example_Content)).setText(example.getString(2));
		example.recycle();
		return convertView;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return false;
	}
}
