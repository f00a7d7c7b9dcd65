/*
 * Builds the last registration screen, where the user enters a nickname, picks a school, chooses a
 * grade, gives an optional invite code and accepts the protocol. On creation it binds the views
 * and requests the grade list, and that response fills the spinner adapter. Selecting a spinner
 * row stores the grade code, and the school picker's result stores the city, area and school name.
 * Pressing register checks the input, then sends these values together with the mobile, password
 * and auth code held by the parent RegisterActivity. Responses arrive in onRequestSuccess keyed by
 * request code, and a successful registration saves the session and hands over to the login
 * screen.
 */
package com.nortevo.improvegrades.logic.login.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseFragment;
import com.nortevo.improvegrades.logic.address.SelectCityActivity;
import com.nortevo.improvegrades.logic.address.adapter.GradeAdapter;
import com.nortevo.improvegrades.logic.login.LoginActivity;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.tools.AppUtils;
import com.nortevo.improvegrades.tools.StringUtils;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONObject;

/**
 * 注册第三步
 *
 */
public class RegisterThirdFragment extends BaseFragment {

    private EditText nickName_text = null;//昵称输入框
    private TextView school_text = null;//学校输入框
    private Button reg_but = null;//注册
    private Button school_but = null;//学校选择
    private EditText inviteCode_text = null;//邀请码
    private GradeAdapter adapter = null;//年级适配器
    private Spinner grade_spi = null;//年级选择
    private CheckBox protocol_check = null;//协议选择框

    /**
     * Request codes tell apart which call a response belongs to; onRequestStart shows the progress
     * dialog only for REQUEST_CODE_REGISTER, so the grade list loads without it.
     */
    private final int REQUEST_CODE_GRADE = 10;//获取年级
    private final int REQUEST_CODE_REGISTER = 20;//注册

    private SharedPreferences sp = null;
    /**
     * Set in initUI by casting the host activity, so this fragment must be hosted by
     * RegisterActivity, which supplies mobile, password and authCode from the earlier steps.
     */
    private RegisterActivity regActivity = null;

