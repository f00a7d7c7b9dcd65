/*
 * Shows the signed-in user's profile screen and acts on its buttons. initUI fills the header from
 * the inherited tableUser and wires every button to one shared click listener, which opens other
 * activities, shares, or logs out. Changing the portrait runs in steps: the popup starts the
 * camera or the gallery, and onActivityResult compresses the chosen image into the app image
 * folder, shows it and uploads it. On upload success, onRequestSuccess sends the returned path as
 * the user's icon and stores it in tableUser. onResume reads nickname_text, so it relies on
 * onActivityCreated having run initUI first.
 */
package com.nortevo.improvegrades.logic.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseFragment;
import com.nortevo.improvegrades.logic.login.LoginActivity;
import com.nortevo.improvegrades.logic.my.myinfo.MyDataActivity;
import com.nortevo.improvegrades.logic.pay.MyOrderActivity;
import com.nortevo.improvegrades.logic.selfstudy.CoachRecordActivity;
import com.nortevo.improvegrades.logic.share.ShareHelper;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.tools.ImageUtlis;
import com.nortevo.improvegrades.tools.PathUtil;
import com.nortevo.improvegrades.tools.StringUtils;
import com.nortevo.improvegrades.widget.RoundAngleImageView;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;

import org.json.JSONObject;

/***
 * 我的
 *
 * @ClassName: MyFragment
 */
public class MyFragment extends BaseFragment {
    /**
     * Codes passed to requestData and matched again in onRequestSuccess. Only the upload code has
     * a branch there; the portrait-update response gets only the base class handling.
     */
    private final int REQUEST_CODE_UPLOAD_IMAGE = 10, REQUEST_CODE_PORTRAIT = 20;

    /**
     * The camera and the gallery share this one code. onActivityResult tells them apart by whether
     * the result intent carries a data Uri.
     */
    private final int REQUEST_PICTURE = 2;
    /**
     * Holds the file the camera writes to and, after compression, the file that uploadImage sends.
     * It is reset to null when a result is cancelled or camera compression fails.
     */
    private File portraitFile = null;
    private RoundAngleImageView portrait_img = null;
    private TextView nickname_text = null, userid_text = null;
    private RelativeLayout info_but = null;
    private TextView learnCurrency_text = null;

    /**
     * Built once in popupUI and reused for every portrait tap.
     */
    private PopupWindow selectPhotos = null;
    private Button picture_but = null, choose_but = null, close_but = null;


    /**
     * Created in initUI; onActivityResult also hands it every result through ssoHandler.
     */
    private ShareHelper shareHelper = null;

