/*
 * Shows a product from the fragment arguments, submits an order for it and opens the order screen
 * with the reply. The arguments carry id, name, num, price, preferentialPrice and availableTime as
 * strings. id and num are read again when submitting, so the same bundle drives both what is shown
 * and what is ordered.
 */
package com.nortevo.improvegrades.logic.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseFragment;
import com.nortevo.improvegrades.network.HttpRequest;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 确认购买：显示参数里的商品，提交订单后去订单支付界面
 */
public class PayFragment extends BaseFragment {

	/**
	 * Tag for the order request, the only request this fragment sends.
	 */
	private static final int REQUESTCODE_ORDER = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pay, container, false);
		Bundle args = getArguments();
		((TextView) view.findViewById(R.id.Pay_Name_Text)).setText(args.getString("name"));
		((TextView) view.findViewById(R.id.Pay_Num_Text)).setText("数量：" + args.getString("num"));
		((TextView) view.findViewById(R.id.Pay_Price_Text)).setText("价格：" + args.getString("price") + "元");
		((TextView) view.findViewById(R.id.Pay_Preferential_Text)).setText("优惠：-" + args.getString("preferentialPrice") + "元");
		((TextView) view.findViewById(R.id.Pay_Time_Text)).setText("可用时间：" + args.getString("availableTime"));
		view.findViewById(R.id.Pay_Submit_But).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitOrder();
			}
		});
		return view;
	}

	private void submitOrder() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", tableUser.getUserId());
		params.addBodyParameter("goodsid", getArguments().getString("id"));
		params.addBodyParameter("num", getArguments().getString("num"));
		// A fixed channel code sent with every order.
		params.addBodyParameter("channels", "U-003");
		requestData(HttpRequest.URL_AddOrder, params, REQUESTCODE_ORDER);
	}

	@Override
	public void onRequestSuccess(int requestCode, JSONObject data) {
		super.onRequestSuccess(requestCode, data);
		JSONArray list = data.optJSONArray("list");
		// A reply with no list, or an empty one, opens nothing. Only the first entry is passed on,
		// as JSON text in the order extra.
		if (list != null && list.length() > 0) {
			Intent intent = new Intent(getActivity(), OrderInfoActivity.class);
			intent.putExtra("order", list.optJSONObject(0).toString());
			startActivity(intent);
		}
	}

}
