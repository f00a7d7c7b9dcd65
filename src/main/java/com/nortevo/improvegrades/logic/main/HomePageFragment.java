/*
 * Drives the home screen: a random quotation, the user's points, a daily sign-in button, a task
 * button and a list of feature entries. Each time it resumes with a logged-in user, it requests
 * the user status, and the reply fills the point counters, sets the sign-in button and updates
 * tableUser's currency. A sign-in reply with code 100 shows a confirmation dialog, disables the
 * button and requests the status again. Every click handled by the shared listener requires login.
 * List rows 0 and 1 send a logged-out user to LoginActivity.
 */
package com.nortevo.improvegrades.logic.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseFragment;
import com.nortevo.improvegrades.logic.diacrisis.WrongTopicActivity;
import com.nortevo.improvegrades.logic.login.LoginActivity;
import com.nortevo.improvegrades.logic.piazza.PiazzaActivity;
import com.nortevo.improvegrades.logic.question.AskQuestionActivity;
import com.nortevo.improvegrades.logic.selfstudy.CoachWebActivity;
import com.nortevo.improvegrades.logic.selfstudy.TaskDialogActivity;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.tools.DateUtils;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

/**
 * 新首页
 *
 */
public class HomePageFragment extends BaseFragment {

    /**
     * Its enabled state and label follow signStatus from the user status reply, and a successful
     * sign-in also changes them directly.
     */
    private Button registr_but = null;//每日签到
    private ListView list = null;//列表
    private ListAdapter adapter = null;//适配器
    private TextView integral = null;//积分
    private TextView learnCurrency = null;//学币
    private TextView saying_text = null;//格言

    /**
     * Built once in initUI with signinView as its content; tapping that view (id 1000) dismisses
     * it.
     */
    private Dialog siginDialog = null;//签到成功提示
    private View signinView = null;//签到成功提示界面

    private String[] quotations = null;//格言

