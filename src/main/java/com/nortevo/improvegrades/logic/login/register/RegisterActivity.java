/*
 * Hosts the registration steps as fragments in one container, starting with RegisterFirstFragment;
 * each later step replaces the one before it.
 */
package com.nortevo.improvegrades.logic.login.register;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;

/**
 * Description:注册
 * 
 */
public class RegisterActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_bg_style, R.layout.fragment_layout);
		initUI();
	}

	/**************************初始化**************************/
	private RegisterFirstFragment first = null;
	/**
	 * Filled in by the steps: the first fragment stores mobile and authCode after the server
	 * accepts the code, and the second stores password.
	 */
	protected String mobile = null;
	protected String password = null;
	protected String authCode = null;
	
	//初始化
	private void initUI() {
		//标题
		((TextView) findViewById(R.id.Title_Title_Text)).setText(R.string.RegisterStr_Title);
		//显示碎片
		first = new RegisterFirstFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// A recreated screen has its steps restored there already.
		if (getSupportFragmentManager().findFragmentById(R.id.Fragmen_Layout) == null)
			ft.add(R.id.Fragmen_Layout, first);
		// Committed even when nothing was added, which leaves the restored fragments as they are.
		ft.commit();
	}
}
