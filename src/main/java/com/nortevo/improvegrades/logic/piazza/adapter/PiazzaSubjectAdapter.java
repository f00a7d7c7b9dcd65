/*
 * Shows a JSON array of options, each as a plain Button, and adds a closing "全部" entry with a null
 * id. Every row's holder keeps the option's value, id and a caller-given type, so a click handler
 * can read them from the row's tag.
 */
package com.nortevo.improvegrades.logic.piazza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.nortevo.improvegrades.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PiazzaSubjectAdapter extends BaseAdapter {

	/** 上下文数据 */
	private Context context = null;
	/** 数据集合 */
	private JSONArray dataList = null;
	/** 默认数据 */
	private JSONObject jsonObj = null;
	/** 显示类型 */
	private int type = 0;

	/**
	 * The default entry is built once and added again on each call to setConent.
	 */
	public PiazzaSubjectAdapter(Context context) {
		this.context = context;
		dataList = new JSONArray();
		jsonObj = new JSONObject();
		try {
			jsonObj.put("id", null);
			jsonObj.put("value", "全部");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @方法描述：设置数据内容
	 * @param dataList
	 * @param type
	 */
	public void setConent(JSONArray dataList, int type) {
		this.type = type;
		this.dataList = dataList;
		// The passed array itself gets the default entry at its end, so three options give four
		// buttons, the last one labelled "全部".
		this.dataList.put(jsonObj);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.length();
	}

	@Override
	public Object getItem(int position) {
		return dataList.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// The Button is the whole row view.
			convertView = holder.button;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject jsonObj = dataList.optJSONObject(position);
		holder.value = jsonObj.optString("value");
		holder.id = jsonObj.optString("id");
		// The type is copied into each holder so a handler that gets the holder from the tag knows
		// which kind of list it came from.
		holder.type = type;
		holder.button.setText(holder.value);

		return convertView;
	}

	/**
	 * 数据控件持有者
	 *
	 */
	public class ViewHolder {
		private Button button = null;
		/** 显示类型 */
		public int type = 0;
		public String value = null;
		public String id = null;

		public ViewHolder() {
			button = new Button(context);
			// The button is neither focusable nor clickable, so taps reach the list's own item
			// handling.
			button.setFocusable(false);
			button.setClickable(false);
			button.setTextColor(context.getResources().getColor(R.color.black));
			button.setBackgroundResource(R.drawable.piazza_subject_item_bg);
		}
	}
}
