/*
 * Shows the latest articles in a paged pull-to-refresh list. getArticleList posts the user id and
 * a 1-based page number. onRequestSuccess replaces the rows for page 1 and appends them for later
 * pages, while onRequestFailure stops the spinners and shows the retry button in the empty view.
 * Tapping a row opens ArticleDetailsActivity with that article's title, detail URL, summary and
 * image.
 */
package com.nortevo.improvegrades.logic.selfstudy;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.logic.selfstudy.adapter.KnowledgePointAdapter;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.widget.XListView;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <br/>类描述:文章列表
 */
public class ArticleListActivity extends BaseActivity {

    private XListView 					list						= null;
    private KnowledgePointAdapter 		adapter						= null;
    private ProgressBar 				emptyList_ProBar			= null;
    private Button 						emptyList_but				= null;
    /**
     * The page number last sent to the server, 0 before the first request; getArticleList sets it
     * and onRequestSuccess reads it.
     */
    private int							pageNum						= 0;

    private View.OnClickListener 		onClickListener 			= new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.Title_Back_But:
                    finish();
                    break;
                case R.id.EmptyListHint_But:
                    // The retry button reloads from page 1.
                    getArticleList(0);
                    break;

                default:
                    break;
            }

        }
    };

    private XListView.IXListViewListener ixListViewListener 		= new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // A refresh re-enables load-more, which an empty or failed page may have turned off,
            // and starts again at page 1.
            list.setPullLoadEnable(true);
            getArticleList(0);
        }
        @Override
        public void onLoadMore() {
            getArticleList(pageNum);
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener 	= new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is ignored; other rows are expected to carry a
            // KnowledgePointAdapter.ViewHolder tag holding the article fields passed on below.
            if(position == 0)
                return ;
            KnowledgePointAdapter.ViewHolder holder = (KnowledgePointAdapter.ViewHolder) view.getTag();
            Intent intent = new Intent(ArticleListActivity.this, ArticleDetailsActivity.class);
            intent.putExtra(ArticleDetailsActivity.KEY_TITLE, holder.hint.getText().toString());
            intent.putExtra(ArticleDetailsActivity.KEY_URL, HttpRequest.URL_ArticleDetail.concat(holder.articleId));
            intent.putExtra(ArticleDetailsActivity.KEY_CONTENT, holder.content.getText().toString());
            intent.putExtra(ArticleDetailsActivity.KEY_IMGURL, holder.imgUrl);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomTitleViewAndLayout(R.layout.title_bg_style, R.layout.activity_article_list);
        initUI();
        getArticleList(this.pageNum);
    }

    @Override
    protected void onPause() {
        // Passes the pause and destroy lifecycle on to the adapter.
        if(adapter != null)
            adapter.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if(adapter != null)
            adapter.onDestroy();
        super.onDestroy();
    }

    private void initUI(){
        ((TextView)findViewById(R.id.Title_Title_Text)).setText("最新文章");
        ((Button)findViewById(R.id.Title_Back_But)).setOnClickListener(onClickListener);

        // The empty-list hint, with its progress bar and retry button, is added beside the list in
        // the same parent, so setEmptyView can show it while the adapter has no rows.
        View view = LayoutInflater.from(this).inflate(R.layout.view_empty_list_hint, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.emptyList_ProBar 		= (ProgressBar) view.findViewById(R.id.EmptyListHint_ProBar);
        this.emptyList_but 			= (Button) view.findViewById(R.id.EmptyListHint_But);
        this.emptyList_but.setOnClickListener(this.onClickListener);

        this.adapter 				= new KnowledgePointAdapter(this,true);
        this.list 					= (XListView)findViewById(R.id.ArticleList_List);
        ((ViewGroup)this.list.getParent()).addView(view);
        this.list.setEmptyView(view);
        this.list.setAdapter(this.adapter);
        this.list.setPullLoadEnable(true);
        this.list.setXListViewListener(this.ixListViewListener);
        this.list.setOnItemClickListener(this.onItemClickListener);
        this.list.setAdapter(this.adapter);
    }

    /**
     * Stores the given page, then sends the next one. getArticleList(0) requests page 1 and leaves
     * pageNum at 1; load-more then calls getArticleList(1), requesting page 2 and leaving pageNum
     * at 2.
     */
    private void getArticleList(int pageNum) {
        this.pageNum = pageNum;
        RequestParams params 		= new RequestParams();
        params.addBodyParameter("uid",tableUser.getUserId());
        params.addBodyParameter("pageNum",String.valueOf(++this.pageNum));
        requestData(HttpRequest.URL_ArticleList, params, 0);
    }

    @Override
    public void onRequestSuccess(int requestCode, JSONObject data) {
        // Every successful response here is read as an article page, and both spinners are stopped
        // first.
        super.onRequestSuccess(requestCode, data);
        this.list.stopRefresh();
        this.list.stopLoadMore();
        JSONArray jsonArray = data.optJSONArray("list");
        // On page 1, an empty result shows the retry button and leaves the rows as they are; a
        // non-empty one replaces them.
        if(this.pageNum == 1){
            if(jsonArray == null || jsonArray.length() < 1){
                this.emptyList_but.setVisibility(View.VISIBLE);
            }else{
                this.adapter.clear();
                for(int i = 0; i < jsonArray.length(); i++)
                    this.adapter.addItem(jsonArray.optJSONObject(i));
            }
        }else{
            // An empty later page means the end: load-more is turned off and pageNum steps back,
            // so with page 3 empty, pageNum returns to 2.
            if(jsonArray == null || jsonArray.length() < 1){
                this.list.setPullLoadEnable(false);
                this.pageNum--;
                return ;
            }
            for(int i = 0; i < jsonArray.length(); i++)
                this.adapter.addItem(jsonArray.optJSONObject(i));

            this.list.setPullLoadEnable(true);
        }
    }

    @Override
    public void onRequestFailure(int requestCode) {
        super.onRequestFailure(requestCode);
        this.list.stopRefresh();
        this.list.stopLoadMore();
        // Load-more stays off until the next refresh re-enables it, and the progress bar is hidden
        // so only the retry button shows.
        this.list.setPullLoadEnable(false);
        this.emptyList_ProBar.setVisibility(View.GONE);
        this.emptyList_but.setVisibility(View.VISIBLE);
    }

}
