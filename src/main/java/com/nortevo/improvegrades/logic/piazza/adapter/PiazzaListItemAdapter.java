/*
 * Binds a list of post records, given as JSON objects, to rows that show a picture, text fields
 * and a collect box. A separate list of flags, filled in step with the records, holds whether each
 * row is collected. Tapping the box posts a request to add or remove the collection. The reply
 * updates the stored flag and count, and the rows are then redrawn. Each row view keeps a
 * ViewHolder that is rebound to the current record on every draw, so its click handler always acts
 * on the record shown.
 */
package com.nortevo.improvegrades.logic.piazza.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.logic.login.LoginActivity;
import com.nortevo.improvegrades.network.HttpConnect;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.tools.StringUtils;
import com.nortevo.improvegrades.widget.RoundAngleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Piazza的数据Adapter
 *
 */
public class PiazzaListItemAdapter extends BaseAdapter {

	/** 上下文数据 */
	private BaseActivity context = null;
	/** 是否收藏 */
	private ArrayList<Boolean> isCollectList = null;
	/** 列表数据 */
	private ArrayList<JSONObject> dataList = null;
	/** 图片加载控件 */
	private BitmapUtils bitUtil = null;
	/** 网络连接 */
	private HttpConnect httpConnect = null;

	/**
	 * Both lists start empty and must stay the same length, because getView reads a record and its
	 * flag at the same position.
	 */
	public PiazzaListItemAdapter(BaseActivity context) {
		this.context = context;
		this.dataList = new ArrayList<JSONObject>();
		this.isCollectList = new ArrayList<Boolean>();
		this.httpConnect = new HttpConnect(context);
		this.bitUtil = new BitmapUtils(context);
	}

	/**
	 * @方法描述：添加数据
	 * @param jsonObj
	 */
	public void addItem(JSONObject jsonObj) {
		this.dataList.add(jsonObj);
		// The starting flag comes only from whether the record has a "fid" key, so a record
		// carrying "fid" begins with its box checked.
		this.isCollectList.add(jsonObj.has("fid"));
		// Each single add redraws the list, so adding many records causes that many redraws.
		notifyDataSetChanged();
	}

