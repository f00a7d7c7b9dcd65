/*
 * Keeps error-question JSON objects in its own list and binds them to cells inflated from
 * item_wrongnb_question. Each image is loaded through the activity's bitmapUtils, using
 * TableUser.PATH as a prefix. setData replaces the list and refreshes the grid, while addData and
 * addItem only append. Tapping a cell opens WrongNBDetailsActivity, and the extra it carries
 * depends on which screen owns the adapter.
 */
package com.nortevo.improvegrades.wrongnb.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.db.TableUser;
import com.nortevo.improvegrades.wrongnb.WrongNBDetailsActivity;
import com.nortevo.improvegrades.wrongnb.WrongNBNoFinishingListActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 错题格子：错题图片、年级科目与录入时间；点一格打开错题详情（未整理的按解析打开）
 */
public class WrongNBQuestionAdapter extends BaseAdapter {

	private BaseActivity activity = null;
	private ArrayList<JSONObject> list = new ArrayList<JSONObject>();

	public WrongNBQuestionAdapter(BaseActivity activity) {
		this.activity = activity;
	}

	public void setData(JSONArray data) {
		// Clearing first makes this a full replacement rather than an append.
		list.clear();
		for (int i = 0; i < data.length(); i++) {
			list.add(data.optJSONObject(i));
		}
		notifyDataSetChanged();
	}

	public void addData(JSONObject item) {
		// Appends without notifyDataSetChanged, so the grid shows the new row only after the next
		// notify or setData.
		list.add(item);
	}

	public void addItem(JSONObject item) {
		addData(item);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Only a missing view is inflated; a reused one keeps its old contents. That is why the
		// listener and every field below are set again on each bind.
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.item_wrongnb_question, parent, false);
		}
		final JSONObject item = list.get(position);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, WrongNBDetailsActivity.class);
				// Under WrongNBNoFinishingListActivity the cell passes analyseId as "analyseid";
				// under any other activity it passes id as "id". Both fall back to -1 when
				// missing.
				if (activity instanceof WrongNBNoFinishingListActivity) {
					intent.putExtra("analyseid", item.optInt("analyseId", -1));
				} else {
					intent.putExtra("id", item.optInt("id", -1));
				}
				activity.startActivity(intent);
			}
		});
		// The image address is TableUser.PATH followed by errorImg. A missing errorImg leaves PATH
		// alone.
		activity.bitmapUtils.display((ImageView) view.findViewById(R.id.WrongNBQuestion_Img),
				TableUser.PATH.concat(item.optString("errorImg")));
		((TextView) view.findViewById(R.id.WrongNBQuestion_Subject_Text)).setText(
				item.optString("gradeValue") + " " + item.optString("subjectValue"));
		((TextView) view.findViewById(R.id.WrongNBQuestion_Time_Text)).setText(item.optString("createTime"));
		return view;
	}
}
