/*
 * Routes clicks on the consignee screen: the save button calls the activity's saveConsignee, and
 * any other view with this listener closes the screen.
 */
package com.nortevo.improvegrades.logic.address;

import android.view.View;

import com.nortevo.improvegrades.R;

/**
 * 收货地址的点击：返回关闭界面，保存提交地址
 */
public class ConsigneeClickListener implements View.OnClickListener {

	private ConsigneeMassageActivity activity = null;

	public ConsigneeClickListener(ConsigneeMassageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ConsigneeMassage_save_btn) {
			activity.saveConsignee();
		} else {
			activity.finish();
		}
	}
}
