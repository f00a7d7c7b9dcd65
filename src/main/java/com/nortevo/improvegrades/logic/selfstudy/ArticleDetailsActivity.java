/*
 * Shows one article in a WebView built in code, taking its title, page URL, share image URL and
 * summary from intent extras. The title bar's share button hands these to ShareHelper, the back
 * button closes the screen, and a progress dialog covers each page load. Page script can close the
 * screen through the androidClose method exposed as "Android". On closing, the page is asked to
 * run its pausedAll() function.
 */
package com.nortevo.improvegrades.logic.selfstudy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.logic.share.ShareHelper;
import com.nortevo.improvegrades.network.HttpRequest;

import java.lang.reflect.Method;

public class ArticleDetailsActivity extends BaseActivity {

    private WebView 				web																							= null;
    private ShareHelper 			shareHelper 																				= null;

    private String 					title 																						= null;
    private String 					url 																						= null;
    private String 					imgUrl 																						= null;
    private String 					content																						= null;

    /**
     * Intent extra keys; ArticleListActivity fills all four when it opens this screen.
     */
    public static final String 		KEY_TITLE																					= "title";
    public static final String 		KEY_URL																						= "url";
    public static final String 		KEY_IMGURL																					= "imageUrl";
    public static final String 		KEY_CONTENT																					= "content";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initWeb must run first: it creates the WebView that the next lines load and set as the
        // content.
        this.initWeb();
        Intent intent 					= getIntent();
        this.title 						= intent.getStringExtra(KEY_TITLE);
        this.url 						= intent.getStringExtra(KEY_URL);
        this.imgUrl 					= intent.getStringExtra(KEY_IMGURL);
        this.content 					= intent.getStringExtra(KEY_CONTENT);
        web.loadUrl(this.url);
        // The title views are looked up only after this call puts the title layout in place, with
        // the WebView as the page body.
        setCustomTitleViewAndLayout(R.layout.title_right_bg_style, this.web);
        ((TextView)findViewById(R.id.Title_Title_Text)).setText(this.title);
        ((Button)findViewById(R.id.Title_But)).setBackgroundResource(R.drawable.shareui);
        this.shareHelper 				= new ShareHelper(this);
    }

    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish(), which only schedules the close, so the WebView still
        // exists to run the page script. The null check covers a web view not yet built.
        if(this.web != null)
            this.web.loadUrl("javascript:pausedAll()");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWeb(){
        this.web 						= new WebView(this);
        // The bridge is registered before any page loads, so the first page can already call
        // androidClose.
        this.web.addJavascriptInterface(new WebAppInterface(), "Android");
        this.web.getSettings().setJavaScriptEnabled(true);
        this.web.setVerticalScrollBarEnabled(false);
        this.web.getSettings().setSupportZoom(true);
        this.web.getSettings().setUseWideViewPort(true); // this will show the page content entire
        this.web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        this.web.getSettings().setLoadWithOverviewMode(true);     // 自适应屏幕
        // 去除缩放按钮
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            // From API 11, pinch zoom stays on while the on-screen buttons are hidden; older
            // versions call getControlls instead.
            web.getSettings().setBuiltInZoomControls(true);
            web.getSettings().setDisplayZoomControls(false);
        }else{
            this.getControlls();
        }
        this.web.setWebChromeClient(new WebChromeClient());
        this.web.setWebViewClient(new WebViewClient(){

            // Every link opens inside this WebView instead of being handed to another app.
            // Only the app's own pages, from the server the article comes from, get the bridge;
            // an outside page loads without it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(HttpRequest.URL_BASE)) {
                    view.addJavascriptInterface(new WebAppInterface(), "Android");
                } else {
                    view.removeJavascriptInterface("Android");
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every page start, including links followed inside the WebView, shows the shared
                // progress dialog. It is dismissed when the page finishes or a load error is
                // reported.
                proDialog.setMessage("正在加载数据...");
                proDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                proDialog.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                proDialog.dismiss();
            }

        });
    }

    /**
     * Handles clicks by view id: back closes the screen, and share opens ShareHelper with the
     * article fields.
     */
    public void onClickListener(View view){

        switch (view.getId()) {
            case R.id.Title_Back_But:
                finish();
                break;
            case R.id.Title_But:
                // The shared link adds tag=share after the article URL's own query, so "…?id=7"
                // becomes "…?id=7&tag=share".
                this.shareHelper.setShareContent(this.title, this.content, this.url+"&tag=share", this.imgUrl);
                this.shareHelper.openShare();
                break;

            default:
                break;
        }

    }

    /**
     * 反射方式获取缩放按钮控制器
     */
    @SuppressWarnings("unchecked")
    private void getControlls() {
        try
        {
            Class webview = Class.forName("android.webkit.WebView");
            Method method = webview.getMethod("getZoomButtonsController");
            ZoomButtonsController zoom  = (ZoomButtonsController) method.invoke(this,true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public class WebAppInterface
    { /** 与js交互时用到的方法，在js里直接调用的 */
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void androidClose()
        {
            // Called by the WebView from page script, not from a click in the activity.
            // That runs on a thread of the WebView's own, and finish() calls the WebView, which
            // takes calls on the main thread only.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ArticleDetailsActivity.this.finish();
                }
            });
        }

    }

}
