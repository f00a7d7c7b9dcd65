/*
 * Lists the signed-in user's own questions page by page, optionally filtered by status.
 * getMyQuestionList records the requested page and filter; the list handlers in onRequestSuccess
 * and onRequestFailure then clear, append or roll back the page counter. Refresh, load-more and
 * the filter buttons all go through that method. Badge counts are fetched on every resume. Tapping
 * a row reports it to the server and then opens the question's details.
 */
package com.nortevo.improvegrades.logic.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.logic.my.adapter.MyQuestionAdapter;
import com.nortevo.improvegrades.logic.question.AskQuestionActivity;
import com.nortevo.improvegrades.logic.question.QuestionDetailsActivity;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.widget.TagButton;
import com.nortevo.improvegrades.widget.XListView;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 我的 ->> 提问
 *
 * @ClassName: MyQuestionActivity
 */
public class MyQuestionActivity extends BaseActivity {
    /**
     * Distinct codes let onRequestSuccess and onRequestFailure tell the three requests apart. The
     * status update has no success branch.
     */
    private final int REQUEST_CODE_QUESTION_NUMBER = 10,
            REQUEST_CODE_QUESTION_LIST = 20,
            REQUEST_CODE_QUESTION_STATUS = 30;

    private XListView listView = null;
    private MyQuestionAdapter adapter = null;
    /**
     * Number of the last page requested, 1-based; 0 means none. For example, after page 2 loads,
     * onLoadMore passes 2 and page 3 is requested.
     */
    private int pageNum = 0;
    /**
     * Sent as "order": null for all questions, or "1", "2" or "3" for the filter buttons. It is
     * kept so that refresh and load-more stay within the same filter.
     */
    private String questionStatus = null;
    private TagButton tagEvaluated = null, tagUnanswered = null, tagViewed = null;
    private TextView emptyHint = null, emptyJump = null;

    public MyQuestionActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomTitleViewAndLayout(R.layout.title_right_bg_style,
                R.layout.activity_my_question);

        initUI();
        // The first load asks for page 1 with no filter. The counts come from onResume, which runs
        // after onCreate.
        getMyQuestionList(pageNum, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so counts change after returning from a question's details.
        getQuestionTypeNumber();
    }

