/*
 * Loads the user's saved shipping address into four text fields and sends edited values back to
 * the server. Both requests go through requestData with their own request code, and
 * onRequestSuccess uses that code to decide whether to fill the fields or to close the screen.
 * initViews must run before the load request, because the load response writes into the fields it
 * looks up. Either response is acted on only when its "list" array has at least one entry.
 */
package com.nortevo.improvegrades.logic.address;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.api.ApiUrls;
import com.nortevo.improvegrades.base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址管理类
 *
 */
public class ConsigneeMassageActivity extends BaseActivity {
    EditText nameEditText;
    EditText phoneEditText;
    EditText cityEditText;
    EditText addressEditText;
    private Button saveButton;
    /**
     * The two codes must differ, since they are the only way onRequestSuccess tells a load reply
     * from a save reply.
     */
    private final int loadRequestCode= 10;
    private final int saveRequestCode= 11;
    /**
     * A single listener instance serves both the title back button and the save button, wired up
     * in initViews.
     */
    private View.OnClickListener clickListener= new ConsigneeClickListener(this);

    // region 初始化

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCustomTitleViewAndLayout(R.layout.title_bg_style,
                R.layout.activity_consigneemassage);
        initViews();
        requestConsigneeInfo();
    }

    private void initViews() {
        ((Button) findViewById(R.id.Title_Back_But))
                .setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.Title_Title_Text)).setText("收货地址");
        nameEditText= (EditText) findViewById(R.id.ConsigneeMassage_name);
        phoneEditText= (EditText) findViewById(R.id.ConsigneeMassage_phonenumber);
        cityEditText= (EditText) findViewById(R.id.ConsigneeMassage_addressCity);
        addressEditText= (EditText) findViewById(R.id.ConsigneeMassage_detailedaddress);
        saveButton= (Button) findViewById(R.id.ConsigneeMassage_save_btn);
        saveButton.setOnClickListener(clickListener);
    }

    private void requestConsigneeInfo() {
        RequestParams params= new RequestParams();
        params.addBodyParameter("uid", tableUser.getUserId());
        requestData(ApiUrls.GET_CONSIGNEE, params, loadRequestCode);
    }

    /**
     * Field values are trimmed and sent under the same keys (name, mob, area, address) that the
     * load reply is read from, so a saved address reloads into the same fields.
     */
    final void saveConsignee() {
        RequestParams params= new RequestParams();
        params.addBodyParameter("uid", tableUser.getUserId());
        params.addBodyParameter("name", nameEditText.getText().toString().trim());
        params.addBodyParameter("mob", phoneEditText.getText().toString().trim());
        params.addBodyParameter("area", cityEditText.getText().toString().trim());
        params.addBodyParameter("address", addressEditText.getText().toString().trim());
        requestData(ApiUrls.SAVE_CONSIGNEE, params, saveRequestCode);
    }

    // endregion

    @Override
    public void onRequestSuccess(int requestCode, JSONObject json) {
        super.onRequestSuccess(requestCode, json);
        // A reply without a non-empty "list" array is ignored for both codes, so a save reply
        // lacking it leaves this screen open.
        JSONArray jsonArray= json.optJSONArray("list");
        if (jsonArray != null && jsonArray.length() >= 1) {
            switch (requestCode) {
                case loadRequestCode:
                    try {
                        // Only the first entry is shown; optString fills a field with empty text
                        // when its key is absent.
                        JSONObject jsonObject= jsonArray.getJSONObject(0);
                        nameEditText.setText(jsonObject.optString("name"));
                        phoneEditText.setText(jsonObject.optString("mob"));
                        cityEditText.setText(jsonObject.optString("area"));
                        addressEditText.setText(jsonObject.optString("address"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case saveRequestCode:
                    // 关掉输入法
                    InputMethodManager imm= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus()
                                    .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // The keyboard is hidden before finishing so it does not stay up over the
                    // previous screen.
                    finish();
                    break;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 关掉输入法
        InputMethodManager imm= (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Every touch that reaches the activity hides the keyboard before the default handling
        // runs.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        return super.onTouchEvent(event);
    }
}
