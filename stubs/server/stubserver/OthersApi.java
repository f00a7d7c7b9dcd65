package stubserver;

import static stubserver.StubServer.ok;
import static stubserver.StubServer.refuse;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the backend's actions that only the other-version screens send: the consignee
 * address (GET_CONSIGNEE, SAVE_CONSIGNEE); the study profile (PERFECT_INFORMATION); the teachers'
 * answers to the user's questions (discusslist, read from the question stand-in); WeChat's
 * native-pay page with an order's payment QR code (on WeChat's host, via the proxy); the coaching
 * items produced for an analysis (COACH_LIST); the whole province, city and area list (getarea);
 * and the wrong-question book: error reasons, units and knowledge points, the user's entries not
 * yet sorted, and the sorted ones by knowledge point or month.
 */
public class OthersApi {

	/** The running server's instance, for tests. */
	public static OthersApi current;

	private final Store store;
	/** Study profile per user id: groupgrade (2 junior, 3 senior), artssic (1 arts, 2 science), sattime. */
	public final Map<String, JSONObject> profiles = new HashMap<>();
	/** Consignee address per user id: name, mob, area, address. */
	private final Map<String, JSONObject> consignees = new HashMap<>();
	/** Coaching items per analysis id: id, title, url, audioUrl. */
	private final Map<String, List<JSONObject>> coaching = new HashMap<>();
	/**
	 * Wrong-question book entries, oldest first: id, uid, gradeId, subjectId, knowledgeId (absent while
	 * unsorted), gradeValue, subjectValue, errorImg, timelineStr (month), createTime.
	 */
	private final List<JSONObject> wrongs = new ArrayList<>();

	OthersApi(Store store) {
		this.store = store;
		current = this;
	}

	void install(StubServer s) {
		s.on("GET_CONSIGNEE", this::getConsignee);
		s.on("SAVE_CONSIGNEE", this::saveConsignee);
		s.on("PERFECT_INFORMATION", this::perfectInformation);
		s.on("discusslist", this::discussList);
		s.on("api/Wxpay/page/native.php", this::nativePay);
		s.on("COACH_LIST", this::coachList);
		s.on("getarea", this::areas);
		s.on("WRONGNB_REASON_LIST", r -> ok("获取成功", "list", store.data.getJSONArray("wrongReasons")));
		s.on("WRONGNB_UNIT_LIST", r -> ok("获取成功", "list", units(r, null)));
		s.on("WRONGNB_UNIT_KNOWLEDGE_LIST", r -> ok("获取成功", "list", units(r, r.param("unitId"))));
		s.on("WRONGNB_NOFINISHING_LIST", this::noFinishing);
		s.on("WRONGNB_KNOWLEDGE_LIST", this::knowledgeList);
		s.on("WRONGNB_TIME_LIST", this::timeList);
		s.on("WRONGNB_QUESTION_LIST", this::questionList);
	}

	/** uid: the saved address as a one-entry list, or an empty list. */
	private String getConsignee(Request r) throws Exception {
		if (store.user(r.param("uid")) == null)
			return refuse(101, "请先登录");
		return ok("获取成功", "list", consignee(r.param("uid")));
	}

	/** uid, name, mob, area, address: replaces the user's address. */
	private String saveConsignee(Request r) throws Exception {
		if (store.user(r.param("uid")) == null)
			return refuse(101, "请先登录");
		consignees.put(r.param("uid"), new JSONObject().put("name", r.param("name")).put("mob", r.param("mob"))
				.put("area", r.param("area")).put("address", r.param("address")));
		return ok("保存成功", "list", consignee(r.param("uid")));
	}

	private JSONArray consignee(String uid) {
		JSONArray list = new JSONArray();
		if (consignees.containsKey(uid))
			list.put(consignees.get(uid));
		return list;
	}

	/** uid, groupgrade, artssic, sattime: keeps the user's study profile. */
	private String perfectInformation(Request r) throws Exception {
		if (store.user(r.param("uid")) == null)
			return refuse(101, "用户不存在");
		profiles.put(r.param("uid"), new JSONObject().put("groupgrade", r.param("groupgrade"))
				.put("artssic", r.param("artssic")).put("sattime", r.param("sattime")));
		return ok("资料已保存");
	}

