/*
 * Runs the second registration step: the user types a password twice. Once it passes the format
 * check and both entries match, the password is stored in RegisterActivity and
 * RegisterThirdFragment replaces this fragment. The title back button pops the back stack to
 * return to the first step.
 */
package com.nortevo.improvegrades.logic.login.register;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseFragment;
import com.nortevo.improvegrades.tools.RegexUtil;
import com.nortevo.improvegrades.tools.StringUtils;

public class RegisterSecondlyFragment extends BaseFragment {
	private Button back_but = null;// 返回
	private EditText password_text = null;// 密码输入框
	private EditText verifyPassword_text = null;// 验证密码输入框
	private Button next_but = null;// 下一步按钮

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_register_secondly, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
	}

	// 初始化
	private void initUI() {
		password_text = (EditText) getView().findViewById(R.id.RegisterSecondly_Password_Eidt);
		verifyPassword_text = (EditText) getView().findViewById(R.id.RegisterSecondly_VerifyPassword_Eidt);
		next_but = (Button) getView().findViewById(R.id.RegisterSecondly_Next_But);
		next_but.setOnClickListener(onClickListener);
		// Binding the activity's shared back button here replaces the first step's handler, so
		// back now pops a step instead of closing the activity.
		back_but = (Button) getActivity().findViewById(R.id.Title_Back_But);
		back_but.setOnClickListener(onClickListener);
	}

	// 按钮点击事件
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.Title_Back_But:
				getFragmentManager().popBackStack();
				break;
			case R.id.RegisterSecondly_Next_But:
				next();
				break;
			default:
				break;
			}
		}
	};

	// 下一步
	private void next() {
		String password = password_text.getText().toString().trim();
		String verifyPassword = verifyPassword_text.getText().toString().trim();
		// If either box is empty, one combined message is shown before any format check.
		if (StringUtils.isEmpty(password) || StringUtils.isEmpty(verifyPassword)) {
			show(getString(R.string.Warning_Register_Password3));
		} else {
			// The password must be six to sixteen letters, digits or underscores: abc_12 passes,
			// abc12 is one character short, and abc-123 fails on the hyphen.
			if (RegexUtil.Validate("^[a-zA-Z0-9_]{6,16}$", password)) {
				// Only checked after the format passes, so a bad password gets the format error
				// even if the two entries differ.
				if (verifyPassword.equals(password)) {
					((RegisterActivity) getActivity()).password = password;
					// The password is already stored on the host when the third step starts, and
					// the back stack entry lets back return to this step.
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.replace(R.id.Fragmen_Layout, new RegisterThirdFragment());
					ft.addToBackStack(null);
					ft.commit();
				} else {
					show(getString(R.string.Error_Register_Password2));
				}
			} else {
				show(getString(R.string.Error_Register_Password));
			}
		}
	}
}
