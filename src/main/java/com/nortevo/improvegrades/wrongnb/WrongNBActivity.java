/*
 * Shows the wrong-question notebook home screen. On each resume it sends two requests keyed by the
 * user id: one for the grade list and one for the count of unsorted wrong questions.
 * onRequestSuccess routes each reply by its request code. The grade reply fills the subject grid
 * from the first grade only, or shows the empty layout. The count reply sets the prompt text, the
 * red dot and whether the button to the unsorted list is enabled. The progress dialog shown in
 * onStart is dismissed after any reply or failure.
 */
package com.nortevo.improvegrades.wrongnb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.api.ApiUrls;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.wrongnb.adapter.GradeAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 错题本首页
 */
public class WrongNBActivity extends BaseActivity {
	/**
	 * Passed to requestData and matched in onRequestSuccess; the two values must differ so the
	 * grade and count replies are not confused.
	 */
	private final int gradeRequestCode = 11, countRequestCode = 12;
	private GradeAdapter gradeAdapter = null;
	private PullToRefreshGridView gridView = null;
	private LinearLayout emptyLayout = null;
	private TextView gradeLabel = null;
	/**
	 * Holds the first grade's gradeId once a non-empty grade list arrives; stays -1 before that or
	 * when that grade has no gradeId.
	 */
	int selectedGradeId = -1;
	private TextView noFinishingCountText = null;
	private ImageView noFinishingRedIcon = null;
	private ImageButton noFinishingButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCustomTitleViewAndLayout(R.layout.title_right_bg_style,
				R.layout.activity_wrongnb);
		this.initViews();
	}

	private void initViews() {

		((TextView) this.findViewById(R.id.Title_Title_Text)).setText("错题本");
		((Button) this.findViewById(R.id.Title_But)).setBackgroundResource(R.drawable.wrongnb_add);
		
		gradeLabel = (TextView) this.findViewById(R.id.wrongNB_grade);
		emptyLayout = (LinearLayout) this.findViewById(R.id.wrongNB_nodata);
		// Stays hidden until a grade reply with at least one grade supplies the label text.
		gradeLabel.setVisibility(View.GONE);

		gridView = (PullToRefreshGridView) this
				.findViewById(R.id.wrongNB_gridview);
		// Pull gestures are off; the grid is refreshed by the requests sent from onResume instead.
		gridView.setMode(PullToRefreshBase.Mode.DISABLED);
		gradeAdapter = new GradeAdapter(this);
		gridView.setAdapter(gradeAdapter);
		gridView.getRefreshableView().setOnItemClickListener(new WrongNBGridRefreshListener(this));
		
		noFinishingCountText = (TextView) this.findViewById(R.id.wrongNB_NoFinishing_number);
		noFinishingRedIcon = (ImageView) this.findViewById(R.id.wrongNB_NoFinishing_red);
		noFinishingButton = (ImageButton) this.findViewById(R.id.wrongNB_NoFinishing_gobn);
		// Starts disabled and is enabled only when the count reply reports more than zero.
		noFinishingButton.setEnabled(false);

	}

	private void loadGradeList() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", tableUser.getUserId());
		this.requestData(ApiUrls.WRONGNB_GRADE_LIST, params, gradeRequestCode);
	}
	
	private void loadNoFinishingCount() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", tableUser.getUserId());
		this.requestData(ApiUrls.WRONGNB_NO_FINISHING_COUNT, params, countRequestCode);
	}


	@Override
	protected void onResume() {

		super.onResume();
		// Both requests run on every resume, so returning from the add or unsorted screens reloads
		// the grades and the count.
		this.loadGradeList();// 请求年级列表
		this.loadNoFinishingCount();// 请求待完成错题数
	}

	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.wrongNB_NoFinishing_gobn:
			this.startActivity(new Intent(this,WrongNBNoFinishingListActivity.class));
			break;
		case R.id.Title_Back_But:
			this.finish();
			break;
		case R.id.Title_But:
			// Only a title extra is passed to the details screen here; no question or grade id
			// goes with it.
			Intent intent = new Intent(this,WrongNBDetailsActivity.class);
			intent.putExtra("title", "添加错题");
			this.startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {

		super.onStart();
		// Shown on every start. Because two requests are in flight, the first reply or failure to
		// arrive dismisses it.
		this.proDialog.show();
	}

	@Override
	public void onRequestSuccess(int requestCode, JSONObject successObject) {

		switch (requestCode) {
		case countRequestCode:
			// A missing "size" reads as 0 and gives the no-unsorted message. Example: size 5 sets
			// "你有5道错题未整理", shows the dot and enables the button.
			int count = successObject.optInt("size", 0);
			if (count > 0) {
				noFinishingCountText.setText("你有"+count+"道错题未整理");
				noFinishingRedIcon.setVisibility(View.VISIBLE);
				noFinishingButton.setEnabled(true);
			} else {
				noFinishingCountText.setText("没有未整理的错题");
				noFinishingRedIcon.setVisibility(View.GONE);
				noFinishingButton.setEnabled(false);
			}
			break;
		case gradeRequestCode:
			JSONArray gradeListArray = successObject.optJSONArray("list");

			// Only the grade at index 0 is shown; any further grades in the list are not used by
			// this screen.
			if (gradeListArray.length() > 0) {
				JSONObject gradeObject = gradeListArray.optJSONObject(0);
				JSONArray subjectArray = gradeObject
						.optJSONArray("subjectList");
				emptyLayout.setVisibility(View.GONE);
				selectedGradeId = gradeObject.optInt("gradeId", -1);
				gradeLabel.setVisibility(View.VISIBLE);
				// Falls back to an empty label when the grade has no gradeValue.
				gradeLabel.setText(gradeObject.optString("gradeValue", ""));
				gradeAdapter.setData(subjectArray);

			} else {
				emptyLayout.setVisibility(View.VISIBLE);
				gradeLabel.setVisibility(View.GONE);
				// Clears any earlier subjects so the grid does not keep stale cells behind the
				// empty layout.
				gradeAdapter.setData(new JSONArray());
			}
			break;
		default:
			break;
		}

		// Runs for every request code, including unknown ones, so the dialog never stays up after
		// a reply.
		this.proDialog.dismiss();
	}

	@Override
	public void onRequestFailure(int requestCode) {
		super.onRequestFailure(requestCode);

		this.proDialog.dismiss();
	}
	
	
}