	/** session, id, uid: the answered questions of the user, newest first, as answer rows. */
	private String discussList(Request r) throws Exception {
		if (store.user(r.param("id"), r.param("session")) == null)
			return refuse(101, "请先登录");
		List<JSONObject> rows = new ArrayList<>();
		for (QuestionApi.Question q : QuestionApi.running.questions.values()) {
			JSONObject a = q.answer;
			if (a != null && q.uid.equals(r.param("uid")))
				rows.add(0, new JSONObject().put("id", q.id).put("usuernickname", a.get("nickname")).put("title", a.get("title"))
						.put("icon", a.get("icon")).put("s_s_content", a.opt("content")).put("s_s_pic", a.opt("pic"))
						.put("s_s_voice", a.opt("vioce")).put("timelineFormat", a.get("timelineFormat")));
		}
		return ok("获取成功", "list", new JSONArray(rows));
	}

	/** id (an order id, in the query): the order's payment QR code image, bare as the page gives it. */
	private String nativePay(Request r) throws Exception {
		if (r.param("id") == null || r.param("id").isEmpty())
			return new JSONObject().put("error", "订单不存在").toString();
		String code = "weixin://wxpay/bizpayurl?pr=" + Store.md5("order" + r.param("id")).substring(0, 16);
		return new JSONObject().put("qrcode", "http://m.study-app.example/api/Wxpay/page/qrcode.php?data="
				+ URLEncoder.encode(code, "UTF-8")).toString();
	}

	/** The other side: a teacher produces a coaching item (a page, and a recorded explanation or null) for an analysis. */
	public void coach(String analyseId, String title, String url, String audioUrl) throws Exception {
		synchronized (store) {
			List<JSONObject> items = coaching.computeIfAbsent(analyseId, k -> new ArrayList<>());
			items.add(new JSONObject().put("id", analyseId + "-" + (items.size() + 1)).put("title", title).put("url", url)
					.put("audioUrl", audioUrl == null ? "" : audioUrl));
		}
	}

	/** analyseId: the coaching items produced for it, oldest first. */
	private String coachList(Request r) throws Exception {
		if (r.param("analyseId") == null)
			return refuse(101, "没有这个提分分析");
		return ok("获取成功", "list", new JSONArray(coaching.getOrDefault(r.param("analyseId"), new ArrayList<>())));
	}

	/** id, session: provinces (level 10), cities (20) and areas (30); a child's subid starts with its parent's. */
	private String areas(Request r) throws Exception {
		if (store.user(r.param("id"), r.param("session")) == null)
			return refuse(101, "请先登录");
		JSONArray list = new JSONArray(), provinces = store.data.getJSONArray("provinces"), cities = store.data.getJSONArray("cities");
		for (int i = 0; i < provinces.length(); i++)
			list.put(new JSONObject(provinces.getJSONObject(i).toString()).put("level", 10));
		for (int i = 0; i < cities.length(); i++) {
			JSONObject c = cities.getJSONObject(i);
			list.put(new JSONObject().put("level", 20).put("cnname", c.get("cnname")).put("gbcode", c.get("gbcode")).put("subid", c.get("subid")));
			for (int j = 0; j < c.getJSONArray("areas").length(); j++) {
				JSONObject a = c.getJSONArray("areas").getJSONObject(j);
				list.put(new JSONObject().put("level", 30).put("cnname", a.get("cnname")).put("gbcode", a.get("gbcode")).put("subid", a.get("gbcode")));
			}
		}
		return ok("获取成功", "area", list);
	}

