/*
 * Feeds a list view from an in-memory list of JSON records, one row per record, using the
 * item_my_question layout. Rows are recycled through a ViewHolder kept in the view's tag, and
 * getView copies text fields out of each record. Each row can also load an optional picture
 * through a shared BitmapUtils that caps decoding at the screen size. addItem, remove and clear
 * change the list and notify the view right away.
 */
package com.nortevo.improvegrades.logic.my.adapter;

import android.graphics.Bitmap;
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
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyCollectAdapter extends BaseAdapter {

	/**
	 * Caches a row's child views so recycled rows skip findViewById; it is built once per inflated
	 * row. The status and time views are hidden, and the evaluate slot is reused to show the
	 * timeline text, so these rows look different from question rows that share the layout.
	 */
	public static class ViewHolder {

		private RoundAngleImageView img = null;
		private TextView content = null;
		private TextView time = null;
		private TextView grade = null;
		private TextView subject = null;
		
		/**
		 * Filled from the record in getView, so a click handler reading the row's tag can tell
		 * which record it shows.
		 */
		public String id = null;
		public String aid = null;

		public ViewHolder(View v) {
			img = (RoundAngleImageView) v.findViewById(R.id.MyQuestionItem_Img);
			img.setOnClickListener(null);
			content = (TextView) v.findViewById(R.id.MyQuestionItem_Content_Text);
			grade = (TextView) v.findViewById(R.id.MyQuestionItem_Class_Text);
			subject = (TextView) v.findViewById(R.id.MyQuestionItem_Subject_Text);
			((TextView) v.findViewById(R.id.MyQuestionItem_Status_Text)).setVisibility(View.GONE);
			((TextView) v.findViewById(R.id.MyQuestionItem_Time_Text)).setVisibility(View.GONE);
			time = (TextView) v.findViewById(R.id.MyQuestionItem_Evaluate_Text);
			// Clears all four compound drawables of the reused view so only the text appears.
			time.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	private BaseActivity context = null;
	private ArrayList<JSONObject> dataList = null;
	private BitmapUtils bitUtil = null;
	private BitmapDisplayConfig bigPicDisplayConfig = null;

	public MyCollectAdapter(BaseActivity context){
		this.context = context;
		dataList = new ArrayList<JSONObject>();
		// RGB_565 uses two bytes per pixel and the max size is the screen size, which bounds the
		// memory each decoded picture takes.
		bigPicDisplayConfig = new BitmapDisplayConfig();
		bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(context));
		bitUtil = new BitmapUtils(context);
		bitUtil.configDefaultLoadFailedImage(R.drawable.ans_pic_off);
	}
	
	public void addItem(JSONObject jsonObj){
		dataList.add(jsonObj);
		notifyDataSetChanged();
	}
	
	/**
	 * Throws IndexOutOfBoundsException for a position outside 0..size-1. Later rows shift down by
	 * one, and because getItemId returns the position, their ids change too.
	 */
	public void remove(int position){
		dataList.remove(position);
		notifyDataSetChanged();
	}

	public void clear(){
		dataList.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_question, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		try {
			JSONObject jsonObj = dataList.get(position);
			String photoUrl = jsonObj.optString("sSPic");
			// Both branches set visibility because a recycled row may still show the previous
			// record's picture. A path such as a.jpg is appended to the fixed image base address.
			if(!StringUtils.isEmpty(photoUrl)){
				bitUtil.display(holder.img, "http://img.example/tfb/".concat(photoUrl),bigPicDisplayConfig);
				holder.img.setVisibility(View.VISIBLE);
			} else{
				holder.img.setVisibility(View.GONE);
			}
			holder.id = jsonObj.optString("id");
			holder.aid = jsonObj.optString("aid");
			holder.content.setText(jsonObj.optString("sSContent"));
			holder.time.setText(jsonObj.optString("strTimeline"));
			holder.grade.setText(jsonObj.optString("gradeCN"));
			holder.subject.setText(jsonObj.optString("subjectCN"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
