/*
 * Hosts PayFragment and passes the product details from the launching intent on to it as fragment
 * arguments. The intent's "preferentialprice" is stored under "preferentialPrice", so the fragment
 * must read the camel-cased key. For example, an intent carrying name and price yields a bundle
 * with the same "name" and "price" values.
 */
package com.nortevo.improvegrades.logic.pay;

import android.os.Bundle;
import android.view.View;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;

public class Pay2Activity extends BaseActivity{

	private String productName = null;//产品名称
	private String quantity = null;//数量
	private String price = null;//	价格
	private String preferentialPrice = null;//优惠价格
	private String productId = null;//产品id
	private String availableTime = null;//可用时间
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_bg_style, R.layout.fragment_layout);
		productName = getIntent().getStringExtra("name");
		price = getIntent().getStringExtra("price");
		quantity = getIntent().getStringExtra("num");
		preferentialPrice = getIntent().getStringExtra("preferentialprice");
		productId = getIntent().getStringExtra("id");
		availableTime = getIntent().getStringExtra("availableTime");
		
		Bundle bundle = new Bundle();
		bundle.putString("name", productName);
		bundle.putString("price", price);
		bundle.putString("num", quantity);
		bundle.putString("preferentialPrice", preferentialPrice);
		bundle.putString("id", productId);
		bundle.putString("availableTime", availableTime);
		
	    // A fresh fragment with arguments is built on every onCreate, but it is attached only on
	    // first creation.
	    PayFragment payFragment = new PayFragment();  
        payFragment.setArguments(bundle);  
        // A recreated activity gets its page back from the fragment manager.
        if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.Fragmen_Layout, payFragment).commit();  
	}

	/**
	 * Any view click routed to this method closes the activity.
	 */
	public void onClickListener(View v){
		finish();
	}
	
}
