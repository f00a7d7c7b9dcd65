/*
 * Signs a user in, either with a mobile number and password or through WeChat, QQ or Sina Weibo
 * authorization via the Umeng social SDK. Both paths disable the login button, post form
 * parameters through the inherited requestData and then react in the BaseActivity callbacks.
 * onRequestSuccess stores the returned id and session on tableUser, saves the typed credentials
 * and a login flag in the "login" preferences, and opens MainActivity. A response routed to
 * onRequestParseFailed is read from its "data" object, where code 100 counts as a login and its id
 * and session are also saved in the "OtherLogin" preferences. The button is re-enabled on failure
 * and whenever the screen resumes.
 */
package com.nortevo.improvegrades.logic.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.logic.login.register.RegisterActivity;
import com.nortevo.improvegrades.logic.main.MainActivity;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.tools.AppUtils;
import com.nortevo.improvegrades.tools.RegexUtil;
import com.nortevo.improvegrades.tools.StringUtils;
import com.lidroid.xutils.http.RequestParams;
import com.tencent.weibo.sdk.android.component.sso.tools.MD5Tools;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    // View
    private EditText name_text = null;
    private EditText password_text = null;
    private Button login_but = null;

    // others
    private SharedPreferences sp = null;
    /**
     * Holds the id and session from a response handled in onRequestParseFailed; sp, the "login"
     * preferences, holds the typed credentials and the isLogin flag.
     */
    private SharedPreferences otherLogin = null;

    // 第三方平台
    private UMSocialService mController = null;

    // message
    private final int REQUEST_CODE_APPLOGIN = 0X0A;
    /**
     * Request codes passed to requestData; the response callbacks in this class do not branch on
     * them.
     */
    private final int REQUEST_CODE_OTHERLOGIN = 0X14;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomTitleViewAndLayout(R.layout.title_right_bg_style, R.layout.activity_login);

        initUI();

        initThirdPartyLogin();// 初始化第三方登陆

    }

    /* (non-Javadoc)
     * @see com.nortevo.improvegrades.base.BaseActivity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 获取保存的帐号密码
        name_text.setText(sp.getString("name", null));
        password_text.setText(sp.getString("password", null));
        // Re-enabled here because a request disables the button, and returning from another screen
        // would otherwise leave it off.
        login_but.setEnabled(true);
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        ((TextView) findViewById(R.id.Title_Title_Text)).setText(R.string.LoginStr_LoginBut);
        ((Button) findViewById(R.id.Title_Back_But)).setVisibility(View.INVISIBLE);
        ((Button) findViewById(R.id.Title_But)).setText(R.string.LoginStr_Register);

        // Must be assigned in onCreate, before onResume first reads sp.
        sp = getSharedPreferences("login", MODE_PRIVATE);
        otherLogin = getSharedPreferences("OtherLogin", MODE_PRIVATE);
        name_text = (EditText) findViewById(R.id.Login_UserName_Edit);
        password_text = (EditText) findViewById(R.id.Login_UserPassword_Edit);
        login_but = (Button) findViewById(R.id.Login_Login_But);
    }

    /* (non-Javadoc)
     * @see com.nortevo.improvegrades.base.BaseActivity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK returns the handler registered for this request code; results from unrelated
        // activities find none and are ignored.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 初始化第三方登录
     */
    private void initThirdPartyLogin() {
        // Must run in onCreate, because onActivityResult and the three social button cases use
        // mController, and the Sina, QQ and WeChat handlers have to be registered before
        // doOauthVerify starts their authorization.
        mController = UMServiceFactory.getUMSocialService("com.umeng.login");
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        // 添加QQ支持
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();
        // 添加微信支持
        UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxHandler.addToSocialSDK();
    }

    /**
     * 用户点击
     * 
     * @param v
     *            视图
     */
    public void onClickListener(View v) {
        switch (v.getId()) {
        case R.id.Title_But:
            startActivity(new Intent(this, RegisterActivity.class));
            break;
        case R.id.Login_Login_But:
            appLogin();
            break;
        case R.id.Login_ForgetPassword_But:
            startActivity(new Intent(this, RetrievePasswordActivity.class));
            break;
        case R.id.Login_CasualLook_But:
            // Opens the main screen without signing in and without finishing this activity.
            startActivity(new Intent(this, MainActivity.class));
            break;
        case R.id.Login_WeiXin_But:
            mController.doOauthVerify(this, SHARE_MEDIA.WEIXIN, weixinAuthListener);
            break;
        case R.id.Login_QQ_But:
            mController.doOauthVerify(this, SHARE_MEDIA.QQ, qqAuthListener);
            break;
        case R.id.Login_Sina_But:
            mController.doOauthVerify(this, SHARE_MEDIA.SINA, sinaAuthListener);
            break;
        default:
            break;
        }
    }

    /**
     * app登陆，密码登陆
     */
    private void appLogin() {
        // 判断用户名和密码是否输入
        String name = name_text.getText().toString().trim();
        String password = password_text.getText().toString().trim();
        // Checks run in order and only the first failure is shown: empty fields, then the mobile
        // pattern (11 digits starting with one of the listed prefixes), then a password of 6 to 16
        // letters, digits or underscores.
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(password)) {
            show(R.string.Error_Login);
        } else if (!RegexUtil.Validate("^((13[0-9])|(14[5,7])|(16[5,8])|(17[0-9])|(15[0-9])|(18[0-9]))\\d{8}$", name)) {
            show(R.string.Error_Register_Mobile);
        } else if (!RegexUtil.Validate("^[a-zA-Z0-9_]{6,16}$", password)) {
            show(R.string.Error_Register_Password);
        } else {
            // Stays disabled until a failure callback or onResume, so a second tap cannot send a
            // duplicate request.
            login_but.setEnabled(false);
            RequestParams params = new RequestParams();
            params.addBodyParameter("mob", name);
            // The MD5 of the password's bytes in the platform default charset is sent, while
            // onRequestSuccess saves the text as typed.
            params.addBodyParameter("password", MD5Tools.getMD5String(password.getBytes()));
            params.addBodyParameter("idtype", "0");
            // idtype is fixed to "0" on this path, and cid carries the push client id held by the
            // inherited tableUser.
            params.addBodyParameter("cid", tableUser.getPushClientId());
            requestData(HttpRequest.URL_LOGIN, params, REQUEST_CODE_APPLOGIN);
        }
    }

    /**
     * 第三方登陆
     * 
     * @param uid
     *            第三方用户id
     * @param username
     *            第三方用户名
     * @param type
     *            第三方登陆渠道
     */
    private void thirdpartyLogin(String uid, String username, String type) {
        // Called from the auth listeners with type "1" for QQ, "2" for WeChat and "3" for Sina;
        // the device id and distribution channel from AppUtils are sent along.
        login_but.setEnabled(false);
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("username", username);
        params.addBodyParameter("type", type);
        params.addBodyParameter("reg_type", "1");
        params.addBodyParameter("device_tokens", AppUtils.getDeviceId(this));
        params.addBodyParameter("tag", AppUtils.getChannel(this));
        requestData(HttpRequest.URL_LoginForOther, params, REQUEST_CODE_OTHERLOGIN);
    }

    @Override
    public void onRequestStart(int requestCode) {
        // Skips the progress dialog once the activity is finishing, since showing a dialog on a
        // closing activity can fail.
        if (this != null && !isFinishing()) {
            proDialog.setMessage(getString(R.string.LoginStr_ProDialog));
            proDialog.show();
        }
    }

    @Override
    public void onRequestFailure(int requestCode) {
        super.onRequestFailure(requestCode);
        login_but.setEnabled(true);
    }

    @Override
    public void onRequestParseFailed(int requestCode, JSONObject jsonObj) {
        super.onRequestParseFailed(requestCode, jsonObj);
        login_but.setEnabled(true);
        try {
            JSONObject jsonData = jsonObj.optJSONObject("data");
            // Any code other than 100 shows the server's msg and keeps the user here; a missing
            // "data" object throws, and the catch below only prints it.
            if (jsonData.optInt("code") != 100) {
                show(jsonData.optString("msg"));
            } else {
                String id = jsonData.optString("id");
                String session = jsonData.optString("session");
                tableUser.setUserId(id);
                tableUser.setSessionId(session);
                // Each edit() is committed separately and synchronously, so both values are stored
                // before MainActivity starts.
                otherLogin.edit().putString("id", id).commit();
                otherLogin.edit().putString("session", session).commit();
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestSuccess(int requestCode, JSONObject data) {
        super.onRequestSuccess(requestCode, data);

        // 保存对象
        tableUser.setUserId(data.optString("id"));
        tableUser.setSessionId(data.optString("session"));
        // 保存帐号和密码
        sp.edit().putString("name", name_text.getText().toString().trim()).commit();
        sp.edit().putString("password", password_text.getText().toString().trim()).commit();
        // 标记登陆状态
        sp.edit().putBoolean("isLogin", true).commit();

        // 转界面
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP an existing MainActivity in the task is brought forward and the
        // activities above it are closed; finish then removes this screen as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 如果正在运行的话，则直接放到Task头部
        startActivity(intent);
        finish();
    }

    /**
     * 微信登陆监听
     */
    private SocializeListeners.UMAuthListener weixinAuthListener = new SocializeListeners.UMAuthListener() {

        @Override
        public void onStart(SHARE_MEDIA platform) {
            show("授权开始");
        }

        @Override
        public void onError(SocializeException e, SHARE_MEDIA platform) {
            show("授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            show("授权取消");
        }

        @Override
        public void onComplete(Bundle value, SHARE_MEDIA platform) {
            show("授权成功");
            try {
                // 请求用户信息
                mController.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN,
                        new SocializeListeners.UMDataListener() {

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onComplete(int status, Map<String, Object> info) {
                                // A 200 status with a profile map sends the nickname, plus the uid
                                // from the authorization bundle, to thirdpartyLogin as type "2";
                                // anything else shows an error.
                                if (status == 200 && info != null) {
                                    String id = value.getString("uid");
                                    String username = info.get("nickname").toString();
                                    String type = "2";
                                    thirdpartyLogin(id, username, type);
                                } else {
                                    show("用户信息获取失败");
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                show("用户信息获取失败");
            }
        }
    };

    /**
     * 微博登陆监听
     */
    private SocializeListeners.UMAuthListener sinaAuthListener = new SocializeListeners.UMAuthListener() {

        @Override
        public void onStart(SHARE_MEDIA platform) {
            show("授权开始");
        }

        @Override
        public void onError(SocializeException e, SHARE_MEDIA platform) {
            show("授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            show("授权取消");
        }

        @Override
        public void onComplete(Bundle value, SHARE_MEDIA platform) {
            show("授权成功");
            mController.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.SINA,
                    new SocializeListeners.UMDataListener() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onComplete(int status, Map<String, Object> info) {
                            if (status == 200 && info != null) {
                                // Both uid and userName come from the authorization bundle, and
                                // info is checked only for presence; a non-200 result shows
                                // nothing.
                                String id = value.getString("uid");
                                String username = value.getString("userName");
                                String type = "3";
                                thirdpartyLogin(id, username, type);
                            }
                        }
                    });
        }
    };

    /**
     * QQ登陆监听
     */
    private SocializeListeners.UMAuthListener qqAuthListener = new SocializeListeners.UMAuthListener() {

        @Override
        public void onStart(SHARE_MEDIA platform) {
            show("授权开始");
        }

        @Override
        public void onError(SocializeException e, SHARE_MEDIA platform) {
            show("授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            show("授权取消");
        }

        @Override
        public void onComplete(Bundle value, SHARE_MEDIA platform) {
            show("授权成功");
            mController.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.QQ,
                    new SocializeListeners.UMDataListener() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onComplete(int status, Map<String, Object> info) {
                            try {
                                if (status == 200 && info != null) {
                                    String id = value.getString("uid");
                                    // A missing screen_name makes toString throw, and the catch
                                    // turns that into the error message.
                                    String username = info.get("screen_name").toString();
                                    String type = "1";
                                    thirdpartyLogin(id, username, type);
                                } else {
                                    show("用户信息获取失败");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                show("用户信息获取失败");
                            }
                        }
                    });
        }
    };

}
