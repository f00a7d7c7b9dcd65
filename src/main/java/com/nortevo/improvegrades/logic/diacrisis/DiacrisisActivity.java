/*
 * Shows a screen with a custom title bar and fills its fragment container with a
 * DiacrisisFragment; the layout must be set before initUI, which looks up the title text view.
 */
package com.nortevo.improvegrades.logic.diacrisis;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;

public class DiacrisisActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_bg_style,	R.layout.fragment_layout);
		initUI();
	}

	private void initUI() {
		((TextView) findViewById(R.id.Title_Title_Text)).setText(R.string.DiacrisisStr_Title);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.Fragmen_Layout, new DiacrisisFragment());
		ft.commit();
	}

	/**
	 * Finishes the activity whatever view is passed in.
	 */
	public void onClickListener(View v) {
		finish();
	}
}