    /**
     * cityCode, areaCode and schoolName stay null until the school picker returns RESULT_OK in
     * onActivityResult.
     */
    private String cityCode = null;//城市code
    private String areaCode = null;//区域code
    private String schoolName = null;//学校名
    /**
     * Filled by the spinner selection listener from the chosen row's holder, and null until a row
     * is selected.
     */
    private String gradeCode = null;//年级code

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_third, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initUI must run before getGradeData, because the grade response writes into the adapter
        // that initUI creates.
        initUI();
        getGradeData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the school picker is started for a result here (code 1001), so the request code is
        // not examined and any OK result is read as a school choice.
        if (resultCode == Activity.RESULT_OK) {
            cityCode = data.getStringExtra("cityCode");
            areaCode = data.getStringExtra("areaCode");
            schoolName = data.getStringExtra("schoolName");
            school_text.setText(schoolName);
        }
    }

    /**
     * 初始化UI
     */
    private void initUI() {

        // getView is available here because onActivityCreated runs after onCreateView has returned
        // the inflated layout.
        View view = getView();

        nickName_text = (EditText) view.findViewById(R.id.RegisterThird_NickName_Edit);
        school_text = (TextView) view.findViewById(R.id.RegisterThird_School_Text);
        protocol_check = (CheckBox) view.findViewById(R.id.RegisterThird_Protocol_Check);
        inviteCode_text = (EditText) view.findViewById(R.id.RegisterThird_InviteCode);

        reg_but = (Button) view.findViewById(R.id.RegisterThird_Register_But);
        reg_but.setOnClickListener(onClickListener);

        school_but = (Button) view.findViewById(R.id.RegisterThird_School_But);
        school_but.setOnClickListener(onClickListener);

        //初始化年级
        adapter = new GradeAdapter(getActivity(), Gravity.LEFT | Gravity.CENTER_VERTICAL);
        grade_spi = (Spinner) view.findViewById(R.id.RegisterThird_Grade_SP);
        // The adapter starts with no rows; they arrive later through adapter.setData in the grade
        // response.
        grade_spi.setAdapter(adapter);
        grade_spi.setOnItemSelectedListener(onItemSelectedListener);

        //获得SharedPreferences
        sp = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);

        //初始化RegisterActivity
        regActivity = (RegisterActivity) getActivity();
    }

    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Each row view carries a GradeAdapter.ViewHolder as its tag, and its id field is
            // taken as the grade code sent at registration.
            GradeAdapter.ViewHolder holder = (GradeAdapter.ViewHolder) view.getTag();
            gradeCode = holder.id;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                //选择学校
                case R.id.RegisterThird_School_But:
                    Intent intent = new Intent(getActivity(), SelectCityActivity.class);
                    // The picker's reply comes back through onActivityResult, which copies its
                    // city, area and school extras.
                    startActivityForResult(intent, 1001);
                    break;
                //注册
                case R.id.RegisterThird_Register_But:
                    register();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取年级
     */
    private void getGradeData() {
        requestData(HttpRequest.URL_GetGrade, null, REQUEST_CODE_GRADE);
    }

    /**
     * 注册
     */
    private void register() {
        // Trimming makes a nickname of only spaces count as empty.
        String nickName = nickName_text.getText().toString().trim();
        // Checks run in order (nickname first, then protocol), and only the first failure is
        // shown, with no request sent.
        if (StringUtils.isEmpty(nickName)) {
            show(R.string.Error_Register_NickName);
        } else if (!protocol_check.isChecked()) {
            show(R.string.Warning_Register_Protocol);
        } else {
            //生成参数
            String channelCode = AppUtils.getChannel(getActivity());
            String toke = AppUtils.getUmengToke(getActivity());
            RequestParams params = new RequestParams();
            //基础数据
            params.addBodyParameter("mob", regActivity.mobile);//手机号
            params.addBodyParameter("password", regActivity.password);//密码
            params.addBodyParameter("idtype", "0");//身份类型
            params.addBodyParameter("nickname", nickName);//昵称
            params.addBodyParameter("verify", regActivity.authCode);//验证码
            params.addBodyParameter("key", "REGISTER_KEY_PLACEHOLDER");//注册key
            params.addBodyParameter("tag", channelCode);//客户端渠道
            params.addBodyParameter("device_tokens", toke);
            params.addBodyParameter("reg_type", "1");

            //扩展信息
            params.addBodyParameter("city", cityCode);//城市
            params.addBodyParameter("area", areaCode);//市区
            params.addBodyParameter("school", schoolName);//学校
            params.addBodyParameter("grade", gradeCode);//年级
            // The invite code is optional and is sent trimmed, possibly as an empty string.
            params.addBodyParameter("inviteCode", inviteCode_text.getText().toString().trim());//邀请码

            requestData(HttpRequest.URL_REG, params, REQUEST_CODE_REGISTER);
        }
    }

    @Override
    public void onRequestStart(int requestCode) {
        if (requestCode == REQUEST_CODE_REGISTER) {
            // proDialog is inherited from BaseFragment and is shown only while the register
            // request runs.
            proDialog.setMessage(getString(R.string.RegisterStr_ProDialog));
            proDialog.show();
        }
    }

    @Override
    public void onRequestSuccess(int requestCode, JSONObject data) {
        super.onRequestSuccess(requestCode, data);
        switch (requestCode) {
            case REQUEST_CODE_GRADE:
                adapter.setData(data.optJSONArray("list"));
                break;
            case REQUEST_CODE_REGISTER:
                // Shows the server's own message before moving on.
                show(data.optString("msg"));
                //注册成功
                tableUser.setUserId(data.optString("id"));
                tableUser.setSessionId(data.optString("session"));
                // The registration mobile is stored under "name" beside the password in the
                // "login" preferences; commit writes each value synchronously, so both are saved
                // before LoginActivity starts.
                sp.edit().putString("name", regActivity.mobile).commit();
                sp.edit().putString("password", regActivity.password).commit();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                // Finishing the host RegisterActivity removes the whole registration flow from the
                // back stack.
                getActivity().finish();
                break;
            default:
                break;
        }
    }

}
