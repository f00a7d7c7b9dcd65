package stubserver;

import static stubserver.StubServer.fields;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.refuse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Store.User;

/**
 * Stand-in for the backend's points and "My" actions: the user's status (points, sign-in, tasks),
 * daily sign-in, the beginner pack, invite codes and app shares, profile edits, the parent's
 * mobile and the account's own, feedback with its replies, and notifications.
 */
public class MyApi {

	/** Coins per action. */
	static final int SIGN = 5, SHARE = 60, INVITE = 60, PACK = 50;
	/** Notifications per page. */
	static final int PAGE = 10;

	/** The running server's instance, for a test's own calls. */
	public static volatile MyApi current;

	private final Store store;
	/** "user id day" (yyyy-MM-dd) of each sign-in and of each day's app share; user ids with the pack. */
	private final Set<String> signs = new HashSet<>(), shares = new HashSet<>(), packs = new HashSet<>();
	/** "user id task day" of each daily task done on its page (task, repoem, reword). */
	private final Set<String> tasks = new HashSet<>();
	/** user id -> day -> coins earned that day. */
	private final Map<String, Map<String, Integer>> earned = new HashMap<>();
	/** Feedback: id, uid, qq, content, time, and reply, replyTime once answered. */
	private final List<JSONObject> feedback = new ArrayList<>();
	/** Notifications, oldest first: uid, id, type, title, value, url, strtimeline. */
	private final List<JSONObject> notes = new ArrayList<>();

	MyApi(Store store) {
		this.store = store;
		current = this;
	}

	void install(StubServer s) {
		s.on("QueryUserStatus", this::status);
		s.on("Signday", r -> earnOnce(r, signs, true, SIGN, "今天已经签到过了", "签到成功"));
		s.on("Beginners", r -> earnOnce(r, packs, false, PACK, "新手礼包已领取", "领取成功"));
		s.on("UserShareApp", r -> earnOnce(r, shares, true, SHARE, "今天已经分享过了", "分享成功"));
		s.on("InviteCode", this::inviteCode);
		s.on("BindingInviteCode", this::bindInviteCode);
		s.on("userinfoamend", r -> amend(r, "nickname", "password", "sex", "area"));
		s.on("userextensioninfoamend", r -> amend(r, "icon", "school", "grade"));
		s.on("changemob", this::changeMob);
		s.on("changemobverify", this::changeMobVerify);
		s.on("FEEDBACK", this::feedback);
		s.on("ReplyPreview", this::replyPreview);
		s.on("notificationlist", this::notifications);
		s.on("DelNotification", this::deleteNotification);
	}

	/** uid: points today and in all, and the state of each task (0 to do, 1 done). */
	private String status(Request r) throws Exception {
		User u = store.user(r.param("uid"));
		if (u == null)
			return refuse(101, "用户不存在");
		boolean fiveDays = true;
		for (int i = 0; i < 5; i++)
			fiveDays &= signs.contains(u.id + " " + day(-i));
		boolean invited = false;
		for (User o : store.users())
			invited |= u.id.equals(o.invitedBy);
		JSONObject s = fields("todayPoint", earned.getOrDefault(u.id, new HashMap<>()).getOrDefault(day(0), 0),
				"allPoint", u.coins, "signStatus", bit(signs.contains(u.id + " " + day(0))), "contSignStatus", bit(fiveDays),
				"taskStatus", bit(tasks.contains(u.id + " task " + day(0))), "repoemStatus", bit(tasks.contains(u.id + " repoem " + day(0))),
				"rewordStatus", bit(tasks.contains(u.id + " reword " + day(0))), "shareAppStatus", bit(shares.contains(u.id + " " + day(0))),
				"inviteStatus", bit(invited), "inviteCodeStatus", bit(u.invitedBy != null),
				"headStatus", bit(u.icon != null && !u.icon.isEmpty()), "parentStatus", bit(u.parentMob != null),
				"nopackStatus", bit(packs.contains(u.id)));
		return ok("获取成功", "list", new JSONArray().put(s));
	}

