/*
 * Lists the user's teaching-aid records by subject in an expandable list and shows the remaining
 * usage count on a purchase button. On creation it sends the count request and the subject-list
 * request. Subjects become groups, and the first expansion of an empty group requests that
 * subject's items, which are attached as its children. onRequestSuccess tells the three responses
 * apart by request code. Tapping an item opens CoachDetailsActivity for it, and the pay button
 * opens PayActivity and closes this screen.
 */
package com.nortevo.improvegrades.logic.selfstudy;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.logic.pay.PayActivity;
import com.nortevo.improvegrades.logic.selfstudy.adapter.CoachRecordAdapter;
import com.nortevo.improvegrades.network.HttpRequest;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 立体教辅记录
 */
public class CoachRecordActivity extends BaseActivity{
    private ExpandableListView list = null;
    private CoachRecordAdapter adapter = null;
    private Button payBut = null;
    private Button emptyHintBut = null;
    private ProgressBar emptyProBar = null;
    /**
     * Set just before each item request and folded into its request code. That way a response
     * reaches the group that was clicked even if another group is clicked in the meantime.
     */
    private int groupPosition = 0;//展开的Group位置

    /**
     * These codes route the three responses, so they must stay distinct.
     * The items of group g come back with REQUESTCODE_CONTENT + g, so it is the highest.
     */
    private final int REQUESTCODE_TITLE = 10;
    private final int REQUESTCODE_CONTENT = 13;
    private final int REQUESTCODE_NUMBER = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomTitleViewAndLayout(R.layout.title_bg_style, R.layout.activity_coach_record);
        initUI();
        // Both requests are in flight together and may answer in either order; their request codes
        // keep the handling apart.
        getCoachNumber();
        getCoachData();
    }

    private void initUI(){
        ((TextView) findViewById(R.id.Title_Title_Text)).setText("立体教辅");
        ((Button) findViewById(R.id.Title_Back_But)).setOnClickListener(onClickListener);
        payBut = (Button) findViewById(R.id.CoachRecord_Pay_But);
        payBut.setOnClickListener(onClickListener);

        View emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty_list_hint, null);
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        emptyProBar = (ProgressBar) emptyView.findViewById(R.id.EmptyListHint_ProBar);
        emptyHintBut = (Button) emptyView.findViewById(R.id.EmptyListHint_But);
        emptyHintBut.setOnClickListener(onClickListener);

        adapter = new CoachRecordAdapter(this);
        list = (ExpandableListView) findViewById(R.id.CoachRecord_List);
        ((ViewGroup)list.getParent()).addView(emptyView);
        list.setEmptyView(emptyView);
        list.setAdapter(adapter);
        list.setOnGroupClickListener(onGroupClickListener);
        list.setOnChildClickListener(onChildClickListener);
    }

    private void getCoachNumber(){
        RequestParams params = new RequestParams();
        // All three requests identify the user only by the logged-in user's id.
        params.addBodyParameter("uid", tableUser.getUserId());
        requestData(HttpRequest.URL_QueryUserTeaching, params, REQUESTCODE_NUMBER);
    }

    private void getCoachData(){
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", tableUser.getUserId());
        requestData(HttpRequest.URL_EduSubjectList, params, REQUESTCODE_TITLE);
    }

    private void getCoachChildData(String subjectId){
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", tableUser.getUserId());
        params.addBodyParameter("subject_id", subjectId);
        // Group 0 sends code 13 and group 2 sends code 15.
        requestData(HttpRequest.URL_SubjectEduList, params, REQUESTCODE_CONTENT + groupPosition);
    }

    @Override
    public void onRequestSuccess(int requestCode, JSONObject data) {
        super.onRequestSuccess(requestCode, data);
        // The count response is handled before the list check because it carries no list. For
        // example, size 3 shows a remaining count of 3, while 0 or a missing size shows the
        // used-up text.
        if (requestCode == REQUESTCODE_NUMBER){
            payBut.setText(data.optInt("size") > 0?String.format("立体教辅助使用次数剩余：%1$d次  点我购买 >>",data.optInt("size")):"立体教辅使用次数已完  点我购买 >>");
            return;
        }
        // An empty subject or item list shows the retry button; for items, nothing is attached to
        // the clicked group.
        JSONArray jsonArray = data.optJSONArray("list");
        if (jsonArray == null || jsonArray.length() < 1) {
            emptyHintBut.setVisibility(View.VISIBLE);
            emptyProBar.setVisibility(View.GONE);
            return;
        }

        // Item codes all collapse to REQUESTCODE_CONTENT, e.g. min(15, 13) = 13, and the title
        // code 10 stays 10. The count code 12 never reaches this point.
        switch (Math.min(requestCode, REQUESTCODE_CONTENT)){
            case REQUESTCODE_TITLE:
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each subject row is passed to the adapter as raw JSON and appended as a new
                    // group.
                    adapter.addGroupData(jsonArray.optJSONObject(i));
                }
                break;
            case REQUESTCODE_CONTENT:
                // Item rows are kept as raw JSON objects for the adapter to read; for example,
                // code 15 attaches them to group 15 − 13 = 2.
                ArrayList<JSONObject> list = new ArrayList<JSONObject>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(jsonArray.optJSONObject(i));
                }
                // Items attach to the group whose click sent this request.
                adapter.addChildData(requestCode - REQUESTCODE_CONTENT, list);
                break;
        }
    }

    @Override
    public void onRequestParseFailed(int requestCode, JSONObject jsonObj) {
        super.onRequestParseFailed(requestCode, jsonObj);
        // Any failure, including one for the count request, puts the empty view into its retry
        // state.
        emptyHintBut.setVisibility(View.VISIBLE);
        emptyProBar.setVisibility(View.GONE);
    }

    @Override
    public void onRequestFailure(int requestCode) {
        super.onRequestFailure(requestCode);
        emptyHintBut.setVisibility(View.VISIBLE);
        emptyProBar.setVisibility(View.GONE);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.Title_Back_But:finish();break;
                case R.id.EmptyListHint_But:
                    emptyHintBut.setVisibility(View.GONE);
                    emptyProBar.setVisibility(View.VISIBLE);
                    // Retry requests only the subject list; the count on the pay button is not
                    // refreshed.
                    getCoachData();
                    break;
                case R.id.CoachRecord_Pay_But:
                    startActivity(new Intent(CoachRecordActivity.this, PayActivity.class));
                    // This screen is closed once the pay screen starts, so back navigation from
                    // payment skips this list.
                    finish();
                    break;
            }
        }
    };

    private ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Items are fetched only while the group has no children. Returning false keeps the
            // list's own expand and collapse.
            if (adapter.getChildrenCount(groupPosition) == 0){
                CoachRecordActivity.this.groupPosition = groupPosition;
                // The group row's holder carries the subject id sent with the item request.
                CoachRecordAdapter.HolderGroupView hgv = (CoachRecordAdapter.HolderGroupView) v.getTag();
                getCoachChildData(hgv.id);
            }
            return false;
        }
    };

    private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                    int childPosition, long id) {
            // The item row's holder supplies the eduId and the displayed title passed to
            // CoachDetailsActivity; no uid extra is sent.
            CoachRecordAdapter.HolderChildView hcv = (CoachRecordAdapter.HolderChildView) v.getTag();
            Intent intent = new Intent(CoachRecordActivity.this, CoachDetailsActivity.class);
            intent.putExtra("eduId", hcv.id);
            intent.putExtra("title", hcv.title.getText().toString());
            startActivity(intent);
            return false;
        }
    };
}
