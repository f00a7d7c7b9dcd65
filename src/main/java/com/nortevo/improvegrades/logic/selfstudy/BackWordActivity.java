/*
 * Shows a word-memorising page from the app's bundled HTML assets in a WebView and links it to
 * native sharing. Each page load shows the base class's progress dialog. Each finished load hides
 * it and pushes the user id into the page through setUser. The title share button asks the page to
 * run shareMsgForAndroid. A JSON string handed to getInfo through the "tlsj" bridge object becomes
 * WeChat share content, and a successful post then calls the page's shareSuccess.
 */
package com.nortevo.improvegrades.logic.selfstudy;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.logic.share.ShareHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import org.json.JSONObject;

/**
 * 背单词
 */
public class BackWordActivity extends BaseActivity{
    private WebView web = null;
    private ShareHelper shareHelper = null;
    private String url = "file:///android_asset/backword/unit/index_unit.html";
    /**
     * Never reassigned in this class, so every finished page load injects the user id.
     */
    private boolean islogin = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomTitleViewAndLayout(R.layout.title_right_bg_style, R.layout.activity_back_word);
        initUI();
    }

    private void initUI(){
        ((TextView) findViewById(R.id.Title_Title_Text)).setText("背单词");
        ((Button) findViewById(R.id.Title_But)).setText("分享");

        shareHelper = new ShareHelper(this);

        web = (WebView) findViewById(R.id.BackWord_Web);
        web.getSettings().setJavaScriptEnabled(true);
        // Exposes getInfo to page scripts under the global name tlsj. It works only because
        // JavaScript is enabled on the line above.
        web.addJavascriptInterface(new JavascriptInterface(), "tlsj");
        web.setWebChromeClient(new WebChromeClient(){});
        web.setWebViewClient(new WebViewClient(){
            // Loading the URL here and returning true keeps every navigation inside this WebView
            // rather than handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            // Runs for each load, including navigations inside the page, so the dialog reappears
            // per load. It is dismissed by onPageFinished or onReceivedError.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                proDialog.setMessage("正在加载数据...");
                proDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                proDialog.dismiss();
                if (islogin){
                    // The id is placed between single quotes in a script URL, so it must contain
                    // no quote characters for the call to stay valid.
                    web.loadUrl("javascript:setUser('"+tableUser.getUserId()+"')");
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                proDialog.dismiss();
            }
        });

        web.loadUrl(url);
    }

    public void onClickListener(View v){
        switch (v.getId()){
            // This only asks the page to act; the native share happens later, if the page passes
            // its data back through getInfo.
            case R.id.Title_But:web.loadUrl("javascript:shareMsgForAndroid()");break;
            case R.id.Title_Back_But:finish();break;
        }

    }

    private class JavascriptInterface{
        /**
         * Expects msg to be a JSON object. Missing desc, link or imgUrl become empty strings
         * because optString is used. Malformed JSON or a null nickname throws into the catch,
         * which shows a format-error toast instead of sharing.
         */
        @android.webkit.JavascriptInterface
        public void getInfo(String msg){
            JSONObject jsonObj = null;
            try{
                String title = tableUser.getNickName().concat("发起PK擂台，向你挑战背单词");
                jsonObj = new JSONObject(msg);
                shareHelper.setShareContent(title, jsonObj.optString("desc"), jsonObj.optString("link"), jsonObj.optString("imgUrl"));
                shareHelper.postShare(SHARE_MEDIA.WEIXIN, new SocializeListeners.SnsPostListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA platform, int stCode,
                                           SocializeEntity entity) {
                        // Only status 200 counts as success; in that case the page is told through
                        // shareSuccess before the toast is shown.
                        if (stCode == 200) {
                            web.loadUrl("javascript:shareSuccess()");
                            show("分享成功");
                        } else {
                            show("分享失败");
                        }
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
                show("分享信息格式错误！");
            }
        }
    }
}