	/** uid: coins for a sign-in or a completed share once a day (daily), or for the pack once. */
	private String earnOnce(Request r, Set<String> done, boolean daily, int coins, String refusal, String msg) throws Exception {
		User u = store.user(r.param("uid"));
		if (u == null)
			return refuse(101, "用户不存在");
		if (!done.add(daily ? u.id + " " + day(0) : u.id))
			return refuse(101, refusal);
		earn(u, coins);
		return ok(msg, "point", coins);
	}

	/** uid: the user's invite code with the share texts "1".."6" (from inviteShares, with the code). */
	private String inviteCode(Request r) throws Exception {
		User u = store.user(r.param("uid"));
		if (u == null)
			return refuse(101, "用户不存在");
		JSONObject item = new JSONObject(store.data.getJSONObject("inviteShares").toString());
		for (Iterator<String> keys = item.keys(); keys.hasNext();) {
			JSONObject share = item.getJSONObject(keys.next());
			share.put("content", share.getString("content").replace("{code}", u.inviteCode));
			share.put("url", share.getString("url") + u.inviteCode);
		}
		return ok("获取成功", "list", new JSONArray().put(item.put("inviteCode", u.inviteCode)));
	}

	/** uid, inviteCode: someone else's code, once per user; both earn coins. */
	private String bindInviteCode(Request r) throws Exception {
		User u = store.user(r.param("uid"));
		User inviter = store.byInviteCode(r.param("inviteCode"));
		if (u == null)
			return refuse(101, "用户不存在");
		if (inviter == null)
			return refuse(101, "邀请码不存在");
		if (inviter == u)
			return refuse(101, "不能填写自己的邀请码");
		if (u.invitedBy != null)
			return refuse(101, "你已经填写过邀请码");
		u.invitedBy = inviter.id;
		earn(u, INVITE);
		earn(inviter, INVITE);
		return ok("绑定成功", "point", INVITE);
	}

	/**
	 * id, session, uid, keys: sets each listed field that is one of names and has a value
	 * (userinfoamend: nickname, password, sex 1/2, area code with its city; userextensioninfoamend:
	 * icon, school, grade).
	 */
	private String amend(Request r, String... names) throws Exception {
		User u = store.user(r.param("id"), r.param("session"));
		if (u == null)
			return refuse(101, "请先登录");
		for (String key : String.valueOf(r.param("keys")).split(",")) {
			String v = r.param(key);
			if (v == null || !Arrays.asList(names).contains(key))
				continue;
			switch (key) {
			case "nickname":
				u.nickname = v;
				break;
			case "password":
				u.password = Store.md5(v);
				break;
			case "sex":
				u.sex = Integer.parseInt(v);
				break;
			case "area":
				u.area = v;
				u.city = store.cityOf(v);
				break;
			case "icon":
				u.icon = v;
				break;
			case "school":
				u.school = v;
				break;
			case "grade":
				u.grade = v;
				break;
			}
		}
		return ok("修改成功");
	}

	/** session, id, mob, password (plain; must be the user's): sends a code to the mobile. */
	private String changeMob(Request r) throws Exception {
		User u = store.user(r.param("id"), r.param("session"));
		if (u == null)
			return refuse(101, "请先登录");
		if (r.param("mob") == null)
			return refuse(101, "请输入手机号");
		if (r.param("password") == null || !Store.md5(r.param("password")).equals(u.password))
			return refuse(102, "密码错误");
		store.sendSms(r.param("mob"));
		return ok("验证码已发送，请注意查收");
	}

