/*
 * Feeds a list view with the user's questions from a JSONArray, one row per element, using the
 * item_my_question layout. getView recycles rows through a tagged ViewHolder and fills every field
 * of the layout, including a resolved or unresolved status and the reply count. The array can be
 * grown with addItem or replaced whole with setContent.
 */
package com.nortevo.improvegrades.logic.my.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.tools.StringUtils;
import com.nortevo.improvegrades.widget.RoundAngleImageView;
import com.lidroid.xutils.BitmapUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyQuestionAdapter extends BaseAdapter {

	public static class ViewHolder {

		private RoundAngleImageView img = null;
		private TextView content = null;
		private TextView status = null;
		private TextView time = null;
		private TextView grade = null;
		private TextView subject = null;
		private TextView evaluate = null;
		
		public String id = null;

		public ViewHolder(View v) {
			img = (RoundAngleImageView) v.findViewById(R.id.MyQuestionItem_Img);
			content = (TextView) v.findViewById(R.id.MyQuestionItem_Content_Text);
			status = (TextView) v.findViewById(R.id.MyQuestionItem_Status_Text);
			time = (TextView) v.findViewById(R.id.MyQuestionItem_Time_Text);
			grade = (TextView) v.findViewById(R.id.MyQuestionItem_Class_Text);
			subject = (TextView) v.findViewById(R.id.MyQuestionItem_Subject_Text);
			evaluate = (TextView) v.findViewById(R.id.MyQuestionItem_Evaluate_Text);
		}
	}

	private BaseActivity activity = null;
	private JSONArray jsonList = null;
	private BitmapUtils bitUtil = null;

	public MyQuestionAdapter(BaseActivity activity){
		this.activity = activity;
		jsonList = new JSONArray();
		bitUtil = new BitmapUtils(activity);
		bitUtil.configDefaultLoadFailedImage(R.drawable.ans_pic_off);
	}

	/**
	 * Drops the reference to the old array rather than emptying it, so an array handed in through
	 * setContent is left untouched.
	 */
	public void clear(){
		jsonList = null;
		jsonList = new JSONArray();
		notifyDataSetChanged();
	}
	
	public void addItem(JSONObject jsonObj){
		jsonList.put(jsonObj);
		notifyDataSetChanged();
	}
	
	/**
	 * Keeps the caller's array itself, not a copy. Later addItem calls append to that same array,
	 * and changes the caller makes show up on the next redraw.
	 */
	public void setContent(JSONArray jsonList){
		this.jsonList = jsonList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return jsonList.length();
	}

	@Override
	public Object getItem(int position) {
		// optJSONObject returns null for a position out of range or for an element that is not an
		// object, instead of throwing.
		return jsonList.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_my_question, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		
		JSONObject jsonObj = jsonList.optJSONObject(position);
		// An empty picture path hides the image; otherwise the path is appended to the fixed image
		// base address and loaded with default display settings. Both branches set visibility
		// because recycled rows keep their last state.
		if(StringUtils.isEmpty(jsonObj.optString("sSPic"))){
			holder.img.setVisibility(View.GONE);
		}
		else{
			bitUtil.display(holder.img, "http://img.example/tfb/".concat(jsonObj.optString("sSPic")));
			holder.img.setVisibility(View.VISIBLE);
		}
		holder.id = jsonObj.optString("id");
		holder.content.setText(jsonObj.optString("sSContent"));
		holder.grade.setText(jsonObj.optString("gradeCN"));
		holder.subject.setText(jsonObj.optString("subjectCN"));
		holder.evaluate.setText(jsonObj.optString("replyNum"));
		holder.time.setText(jsonObj.optString("strTimeline"));
		// optInt gives 0 when issolved is missing or not a number, so only a nonzero value, for
		// example 1, shows the resolved text.
		holder.status.setText(jsonObj.optInt("issolved") == 0 ? R.string.MyQuestionStr_NoResolve : R.string.MyQuestionStr_Resolve);
		return convertView;
	}
}
