/*
 * Lets the user choose a quantity of one goods item and place an order for it. Each resume asks
 * the server for the price of goods type 1, and the reply sets the unit price, the discount and
 * the goods id. The add and subtract buttons keep the quantity between 1 and 10 and recompute the
 * labels from those fields. Submitting posts the user id, goods id and quantity, and the first
 * order in the reply goes to OrderInfoActivity as a JSON string. Both replies arrive in
 * onRequestSuccess and are told apart by request code, so initUI must bind the views before
 * onResume starts the price request.
 */
package com.nortevo.improvegrades.logic.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseFragment;
import com.nortevo.improvegrades.network.HttpRequest;
import com.lidroid.xutils.http.RequestParams;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * VIP会员界面
 * 
 */
public class VipFragment extends BaseFragment {

	private TextView numberCopies = null;// 份
	private TextView usageCount = null;// 使用次数
	private TextView total = null;// 总金额
	private TextView number = null;// 数量
	private TextView originalPrice = null;// 原价
	private TextView discount = null;// 优惠
	private TextView payable = null;// 应付

	/**
	 * The click handler keeps this between 1 and 10, and a new price reply does not reset it.
	 */
	private int mNum = 1;// 商品数量
	// 单价
	private float price = 0.0f;
	// 优惠价
	private float dis = 0.0f;
	// 商品ID
	private String goodsId = null;

	// 提交订单的请求码
	private final int REQUESTCODE_ORDER = 10;
	// 获取价格的请求码
	private final int REQUESTCODE_PRICE = 20;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_vip, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so price and discount are fetched again each time the screen
		// returns, while the quantity keeps its value.
		getPrice();
	}

	private void initUI() {

		TextView title = (TextView) getActivity().findViewById(
				R.id.Title_Title_Text);
		title.setText(getString(R.string.PayStr_Title));
		Button titleBack = (Button) getActivity().findViewById(
				R.id.Title_Back_But);
		titleBack.setOnClickListener(onClickListener);

		View v = getView();
		numberCopies = (TextView) v.findViewById(R.id.Pay_NumberCopies);
		usageCount = (TextView) v.findViewById(R.id.Pay_UsageCount);
		total = (TextView) v.findViewById(R.id.Pay_Total);
		number = (TextView) v.findViewById(R.id.Pay_Number);
		originalPrice = (TextView) v.findViewById(R.id.Pay_OriginalPrice);
		discount = (TextView) v.findViewById(R.id.Pay_Discount);
		payable = (TextView) v.findViewById(R.id.Pay_Payable);

		Button add = (Button) v.findViewById(R.id.Vip_Add_But);
		add.setOnClickListener(onClickListener);

		Button subtract = (Button) v.findViewById(R.id.Vip_Subtract_But);
		subtract.setOnClickListener(onClickListener);

		Button submit = (Button) v.findViewById(R.id.Vip_Submit_But);
		submit.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Increments first and undoes the step past the limit: at 10, ++mNum gives 11, the
			// test fails and --mNum shows 10 again. The three helpers then redraw the derived
			// labels from the new count.
			case R.id.Vip_Add_But:
				// 数量上限为10份
				numberCopies.setText(String
						.valueOf((++mNum <= 10 ? mNum : --mNum)) + "份");
				number.setText(String.valueOf(mNum));
				usageCount();
				totalAmount();
				amountPayable();
				break;
			// At 1, --mNum gives 0, the test fails and ++mNum restores 1, so the count never
			// reaches zero.
			case R.id.Vip_Subtract_But:
				// 数量至少为1份
				numberCopies.setText(String
						.valueOf((--mNum > 0 ? mNum : ++mNum)) + "份");
				number.setText(String.valueOf(mNum));
				usageCount();
				totalAmount();
				amountPayable();
				break;
			// goodsId stays null until the first price reply has been handled.
			case R.id.Vip_Submit_But:
				submitOrder();
				break;
			case R.id.Title_Back_But:
				getActivity().finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 计算应付
	 */
	private void amountPayable() {
		DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
		// Rounds to at most two decimals. The US symbols keep the separator a dot so
		// Float.parseFloat can read the text back. For example, price 9.9, dis 1.0 and mNum 3 give
		// a product carrying float error that is trimmed to 26.7元.
		float num = Float.parseFloat(df.format((price - dis) * mNum));
		payable.setText(String.valueOf(num) + "元");
	}

	/**
	 * 计算总金额
	 */
	private void totalAmount() {
		float amount = mNum * price;
		total.setText(String.valueOf(amount) + "元");
	}

	/**
	 * 计算使用次数
	 */
	private void usageCount() {
		// Each unit grants 20 uses, so mNum 3 shows 60.
		usageCount.setText("(可使用立体教辅" + mNum * 20 + "次)");
	}

	/**
	 * 通过网络获取价格
	 */
	private void getPrice() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("goodsType", "1");
		requestData(HttpRequest.URL_QueryGoodsType, params, REQUESTCODE_PRICE);
	}

	/**
	 * 提交订单数据到服务器
	 */
	private void submitOrder() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", tableUser.getUserId());
		params.addBodyParameter("goodsid", goodsId);
		params.addBodyParameter("num", String.valueOf(mNum));
		params.addBodyParameter("channels", "U-003");
		requestData(HttpRequest.URL_AddOrder, params, REQUESTCODE_ORDER);
	}

	@Override
	public void onRequestSuccess(int requestCode, JSONObject data) {
		super.onRequestSuccess(requestCode, data);
		// Both request types expect their payload in a "list" array. An absent or empty array ends
		// handling with no message, and only the first entry is used.
		JSONArray jsonArray = data.optJSONArray("list");
		if (null == jsonArray || jsonArray.length() < 1) {
			return;
		}
		JSONObject jsonObj = jsonArray.optJSONObject(0);

		switch (requestCode) {
		case REQUESTCODE_ORDER:
			Intent intent = new Intent(getActivity(), OrderInfoActivity.class);
			intent.putExtra("order", jsonObj.toString());
			startActivity(intent);
			break;
		case REQUESTCODE_PRICE:
			// Prices arrive as strings and are parsed here. Only the money labels are redrawn,
			// while the count labels keep what the buttons last set.
			price = Float.parseFloat(jsonObj.optString("price"));
			dis = Float.parseFloat(jsonObj.optString("preferentialprice"));
			goodsId = jsonObj.optString("id");
			originalPrice.setText(String.valueOf(price) + "元");
			discount.setText("-" + dis + "元");
			totalAmount();
			amountPayable();
			break;
		default:
			break;
		}
	}
}
