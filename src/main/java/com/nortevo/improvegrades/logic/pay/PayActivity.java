/*
 * Hosts the VIP purchase page: it sets the custom title layout over a fragment container and adds
 * VipFragment only on first creation.
 */
package com.nortevo.improvegrades.logic.pay;

import android.os.Bundle;
import android.view.View;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;

public class PayActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_bg_style, R.layout.fragment_layout);
		
		// A recreated activity gets its page back from the fragment manager.
		if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.Fragmen_Layout, new VipFragment()).commit();
	}
	
	/**
	 * Closes the activity whatever view triggers it.
	 */
	public void onClickListener(View v)
	{
		finish();
	}
}