	/**
	 * session, id, mob, verify: binds the mobile as the parent's; with the authcode header (修改手机号)
	 * it becomes the account's own mobile, the one it logs in with.
	 */
	private String changeMobVerify(Request r) throws Exception {
		User u = store.user(r.param("id"), r.param("session"));
		if (u == null)
			return refuse(101, "请先登录");
		if (!store.checkSms(r.param("mob"), r.param("verify")))
			return refuse(101, "验证码错误");
		boolean own = r.header("authcode") != null;
		if (own && store.byMobile(r.param("mob")) != null)
			return refuse(101, "该手机号已注册");
		if (own)
			u.mobile = r.param("mob");
		else
			u.parentMob = r.param("mob");
		store.useSms(r.param("mob"));
		return ok(own ? "修改成功" : "绑定成功");
	}

	/** session, id, uid, qq, content, platformSource, devicetokens. */
	private String feedback(Request r) throws Exception {
		User u = store.user(r.param("id"), r.param("session"));
		if (u == null)
			return refuse(101, "请先登录");
		if (r.param("qq") == null || r.param("content") == null)
			return refuse(101, "请填写QQ和反馈内容");
		feedback.add(fields("id", String.valueOf(feedback.size() + 1), "uid", u.id, "qq", r.param("qq"),
				"content", r.param("content"), "time", time()));
		return ok("提交成功");
	}

	/** id of a feedback: it with its reply, or an empty list while it has none. */
	private String replyPreview(Request r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject f : feedback)
			if (f.getString("id").equals(r.param("id")) && f.has("reply"))
				list.put(fields("strFtimeline", f.get("time"), "fcontent", f.get("content"),
						"strRtimeline", f.get("replyTime"), "rcontent", f.get("reply")));
		return ok("获取成功", "list", list);
	}

	/** uid, pageNum (from 1): the user's notifications, newest first. */
	private String notifications(Request r) throws Exception {
		List<JSONObject> mine = new ArrayList<>();
		for (int i = notes.size() - 1; i >= 0; i--)
			if (notes.get(i).getString("uid").equals(r.param("uid")))
				mine.add(notes.get(i));
		int page = Integer.parseInt(r.param("pageNum") == null ? "1" : r.param("pageNum"));
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * PAGE; i >= 0 && i < mine.size() && i < page * PAGE; i++)
			list.put(mine.get(i));
		return ok("获取成功", "list", list);
	}

	/** id: the notification is read and goes away. */
	private String deleteNotification(Request r) throws Exception {
		notes.removeIf(n -> n.optString("id").equals(r.param("id")));
		return ok("删除成功");
	}

	/** The other side: a notification for the user (type 0 question, 2 report at url, 3 feedback reply). */
	public void addNotice(String uid, int type, String id, String title, String value, String url) throws Exception {
		synchronized (store) {
			notes.add(fields("uid", uid, "id", id, "type", type, "title", title, "value", value, "url", url,
					"strtimeline", time()));
		}
	}

	/**
	 * The other side: a task page reports the user's task of today done: "task" (每日任务, the
	 * exercise page), "repoem" (背古诗) or "reword" (背单词).
	 */
	public void taskDone(String uid, String task) {
		synchronized (store) {
			tasks.add(uid + " " + task + " " + day(0));
		}
	}

	/** The other side: the user's feedback so far, oldest first. */
	public List<JSONObject> feedbackOf(String uid) {
		synchronized (store) {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject f : feedback)
				if (f.optString("uid").equals(uid))
					list.add(f);
			return list;
		}
	}

	/** The other side: the service staff answer a feedback; its sender gets a notification. */
	public void reply(String feedbackId, String text) throws Exception {
		synchronized (store) {
			for (JSONObject f : feedback)
				if (f.getString("id").equals(feedbackId)) {
					f.put("reply", text).put("replyTime", time());
					addNotice(f.getString("uid"), 3, feedbackId, "反馈回复", text, null);
				}
		}
	}

	private void earn(User u, int coins) {
		u.coins += coins;
		earned.computeIfAbsent(u.id, k -> new HashMap<>()).merge(day(0), coins, Integer::sum);
	}

	private static int bit(boolean b) {
		return b ? 1 : 0;
	}

	/** The day offset days from today, as yyyy-MM-dd. */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private static String time() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
