/*
 * Backs a list view of completed orders, drawing each row from one JSONObject. addItem and clear
 * change the backing list and notify the view straight away, so adding many entries one by one
 * triggers one refresh per entry.
 */
package com.nortevo.improvegrades.logic.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortevo.improvegrades.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 
 * 已完成订单列表适配器
 * 
 */
public class MyCompleteOrderAdapter extends BaseAdapter {

	private Context context = null;
	private ArrayList<JSONObject> list = null;

	public MyCompleteOrderAdapter(Context context) {
		this.context = context;
		list = new ArrayList<JSONObject>();
	}

	public void addItem(JSONObject jsonObj) {
		list.add(jsonObj);
		notifyDataSetChanged();
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids follow list order rather than the order
		// itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		ViewHolder vh = null;
		// Inflates and tags a new row only when no recycled view is given. A recycled view already
		// carries its ViewHolder in its tag, so the holder's view lookups run once per row view.
		if (null == convertView) {
			v = LayoutInflater.from(context).inflate(
					R.layout.item_order_complete, null);
			vh = new ViewHolder(v);
			v.setTag(vh);
		} else {
			v = convertView;
			vh = (ViewHolder) v.getTag();
		}

		JSONObject jsonObj = list.get(position);
		// optString gives an empty string for a missing key, so absent fields show blank text and
		// a missing amount shows only 元.
		vh.code.setText(jsonObj.optString("code"));
		vh.time.setText(jsonObj.optString("strStarttime"));
		vh.number.setText(jsonObj.optString("goodsnum"));
		vh.state.setText(jsonObj.optString("strStatus"));
		vh.sum.setText(jsonObj.optString("receivableprice") + "元");
		vh.goodsName.setText(jsonObj.optString("goodsname"));

		return v;
	}

	public static class ViewHolder {
		private TextView code = null;// 订单号
		private TextView time = null;// 开通时间
		private TextView number = null;// 商品数量
		private TextView state = null;// 支付状态
		private TextView sum = null;// 支付金额
		private TextView goodsName = null;// 商品名称

		public ViewHolder(View v) {
			code = (TextView) v.findViewById(R.id.OrderComplete_Code);
			time = (TextView) v.findViewById(R.id.OrderComplete_Timer);
			number = (TextView) v.findViewById(R.id.OrderComplete_Nubmer);
			state = (TextView) v.findViewById(R.id.OrderComplete_State);
			sum = (TextView) v.findViewById(R.id.OrderComplete_Consumption);
			goodsName = (TextView) v.findViewById(R.id.OrderComplete_GoodsName);
		}
	}
}
