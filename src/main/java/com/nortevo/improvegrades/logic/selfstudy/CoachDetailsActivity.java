/*
 * Shows one teaching-aid item: a grid of five web sections and an expandable list whose groups are
 * voice records and whose children are images. The item comes from the intent extras eduId, title
 * and uid. On creation the voice list is requested. The first expansion of a group that has no
 * children requests that group's images. onRequestSuccess routes each response by its request code
 * into the adapter's group or child data. Any failure or empty list turns the list's empty view
 * into a retry button, which requests the voice list again.
 */
package com.nortevo.improvegrades.logic.selfstudy;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.logic.selfstudy.adapter.CoachDetailsAdapter;
import com.nortevo.improvegrades.logic.selfstudy.adapter.CoachDetailsGridAdapter;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.tools.PhotosActivity;
import com.nortevo.improvegrades.tools.StringUtils;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 教辅详情
 */
public class CoachDetailsActivity extends BaseActivity{
    private TextView title = null;
    private ExpandableListView list = null;
    private CoachDetailsAdapter adapter = null;
    private GridView gridView = null;
    private CoachDetailsGridAdapter gridAdapter = null;
    private Button emptyHintBut = null;
    private ProgressBar emptyProBar = null;
    /**
     * Teaching-aid id from the intent. It is sent with the voice request and appended to each grid
     * section URL, and an empty value disables the grid.
     */
    private String eduId = null;
    /**
     * Fallback user id from the intent, used only when the logged-in user's id is empty.
     */
    private String uid = null;
    private String coachTitle = null;
    /**
     * Set just before each image request and folded into its request code. That way a response
     * reaches the group that was clicked even if another group is clicked in the meantime.
     */
    private int groupPosition = 0;//展开的Group位置