	/**
	 * @方法描述：清除数据
	 */
	public void clear() {
		this.dataList.clear();
		this.isCollectList.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes when the list is cleared and filled again.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 获取布局对象
		ViewHolder holder = null;
		// 第一次加载改数据
		if (convertView == null) {
			// 读取布局文件
			convertView = LayoutInflater.from(context).inflate(R.layout.piazza_list_item, null);
			// A holder is made only when a new view is inflated, then found again through the tag
			// when the view is recycled.
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {

			JSONObject jsonObj = dataList.get(position);
			// 加载图片
			String picPath = jsonObj.optString("sSPic");
			// Visibility is set in both branches because a recycled view may still be hidden or
			// showing from its last row.
			if (StringUtils.isEmpty(picPath)) {
				holder.img.setVisibility(View.GONE);
			} else {
				holder.img.setVisibility(View.VISIBLE);
				bitUtil.display(holder.img, "http://img.example/tfb/".concat(picPath));
			}

			// These are rebound on every draw so a tap on a recycled view sends the record it
			// shows now.
			holder.position = position;
			holder.jsonData = jsonObj;
			holder.content_text.setText(jsonObj.optString("sSContent"));
			holder.class_text.setText(jsonObj.optString("gradeCN"));
			holder.subject_text.setText(jsonObj.optString("subjectCN"));
			holder.time_text.setText(jsonObj.optString("strTimeline"));
			holder.user_text.setText(jsonObj.optString("nickname"));
			// The box state comes from the stored flag, not the view, so a recycled box never
			// keeps the state of an earlier row.
			holder.isCollect_but.setChecked(isCollectList.get(position));
			holder.collectNumber.setText(String.format("收藏 %1$s", jsonObj.optString("num")));

		} catch (Exception e) {
			// On an error the view is returned with only the fields set before the failure
			// updated.
			e.printStackTrace();
		}
		// 返回布局对象
		return convertView;
	}

	/**
	 * ListItem对象
	 *
	 */
	public class ViewHolder {
		private RoundAngleImageView img = null;
		private TextView content_text = null;
		private CheckBox isCollect_but = null;
		private TextView class_text = null;
		private TextView subject_text = null;
		private TextView time_text = null;
		private TextView user_text = null;
		private TextView collectNumber = null;
		public JSONObject jsonData = null;
		private int position = 0;
		/** The row whose box was tapped last; its reply goes to it, whatever row this view shows by then. */
		private JSONObject collectData = null;

		public ViewHolder(View v) {
			// 实例控件
			img = (RoundAngleImageView) v.findViewById(R.id.PiazzaListItem_Img);
			img.setOnClickListener(onClickListener);
			content_text = (TextView) v.findViewById(R.id.PiazzaListItem_Content_Text);
			class_text = (TextView) v.findViewById(R.id.PiazzaListItem_Class_Text);
			subject_text = (TextView) v.findViewById(R.id.PiazzaListItem_Subject_Text);
			time_text = (TextView) v.findViewById(R.id.PiazzaListItem_Time_Text);
			user_text = (TextView) v.findViewById(R.id.PiazzaListItem_User_Text);
			collectNumber = (TextView) v.findViewById(R.id.PiazzaListItem_CollectNumber_Text);
			isCollect_but = (CheckBox) v.findViewById(R.id.PiazzaListItem_Collect_But);
			// 设置按键事件
			isCollect_but.setOnClickListener(onClickListener);
		}
		
		/**
		 * Both the image and the box use this listener, but only the box id is handled, so image
		 * taps do nothing.
		 */
		private View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.PiazzaListItem_Collect_But:
					// A guest who taps is sent to the login screen, and this activity is closed.
					if (!context.tableUser.isLogin()) {
						// 跳转窗口
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
						context.finish();
					} else {
						RequestParams params = new RequestParams();
						params.addBodyParameter("uid", context.tableUser.getUserId());
						params.addBodyParameter("aid", jsonData.optString("id"));
						params.addBodyParameter("id", jsonData.optString("fid"));
						// The box has already toggled when the listener runs, so "1" is sent when
						// it is now checked and "4" when it is now unchecked.
						params.addBodyParameter("oper", isCollect_but.isChecked() ? "1" : "4");
						// The record is saved before posting so the reply can find its row even if
						// this view shows another row by then.
						collectData = jsonData;
						httpConnect.httpPost(HttpRequest.URL_CurdUserFavor, params, callBack);
					}
					break;
				}
			}
		};
		
		private RequestCallBack<String> callBack = new RequestCallBack<String>() {

			@Override
			public void onSuccess(int what, ResponseInfo<String> responseInfo) {
				try {
					JSONObject reply = new JSONObject(responseInfo.result);
					// The tapped row is found by its data; it is gone when the list was reloaded meanwhile.
					int position = dataList.indexOf(collectData);
					// Only a result code of 100 changes stored state; any other code leaves flag
					// and count alone.
					if (position >= 0 && reply.optJSONObject("result").optInt("code") == 100) {
						// The reply turns the stored flag over, as the tap turned the box.
						isCollectList.set(position, !isCollectList.get(position));
						if (isCollectList.get(position)) {
							// For example, a record with num 5 and flag false becomes true with
							// num 6; undoing it gives false and 5.
							dataList.get(position).put("num", dataList.get(position).optInt("num") + 1);
						} else {
							dataList.get(position).put("num", dataList.get(position).optInt("num") - 1);
						}
					}
					// The redraw runs on every parsed reply, so a refused reply puts the box back
					// to the stored flag.
					notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int what, HttpException error, String msg) {
				// Shows the network error message.
				context.show(R.string.Error_NetWork);
				// Rebinding from isCollectList puts the tapped box back, as a refused reply does.
				notifyDataSetChanged();
			}
		};
	}
}
