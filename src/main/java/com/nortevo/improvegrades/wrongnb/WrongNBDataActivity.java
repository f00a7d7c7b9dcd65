/*
 * Shows wrong-question data in one XListView, and what it shows depends on mode, taken from the
 * "id" extra. In mode 1 it loads error reasons and adds a footer field where a reason can be
 * typed, with a confirm title button. In other modes it loads the units of the given grade and
 * subject. requestQuestions loads one unit's knowledge entries, and its reply switches to mode 3.
 * Back in mode 3 restores the cached unit list instead of finishing. In mode 1, confirm returns
 * the typed reason as an OK result.
 */
package com.nortevo.improvegrades.wrongnb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.api.ApiUrls;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.wrongnb.adapter.WrongNBDataAdapter;
import com.nortevo.improvegrades.widget.XListView;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 错题本 年级  科目  知识点
 */
public class WrongNBDataActivity extends BaseActivity {
	/**
	 * These three codes separate the knowledge, unit and reason replies in onRequestSuccess.
	 */
	private final int questionRequestCode = 33;
	private final int listRequestCode = 32;
	private final int reasonRequestCode = 31;
	private WrongNBDataAdapter dataAdapter = null;
	private XListView listView = null;
	private EditText reasonEdit = null;
	/**
	 * 1 means reasons, 2 the unit list on screen, 3 one unit's knowledge entries on screen. It
	 * starts as the "id" extra, or -1 if that extra is absent.
	 */
	int mode = -1;
	private String title = null;
	private int gradeId = -1;
	private int subjectId = -1;
	/**
	 * Last non-empty unit list, kept so back from mode 3 can restore it without a new request.
	 */
	private JSONArray cachedList = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCustomTitleViewAndLayout(R.layout.title_right_bg_style,
				R.layout.activity_wrongnb_data);
		// Only 1 is told apart when loading; any other value but 3 requests the unit list.
		mode  = this.getIntent().getIntExtra("id", -1);
		gradeId  = this.getIntent().getIntExtra("gradeId", -1);
		subjectId = this.getIntent().getIntExtra("subjectId", -1);
		title = this.getIntent().getStringExtra("title");
		this.initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		RequestParams params = new RequestParams();
		if(mode==1){
			// The reason list is requested with no body parameters.
			this.requestData(ApiUrls.WRONGNB_REASON_LIST, params, reasonRequestCode);
		}else if(mode!=3){// one unit's entries stay on screen
			// Missing extras leave both ids at -1, which is then sent as the text "-1".
			params.addBodyParameter("gradeId", gradeId+"");
			params.addBodyParameter("subjectId", subjectId+"");
			this.requestData(ApiUrls.WRONGNB_UNIT_LIST, params, listRequestCode);
		}
	}
	
	/**
	 * Sends grade, subject and unit ids. Only a non-empty reply switches to mode 3; an empty one
	 * leaves the mode and the list unchanged.
	 */
	void requestQuestions(int unitId){
		RequestParams params = new RequestParams();
		params.addBodyParameter("gradeId", gradeId+"");
		params.addBodyParameter("subjectId", subjectId+"");
		params.addBodyParameter("unitId", unitId+"");
		this.requestData(ApiUrls.WRONGNB_UNIT_KNOWLEDGE_LIST, params, questionRequestCode);
	}

	private void initViews() {
		((TextView) this.findViewById(R.id.Title_Title_Text)).setText(title);
		listView = (XListView) this.findViewById(R.id.wrongNB_data_xList);
		if(mode==1){
			((Button) this.findViewById(R.id.Title_But)).setText("确定");
			// The reason footer exists only in mode 1, so reasonEdit stays null in other modes.
			// The title button acts only in mode 1.
			View footView = LayoutInflater.from(this).inflate(R.layout.item_edittext, null);
			reasonEdit = (EditText) footView.findViewById(R.id.wrongnbdata_reasonedit);
			// Passing false for isSelectable keeps the footer from counting as a list item for
			// clicks.
			listView.addFooterView(footView, null, false);
		}
		dataAdapter = new WrongNBDataAdapter(this);
		listView.setAdapter(dataAdapter);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(itemClickListener);
	}
	
	/**
	 * This field initializer runs before onCreate, so the listener already exists when initViews
	 * attaches it.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new WrongNBDataItemClickListener(this);

	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.Title_Back_But:
			if(mode==3){
				// Puts back the cached units with the unit request code. Setting mode 2 makes the
				// next back press finish the screen.
				dataAdapter.setData(cachedList,listRequestCode );
				mode = 2;
			}else{
				this.finish();
			}
			break;
		case R.id.Title_But:
			if(mode==1){
				// Empty text only shows a prompt, and the screen stays open.
				if("".equals(reasonEdit.getText().toString())){
					this.show("请填写错误原因或点击错误原因");
				}else{
					Intent intent = new Intent();
					intent.putExtra("msg", reasonEdit.getText().toString());
					// A typed reason is returned with id -1 next to its text in "msg".
					intent.putExtra("id",-1);
					this.setResult(Activity.RESULT_OK, intent);
					this.finish();
				}
				
			}
			break;
		default:
			break;
		}
	}


	@Override
	public void onRequestStart(int requestCode) {
		super.onRequestStart(requestCode);
		this.proDialog.show();
	}
	
	@Override
	public void onRequestSuccess(int requestCode, JSONObject successObject) {
		switch (requestCode) {
		case questionRequestCode:
			JSONArray questionArray = successObject.optJSONArray("list");
			if (questionArray.length() > 0) {
				// mode becomes 3 only when the unit has entries, so back restores units only after
				// a real switch.
				mode = 3;
				dataAdapter.setData(questionArray,questionRequestCode);
			}
			break;
		case listRequestCode:
			JSONArray listArray = successObject.optJSONArray("list");
			if (listArray.length() > 0) {
				mode = 2;
				// Cached so back from mode 3 can restore this list.
				cachedList = listArray;
				dataAdapter.setData(listArray,listRequestCode);
			}
			break;
		case reasonRequestCode:
			
			JSONArray reasonArray = successObject.optJSONArray("list");
			if (reasonArray.length() > 0) {
				mode = 1;
				// The footer field is made visible once the reasons have loaded.
				reasonEdit.setVisibility(View.VISIBLE);
				dataAdapter.setData(reasonArray,reasonRequestCode);
			}
			break;

		default:
			break;
		}
		this.proDialog.dismiss();
	}


	@Override
	public void onRequestFailure(int requestCode) {
		super.onRequestFailure(requestCode);
		this.proDialog.dismiss();
	}
	
	
}