    /**
     * These codes route the two responses in onRequestSuccess, so they must stay distinct.
     * The images of group g come back with RequestCode_Image + g.
     */
    private final int RequestCode_Voice = 10;
    private final int RequestCode_Image = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomTitleViewAndLayout(R.layout.title_bg_style, R.layout.activity_coach_details);
        initUI();
        getCoachVoice();
    }

    @Override
    protected void onPause() {
        // Lets the adapter react to the pause before the superclass handles it; onDestroy below
        // does the same for destruction.
        if (adapter != null){
            adapter.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adapter != null){
            adapter.onDestroy();
        }
        super.onDestroy();
    }

    private void initUI(){
        ((TextView) findViewById(R.id.Title_Title_Text)).setText("教辅详情");
        ((Button) findViewById(R.id.Title_Back_But)).setOnClickListener(onClickListener);

        // Missing extras leave these null, and a null eduId makes grid taps do nothing.
        eduId = getIntent().getStringExtra("eduId");
        coachTitle = getIntent().getStringExtra("title");
        uid = getIntent().getStringExtra("uid");
        title = (TextView) findViewById(R.id.CoachDetails_Title);
        title.setText(coachTitle);

        // setEmptyView only toggles visibility, so the hint must be added to the list's parent to
        // appear.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty_list_hint, null);
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        emptyProBar = (ProgressBar) emptyView.findViewById(R.id.EmptyListHint_ProBar);
        emptyHintBut = (Button) emptyView.findViewById(R.id.EmptyListHint_But);
        // The same listener serves the back button and this retry button, switching on the view
        // id.
        emptyHintBut.setOnClickListener(onClickListener);

        adapter = new CoachDetailsAdapter(this);
        list = (ExpandableListView) findViewById(R.id.CoachDetails_ContentList);
        ((ViewGroup)list.getParent()).addView(emptyView);
        list.setEmptyView(emptyView);
        list.setAdapter(adapter);
        list.setOnGroupClickListener(onGroupClickListener);
        list.setOnChildClickListener(onChildClickListener);

        gridAdapter = new CoachDetailsGridAdapter(this);
        gridView = (GridView) findViewById(R.id.CoachDetails_Grid);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(onItemClickListener);
    }

    private void getCoachVoice(){
        RequestParams params = new RequestParams();
        // Prefers the logged-in user's id and falls back to the uid extra. For example, an empty
        // session id with the extra "42" sends uid=42.
        params.addBodyParameter("uid", StringUtils.isEmpty(tableUser.getUserId())?uid:tableUser.getUserId());
        params.addBodyParameter("eduid", eduId);
        requestData(HttpRequest.URL_UserEduList, params, RequestCode_Voice);
    }

    private void getCoachImage(String aEduId){
        RequestParams params = new RequestParams();
        params.addBodyParameter("aEduId", aEduId);
        // Group 0 sends code 11 and group 3 sends code 14; onRequestSuccess recovers the offset.
        requestData(HttpRequest.URL_QueryAeduInfo, params, RequestCode_Image + groupPosition);
    }

    @Override
    public void onRequestSuccess(int requestCode, JSONObject data) {
        super.onRequestSuccess(requestCode, data);
        // Both response kinds carry their rows under list, so this empty check is shared. An empty
        // image list for a group therefore also shows the retry button and the no-data toast, and
        // nothing is attached to that group.
        JSONArray jsonArray = data.optJSONArray("list");
        if (jsonArray == null || jsonArray.length() < 1) {
            emptyHintBut.setVisibility(View.VISIBLE);
            emptyProBar.setVisibility(View.GONE);
            show("暂无数据");
            return;
        }

        // Collapses every image code onto RequestCode_Image, e.g. min(14, 11) = 11, while the
        // voice code 10 stays 10.
        switch (Math.min(requestCode, RequestCode_Image)){
            case RequestCode_Voice:
                JSONObject jsonObj = null;
                HashMap<String, Object> map = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObj = jsonArray.optJSONObject(i);
                    map = new HashMap<String, Object>();
                    // Each voice row becomes one group. audioUrl is a relative path joined to a
                    // fixed base, and state defaults to 0 when absent. Rows are appended, so a
                    // repeated voice request adds groups after the existing ones.
                    map.put("voice", "http://img.coach.example/tfb/".concat(jsonObj.optString("audioUrl")));
                    map.put("time", jsonObj.optString("createDateStr"));
                    map.put("aEduId", jsonObj.optString("aEduId"));
                    map.put("state", jsonObj.optInt("state", 0));
                    adapter.addGroupData(map);
                }
                break;
            case RequestCode_Image:
                jsonObj = null;
                map = null;
                ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObj = jsonArray.optJSONObject(i);
                    map = new HashMap<String, Object>();
                    map.put("url", jsonObj.optString("imageUrl"));
                    list.add(map);
                }
                // Images attach to the group whose click sent this request.
                adapter.addChildData(requestCode - RequestCode_Image, list);
                break;
        }
    }

    @Override
    public void onRequestParseFailed(int requestCode, JSONObject jsonObj) {
        super.onRequestParseFailed(requestCode, jsonObj);
        // Every failure, whatever its request code, puts the empty view into its retry state.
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
                    // Shows the progress bar while the voice list is fetched again. The response
                    // handlers restore the retry button if the request fails or comes back empty.
                    emptyHintBut.setVisibility(View.GONE);
                    emptyProBar.setVisibility(View.VISIBLE);
                    getCoachVoice();
                    break;
            }
        }
    };

    private ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Images are fetched only while the group has no children, so later expansions reuse
            // what is already loaded. Returning false lets the list still expand or collapse the
            // group.
            if (adapter.getChildrenCount(groupPosition) == 0){
                CoachDetailsActivity.this.groupPosition = groupPosition;
                // The group row's tag is the adapter's holder, which carries the aEduId sent with
                // the image request.
                CoachDetailsAdapter.HolderGroupView hgv = (CoachDetailsAdapter.HolderGroupView) v.getTag();
                getCoachImage(hgv.aEduId);
            }
            return false;
        }
    };

    private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                    int childPosition, long id) {
            // Opens the tapped image's URL in PhotosActivity, reading the URL from the child row's
            // holder.
            CoachDetailsAdapter.HolderChildView hcv = (CoachDetailsAdapter.HolderChildView) v.getTag();
            Intent intent = new Intent(CoachDetailsActivity.this, PhotosActivity.class);
            intent.putExtra("url", hcv.url);
            startActivity(intent);
            return false;
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Without an item id the section URLs cannot be built, so taps are ignored.
            if (StringUtils.isEmpty(eduId)){
                return;
            }
            String url = null;
            String title = null;
            // Grid positions 0 to 4 map to five section URLs, each being a section base with eduId
            // appended. Any other position opens nothing.
            switch (position){
                case 0://知识梳理
                    url = HttpRequest.URL_ZSSL.concat(eduId);
                    title = "知识梳理";
                    break;
                case 1://典型题组
                    url = HttpRequest.URL_DXTZ.concat(eduId);
                    title = "典型题组";
                    break;
                case 2://考点分析
                    url = HttpRequest.URL_GDFX.concat(eduId);
                    title = "考点分析";
                    break;
                case 3://名师微课
                    url = HttpRequest.URL_MSWK.concat(eduId);
                    title = "名师微课";
                    break;
                case 4://过关自测
                    url = HttpRequest.URL_GGZC.concat(eduId);
                    title = "过关自测";
                    break;
                default:return;
            }
            Intent intent = new Intent(CoachDetailsActivity.this, CoachWebActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    };
}
