/*
 * Hosts the city, area and school selection screens: it sets a custom title and one fragment
 * container, then places a CityFragment in that container the first time the screen is created.
 * The public string constants are keys whose text matches the protected name and code fields
 * below.
 */
package com.nortevo.improvegrades.logic.address;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;

/**
 * ClassName		SelectCityActivity
 * 
 * selectCity		选择城市、区域及学校
 */
public class SelectCityActivity extends BaseActivity {
	
	public  static final String		AREA_CODE = "areaCode";
	public  static final String		AREA_NAME = "areaName"; 
	public  static final String		CITY_CODE = "cityCode";
	public  static final String		CITY_NAME = "cityName"; 
	public  static final String		SCHOOL_CODE = "schoolCode";
	public  static final String		SCHOOL_NAME = "schoolName";

	
	/**
	 * Each chosen name and code starts as null, and no code in this class assigns them.
	 */
	protected String				cityName = null;
	protected String				cityCode = null;
	protected String				areaName = null;
	protected String 				areaCode = null;
	protected String				schoolName = null;
	protected String				schoolCode = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_right_bg_style, R.layout.fragment_layout);
		//		添加城市选择界面
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// A recreated screen has its steps restored already.
		if (savedInstanceState == null)
			ft.add(R.id.Fragmen_Layout, new CityFragment());
		// The commit runs on both paths; after a recreate the transaction is simply empty.
		ft.commit();
	}
	
	
}
