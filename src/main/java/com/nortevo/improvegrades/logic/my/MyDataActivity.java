/*
 * Lets the signed-in user view and edit their profile (nickname, sex, area, school, portrait) and
 * opens the password, mobile-binding, about and version-update screens. initUI fills the views
 * from tableUser, and onActivityResult takes back what the pickers, camera, gallery and crop step
 * return. Saving is a chain of requests. updateMyData posts the basic fields, and its callback
 * uploads the cached portrait when one was cropped. updateMyDateAttached then posts the school and
 * the icon. The flags isPhotoSelect, isInfoUpdate and isNickName decide which result code
 * backLoadPhoto gives the caller.
 */
package com.nortevo.improvegrades.logic.my;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.db.TableUser;
import com.nortevo.improvegrades.logic.address.SelectCityActivity;
import com.nortevo.improvegrades.logic.login.ChangePasswordActivity;
import com.nortevo.improvegrades.logic.question.teacheranswer.TeacherAnswerActivity;
import com.nortevo.improvegrades.logic.version.VersionUpdate;
import com.nortevo.improvegrades.network.HttpConnect;
import com.nortevo.improvegrades.tools.LALog;
import com.nortevo.improvegrades.tools.StringUtils;
import com.nortevo.improvegrades.widget.RoundImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 个人资料
 * 
 */
public class MyDataActivity extends BaseActivity {
    /**
     * onActivityResult tells the two SelectCityActivity results apart only by these codes, so they
     * must differ from the literal codes 2, 3 and 4 used by the photo flow.
     */
    public static final int REQUEST_ADDRESS = 0x0065; // 所在区域选择
    public static final int REQUEST_SCHOOL = 0x0066; // 毕业学校选择

    /**
     * Null until a crop finishes. Case 4 sets it to an empty string to mark a pending upload, and
     * UpdatePhotoCallBack replaces that with the path the server returns.
     */
    private String portrait_url = null; // 用户头像地址
    private RoundImageView portrait_img = null; // 用户头像
    private EditText name_text = null; // 昵称
    private ToggleButton sex_but = null; // 性别
    private Button city_but = null; // 所在区域
    /**
     * Stays null unless an area was picked on this screen; updateMyData then leaves area out of
     * keys.
     */
    private String addressCode = null; // 区域代码
    private Button school_but = null; // 毕业学校
    /**
     * Filled only by the REQUEST_SCHOOL result; updateMyDateAttached checks it to choose its keys.
     */
    private String schoolCode = null; // 学校代码
    private Button bindMobile_but = null; // 绑定手机
    private BitmapUtils bitUtil = null; // 图片加载工具
    private PopupWindow popUpPhone = null; // 选择图片来源窗口
    private TextView versionName = null; // 当前版本号
    private VersionUpdate versionUpdate = null; // 版本更新
    private HttpConnect httpConnect = null; // 网络请求对象