    public MyFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
        popupUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume so a nickname edited in another screen shows on return.
        nickname_text.setText(tableUser.getNickName());
    }

    /**
     * The title views are looked up on the host activity rather than on this fragment's view,
     * because they belong to the activity's title bar.
     */
    private void initUI() {
        // -------------------------------------------------------------------------------------- 头
        ((TextView) getActivity().findViewById(R.id.Title_Title_Text))
                .setText(R.string.MyStr_Title);
        ((Button) getActivity().findViewById(R.id.Title_Back_But))
                .setVisibility(View.INVISIBLE);
        // -------------------------------------------------------------------------------------- 个人信息
        View v = getView();
        portrait_img = (RoundAngleImageView) (v.findViewById(R.id.My_Portrait_Img));
        portrait_img.setOnClickListener(onClickListener);
        // The portrait is only requested when a stored portrait path is non-empty; the path is
        // appended to a fixed image host prefix.
        if (!StringUtils.isEmpty(tableUser.getPortraitUrl()))
            bitmapUtils.display(
                    portrait_img, "http://img.example/tfb/" + tableUser.getPortraitUrl());

        nickname_text = (TextView) v.findViewById(R.id.My_Nickname_Text);
        userid_text = (TextView) v.findViewById(R.id.My_UserId_Text);
        // For example, user id 1024 gives "ID：1024".
        userid_text.setText(String.format("ID：%1$s", tableUser.getUserId()));
        info_but = (RelativeLayout) v.findViewById(R.id.My_Info_But);
        info_but.setOnClickListener(onClickListener);
        learnCurrency_text = (TextView) v.findViewById(R.id.My_LearnCurrency);
        // The balance is appended directly to the label, so a currency of 30 shows "学币30".
        learnCurrency_text.setText("学币" + tableUser.getCurrency());
        ((RelativeLayout) v.findViewById(R.id.My_LearnCurrencyExplain_But))
                .setOnClickListener(onClickListener);
        // -------------------------------------------------------------------------------------- 我的菜单
        ((Button) v.findViewById(R.id.My_Tutorship_But))
                .setOnClickListener(onClickListener);
        ((Button) v.findViewById(R.id.My_Task_But))
                .setOnClickListener(onClickListener);
        ((Button) v.findViewById(R.id.My_Question_But))
                .setOnClickListener(onClickListener);
        ((Button) v.findViewById(R.id.My_Collect_But))
                .setOnClickListener(onClickListener);
        ((Button) v.findViewById(R.id.My_Order_But))
                .setOnClickListener(onClickListener);
        // -------------------------------------------------------------------------------------- 邀请
        ((Button) v.findViewById(R.id.My_InviteStudents_But))
                .setOnClickListener(onClickListener);
        ((Button) v.findViewById(R.id.My_InviteCode_But))
                .setOnClickListener(onClickListener);
        // -------------------------------------------------------------------------------------- 其他
        ((Button) v.findViewById(R.id.My_Share_But))
                .setOnClickListener(onClickListener);
        ((Button) v.findViewById(R.id.My_About_But))
                .setOnClickListener(onClickListener);
        ((Button) v.findViewById(R.id.My_Notify_But))
                .setOnClickListener(onClickListener);
        ((Button) v.findViewById(R.id.My_Logout_But))
                .setOnClickListener(onClickListener);
        shareHelper = new ShareHelper(getActivity());
    }

    /**
     * The popup view is inflated with no parent, and both dimensions are MATCH_PARENT, so it fills
     * the window. Passing true makes it focusable while shown.
     */
    private void popupUI() {
        View vSelectPhoto = LayoutInflater.from(getActivity()).inflate(R.layout.view_select_photo,
                null);
        picture_but = (Button) vSelectPhoto.findViewById(R.id.SelectPhoto_Picture_But);
        picture_but.setOnClickListener(onClickListener);
        choose_but = (Button) vSelectPhoto.findViewById(R.id.SelectPhoto_Choose_But);
        choose_but.setOnClickListener(onClickListener);
        close_but = (Button) vSelectPhoto.findViewById(R.id.SelectPhoto_Close_But);
        close_but.setOnClickListener(onClickListener);

        selectPhotos = new PopupWindow(vSelectPhoto, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
    }

    /**
     * One listener serves the profile buttons, the portrait and the three popup buttons, and
     * dispatches on the clicked view's id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.My_Info_But:
                    MyFragment.this.startActivity(
                            new Intent(MyFragment.this.getActivity(), MyDataActivity.class));
                    break;

                case R.id.My_Portrait_Img:
                    // Shown at offset 0,0 with no gravity; because the popup is full size, it
                    // covers the whole window.
                    selectPhotos.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
                    break;


                case R.id.My_LearnCurrencyExplain_But:
                    MyFragment.this.startActivity(
                            new Intent(
                                    MyFragment.this.getActivity(),
                                    LearnCurrencyExplainActivity.class));
                    break;

                case R.id.My_Question_But:
                    MyFragment.this.startActivity(
                            new Intent(MyFragment.this.getActivity(), MyQuestionActivity.class));
                    break;

                case R.id.My_Collect_But:
                    MyFragment.this.startActivity(
                            new Intent(MyFragment.this.getActivity(), MyCollectActivity.class));
                    break;

                case R.id.My_Tutorship_But:
                    MyFragment.this.startActivity(
                            new Intent(MyFragment.this.getActivity(), CoachRecordActivity.class));
                    break;

                case R.id.My_Order_But:
                    MyFragment.this.startActivity(
                            new Intent(MyFragment.this.getActivity(), MyOrderActivity.class));
                    break;

                case R.id.My_Task_But:
                    MyFragment.this.startActivity(
                            new Intent(MyFragment.this.getActivity(), MyTaskActivity.class));
                    break;


                case R.id.My_InviteStudents_But:
                    MyFragment.this.startActivity(
                            new Intent(MyFragment.this.getActivity(), InviteStudentsActivity.class));
                    break;

                case R.id.My_InviteCode_But:
                    MyFragment.this.startActivity(
                            new Intent(MyFragment.this.getActivity(), InviteCodeActivity.class));
                    break;

                case R.id.My_Share_But:
                    shareHelper.contentFixedShare();
                    shareHelper.openShare();
                    break;

                case R.id.My_About_But:
                    MyFragment.this.startActivity(
                            new Intent(MyFragment.this.getActivity(), AboutActivity.class));
                    break;


                case R.id.My_Notify_But:
                    MyFragment.this.startActivity(
                            new Intent(MyFragment.this.getActivity(), NotifyMessageActivity.class));
                    break;

                case R.id.My_Logout_But:
                    // Logging out clears the "isLogin" flag and the stored "id", then nulls the
                    // in-memory user id. commit writes synchronously, so both values are saved
                    // before the login screen starts. Finishing the host afterwards keeps back
                    // navigation from returning to this profile.
                    SharedPreferences spLogin = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
                    spLogin.edit().putBoolean("isLogin", false).commit();

                    SharedPreferences spOtherLogin = getActivity().getSharedPreferences("OtherLogin", Context.MODE_PRIVATE);
                    spOtherLogin.edit().putString("id", null).commit();
                    tableUser.setUserId(null);

                    MyFragment.this.startActivity(
                            new Intent(MyFragment.this.getActivity(), LoginActivity.class));
                    MyFragment.this.getActivity().finish();
                    break;

                // 选择头像弹窗
                case R.id.SelectPhoto_Picture_But:
                    try {
                        selectPhotos.dismiss();

                        // Each capture gets a new file named by the current millisecond count,
                        // such as "<millis>.jpg". With EXTRA_OUTPUT set, the camera writes the
                        // full image there, and the result usually carries no data Uri, which
                        // sends onActivityResult into its camera branch.
                        portraitFile = null;
                        portraitFile = new File(PathUtil.getImagePath(getActivity()),
                                System.currentTimeMillis() + ".jpg");
                        Intent intentPhoto = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE)
                                .putExtra(MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(portraitFile));
                        // Any exception, such as a missing camera app, is only printed; the popup
                        // has already been dismissed.
                        startActivityForResult(intentPhoto, REQUEST_PICTURE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.SelectPhoto_Choose_But:
                    // Any image type may be picked; the result returns with a content Uri in its
                    // data.
                    Intent intentAlbum = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                    startActivityForResult(intentAlbum, REQUEST_PICTURE);
                    selectPhotos.dismiss();
                    break;

                case R.id.SelectPhoto_Close_But:
                    selectPhotos.dismiss();
                    break;
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            String file = null;
            if (requestCode == REQUEST_PICTURE && resultCode == Activity.RESULT_OK) {
                if (data != null && data.getData() != null) {
                    File fCompres = new File(PathUtil.getImagePath(getActivity()),
                            System.currentTimeMillis() + ".jpg");

                    file = ImageUtlis.getAlbumPhotos(getActivity(), data.getData());
                    // A failed compression shows a warning and returns early. That skips both the
                    // upload and the ssoHandler call at the end.
                    if (!ImageUtlis.compressToFile(new File(file), fCompres, 100)) {
                        show(R.string.Warning_AskQuestion_Photo);
                        return;
                    }
                    // From here on, the compressed copy, not the original album file, is both
                    // displayed and uploaded.
                    file = fCompres.toString();
                    portraitFile = fCompres;


                } else {
                    if (!ImageUtlis.compressToFile(portraitFile, portraitFile, 100)) {
                        portraitFile = null;
                        show(R.string.Warning_AskQuestion_Photo);
                        return;
                    }
                    file = portraitFile.toString();
                }
                bitmapUtils.display(portrait_img, file);
                uploadImage();
            } else {
                portraitFile = null;
            }
            // Reached for every result code, so the share helper sees results that are not its own
            // as well.
            shareHelper.ssoHandler(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends a multipart request with the user id, the session and portraitFile under field "photo"
     * as "photo.jpg". Both branches of onActivityResult set portraitFile before calling this.
     */
    private void uploadImage() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", tableUser.getUserId());
        params.addBodyParameter("session", tableUser.getSessionId());
        params.addBodyParameter("photo", portraitFile, "photo.jpg", "", "");
        requestData(HttpRequest.URL_UPDATEFILE, params, REQUEST_CODE_UPLOAD_IMAGE);
    }

    /**
     * Second step after the upload: stores the server path under key "icon" through the
     * user-extension request. The same user id is sent as both "id" and "uid".
     */
    private void updatePortrait(String data) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("session", tableUser.getSessionId());
        params.addBodyParameter("id", tableUser.getUserId());
        params.addBodyParameter("uid", tableUser.getUserId());
        params.addBodyParameter("keys", "icon");
        params.addBodyParameter("icon", data);

        requestData(HttpRequest.URL_USEREXTENSION, params, REQUEST_CODE_PORTRAIT);
    }

    @Override
    public void onRequestSuccess(int requestCode, JSONObject jsonObject) {
        super.onRequestSuccess(requestCode, jsonObject);
        switch (requestCode) {
            case REQUEST_CODE_UPLOAD_IMAGE:
                // The server returns the stored path at files.photo. It is saved into tableUser
                // right away, so the next initUI shows it without waiting for the updatePortrait
                // response.
                String portraitUrl = jsonObject.optJSONObject("files").optString("photo");
                updatePortrait(portraitUrl);
                tableUser.setPortraitUrl(portraitUrl);
                break;
        }
    }
}
