/*
 * Shows two fragment tabs switched by a bottom radio group, and refreshes the signed-in user's
 * profile each time the screen resumes. onCreate sets the layout, builds the tabs and starts the
 * shared region-data loader. onResume sends a user-list request, and its callback copies the
 * returned fields into tableUser, the user record held by the base activity. Server errors and
 * failed requests are shown as short messages through show.
 */
package com.nortevo.improvegrades.logic;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.logic.address.AddressData;
import com.nortevo.improvegrades.logic.my.MyFragment;
import com.nortevo.improvegrades.logic.question.QuestionFragment;
import com.nortevo.improvegrades.network.JsonResolver;
import com.nortevo.improvegrades.tools.LALog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;

public class MainActivity extends BaseActivity {
	// View
	private FragmentTabHost mTabHost = null;
	private RadioGroup radioGroup = null;

	// Listener
	private OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.MainTab_Question_But:
				mTabHost.setCurrentTabByTag("Question");
				break;

			case R.id.MainTab_My_But:
				mTabHost.setCurrentTabByTag("My");
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setConcealTitle();
		setContentView(R.layout.activity_main_question);
		initUI();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only at creation, so the profile is fetched again whenever the
		// activity returns to the foreground.
		getUserInfo();
	}

	private void initUI() {
		radioGroup = (RadioGroup) findViewById(R.id.MainTab_Bottom_Layout);
		radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);

		// setup must run before addTab, because it ties the host to this activity's fragment
		// manager and the tabcontent container.
		mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

		mTabHost.addTab(mTabHost.newTabSpec("Question").setIndicator("Order"), QuestionFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("My").setIndicator("Order"), MyFragment.class, null);
		
		// Creates or rebinds the single AddressData with this activity and no handler, and the
		// first call starts loading the region list.
		AddressData.newInstance(this, null);
	}

	private RequestCallBack<String> callBack = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException exception, String message) {
			show(getString(R.string.Error_NetWork));
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			LALog.log("UserInfo--->" + responseInfo.result);
			JsonResolver jr = new JsonResolver();
			try {
				jr.autoParse(responseInfo.result);
				HashMap<String, Object> map = jr.getUnpackMap();
				if (!Boolean.parseBoolean(map.get("result").toString())) {
					show(JsonResolver.getValue(map.get("data"), new String()));
				} else {
					if (JsonResolver.getValue(map.get("code"), new Integer(0)) == 100) {
						// A missing field is stored empty.
						tableUser.setNickName(JsonResolver.getValue(map.get("nickname"), ""));
						tableUser.setPortraitUrl(JsonResolver.getValue(map.get("icon"), ""));
						tableUser.setEmail(JsonResolver.getValue(map.get("email"), ""));
						tableUser.setMobile(JsonResolver.getValue(map.get("mob"), ""));
						tableUser.setSchool(JsonResolver.getValue(map.get("school"), ""));
						tableUser.setArea(JsonResolver.getValue(map.get("address"), ""));
						tableUser.setCurrency(JsonResolver.getValue(map.get("coin"), 0));
						// Codes 0, 1 and 2 become the unknown, male and female labels. A missing
						// value reads as -1 and falls to default, which leaves the stored sex
						// unchanged.
						switch (JsonResolver.getValue(map.get("sex"), new Integer(-1))) {
						case 0:
							tableUser.setSex("未知");
							break;
						case 1:
							tableUser.setSex("男");
							break;
						case 2:
							tableUser.setSex("女");
							break;

						default:
							break;
						}
					} else {
						show(JsonResolver.getValue(map.get("msg"), new String()));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void getUserInfo() {
		// Asks the userlist action for one record by id, passing the current user's id both as the
		// caller and as the target uid.
		httpRequest.httpEncode("userlist", new String[] { "id", "session", "action", "uid", "limit", "idtype" },
				new String[] { tableUser.getUserId(), tableUser.getSessionId(), "byid", tableUser.getUserId(), "", "",
						"API_SECRET_PLACEHOLDER" }, callBack);
	}
}
