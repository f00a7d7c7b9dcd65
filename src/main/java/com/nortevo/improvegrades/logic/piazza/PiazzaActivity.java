/*
 * Hosts the question-square screen. onCreate sets a custom title bar over a fragment container,
 * labels the title, and adds a PiazzaFragment to that container, which does all the list work. Any
 * view that routes its click to onClickListener simply closes the screen.
 */
package com.nortevo.improvegrades.logic.piazza;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;

public class PiazzaActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_bg_style, R.layout.fragment_layout);
		
		TextView titleText = (TextView) findViewById(R.id.Title_Title_Text);
		titleText.setText(R.string.PiazzaStr_Title);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.Fragmen_Layout, new PiazzaFragment());
        ft.commit();
	}
	
	public void onClickListener(View view) {
		//任意点击都直接退出当前Activity
		finish();
	}

}
