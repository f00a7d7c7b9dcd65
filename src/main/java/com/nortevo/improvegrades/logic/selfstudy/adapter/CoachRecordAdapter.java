/*
 * Feeds an expandable list of subjects, each group a JSONObject with subject_name and subject_id,
 * whose children are record JSONObjects showing a title and creation date. Callers add a subject
 * with addGroupData, which pairs it with an empty child list, and later supply that subject's
 * records with addChildData at the same index. Group rows switch background and arrow with their
 * expanded state and take a left icon looked up by subject name; the last child row uses a bottom
 * background. Fields are read with optString, so a missing key shows as empty text instead of
 * throwing.
 */
package com.nortevo.improvegrades.logic.selfstudy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortevo.improvegrades.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CoachRecordAdapter extends BaseExpandableListAdapter {
	
	private Context context = null;
	private ArrayList<JSONObject> groupList = null;
	private ArrayList<ArrayList<JSONObject>> childrenList = null;
	
	/**
	 * Maps a displayed subject name to its icon drawable; names not in this map get no icon.
	 */
	private HashMap<String, Integer> subjectIcon = null;
	
	public CoachRecordAdapter(Context context) {
		this.context = context;
		this.groupList = new ArrayList<JSONObject>();
		this.childrenList = new ArrayList<ArrayList<JSONObject>>();
		this.subjectIcon = new HashMap<String, Integer>();
		
		this.subjectIcon.put("语文", R.drawable.tui_3);
		this.subjectIcon.put("数学", R.drawable.tui_1);
		this.subjectIcon.put("英语", R.drawable.tui_4);
		this.subjectIcon.put("物理", R.drawable.tui_5);
		this.subjectIcon.put("化学", R.drawable.tui_2);
		this.subjectIcon.put("生物", R.drawable.tui_6);
		this.subjectIcon.put("历史", R.drawable.tui_7);
		this.subjectIcon.put("地理", R.drawable.tui_8);
		this.subjectIcon.put("政治", R.drawable.tui_9);
	}
	
	/**
	 * Keeps groupList and childrenList the same length, so every group index also indexes its
	 * child list.
	 */
	public void addGroupData(JSONObject jsonObj) {
		this.groupList.add(jsonObj);
		this.childrenList.add(new ArrayList<JSONObject>());
		this.notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return this.groupList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.groupList.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		HolderGroupView hgv = null;
		
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_group_example_details, null);
			hgv = new HolderGroupView(convertView);
			convertView.setTag(hgv);
		} else {
			hgv = (HolderGroupView)convertView.getTag();
		}
		
		hgv.layout.setBackgroundResource(isExpanded ? R.drawable.coach_list_title_bg_on : R.drawable.coach_list_title_bg_off);
		hgv.tag.setImageResource(isExpanded ? R.drawable.btn_up : R.drawable.btn_down);
		
		hgv.title.setText(this.groupList.get(groupPosition).optString("subject_name"));
		// The lookup uses the text just set, i.e. subject_name; an unknown name gives null, and
		// the 0 passed below then clears any icon a recycled row still showed.
		Integer icon = subjectIcon.get(hgv.title.getText().toString());
		hgv.title.setCompoundDrawablesWithIntrinsicBounds(icon != null ? icon : 0, 0, 0, 0);
		// The subject id stays on the row's holder, reachable through the view tag.
		hgv.id = this.groupList.get(groupPosition).optString("subject_id");
		
		return convertView;
	}
	
	/**
	 * Replaces one group's whole record list; index must come from an earlier addGroupData or set
	 * throws.
	 */
	public void addChildData(int index, ArrayList<JSONObject> list) {
		this.childrenList.set(index, list);
		this.notifyDataSetChanged();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.childrenList.get(groupPosition).size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.childrenList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		HolderChildView hcv = null;
		
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_child_example_details, null);
			hcv = new HolderChildView(convertView);
			convertView.setTag(hcv);
		} else {
			hcv = (HolderChildView)convertView.getTag();
		}
		
		JSONObject jsonObj = this.childrenList.get(groupPosition).get(childPosition);
		
		// Compares with the list's last index: with 3 records only childPosition 2 gets the bottom
		// background, and a recycled row that was last gets the plain one back.
		hcv.layout.setBackgroundResource(this.childrenList.get(groupPosition).size()-1 == childPosition ? 
										 R.drawable.coach_list_content_bottom_bg : R.drawable.coach_list_content_bg);
		
		hcv.title.setText(jsonObj.optString("title"));
		hcv.time.setText(jsonObj.optString("createDateStr"));
		// The record id stays on the holder, reachable through the row's tag.
		hcv.id = jsonObj.optString("id");
		return convertView;
	}

	public class HolderGroupView {
		private RelativeLayout layout = null;
		private TextView title = null;
		private ImageView tag = null;
		
		public String id = null;
		
		public HolderGroupView(View v) {
			this.layout = (RelativeLayout) v.findViewById(R.id.ItemGroupDetails_Layout);
			this.title = (TextView) v.findViewById(R.id.ItemGroupDetails_Title);
			this.tag = (ImageView) v.findViewById(R.id.ItemGroupDetails_Tag);
		}
	}
	
	public class HolderChildView {
		private RelativeLayout layout = null;
		private TextView time = null;
		public TextView title = null;
		
		public String id = null;
		
		public HolderChildView(View v) {
			this.layout = (RelativeLayout) v.findViewById(R.id.ItemChildDetails_Layout);
			this.title = (TextView) v.findViewById(R.id.ItemChildDetails_Title);
			this.time = (TextView) v.findViewById(R.id.ItemChildDetails_Time);
		}
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
