/*
 * Hosts the personal-data screens: it sets the custom title layout over a fragment container and
 * adds ModifyInfoFragment to that container each time it is created.
 */
package com.nortevo.improvegrades.logic.my.myinfo;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;

public class MyDataActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_bg_style, R.layout.fragment_layout);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.Fragmen_Layout, new ModifyInfoFragment());
		ft.commit();
	}
	
}
