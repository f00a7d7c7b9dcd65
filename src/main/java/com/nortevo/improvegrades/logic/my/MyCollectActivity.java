/*
 * Lists the user's saved items in a paged, pull-to-refresh XListView that can be filtered by a
 * subject chosen from a popup grid. onCreate builds the list and popup, requests the subject list,
 * then requests page 1. onRequestSuccess tells the replies apart by request code. pageNum and
 * subjectId are shared by every list request. Picking a subject or refreshing clears the adapter
 * and restarts at page 1, load-more advances pageNum, and a failure steps it back. A tap opens the
 * question details, and a confirmed long press sends a delete request (oper 4) and drops the row
 * locally.
 */
package com.nortevo.improvegrades.logic.my;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.logic.my.adapter.MyCollectAdapter;
import com.nortevo.improvegrades.logic.my.adapter.SubjectAdapter;
import com.nortevo.improvegrades.logic.piazza.PiazzaActivity;
import com.nortevo.improvegrades.logic.question.QuestionDetailsActivity;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.widget.TfbDialog;
import com.nortevo.improvegrades.widget.XListView;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectActivity extends BaseActivity {

	/** 科目REQUEST_CODE */
	private final int REQUEST_CODE_SUBJECT = 10;
	/** 列表数据REQUEST_CODE */
	private final int REQUEST_CODE_LISTDATA = 20;
	/** 删除REQUEST_CODE */
	private final int REQUEST_CODE_DELETE = 30;
	/** 科目Button */
	private Button selectSubject_but = null;
	/** 我的问题ListView */
	private XListView listView = null;
	/** 数据Adapter */
	private MyCollectAdapter adapter = null;
	/** 请求的页数 */
	private int pageNum = 0;

	/** 科目选择Pop */
	private PopupWindow selectSubjcet_Pop = null;
	/** 窗体参数 */
	private WindowManager.LayoutParams lp = null;
	/** 科目GridView */
	private GridView subjcet_Grid = null;
	/** 科目选择Adapter */
	private SubjectAdapter subjectAdapter = null;
	/** 专题图片Id */
	private int[] subjectImgResId = { R.drawable.coll_1, R.drawable.coll_3,
			R.drawable.coll_5, R.drawable.coll_8, R.drawable.coll_7,
			R.drawable.coll_9, R.drawable.coll_6, R.drawable.coll_2,
			R.drawable.coll_4 };
	/** 当前选中的科目Id */
	private String subjectId = null;
	/** tfbDialog */
	private TfbDialog tfbDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_right_bg_style,
				R.layout.activity_my_question);
		initUI();
		initSubject();
		// pageNum starts at 0, and this call sets it to 1 for the first page.
		requestData(1);
	}

	/** 初始化数据 */
	private void initUI() {
		((TextView) findViewById(R.id.Title_Title_Text))
				.setText(R.string.MyStr_Collect);
		// 科目按钮初始化
		selectSubject_but = (Button) findViewById(R.id.Title_But);
		// The arrow on the right of the title button marks it as the trigger for the subject
		// dropdown.
		selectSubject_but.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.down_arrow, 0);
		selectSubject_but.setCompoundDrawablePadding(10);

		((LinearLayout) findViewById(R.id.MyQuestion_Query_Layout))
				.setVisibility(View.GONE);

		// 列表初始化
		View ev = LayoutInflater.from(this).inflate(
				R.layout.view_empty_hint_my_list, null);

		adapter = new MyCollectAdapter(this);
		listView = (XListView) findViewById(R.id.MyQuestion_List);
		// 加入空视图
		((ViewGroup) listView.getParent()).addView(ev, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// The empty view is added to the list's parent so setEmptyView can show it while the
		// adapter has no rows. Its jump text is handled in onClickListener.
		listView.setEmptyView(ev);
		listView.setAdapter(adapter);
		// Load-more stays on until a later page comes back with no rows.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(ixListViewListener);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnItemLongClickListener(onItemLongClickListener);
		// A single dialog serves every long press. Each press replaces its click listener with one
		// bound to the pressed row.
		tfbDialog = new TfbDialog(this);
		tfbDialog.setTitle("提示");
		tfbDialog.setMessage("确认要删除这条问题吗？");
		tfbDialog.setButtonText("确定");
	}

	/** 初始化科目选择弹窗 */
	private void initSubject() {
		View v = LayoutInflater.from(this).inflate(
				R.layout.view_my_collect_subject_popup, null);
		subjectAdapter = new SubjectAdapter(this);
		subjcet_Grid = (GridView) v.findViewById(R.id.MyCollectPopup_SelectSub);
		subjcet_Grid.setAdapter(subjectAdapter);
		subjcet_Grid.setOnItemClickListener(subjectItemClickListener);

		// lp holds the window attributes shared by the show step (alpha 0.3) and the dismiss
		// listener (alpha 1.0).
		lp = getWindow().getAttributes();
		selectSubjcet_Pop = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The transparent background together with setOutsideTouchable lets a touch outside the
		// popup close it.
		selectSubjcet_Pop.setBackgroundDrawable(new ColorDrawable(0));
		selectSubjcet_Pop.setOutsideTouchable(true);
		selectSubjcet_Pop
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					// The window is restored to full opacity however the popup is closed.
					public void onDismiss() {
						lp.alpha = 1.0f;
						getWindow().setAttributes(lp);
					}
				});

		// This subject request goes out before onCreate's page-1 request. Both replies go through
		// onRequestSuccess, keyed by request code.
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", tableUser.getUserId());
		requestData(HttpRequest.URL_GetSubject, params, REQUEST_CODE_SUBJECT);
	}

	/** 按钮监听 */
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.Title_Back_But:
			finish();
			break;
		case R.id.Title_But:
			// 选择科目
			lp.alpha = 0.3f;
			getWindow().setAttributes(lp);
			selectSubjcet_Pop.showAsDropDown(v, 0, 30);
			break;
		case R.id.EmptyHintMyList_Jump_Text:
			// Opens PiazzaActivity and closes this screen.
			startActivity(new Intent(this, PiazzaActivity.class));
			finish();
			break;
		}
	}

	/**
	 * 请求收藏列表数据
	 * 
	 * @param pageNum
	 *            页数
	 */
	private void requestData(int pageNum) {
		// The page is stored before sending, so the success and failure handlers know which page
		// replied.
		this.pageNum = pageNum;
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", tableUser.getUserId());
		params.addBodyParameter("oper", "2");// 取值：2|4 2:表示列表，4:表示删除
		params.addBodyParameter("subject", subjectId);// 科目ID
		params.addBodyParameter("pageNum", pageNum + "");// 页数
		requestData(HttpRequest.URL_CurdUserFavor, params, REQUEST_CODE_LISTDATA);
	}

	/** 科目Item监听 */
	private AdapterView.OnItemClickListener subjectItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
			// Each subject item is a server JSONObject with "id" and "value", plus the "imgid"
			// added in onRequestSuccess.
			JSONObject jsonObj = (JSONObject) subjectAdapter.getItem(position);
			subjectId = jsonObj.optString("id");// 获得科目Id
			selectSubject_but.setText(jsonObj.optString("value"));// 设置科目名字
			selectSubjcet_Pop.dismiss();

			// The list is cleared and restarted at page 1, and load-more is switched back on
			// because the new subject may have further pages.
			adapter.clear();// 清数据
			requestData(1);// 重新请求数据
			listView.setPullLoadEnable(true);
		}
	};

	/** 列表OnItemClick */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 returns without opening anything. Other rows are read from the tapped
			// view's tag rather than by position.
			if (position == 0) {
				return;
			}
			MyCollectAdapter.ViewHolder holder = (MyCollectAdapter.ViewHolder) view.getTag();
			Intent intent = new Intent(MyCollectActivity.this,
					QuestionDetailsActivity.class);
			// The row's aid is passed to the details screen as questionID.
			intent.putExtra("questionID", holder.aid);
			intent.putExtra("assess", false);
			startActivity(intent);
		}
	};

	/** 列表OnItemLongClick */
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, final long id) {
			// holder is final so the dialog listener can read this row's id and aid when confirm
			// is pressed later.
			final MyCollectAdapter.ViewHolder holder = (MyCollectAdapter.ViewHolder) view.getTag();
			tfbDialog
					.setOnTfbClickListener(new TfbDialog.OnTfbClickListener() {
						@Override
						public void onConfirmClickListener(View v) {
							RequestParams params = new RequestParams();
							params.addBodyParameter("uid", tableUser.getUserId());
							params.addBodyParameter("id", holder.id);
							params.addBodyParameter("aid", holder.aid);
							params.addBodyParameter("oper", "4");// 取值：2|4
																	// 2:表示列表，4:表示删除
							requestData(HttpRequest.URL_CurdUserFavor, params,
									REQUEST_CODE_DELETE);// 此处用作删除请求
							// The row is removed at once by the long-pressed id cast to int,
							// without waiting for the reply. onRequestSuccess has no case for
							// REQUEST_CODE_DELETE.
							adapter.remove((int) id);// 删除当前数据
						}

						@Override
						public void onCloseClickListener(View v) {
						}
					}).show();
			// Returning true consumes the long press, so a plain item click is not also delivered.
			return true;
		}
	};

	/** 下拉刷新监听 */
	private XListView.IXListViewListener ixListViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			adapter.clear();
			requestData(1);
			listView.setPullLoadEnable(true);
		}

		@Override
		public void onLoadMore() {
			// The pre-increment stores the new page in the field before requestData also assigns
			// it. For example, after page 2 this requests page 3.
			requestData(++pageNum);
		}
	};

	/** 请求失败 */
	@Override
	public void onRequestFailure(int requestCode) {
		super.onRequestFailure(requestCode);
		if (requestCode == REQUEST_CODE_LISTDATA) {
			// Both spinners are stopped because the failed list request may have been either a
			// refresh or a load-more.
			listView.stopRefresh();
			listView.stopLoadMore();
			// A failed later page is asked for again by the next load more.
			if (pageNum > 1)
				pageNum--;
		}
	}

	/** 请求成功 */
	@Override
	public void onRequestSuccess(int requestCode, JSONObject data) {
		switch (requestCode) {
		case REQUEST_CODE_SUBJECT:
			JSONArray subjcetArray = data.optJSONArray("list");
			int len = subjcetArray.length();
			for (int i = 0; i < len; i++) {
				try {
					JSONObject jo = subjcetArray.optJSONObject(i);
					// The subject "id" is one-based into subjectImgResId, so id 1 takes the first
					// image, id 2 the second, and so on up to id 9.
					jo.put("imgid", subjectImgResId[jo.optInt("id") - 1]);
					subjectAdapter.addItem(jo);
				} catch (JSONException e) {
					e.printStackTrace();
					// A JSON error stops the loop, so the remaining subjects are not added.
					break;
				}
			}
			break;
		case REQUEST_CODE_LISTDATA:
			JSONArray jsonArray = data.optJSONArray("list");
			int length = jsonArray.length();
			// A page below 2 is a first load and ends the refresh. A later page ends load-more,
			// and if it returns no rows (for example an empty page 3), load-more is turned off. An
			// empty first page leaves load-more on, and the empty view shows.
			if (pageNum < 2) {
				for (int i = 0; i < length; i++) {
					adapter.addItem(jsonArray.optJSONObject(i));
				}
				listView.stopRefresh();
			} else {
				for (int i = 0; i < length; i++) {
					adapter.addItem(jsonArray.optJSONObject(i));
				}
				listView.stopLoadMore();
				if (length < 1) {
					listView.setPullLoadEnable(false);
				}
			}
			break;
		}
	}
}
