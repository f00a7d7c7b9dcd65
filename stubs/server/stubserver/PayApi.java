package stubserver;

import static stubserver.StubServer.fields;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.refuse;
import static stubserver.StubServer.resultForm;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Store.User;

/**
 * Stand-in for the backend's pay actions: the goods and their prices, orders of 立体教辅 uses, the
 * WeChat prepay parameters of an order, the order lists, cancelling an unpaid order, and the payment
 * report that WeChat's server sends (the only thing that raises a user's uses).
 */
public class PayApi {

	private static final int PAGE_SIZE = 10;
	private static final long PAY_TIME = 24 * 3600 * 1000L;
	private static PayApi running;

	private final Store store;
	/** Orders, oldest first: id, code, uid, goodsid, goodsname, goodsnum, uses, receivableprice, username, state (1 paid, 2 unpaid), created. */
	private final List<JSONObject> orders = new ArrayList<>();
	/** WeChat prepay id -> order id. */
	private final Map<String, String> prepays = new HashMap<>();
	private int nextId = 1;

	PayApi(Store store) {
		this.store = store;
		running = this;
	}

	/** The running server's pay actions, for a test's own calls. */
	public static PayApi get() {
		return running;
	}

	void install(StubServer s) {
		s.on("QueryGoodsType", this::goods);
		s.on("AddOrder", this::addOrder);
		s.on("WeiXinPay", this::weiXinPay);
		s.on("MyOrder", this::myOrder);
		s.on("DeleteOrder", this::deleteOrder);
	}

	/** goodsType: the goods of that type with id, goodsname, price, preferentialprice. */
	private String goods(Request r) throws Exception {
		JSONArray all = store.data.getJSONArray("goods");
		JSONArray list = new JSONArray();
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getString("goodsType").equals(r.param("goodsType")))
				list.put(all.getJSONObject(i));
		return ok("获取成功", "list", list);
	}

	private JSONObject goodsById(String id) throws Exception {
		JSONArray all = store.data.getJSONArray("goods");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getString("id").equals(id))
				return all.getJSONObject(i);
		return null;
	}

	/** uid, goodsid, num (1-10), channels: a new unpaid order. */
	private String addOrder(Request r) throws Exception {
		User u = store.user(r.param("uid"));
		if (u == null)
			return refuse(101, "用户不存在");
		JSONObject g = goodsById(r.param("goodsid"));
		if (g == null)
			return refuse(101, "商品不存在");
		int num = r.param("num") == null ? 0 : Integer.parseInt(r.param("num"));
		if (num < 1 || num > 10)
			return refuse(101, "购买数量应为1到10份");
		BigDecimal each = new BigDecimal(g.getString("price")).subtract(new BigDecimal(g.getString("preferentialprice")));
		long now = System.currentTimeMillis();
		int id = nextId++;
		JSONObject o = fields("id", String.valueOf(id), "code", String.format("%d%04d", now / 1000, id),
				"uid", u.id, "goodsid", g.get("id"), "goodsname", g.get("goodsname"), "goodsnum", num,
				"uses", num * g.getInt("uses"), "receivableprice", each.multiply(new BigDecimal(num)).stripTrailingZeros().toPlainString(),
				"username", u.nickname, "state", 2, "created", now);
		orders.add(o);
		return ok("下单成功", "list", new JSONArray().put(shown(o)));
	}

	/** The order as the app reads it: with its dates, status and time left to pay. */
	private JSONObject shown(JSONObject o) throws Exception {
		long left = Math.max(0, o.getLong("created") + PAY_TIME - System.currentTimeMillis()) / 60000;
		return new JSONObject(o.toString()).put("strStarttime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(o.getLong("created"))))
				.put("strStatus", o.getInt("state") == 1 ? "已支付" : "未支付").put("reserveTime", left / 60 + "小时" + left % 60 + "分");
	}

	private JSONObject order(String id) {
		for (JSONObject o : orders)
			if (o.optString("id").equals(id))
				return o;
		return null;
	}

	/** orderId: the prepay parameters the WeChat app needs to pay an unpaid order. */
	private String weiXinPay(Request r) throws Exception {
		JSONObject o = order(r.param("orderId"));
		if (o == null)
			return refuse(101, "订单不存在");
		if (o.getInt("state") == 1)
			return refuse(101, "订单已支付");
		String prepayId = "wx" + Long.toHexString(System.nanoTime()) + o.getString("id");
		String nonce = Long.toHexString(System.nanoTime());
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		prepays.put(prepayId, o.getString("id"));
		String sign = Store.md5("appid=WX_APP_ID_PLACEHOLDER&noncestr=" + nonce + "&prepayid=" + prepayId + "&timestamp=" + time).toUpperCase();
		return ok("获取成功", "list", new JSONArray().put(fields("appid", "WX_APP_ID_PLACEHOLDER", "partnerid", "1900000000",
				"prepayid", prepayId, "noncestr", nonce, "timestamp", time, "sign", sign)));
	}

	/** uid, state (1 paid, 2 unpaid), pageNum (from 1): the user's orders, newest first. */
	private String myOrder(Request r) throws Exception {
		int page = r.param("pageNum") == null ? 1 : Integer.parseInt(r.param("pageNum"));
		JSONArray list = new JSONArray();
		int seen = 0;
		for (int i = orders.size() - 1; i >= 0 && list.length() < PAGE_SIZE; i--) {
			JSONObject o = orders.get(i);
			if (o.getString("uid").equals(r.param("uid")) && o.getString("state").equals(r.param("state")) && seen++ >= (page - 1) * PAGE_SIZE)
				list.put(shown(o));
		}
		return ok("获取成功", "list", list);
	}

	/** uid, id: removes the user's unpaid order. */
	private String deleteOrder(Request r) throws Exception {
		JSONObject o = order(r.param("id"));
		if (o == null || !o.getString("uid").equals(r.param("uid")))
			return resultForm(101, "订单不存在");
		if (o.getInt("state") == 1)
			return resultForm(101, "已支付的订单不能取消");
		orders.remove(o);
		return resultForm(100, "订单已取消");
	}

	/**
	 * What WeChat's server does once the user has paid: reports the payment of a prepay id. The
	 * order becomes paid and its uses are added to the user's, once. False for an unknown prepay id.
	 */
	public boolean paid(String prepayId) throws Exception {
		synchronized (store) {
			JSONObject o = order(prepays.get(prepayId));
			if (o == null)
				return false;
			if (o.getInt("state") == 2) {
				o.put("state", 1);
				store.user(o.getString("uid")).uses += o.getInt("uses");
			}
			return true;
		}
	}
}
