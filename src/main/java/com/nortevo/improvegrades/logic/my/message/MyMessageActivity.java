/*
 * Hosts the user's message screen: a title bar, two tabs switched by a radio group, and a shared
 * hint view. The Answer tab holds AnswerFragment and the SystemMsg tab holds
 * SystemMessageFragment. Both fragments read hintText and the inherited request helpers from this
 * activity.
 */
package com.nortevo.improvegrades.logic.my.message;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;

/**
 * 我的消息界面
 */
public class MyMessageActivity extends BaseActivity {

    private FragmentTabHost mTabHost = null;
    private RadioGroup radioGroup = null;
    protected TextView hintText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomTitleViewAndLayout(R.layout.title_bg_style, R.layout.activity_my_message);
        initUI();
    }

    private void initUI() {
        ((TextView) findViewById(R.id.Title_Title_Text)).setText(getString(R.string.MyMessageStr_Title));
        // Built in code and laid over the content at full size, then given to each fragment as its
        // list's empty view; it is protected so the fragments in this package can reach it.
        hintText = new TextView(this);
        hintText.setGravity(Gravity.CENTER);
        hintText.setText("暂无信息记录");
        hintText.setTextColor(getResources().getColor(R.color.MyDataColor_Title));
        hintText.setTextSize(16);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        addContentView(hintText, params);
        radioGroup = (RadioGroup) findViewById(R.id.MyMessage_Group);
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(MyMessageActivity.this, getSupportFragmentManager(), android.R.id.tabcontent);
        // These tags must match the strings passed to setCurrentTabByTag in the radio listener, or
        // switching does nothing.
        mTabHost.addTab(mTabHost.newTabSpec("Answer").setIndicator("Order"), AnswerFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("SystemMsg").setIndicator("Order"), SystemMessageFragment.class, null);
    }

    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            // Any other checked id leaves the current tab as it is.
            switch (checkedId) {
                case R.id.MyMessage_Answer_But:
                    mTabHost.setCurrentTabByTag("Answer");
                    break;
                case R.id.MyMessage_SystemMsg_But:
                    mTabHost.setCurrentTabByTag("SystemMsg");
                    break;
            }
        }
    };

    /**
     * Closes the screen for whichever view this is bound to; the view argument is not used.
     */
    public void onClickListener(View view) {
        finish();
    }
}