    /**
     * Set when a cropped image is shown; with isNickName it picks the result code in
     * backLoadPhoto.
     */
    private boolean isPhotoSelect = false; // 是否选择更换头像
    /**
     * Set once updateMyData has sent its request, whatever the reply turns out to be.
     */
    private boolean isInfoUpdate = false; // 是否更新过信息标志
    private boolean isNickName = false; // 是否更换用户名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title layout supplies Title_Title_Text and Title_But, which initUI relabels, so
        // initUI must run after the content is set.
        setCustomTitleViewAndLayout(R.layout.title_right_bg_style,
                R.layout.activity_my_data);
        initUI();
    }

    private void initUI() {
        TextView title = (TextView) findViewById(R.id.Title_Title_Text);
        title.setText(getString(R.string.MyStr_Title2));
        Button but = (Button) findViewById(R.id.Title_But);
        but.setText(getString(R.string.MyDataStr_InfoUpdate));

        portrait_img = (RoundImageView) findViewById(R.id.MyData_Portrait_Img);
        name_text = (EditText) findViewById(R.id.MyData_InputName_Text);
        name_text.setText(tableUser.getNickName());
        sex_but = (ToggleButton) findViewById(R.id.MyData_Sex_But);
        // The toggle is on only when the stored sex is exactly "男"; a null or any other value
        // leaves it off.
        sex_but.setChecked("男".equals(tableUser.getSex()));

        school_but = (Button) findViewById(R.id.MyData_School_But);
        school_but.setText(tableUser.getSchool());
        city_but = (Button) findViewById(R.id.MyData_City_But);
        city_but.setText(tableUser.getArea());
        bindMobile_but = (Button) findViewById(R.id.MyData_BindMobile_But);
        // Only shows whether a mobile number is stored; the number itself is not displayed.
        String mobileBind = !StringUtils.isEmpty(tableUser.getMobile()) ? "已绑定" : "未绑定";
        bindMobile_but.setText(mobileBind);

        versionName = (TextView) findViewById(R.id.MyData_VersionName);
        // If the package lookup fails, the error is only logged and the label keeps its layout
        // text.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            String name = "版本号：" + info.versionName;
            versionName.setText(name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        View view = LayoutInflater.from(this)
                .inflate(R.layout.view_select_photo, null);
        // Focusable, so the full-screen popup takes touches while open. Its buttons are handled by
        // the SelectPhoto cases in onClickListener.
        popUpPhone = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);

        bitUtil = new BitmapUtils(this);
        bitUtil.configDefaultLoadFailedImage(R.drawable.status_bg); // 图片加载失败显示图
        // The portrait URL is stored relative, so the base path from TableUser is put in front of
        // it.
        String imgUrl = TableUser.PATH.concat(StringUtils.isEmpty(tableUser.getPortraitUrl()) ? "" : tableUser.getPortraitUrl());
        // With no stored portrait, imgUrl is TableUser.PATH alone; if the load fails, status_bg is
        // shown.
        bitUtil.display(portrait_img, imgUrl);

        // The completion callback does nothing here, so the check result is not used by this
        // screen.
        versionUpdate = new VersionUpdate(this, new VersionUpdate.UpdateCallback() {
            @Override
            public void onCheckCompleted(int checkResult) {
            }
        });
        httpConnect = new HttpConnect(this);
    }

    /**
     * Handles both screen and popup buttons by view id; any id not listed is ignored.
     */
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.MyData_SelectPhone: // 更换头像
                // 在指定位置打开PupUpWindow
                popUpPhone.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
                break;
            case R.id.MyData_School_But: // 毕业学校
                // School and area both open SelectCityActivity. Only the request code tells
                // onActivityResult which one came back.
                Intent intentSchool = new Intent(this,
                        SelectCityActivity.class);
                startActivityForResult(intentSchool, REQUEST_SCHOOL);
                break;
            case R.id.MyData_City_But: // 所在区域
                Intent intent = new Intent(this, SelectCityActivity.class);
                startActivityForResult(intent, REQUEST_ADDRESS);
                break;
            case R.id.MyData_Password_But: // 修改密码
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
            case R.id.MyData_BindMobile_But: // 绑定手机
                Intent intentBind = new Intent(this, BindMobileActivity.class);
                startActivity(intentBind);
                break;
            case R.id.MyData_About_But: // 软件介绍
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.MyData_UpDate_But: // 软件更新
                versionUpdate.updateVersions(true);
                break;
            case R.id.SelectPhoto_Picture_But: // 选择拍照
                Intent intentPicture = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes to photo.png in the external cache dir. Cases 3 and 4 in
                // onActivityResult read that same file, so the names must match.
                intentPicture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
                        new File(getExternalCacheDir(), "photo.png")));
                startActivityForResult(intentPicture, 3);

                // The popup is closed right after launching, so its result arrives with the popup
                // gone.
                popUpPhone.dismiss();
                break;
            case R.id.SelectPhoto_Choose_But: // 本地图库
                Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
                intent2.setType("image/*");
                // The gallery returns a content Uri, which onActivityResult reads from
                // data.getData().
                startActivityForResult(intent2, 2);

                popUpPhone.dismiss();
                break;
            case R.id.SelectPhoto_Close_But: // 取消图片选择
                popUpPhone.dismiss();
                break;
            case R.id.Title_Back_But: // 返回
                backLoadPhoto();
                break;
            case R.id.Title_But: // 确定
                // Only validates and starts the save chain; the result arrives through the
                // callbacks.
                updateMyData();
                break;
        }
    }

    /**
     * 返回主页
     */
    private void backLoadPhoto() {
        // 通知主页刷新
        boolean isNetWork = httpConnect.isNetWork();
        // Nothing is set unless a save was sent and the network is up. Then 11 means photo and
        // nickname changed, 12 nickname only, and 13 photo only. Example: a new portrait with the
        // old nickname gives 13, and a save with neither flag set makes no setResult call.
        if (isNetWork && isInfoUpdate) {
            if (isPhotoSelect && isNickName) {
                setResult(11, null);
            } else if (isNickName) {
                setResult(12, null);
            } else if (isPhotoSelect) {
                setResult(13, null);
            }
        }

        MyDataActivity.this.finish();
    }

    // 接收图片回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so backing out of a picker keeps the old
        // values.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2: // 打开本地图库
                    // Gallery and camera images both pass through TeacherAnswerActivity.clipImage
                    // before anything is shown.
                    TeacherAnswerActivity.clipImage(this, data.getData());
                    break;
                case 3: // 打开相机
                    Uri imgUri = Uri.fromFile(new File(getExternalCacheDir(),
                            "photo.png"));
                    TeacherAnswerActivity.clipImage(this, imgUri);
                    break;
                case 4: // 裁剪图片返回
                    String path = new File(getExternalCacheDir(), "photo.png")
                            .toString();
                    // Reads the cropped image back from photo.png; BitmapFactory.decodeFile
                    // returns null when the file can't be decoded.
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    portrait_img.setImageBitmap(bitmap);

                    // The empty string, not null, is what updateUserInfo tests for to decide on an
                    // upload.
                    portrait_url = "";
                    isPhotoSelect = true;
                    break;
                case REQUEST_ADDRESS: // 区域选择
                    String provinceName = ""; // 城市选择不返回省份
                    String cityName = data.getStringExtra("cityName");
                    String areaName = data.getStringExtra("areaName");
                    addressCode = data.getStringExtra("areaCode");
                    // provinceName is always empty, so the label is the city followed by the area,
                    // e.g. city "A" and area "B" give "AB".
                    city_but.setText(provinceName + cityName + areaName);
                    break;
                case REQUEST_SCHOOL: // 毕业学校
                    // The code goes into schoolCode, and the name only into the button label,
                    // which updateMyDateAttached later sends.
                    schoolCode = data.getStringExtra("schoolCode");
                    String schoolName = data.getStringExtra("schoolName");
                    school_but.setText(schoolName);
                    break;
            }
        }
    }

    /**
     * 用户数据更新
     */
    private void updateMyData() {
        // Values are read back from the widgets, so the button labels, not the stored codes, are
        // what is sent as school and address.
        String name = name_text.getText().toString();
        String schoolStr = school_but.getText().toString();
        // The sex comes from the toggle's own on or off label text.
        String sexStr = sex_but.isChecked() ? sex_but.getTextOn().toString()
                : sex_but.getTextOff().toString();
        String city = city_but.getText().toString();
        // This runs before the empty check, so a changed nickname is recorded in isNickName even
        // when the save stops below; tableUser takes it once the server has accepted it.
        if (!name.equals(tableUser.getNickName())) {
            isNickName = true;
        }
        // 检查内容是否为空
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(schoolStr)
                || StringUtils.isEmpty(city)) {
            // Stops before any request, so isInfoUpdate stays as it was.
            show(getString(R.string.MyDataStr_Dialog));
            return;
        }

        RequestParams params = new RequestParams();
        // The user id is sent twice, as id and as uid.
        params.addBodyParameter("id", tableUser.getUserId());
        params.addBodyParameter("session", tableUser.getSessionId());
        params.addBodyParameter("uid", tableUser.getUserId());
        // "keys" lists which of the fields that follow the server should change; the area only
        // when one was picked on this screen, so an empty code does not replace the stored one.
        String keys = addressCode == null ? "nickname,sex,address" : "nickname,sex,address,area";
        params.addBodyParameter("keys", keys);
        params.addBodyParameter("nickname", name);
        // Maps the label to a code. Example: an on label of "男" with the toggle checked sends "1";
        // any other label sends "2".
        String sex = sexStr.equals("男") ? "1" : "2";
        params.addBodyParameter("sex", sex);
        params.addBodyParameter("address", city);
        params.addBodyParameter("area", addressCode);

        // Only starts the request; updateUserInfo handles the reply. isInfoUpdate is set at once,
        // before any reply.
        httpRequest.httpEncode("userinfoamend", params, updateUserInfo);
        isInfoUpdate = true;
    }

    /**
     * Handles the basic-info reply and, on success, moves the chain on to the photo upload or
     * straight to the school update.
     */
    private RequestCallBack<String> updateUserInfo = new RequestCallBack<String>() {

        @Override
        public void onStart() {
            // The dialog is shown once at the start of the chain; later callbacks dismiss it.
            proDialog.setMessage(getString(R.string.MyDataStr_Dialog_Update));
            proDialog.show();
        }

        @Override
        public void onFailure(HttpException arg0, String arg1) {
            proDialog.dismiss();
            show(getString(R.string.Error_NetWork));
        }

        @Override
        public void onSuccess(ResponseInfo<String> info) {
            try {
                LALog.log("UpdateUser-->" + info.result);
                JSONObject obj = new JSONObject(info.result);
                JSONObject data = obj.optJSONObject("data");
                // On a false result, data holds a message string, which optString reads. On a true
                // result, data is an object with code and msg.
                if (!obj.getBoolean("result")) {
                    proDialog.dismiss();
                    show(obj.optString("data"));
                    return;
                }

                // Only code 100 counts as success; optInt gives 0 when code is absent.
                int code = data.optInt("code");
                if (code != 100) {
                    proDialog.dismiss();
                    show(data.optString("msg"));
                    return;
                }
                // The local nickname changes only after the server has accepted it.
                tableUser.setNickName(name_text.getText().toString());

                // 上传头像
                if (portrait_url != null) {
                    FileInputStream fis;
                    try {
                        fis = new FileInputStream(new File(getExternalCacheDir(), "photo.png"));
                        // available() is passed as the upload length. UpdatePhotoCallBack
                        // continues the chain with the returned path.
                        httpRequest.updateFile(MyDataActivity.this, "photo",
                                fis, fis.available(), UpdatePhotoCallBack);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    updateMyDateAttached(null);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even when the chain goes on to a further request.
                proDialog.dismiss();
            }
        }
    };

    /**
     * 扩展数据更新
     * 
     * @param phoneURL
     *            上传图片路径
     */
    private void updateMyDateAttached(String phoneURL) {
        // Second part of a save. With a phoneURL, keys are icon,school, plus sarea when a school
        // was picked; without one, they are school or school,sarea. Example: a new photo and no
        // school picked gives keys icon,school.
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", tableUser.getUserId());
        params.addBodyParameter("session", tableUser.getSessionId());
        params.addBodyParameter("uid", tableUser.getUserId());

        String keys = null;
        if (phoneURL != null) {
            keys = schoolCode == null ? "icon,school" : "icon,school,sarea";
            params.addBodyParameter("keys", keys);
            // portrait_url holds the same value as phoneURL here, since UpdatePhotoCallBack passes
            // that field in.
            params.addBodyParameter("icon", portrait_url);
            params.addBodyParameter("school",
                    school_but.getText().toString());
            // schoolCode stays null unless a school was picked in this screen.
            // Then sarea is not listed, so the stored school code stays.
            params.addBodyParameter("sarea", schoolCode);
        } else {
            keys = schoolCode == null ? "school" : "school,sarea";
            params.addBodyParameter("keys", keys);
            params.addBodyParameter("school",
                    school_but.getText().toString());
            params.addBodyParameter("sarea", schoolCode);
        }
        httpRequest.httpEncode("userextensioninfoamend", params,
                updateUserExpandCallBack);
    }

    /**
     * Last step of the save chain; its success branch is the only place the success message is
     * shown.
     */
    private RequestCallBack<String> updateUserExpandCallBack = new RequestCallBack<String>() {

        @Override
        public void onFailure(HttpException arg0, String arg1) {
            proDialog.dismiss();
            show(getString(R.string.Error_NetWork));
        }

        @Override
        public void onSuccess(ResponseInfo<String> info) {
            try {
                LALog.log("UpdateUserExpand-->" + info.result);
                JSONObject obj = new JSONObject(info.result);
                JSONObject data = obj.optJSONObject("data");
                // Same reply shape as updateUserInfo: a message string when result is false, a
                // code object when it is true.
                if (!obj.getBoolean("result")) {
                    show(obj.optString("data"));
                    return;
                }

                int code = data.optInt("code");
                if (code != 100) {
                    show(data.optString("msg"));
                    return;
                } else {
                    show(getString(R.string.MyDataStr_Dialog_Update_Succeed));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the dialog opened in updateUserInfo.onStart, whatever the outcome.
                proDialog.dismiss();
            }
        }
    };

    /**
     * 上传用户头像
     */
    private RequestCallBack<String> UpdatePhotoCallBack = new RequestCallBack<String>() {

        @Override
        public void onFailure(HttpException arg0, String arg1) {
            proDialog.dismiss();
            show(getString(R.string.Error_NetWork));
        }

        @Override
        public void onSuccess(ResponseInfo<String> info) {
            // Handles the portrait upload reply. On success it sends the returned path on to
            // updateMyDateAttached.
            try {
                LALog.log("UpdatePhotoCallBack--->" + info.result);
                JSONObject obj = null;
                // An unparseable reply is logged and ends the chain here, without reaching the
                // outer catch.
                try {
                    obj = new JSONObject(info.result);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                JSONObject data = obj.optJSONObject("data");
                if (!obj.getBoolean("result")) {
                    proDialog.dismiss();
                    show(obj.optString("data"));
                    return;
                }

                int code = data.optInt("code");
                if (code != 100) {
                    proDialog.dismiss();
                    show(data.optString("msg"));
                    return;
                }

                JSONObject jsonPhoto = data.getJSONObject("files");
                // The path is read from data.files.photo, matching the "photo" field name given to
                // updateFile. A missing key throws into the outer catch, which only logs it.
                portrait_url = jsonPhoto.getString("photo");
                // 修改用户头像连接
                updateMyDateAttached(portrait_url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through backLoadPhoto, so the result code is set before the activity
        // finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backLoadPhoto();
        }
        return false;
    }

}