    private final int RequestCode_AllAskNum = 10;//获取总提问数
    private final int RequestCode_Registr = 20;//每日签到
    private final int RequestCode_UserStatus = 30;//获取用户状态
    /**
     * Points to the "exercise" preferences, whose "date" entry the task button compares with
     * today's date.
     */
    private SharedPreferences sp = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_home_page, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
    }

    @Override
    public void onResume() {
        // Runs on every return to this fragment, so points and sign-in state refresh after other
        // screens; it does nothing while logged out.
        super.onResume();

        if (tableUser.isLogin()){
            getUserStatus();
        }
    }

    private void initUI(){

        quotations = getResources().getStringArray(R.array.quotations);

        View v = getView();
        integral = (TextView) v.findViewById(R.id.NewHomePage_Integral);
        learnCurrency = (TextView) v.findViewById(R.id.NewHomePage_LearnCurrency);
        saying_text = (TextView) v.findViewById(R.id.NewHomePage_Saying_Text);
        // nextInt can be negative, so the remainder lies between -(length-1) and length-1, and abs
        // turns it into a valid index; for example, with 5 quotations, -7 % 5 = -2, giving index
        // 2.
        saying_text.setText(quotations[Math.abs(new Random().nextInt()%quotations.length)]);

        registr_but = (Button) v.findViewById(R.id.NewHomePage_DailyRegist_But);
        registr_but.setOnClickListener(onClickListener);

        Button task_but = (Button) v.findViewById(R.id.NewHomePage_Saying_Task_But);
        task_but.setOnClickListener(onClickListener);

        adapter = new ListAdapter();
        list = (ListView) v.findViewById(R.id.NewHomePage_List);
        list.setAdapter(adapter);
        list.setOnItemClickListener(onItemClickListener);

        signinView = LayoutInflater.from(getActivity()).inflate(R.layout.view_signin, null);
        // This fixed id lets the shared click listener recognise the dialog view in its case 1000.
        signinView.setId(1000);
        signinView.setOnClickListener(onClickListener);
        siginDialog = new Dialog(getActivity(), R.style.customDialog);
        siginDialog.setContentView(signinView);

        sp = getActivity().getSharedPreferences("exercise", Context.MODE_PRIVATE);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The login check covers the sign-in button, the task button and the dialog view
            // alike; a logged-out user gets only a message.
            if (!tableUser.isLogin()) {
                show("请先登录");
            }else {
                switch (v.getId()) {
                    //签到按钮
                    case R.id.NewHomePage_DailyRegist_But:
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("uid", tableUser.getUserId());
                        requestData(HttpRequest.URL_Signday, params, RequestCode_Registr);
                        break;
                    //我的格言任务
                    case R.id.NewHomePage_Saying_Task_But:
                        // When the stored "date" equals DateUtils.getStringDateShort(), the daily
                        // task web page opens; otherwise TaskDialogActivity is shown.
                        if (sp.getString("date", "").equals(DateUtils.getStringDateShort()))
                        {
                            Intent intent = new Intent(getActivity(), CoachWebActivity.class);
                            intent.putExtra("title", "每日任务");
                            intent.putExtra("url", "http://m.app-host.example/tfb/study.php?uid=" + tableUser.getUserId());
                            startActivity(intent);
                        }
                        else
                            startActivity(new Intent(getActivity(),TaskDialogActivity.class));
                        break;
                    //签到界面
                    case 1000:
                        siginDialog.dismiss();
                        break;
                }
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only rows 0 (ask question) and 1 (wrong topics) need login; a logged-out tap on them
            // opens LoginActivity and finishes the host activity.
            if (!tableUser.isLogin() && (position == 0 || position == 1)) {
                //提问和错题没有登录则跳转到登录
                startActivity(new Intent(getActivity(), LoginActivity.class));//跳转到登录
                getActivity().finish();
            }else {
                switch (position) {
                    case 0:
                        startActivity(new Intent(getActivity(), AskQuestionActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(getActivity(), WrongTopicActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(getActivity(), PiazzaActivity.class));
                        break;
                }
            }
        }
    };

    private void getUserStatus(){
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", tableUser.getUserId());

        requestData(HttpRequest.URL_QueryUserStatus, params, RequestCode_UserStatus);
    }

    @Override
    public void onRequestSuccess(int requestCode, JSONObject data) {
        super.onRequestSuccess(requestCode, data);
        switch (requestCode){
            case RequestCode_AllAskNum:
                adapter.updateNum(data.optString("size", ""));
                break;
            case RequestCode_Registr:
                // Only code 100 counts as a sign-in; any other reply leaves the button and dialog
                // unchanged.
                if (data.optInt("code") == 100) {
                    siginDialog.show();
                    registr_but.setEnabled(false);
                    registr_but.setText("已签到");
                    // Requests the status again so the point counters show the points from this
                    // sign-in.
                    getUserStatus();
                }
                break;
            case RequestCode_UserStatus:
                // The status is taken from the first object in the reply's "list" array.
                JSONObject jsonObject = data.optJSONArray("list").optJSONObject(0);
                integral.setText(jsonObject.optString("todayPoint", "0"));
                learnCurrency.setText(jsonObject.optString("allPoint", "0"));
                // signStatus 0 means not yet signed in today, so the button stays enabled and
                // reads "每日签到"; any other value, for example 1, disables it and reads "已签到".
                registr_but.setEnabled(jsonObject.optInt("signStatus") == 0);
                registr_but.setText(jsonObject.optInt("signStatus") == 0 ? "每日签到" : "已签到");
                // allPoint is shown as the learning-currency text and also stored on tableUser as
                // a long, with a default of 0 when absent.
                tableUser.setCurrency(jsonObject.optLong("allPoint", 0));
                break;
        }
    }

    private class ListAdapter extends BaseAdapter{

        /**
         * Each row is a map with "title", "hint" and "icon" keys, which getView reads and casts.
         */
        private ArrayList<HashMap<String, Object>> list = null;

        public ListAdapter() {
            list = new ArrayList<HashMap<String, Object>>();

            list.add(createData("拍照提问", "15分钟解决难题，真人在线一对一", R.drawable.eind_2));
            list.add(createData("定制立体教辅", "传错题，获得专属辅导与资料", R.drawable.eind_3));
        }

        /**
         * The icon is stored as an Integer resource id and the title and hint as CharSequence
         * values, the types getView casts them to.
         */
        private HashMap<String, Object> createData(String title, String hint, int iconId){
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("title", title);
            map.put("hint", hint);
            map.put("icon", iconId);
            return map;
        }

        private void updateNum(String number){
            HashMap<String, Object> map = list.get(2);
            map.put("hint", Html.fromHtml("<html>看他人如何提问，累计答疑" +
                    "<font color='#FF0000'><big>" +number + "</big></font>题</html>"));
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and filled from the map at this position.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_home, null);
            ((ImageView) view.findViewById(R.id.ItemHome_Icon)).setImageResource((Integer) list.get(position).get("icon"));
            ((TextView) view.findViewById(R.id.ItemHome_Title)).setText((CharSequence) list.get(position).get("title"));
            ((TextView) view.findViewById(R.id.ItemHome_Hint)).setText((CharSequence) list.get(position).get("hint"));
            return view;
        }
    }
}