	/** gradeId, subjectId: the units (id, value); with a unit id, that unit's knowledge points instead. */
	private JSONArray units(Request r, String unitId) throws Exception {
		JSONArray all = store.data.getJSONArray("wrongUnits"), list = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject u = all.getJSONObject(i);
			if (!u.getString("gradeId").equals(r.param("gradeId")) || !u.getString("subjectId").equals(r.param("subjectId")))
				continue;
			if (unitId == null)
				list.put(new JSONObject().put("id", u.get("id")).put("value", u.get("value")));
			else if (u.getString("id").equals(unitId))
				list = u.getJSONArray("knowledge");
		}
		return list;
	}

	/**
	 * A photographed wrong question the user has put into the book (as adding one does); knowledgeId
	 * null leaves it unsorted.
	 */
	public void addWrong(Store.User u, String gradeId, String subjectId, String knowledgeId, String errorImg) throws Exception {
		synchronized (store) {
			String subject = "";
			JSONArray subjects = store.data.getJSONArray("subjects");
			for (int i = 0; i < subjects.length(); i++)
				if (subjects.getJSONObject(i).getString("id").equals(subjectId))
					subject = subjects.getJSONObject(i).getString("value");
			Date now = new Date();
			wrongs.add(new JSONObject().put("id", String.valueOf(wrongs.size() + 1)).put("uid", u.id).put("gradeId", gradeId)
					.put("subjectId", subjectId).put("knowledgeId", knowledgeId).put("gradeValue", store.gradeName(gradeId))
					.put("subjectValue", subject).put("errorImg", errorImg).put("timelineStr", new SimpleDateFormat("yyyy-MM").format(now))
					.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now)));
		}
	}

	/** uid, pageNum (from 1): the user's unsorted entries, newest first, 12 a page. */
	private String noFinishing(Request r) throws Exception {
		return ok("获取成功", "list", wrongPage(r, w -> !w.has("knowledgeId")));
	}

	/** uid, gradeId, subjectId: the units with their knowledge points, for the book's sidebar. */
	private String knowledgeList(Request r) throws Exception {
		JSONArray units = units(r, null), list = new JSONArray();
		for (int i = 0; i < units.length(); i++) {
			JSONArray points = units(r, units.getJSONObject(i).getString("id")), knowledge = new JSONArray();
			for (int j = 0; j < points.length(); j++)
				knowledge.put(new JSONObject().put("knowledgeId", points.getJSONObject(j).get("id")).put("knowledgeValue", points.getJSONObject(j).get("value")));
			list.put(new JSONObject().put("unitId", units.getJSONObject(i).get("id")).put("unitValue", units.getJSONObject(i).get("value"))
					.put("knowledgeList", knowledge));
		}
		return ok("获取成功", "list", list);
	}

	/** uid, gradeId, subjectId: the months in which the user sorted entries of the subject, newest first. */
	private String timeList(Request r) throws Exception {
		List<String> months = new ArrayList<>();
		for (JSONObject w : wrongPage(r, w -> w.has("knowledgeId") && subjectOf(r, w), 0, Integer.MAX_VALUE))
			if (!months.contains(w.getString("timelineStr")))
				months.add(w.getString("timelineStr"));
		JSONArray list = new JSONArray();
		for (String m : months)
			list.put(new JSONObject().put("timelineStr", m));
		return ok("获取成功", "list", list);
	}

	/** uid, gradeId, subjectId, pageNum, knowledgeId (with unitId) or timelineStr: the user's sorted entries. */
	private String questionList(Request r) throws Exception {
		return ok("获取成功", "list", wrongPage(r, w -> w.has("knowledgeId") && subjectOf(r, w)
				&& (r.param("unitId") == null || w.optString("knowledgeId").equals(r.param("knowledgeId")))
				&& (r.param("timelineStr") == null || w.optString("timelineStr").equals(r.param("timelineStr")))));
	}

	private static boolean subjectOf(Request r, JSONObject w) {
		return w.optString("gradeId").equals(r.param("gradeId")) && w.optString("subjectId").equals(r.param("subjectId"));
	}

	/** The page asked for (pageNum from 1, 12 a page) of the user's matching entries, newest first. */
	private JSONArray wrongPage(Request r, Predicate<JSONObject> match) throws Exception {
		int from = (Math.max(1, Integer.parseInt(r.param("pageNum") == null ? "1" : r.param("pageNum"))) - 1) * 12;
		return new JSONArray(wrongPage(r, match, from, from + 12));
	}

	private List<JSONObject> wrongPage(Request r, Predicate<JSONObject> match, int from, int to) throws Exception {
		List<JSONObject> mine = new ArrayList<>();
		for (JSONObject w : wrongs)
			if (w.getString("uid").equals(r.param("uid")) && match.test(w))
				mine.add(0, w);
		return mine.subList(Math.min(from, mine.size()), Math.min(to, mine.size()));
	}
}