    private void initUI() {
        // -------------------------------------------------------------------------------------- 头
        ((TextView) findViewById(R.id.Title_Title_Text))
                .setText(getString(R.string.MyQuestionStr_Title));
        ((Button) findViewById(R.id.Title_But)).setText("全部");

        // -------------------------------------------------------------------------------------- 我的提问
        tagEvaluated = (TagButton) findViewById(R.id.MyQuestion_Evaluated);
        tagUnanswered = (TagButton) findViewById(R.id.MyQuestion_Unanswered);
        tagViewed = (TagButton) findViewById(R.id.MyQuestion_Viewed);

        // The empty hint is added to the content view and set as the list's empty view, so it
        // appears whenever the adapter has no rows.
        View ev = LayoutInflater.from(this).inflate(R.layout.view_empty_hint_my_list, null);
        emptyHint = (TextView) ev.findViewById(R.id.EmptyHintMyList_Hint_Text);
        emptyHint.setText(R.string.MyQuestionStr_Hint);
        emptyJump = (TextView) ev.findViewById(R.id.EmptyHintMyList_Jump_Text);
        emptyJump.setText(R.string.MyQuestionStr_Jump);

        addContentView(ev, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        adapter = new MyQuestionAdapter(this);
        listView = (XListView) findViewById(R.id.MyQuestion_List);
        // Load-more starts enabled. It is switched off when a later page comes back empty and on
        // again when a first page has rows.
        listView.setPullLoadEnable(true);
        listView.setEmptyView(ev);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setXListViewListener(ixListViewListener);
    }

    /**
     * Each filter button restarts from page 1 with its status code. The title button clears the
     * filter, and the empty-view link opens the ask screen and closes this one.
     */
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.MyQuestion_Unanswered:
                getMyQuestionList(0, "1");
                break;
            case R.id.MyQuestion_Viewed:
                getMyQuestionList(0, "2");
                break;
            case R.id.MyQuestion_Evaluated:
                getMyQuestionList(0, "3");
                break;

            case R.id.Title_Back_But:
                finish();
                break;
            case R.id.Title_But:
                getMyQuestionList(0, null);
                break;
            case R.id.EmptyHintMyList_Jump_Text:
                startActivity(new Intent(this, AskQuestionActivity.class));
                finish();
                break;
        }
    }

    /**
     * Sends the user id and the tapped question id as "aid".
     */
    private void updateQuestionStatus(String questionId) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", tableUser.getUserId());
        params.addBodyParameter("aid", questionId);
        requestData(HttpRequest.URL_UpdateNewReply, params, REQUEST_CODE_QUESTION_STATUS);
    }

    private void getQuestionTypeNumber() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", tableUser.getUserId());
        requestData(HttpRequest.URL_MyAskTotalNum, params, REQUEST_CODE_QUESTION_NUMBER);
    }

    /**
     * The counter is set first, then pre-incremented for the request. Passing 0 sends "1"; passing
     * 2 sends "3" and leaves the field at 3.
     */
    private void getMyQuestionList(int pageNum, String status) {
        this.pageNum = pageNum;
        this.questionStatus = status;
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", tableUser.getUserId());
        params.addBodyParameter("order", questionStatus);
        params.addBodyParameter("pageNum", String.valueOf(++(this.pageNum)));
        requestData(HttpRequest.URL_MyskList, params, REQUEST_CODE_QUESTION_LIST);
    }


    @Override
    public void onRequestFailure(int requestCode) {
        super.onRequestFailure(requestCode);
        listView.stopRefresh();
        // A failed page is asked for again by the next load.
        if (requestCode == REQUEST_CODE_QUESTION_LIST) {
            listView.stopLoadMore();
            pageNum--;
        }
    }

    @Override
    public void onRequestSuccess(int requestCode, JSONObject jsonObject) {
        // Each badge shows only when its count is above zero, using the count's string form.
        switch (requestCode) {
            case REQUEST_CODE_QUESTION_NUMBER:
                if (jsonObject.optInt("solvednum") > 0)
                    tagUnanswered.showTag(jsonObject.optString("solvednum"));
                else
                    tagUnanswered.hideTag();
                if (jsonObject.optInt("viewnum") > 0)
                    tagViewed.showTag(jsonObject.optString("viewnum"));
                else
                    tagViewed.hideTag();
                if (jsonObject.optInt("appraisenum") > 0)
                    tagEvaluated.showTag(jsonObject.optString("appraisenum"));
                else
                    tagEvaluated.hideTag();
                break;


            case REQUEST_CODE_QUESTION_LIST:
                JSONArray jsonArray = jsonObject.optJSONArray("list");
                int len = jsonArray.length();
                listView.stopRefresh();
                listView.stopLoadMore();
                // A non-empty first page clears old rows first, so refresh and filter changes
                // replace the list rather than extending it.
                if (pageNum == 1 && len > 0) {
                    adapter.clear();
                    listView.setPullLoadEnable(true);
                } else if (pageNum == 1 && len < 1) {
                    // An empty first page rolls the counter back to 0 and empties the list.
                    adapter.clear();
                    pageNum--;
                    return;
                } else if (pageNum > 1 && len < 1) {
                    // no more pages
                    pageNum--;
                    listView.setPullLoadEnable(false);
                    return;
                }
                // Rows from pages after the first are appended to the rows already shown.
                for (int i = 0; i < len; i++)
                    adapter.addItem(jsonArray.optJSONObject(i));
                break;
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Position 0 is skipped. For other rows, the question id is read from the view's
            // ViewHolder tag, reported to the server and passed to the details screen.
            if (position != 0) {

                MyQuestionAdapter.ViewHolder holder = (MyQuestionAdapter.ViewHolder) view.getTag();
                updateQuestionStatus(holder.id);

                Intent intent = new Intent(MyQuestionActivity.this, QuestionDetailsActivity.class);
                intent.putExtra("questionID", holder.id);
                startActivity(intent);
            }
        }
    };

    private XListView.IXListViewListener ixListViewListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // A refresh restarts at page 1 and keeps the current filter.
            getMyQuestionList(0, questionStatus);
        }

        @Override
        public void onLoadMore() {
            // Passes the current counter, which getMyQuestionList increments to the next page.
            getMyQuestionList(pageNum, questionStatus);
        }
    };
}
