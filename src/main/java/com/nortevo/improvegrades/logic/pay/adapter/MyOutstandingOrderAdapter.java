/*
 * Backs a list of unpaid orders whose rows can open payment or cancel the order. getView stores
 * the row's position, id and JSON text on a reused ViewHolder, and the holder's buttons read them.
 * Cancelling posts the user id and order id through the holder's own HttpUtils. The callback shows
 * the activity's progress dialog during the request. On result code 100 it drops the order from
 * the list and refreshes the view, and any other code changes nothing.
 */
package com.nortevo.improvegrades.logic.pay.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.logic.pay.OrderInfoActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 待付款订单列表适配器
 * 
 */
public class MyOutstandingOrderAdapter extends BaseAdapter {

	/**
	 * Each adapter keeps its own list and activity; its ViewHolders reach them through these fields.
	 */
	BaseActivity context = null;
	ArrayList<JSONObject> list = null;

	public MyOutstandingOrderAdapter(BaseActivity context) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		ViewHolder vh = null;
		if (null == convertView) {
			v = LayoutInflater.from(context).inflate(
					R.layout.item_order_outstanding, null);
			vh = new ViewHolder(v,this);
			v.setTag(vh);
		} else {
			v = convertView;
			vh = (ViewHolder) v.getTag();
		}

		JSONObject jsonObj = list.get(position);
		// These are rewritten on every bind because a recycled holder may have shown another
		// order. The click handlers act on whatever was bound last.
		vh.pos=position;
		vh.orderData=jsonObj.toString();
		vh.orderId = jsonObj.optString("id");

		vh.code.setText(jsonObj.optString("code"));
		vh.time.setText(jsonObj.optString("strStarttime"));
		vh.number.setText(jsonObj.optString("goodsnum"));
		vh.state.setText(jsonObj.optString("strStatus"));
		vh.timeRemaining.setText(jsonObj.optString("reserveTime"));
		vh.goodsName.setText(jsonObj.optString("goodsname"));
		vh.consumption.setText(jsonObj.optString("receivableprice") + "元");

		return v;
	}

	/**
	 * A non-static inner class, so it reads the enclosing adapter's list and context directly.
	 */
	public class ViewHolder {
		private TextView code = null;// 订单号
		private TextView time = null;// 开通时间
		private TextView number = null;// 商品数量
		private TextView state = null;// 支付状态
		private TextView timeRemaining = null;// 剩余付款时间
		private TextView goodsName = null;// 商品名称
		private TextView consumption = null;// 消费
		private Button payBut = null;// 支付
		private Button cancelBut = null;// 取消

		HttpUtils httpUtils = null;// 数据传输工具类
		MyOutstandingOrderAdapter adapter=null;
		String orderId = null;// 订单ID
		String orderData=null;
		int pos=0;// item position
		JSONObject cancelled = null;// the order whose cancel is on its way

		public ViewHolder(View v, MyOutstandingOrderAdapter adapter) {
			code = (TextView) v.findViewById(R.id.OrderOutstanding_Code);
			time = (TextView) v.findViewById(R.id.OrderOutstanding_Timer);
			number = (TextView) v.findViewById(R.id.OrderOutstanding_Nubmer);
			state = (TextView) v.findViewById(R.id.OrderOutstanding_PayState);
			timeRemaining = (TextView) v
					.findViewById(R.id.OrderOutstanding_TimeRemaining);
			goodsName = (TextView) v
					.findViewById(R.id.OrderOutstanding_GoodsName);
			consumption = (TextView) v
					.findViewById(R.id.OrderOutstanding_Consumption);

			payBut = (Button) v.findViewById(R.id.OrderOutstanding_Pay_But);
			payBut.setOnClickListener(onClickListener);

			cancelBut = (Button) v
					.findViewById(R.id.OrderOutstanding_Cancel_But);
			cancelBut.setOnClickListener(onClickListener);

			// Each holder gets its own HttpUtils for its cancel requests.
			httpUtils = new HttpUtils();
			this.adapter=adapter;
		}

		/**
		 * 按键监听器
		 */
		private View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.OrderOutstanding_Pay_But:
					// Opens OrderInfoActivity with the row's JSON under the same "order" key the
					// VIP screen uses.
					Intent i = new Intent(context, OrderInfoActivity.class);
					i.putExtra("order",orderData);
					context.startActivity(i);
					break;
				case R.id.OrderOutstanding_Cancel_But:
					RequestParams params = new RequestParams();
					params.addBodyParameter("uid", context.tableUser.getUserId());
					params.addBodyParameter("id", orderId);
					// Captures the row object rather than its position, since the list may have
					// shifted by the time the reply arrives. The reply then removes this object.
					cancelled = list.get(pos);
					httpUtils.send(HttpRequest.HttpMethod.POST,
							com.nortevo.improvegrades.network.HttpRequest.URL_DeleteOrder,
							params, callBack);
					break;
				default:
					break;
				}
			}
		};

		RequestCallBack<String> callBack = new RequestCallBack<String>() {

			@Override
			public void onStart(int codeTag) {
				super.onStart(codeTag);
				// Shown before the request goes out, and dismissed by both onSuccess and
				// onFailure.
				context.proDialog.setMessage("取消订单...");
				context.proDialog.show();
			}

			@Override
			public void onSuccess(int arg0, ResponseInfo<String> responseInfo) {
				context.proDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);

					JSONObject result = jsonObject.optJSONObject("result");

					// Only code 100 counts as success. Any other code leaves the list untouched
					// and shows no message.
					if (result.optInt("code") == 100) {
						
						// This removes from the list of the adapter this holder was built with.
						list.remove(cancelled);
						adapter.notifyDataSetChanged();
					}

				} catch (JSONException e) {
					// A reply that is not valid JSON is only logged, since the dialog was already
					// dismissed above.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, HttpException arg1, String arg2) {
				context.proDialog.dismiss();
				// On a network failure the row stays in the list and the activity shows its
				// network error string.
				context.show(R.string.Error_NetWork);
			}
		};
	}
}
