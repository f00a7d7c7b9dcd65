/*
 * Builds the self-study tab: a list of articles under a header that shows either the user's latest
 * coaching item with an audio player or a randomly chosen example. The header also holds buttons
 * that open web tools in CoachWebActivity. onActivityCreated runs init, which builds the header
 * first and then sends two requests. onRequestSuccess sorts the replies by request code: the
 * coaching reply fills the header, and the article reply adds rows plus a More footer. The ids
 * taken from the coaching reply are shared with the read-more button and the player start
 * listener, and the player and adapter receive the fragment's pause and destroy events.
 */
package com.nortevo.improvegrades.logic.selfstudy;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.base.BaseFragment;
import com.nortevo.improvegrades.logic.selfstudy.adapter.KnowledgePointAdapter;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.widget.PlayerButton;
import com.nortevo.improvegrades.widget.PlayerLayout;
import com.lidroid.xutils.http.RequestParams;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfStudyFragment extends BaseFragment {

	private ListView list = null;
	private KnowledgePointAdapter adapter = null;
	private View vipView = null;
	private View exampleView = null;
	private TextView exampleContent = null;
	private TextView coachTitle = null;
	private TextView coachTime = null;
	private Button moreFooter_but = null;
	private PlayerLayout playerBut = null;
	private String exampleUrl = null;
	/**
	 * eduId and aEduId stay null until a coaching reply with an item arrives; read-more and the
	 * audio read mark send whatever they hold at click time.
	 */
	private String eduId = null;
	private String aEduId = null;

	/**
	 * These codes tell the two replies apart in onRequestSuccess. The audio read mark uses -10,
	 * which that switch does not handle, so its reply reaches only the superclass.
	 */
	private final int RequestCode_NewCoach = 1;
	private final int RequestCode_ArticleList = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_selfstudy, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	@Override
	public void onPause() {
		// The player and adapter are paused before the superclass runs; the null checks cover a
		// fragment whose init never ran.
		if (playerBut != null) {
			playerBut.onPause();
		}
		if (adapter != null) {
			adapter.onPause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (playerBut != null) {
			playerBut.onDestroy();
		}
		if (adapter != null) {
			adapter.onDestroy();
		}
		super.onDestroy();
	}

	private void init() {
		View v = getView();
		((TextView) v.findViewById(R.id.Title_Title_Text)).setText("自习");
		((Button) v.findViewById(R.id.Title_Back_But)).setVisibility(View.GONE);
		// The header must exist before the requests go out, because their replies write into its
		// views and into the adapter.
		initTopView();
		getNewCoach();
		getArticleList();
	}

	private void initTopView() {
		View topView = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_selfstudy_toplayout, null);
		vipView = topView.findViewById(R.id.SelfStudy_Assist);
		coachTitle = (TextView) topView.findViewById(R.id.SelfStudy_KnowledgePoint);
		coachTime = (TextView) topView.findViewById(R.id.SelfStudy_Time);
		playerBut = (PlayerLayout) topView.findViewById(R.id.SelfStudy_Player_But);
		playerBut.setOnPlayerStartListener(onPlayerStartListener);
		((TextView) topView.findViewById(R.id.SelfStudy_UserName))
				.setText("[" + tableUser.getNickName() + "]");
		((Button) topView.findViewById(R.id.SelfStudy_Tools_BackPoetry_But))
				.setOnClickListener(onClickListener);
		((Button) topView.findViewById(R.id.SelfStudy_Tools_Word_But))
				.setOnClickListener(onClickListener);
		((Button) topView.findViewById(R.id.SelfStudy_Tools_Element_But))
				.setOnClickListener(onClickListener);
		((Button) topView.findViewById(R.id.SelfStudy_Tools_ChemistryEquation_But))
				.setOnClickListener(onClickListener);
		((Button) topView.findViewById(R.id.SelfStudy_ReadMore_But))
				.setOnClickListener(onClickListener);
		((Button) topView.findViewById(R.id.SelfStudy_More_But))
				.setOnClickListener(onClickListener);
		exampleView = (LinearLayout) topView
				.findViewById(R.id.SelfStudy_ExampleView);
		exampleView.setOnClickListener(onClickListener);
		exampleContent = (TextView) topView
				.findViewById(R.id.SelfStudy_Example_Content);
		Resources resources = getResources();
		int id = 0;
		// nextInt(4) yields 0 to 3, so exactly one case sets id; for example, 2 picks Example_3.
		int random = new Random().nextInt(4);
		switch (random) {
		case 0:
			id = R.array.Example_1;
			break;
		case 1:
			id = R.array.Example_2;
			break;
		case 2:
			id = R.array.Example_3;
			break;
		case 3:
			id = R.array.Example_4;
			break;
		}
		TypedArray ta = resources.obtainTypedArray(id);
		// Index 2 of the chosen array is the text shown, and index 5 is the address opened when
		// the example is tapped.
		exampleContent.setText(ta.getString(2));
		exampleUrl = ta.getString(5);
		ta.recycle();
		moreFooter_but = new Button(getActivity());
		moreFooter_but.setText("更多");
		moreFooter_but.setTextSize(16);
		moreFooter_but.setTextColor(getResources().getColor(
				R.color.MyDataColor_Title));
		moreFooter_but.setBackgroundResource(0);
		// This fixed id is what the 10010 case in onClickListener matches to open the article
		// list.
		moreFooter_but.setId(10010);
		moreFooter_but.setOnClickListener(onClickListener);
		adapter = new KnowledgePointAdapter((BaseActivity) getActivity(), false);
		list = (ListView) getView().findViewById(R.id.SelfStudy_KnowledgePointList);
		// Added before setAdapter, as older list views require. Passing false for isSelectable
		// keeps header taps away from onItemClick, which expects a ViewHolder tag on the clicked
		// row.
		list.addHeaderView(topView, null, false);
		list.setAdapter(adapter);
		list.setOnItemClickListener(onItemClickListener);
	}

	private void getNewCoach() {
		// The coaching list is requested only for a logged-in user; otherwise the example stays in
		// the header.
		if (tableUser.isLogin()) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", tableUser.getUserId());
			params.addBodyParameter("opt", "new");
			requestData(HttpRequest.URL_UserEduList, params,
					RequestCode_NewCoach);
		}
	}

	/**
	 * Sent whether or not the user is logged in, with whatever user id tableUser returns.
	 */
	private void getArticleList() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", tableUser.getUserId());
		requestData(HttpRequest.URL_ArticleList, params,
				RequestCode_ArticleList);
	}
	
	@Override
	public void onRequestSuccess(int requestCode, JSONObject data) {
		super.onRequestSuccess(requestCode, data);
		JSONArray array = null;
		switch (requestCode) {
		case RequestCode_NewCoach:
			try {
				// getJSONArray throws when list is missing, and the catch below absorbs that.
				// optJSONObject(0) gives null for an empty array, so the header keeps the example.
				array = data.getJSONArray("list");
				JSONObject jsonObj = array.optJSONObject(0);
				if(jsonObj != null && tableUser.isLogin()){
					coachTitle.setText(jsonObj.optString("title"));
					coachTime.setText(jsonObj.optString("createDateStr"));
					eduId = jsonObj.optString("id");
					aEduId = jsonObj.optString("aEduId");
					// The audio path is appended to a fixed host path; a missing audioUrl leaves
					// the host path alone.
					playerBut.setPlayerSrc("http://img.studyapp.example/tfb/"
									.concat(jsonObj.optString("audioUrl", "")));
					// The tag shows unless state is exactly 1; a missing state reads as 0 and so
					// shows it.
					playerBut.showTag(jsonObj.optInt("state", 0) !=1);
					vipView.setVisibility(View.VISIBLE);
					// From here the header shows the coaching block in place of the example.
					exampleView.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case RequestCode_ArticleList:
			array = data.optJSONArray("list");
			// The More footer is added only when at least one article came back.
			if (array != null && array.length() >= 1) {
				for (int i = 0; i < array.length(); i++) {
					adapter.addItem(array.optJSONObject(i));
				}
				list.addFooterView(moreFooter_but);
			}
			break;
		}
	}
	
	private PlayerButton.OnPlayerStartListener onPlayerStartListener = new PlayerButton.OnPlayerStartListener() {
		
		@Override
		public void onStop(PlayerButton playerButton) {
		}
		
		@Override
		public void onStart(PlayerButton playerButton) {
			// Starting playback clears the tag at once and reports the item as heard, using
			// aEduId.
			playerBut.showTag(false);
			RequestParams params = new RequestParams();
			params.addBodyParameter("aEduId", aEduId);
			requestData(HttpRequest.URL_AudioReadMark, params, -10);
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			// The More footer's id, set in initTopView.
			case 10010:
				startActivity(new Intent(getActivity(), ArticleListActivity.class));
				break;
			case R.id.SelfStudy_ReadMore_But:
				intent = new Intent(SelfStudyFragment.this.getActivity(),
						CoachDetailsActivity.class);
				intent.putExtra("eduId", eduId);
				// The title comes from the header text that the coaching reply filled.
				intent.putExtra("title", coachTitle.getText().toString());
				startActivity(intent);
				break;
			case R.id.SelfStudy_More_But:
				startActivity(new Intent(getActivity(), CoachRecordActivity.class));
				break;
			case R.id.SelfStudy_Tools_ChemistryEquation_But:
				intent = new Intent(SelfStudyFragment.this.getActivity(),
						CoachWebActivity.class);
				intent.putExtra(CoachWebActivity.KEY_FULL_SCREEN, true);
				intent.putExtra(CoachWebActivity.KEY_URL,
						"http://m.studyapp.example/chemistry/index.html");
				startActivity(intent);
				break;
			case R.id.SelfStudy_Tools_Element_But:
				intent = new Intent(SelfStudyFragment.this.getActivity(),
						CoachWebActivity.class);
				intent.putExtra(CoachWebActivity.KEY_FULL_SCREEN, true);
				// Only the element tool also asks for landscape; the other tools open full-screen
				// in portrait.
				intent.putExtra(CoachWebActivity.KEY_SCREEN_ORIENTATION, true);
				intent.putExtra(CoachWebActivity.KEY_URL,
						"http://m.studyapp.example/element/index.html");
				startActivity(intent);
				break;
			case R.id.SelfStudy_Tools_BackPoetry_But:
				intent = new Intent(SelfStudyFragment.this.getActivity(),
						CoachWebActivity.class);
				intent.putExtra(CoachWebActivity.KEY_FULL_SCREEN, true);
				// The user id is appended to the query string, so these pages receive it directly.
				intent.putExtra(
						CoachWebActivity.KEY_URL,
						"http://act.studyapp.example/index.php/act/recitation?agent=app&uid="
								+ tableUser.getUserId());
				startActivity(intent);
				break;
			case R.id.SelfStudy_Tools_Word_But:
				intent = new Intent(SelfStudyFragment.this.getActivity(),
						CoachWebActivity.class);
				intent.putExtra(CoachWebActivity.KEY_FULL_SCREEN, true);
				intent.putExtra(
						CoachWebActivity.KEY_URL,
						"http://en.studyapp.example/unit/index_unit.jsp?uid="
								+ tableUser.getUserId());
				startActivity(intent);
				break;
			case R.id.SelfStudy_ExampleView:
				Intent in = new Intent(
						SelfStudyFragment.this.getActivity(),
						CoachWebActivity.class);
				in.putExtra(CoachWebActivity.KEY_FULL_SCREEN , true);
				// exampleUrl comes from the random example array picked in initTopView.
				in.putExtra(CoachWebActivity.KEY_URL, exampleUrl);
				startActivity(in);
				break;
			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Row data is read from the clicked view's ViewHolder rather than from the adapter, so
			// the position, which counts the header, needs no adjusting.
			KnowledgePointAdapter.ViewHolder holder = (KnowledgePointAdapter.ViewHolder) view
					.getTag();
			Intent intent = new Intent(getActivity(), ArticleDetailsActivity.class);
			intent.putExtra("title", holder.hint.getText().toString());
			intent.putExtra("url",
					HttpRequest.URL_ArticleDetail.concat(holder.articleId));
			intent.putExtra("content", holder.content.getText().toString());
			intent.putExtra("imageUrl", holder.imgUrl);
			startActivity(intent);
		}
	};
}
