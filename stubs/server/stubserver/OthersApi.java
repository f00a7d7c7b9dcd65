package stubserver;

import static stubserver.StubServer.ok;
import static stubserver.StubServer.refuse;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the backend's actions that only the other-version screens send: the consignee
 * address (GET_CONSIGNEE, SAVE_CONSIGNEE); the study profile (PERFECT_INFORMATION); the teachers'
 * answers to the user's questions (discusslist, read from the question stand-in); WeChat's
 * native-pay page with an order's payment QR code and a plain image of that code (on WeChat's
 * host, via the proxy); the coaching items produced for an analysis (COACH_LIST); the whole
 * province, city and area list (getarea);
 * and the wrong-question book: error reasons, units and knowledge points, the user's entries not
 * yet sorted, and the sorted ones by knowledge point or month; its home (grades and subjects with
 * counts), adding, editing and deleting an entry, sending one in for tutoring, a teacher's analyses
 * of it, and putting an analysed question into the book.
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
	 * unsorted: then analyseId names the teacher's analysis that sorting puts into the book),
	 * gradeValue, subjectValue, errorImg, timelineStr (month), createTime; once added from the book
	 * also imageUrl (the answer photo), errorReason, remarks, analyseStatus (3 not sent in, 0 sent in,
	 * 1 analysed) and analyseId.
	 */
	private final List<JSONObject> wrongs = new ArrayList<>();
	private int wrongCount;
	/** A teacher's analyses of wrong questions sent in, by id: uid, gradeId, subjectId, image, timelineStr. */
	private final Map<String, JSONObject> analyses = new HashMap<>();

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
		s.on("api/Wxpay/page/qrcode.php", this::qrcode);
		s.on("COACH_LIST", this::coachList);
		s.on("getarea", this::areas);
		s.on("WRONGNB_REASON_LIST", r -> ok("获取成功", "list", store.data.getJSONArray("wrongReasons")));
		s.on("WRONGNB_UNIT_LIST", r -> ok("获取成功", "list", units(r, null)));
		s.on("WRONGNB_UNIT_KNOWLEDGE_LIST", r -> ok("获取成功", "list", units(r, r.param("unitId"))));
		s.on("WRONGNB_NOFINISHING_LIST", this::noFinishing);
		s.on("WRONGNB_KNOWLEDGE_LIST", this::knowledgeList);
		s.on("WRONGNB_TIME_LIST", this::timeList);
		s.on("WRONGNB_QUESTION_LIST", this::questionList);
		s.on("WRONGNB_GRADE_LIST", this::gradeList);
		s.on("WRONGNB_NO_FINISHING_COUNT", r -> ok("获取成功", "size", wrongPage(r, w -> !w.has("knowledgeId"), 0, Integer.MAX_VALUE).size()));
		s.on("GRADE_SUBJECTS", this::gradeSubjects);
		s.on("WRONG_DETAIL", this::wrongDetail);
		s.on("ADD_WRONG", this::addWrong);
		s.on("EDIT_WRONG", this::editWrong);
		s.on("DELETE_WRONG", this::deleteWrong);
		s.on("SUBMIT_TUTORSHIP", this::submitTutorship);
		s.on("ANALYSE_LIST", this::coachList);
		s.on("ANALYSE_DETAIL", this::analyseDetail);
		s.on("UPLOAD_ANALYSE_WRONG", this::uploadAnalyseWrong);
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

	/**
	 * data (the pay code): a plain PNG for it, 11 by 11 squares from the bits of the code's MD5
	 * (WeChat's QR encoding is not rebuilt).
	 */
	private String qrcode(Request r) throws Exception {
		String md5 = Store.md5(String.valueOf(r.param("data")));
		BufferedImage image = new BufferedImage(11, 11, BufferedImage.TYPE_BYTE_BINARY);
		for (int i = 0; i < 121; i++)
			image.setRGB(i % 11, i / 11, (Character.digit(md5.charAt(i / 4), 16) >> (3 - i % 4) & 1) == 1 ? 0 : 0xffffff);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toString(StandardCharsets.ISO_8859_1);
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
	 * null leaves it unsorted, with a teacher's analysis of it.
	 */
	public void addWrong(Store.User u, String gradeId, String subjectId, String knowledgeId, String errorImg) throws Exception {
		synchronized (store) {
			Date now = new Date();
			wrongs.add(new JSONObject().put("id", String.valueOf(++wrongCount)).put("uid", u.id).put("gradeId", gradeId)
					.put("subjectId", subjectId).put("knowledgeId", knowledgeId).put("gradeValue", store.gradeName(gradeId))
					.put("subjectValue", store.subjectName(subjectId)).put("errorImg", errorImg).put("timelineStr", new SimpleDateFormat("yyyy-MM").format(now))
					.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now))
					.put("analyseId", knowledgeId == null ? analyse(u, gradeId, subjectId, errorImg) : null));
		}
	}

	/** The user's entries, oldest first (for a test's checks). */
	public List<JSONObject> wrongs(Store.User u) {
		List<JSONObject> mine = new ArrayList<>();
		for (JSONObject w : wrongs)
			if (w.optString("uid").equals(u.id))
				mine.add(w);
		return mine;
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

	/** uid: the grades of the user's sorted entries (newest entry's grade first), each with its subjects and their counts. */
	private String gradeList(Request r) throws Exception {
		Map<String, JSONObject> grades = new java.util.LinkedHashMap<>();
		for (JSONObject w : wrongPage(r, w -> w.has("knowledgeId"), 0, Integer.MAX_VALUE)) {
			JSONObject g = grades.computeIfAbsent(w.getString("gradeId"), k -> new JSONObject());
			if (!g.has("gradeId"))
				g.put("gradeId", w.get("gradeId")).put("gradeValue", w.get("gradeValue")).put("subjectList", new JSONArray());
			JSONObject subject = null;
			for (int i = 0; i < g.getJSONArray("subjectList").length(); i++)
				if (g.getJSONArray("subjectList").getJSONObject(i).get("subjectId").equals(w.get("subjectId")))
					subject = g.getJSONArray("subjectList").getJSONObject(i);
			if (subject == null)
				g.getJSONArray("subjectList").put(subject = new JSONObject().put("subjectId", w.get("subjectId"))
						.put("subjectValue", w.get("subjectValue")).put("count", 0));
			subject.put("count", subject.getInt("count") + 1);
		}
		return ok("获取成功", "list", new JSONArray(grades.values()));
	}

	/** The grades for which the book has knowledge points, each with those subjects (subject, subjectValue, gradeValue). */
	private String gradeSubjects(Request r) throws Exception {
		Map<String, JSONObject> grades = new java.util.TreeMap<>();
		java.util.Set<String> seen = new java.util.HashSet<>();
		JSONArray units = store.data.getJSONArray("wrongUnits");
		for (int i = 0; i < units.length(); i++) {
			String gradeId = units.getJSONObject(i).getString("gradeId"), subjectId = units.getJSONObject(i).getString("subjectId");
			JSONObject g = grades.computeIfAbsent(gradeId, k -> new JSONObject());
			if (!g.has("gradeId"))
				g.put("gradeId", gradeId).put("gradeValue", store.gradeName(gradeId)).put("subjectList", new JSONArray());
			if (seen.add(gradeId + "/" + subjectId))
				g.getJSONArray("subjectList").put(new JSONObject().put("subject", Integer.parseInt(subjectId))
						.put("subjectValue", store.subjectName(subjectId)).put("gradeValue", g.get("gradeValue")));
		}
		return ok("获取成功", "list", new JSONArray(grades.values()));
	}

	/** A knowledge point of the book by id: gradeId, subjectId, value; or null. */
	private JSONObject knowledge(String id) throws Exception {
		JSONArray units = store.data.getJSONArray("wrongUnits");
		for (int i = 0; i < units.length(); i++)
			for (int j = 0; j < units.getJSONObject(i).getJSONArray("knowledge").length(); j++) {
				JSONObject k = units.getJSONObject(i).getJSONArray("knowledge").getJSONObject(j);
				if (k.getString("id").equals(id))
					return new JSONObject().put("gradeId", units.getJSONObject(i).get("gradeId"))
							.put("subjectId", units.getJSONObject(i).get("subjectId")).put("value", k.get("value"));
			}
		return null;
	}

	private JSONObject wrong(String id) {
		for (JSONObject w : wrongs)
			if (w.optString("id").equals(id))
				return w;
		return null;
	}

	/** id: the entry as the details screen shows it (a one-entry list). */
	private String wrongDetail(Request r) throws Exception {
		JSONObject w = wrong(r.param("id"));
		if (w == null)
			return refuse(101, "错题不存在");
		JSONObject k = knowledge(w.optString("knowledgeId"));
		JSONObject d = new JSONObject(w.toString()).put("analyseBookTree", w.optInt("knowledgeId", -1))
				.put("knowledgeValue", k == null ? "" : k.get("value")).put("analyseStatus", w.optInt("analyseStatus", 3))
				.put("analyseImageList", new JSONArray().put(new JSONObject().put("image_url", w.get("errorImg"))));
		return ok("获取成功", "list", new JSONArray().put(d));
	}

	/** The optional fields an add, edit or analyse upload carries: imageUrl, errorReason, remarks. */
	private static void details(JSONObject w, Request r) throws Exception {
		for (String f : new String[] { "imageUrl", "errorReason", "remarks" })
			if (r.param(f) != null)
				w.put(f, r.param(f));
	}

	/** uid, image, analyseBookTree (knowledge point), imageUrl, errorReason, remarks: a sorted entry. */
	private String addWrong(Request r) throws Exception {
		Store.User u = store.user(r.param("uid"));
		JSONObject k = knowledge(r.param("analyseBookTree"));
		if (u == null)
			return refuse(101, "请先登录");
		if (r.param("image") == null || r.param("image").isEmpty())
			return refuse(101, "请把错题图片上传");
		if (k == null)
			return refuse(101, "请选择知识点");
		addWrong(u, k.getString("gradeId"), k.getString("subjectId"), r.param("analyseBookTree"), r.param("image"));
		details(wrongs.get(wrongs.size() - 1), r);
		return ok("保存成功");
	}

	/** id, analyseBookTree, imageUrl, errorReason, remarks: changes the entry. */
	private String editWrong(Request r) throws Exception {
		JSONObject w = wrong(r.param("id")), k = knowledge(r.param("analyseBookTree"));
		if (w == null)
			return refuse(101, "错题不存在");
		if (k == null)
			return refuse(101, "请选择知识点");
		details(w.put("knowledgeId", r.param("analyseBookTree")).put("gradeId", k.get("gradeId")).put("subjectId", k.get("subjectId"))
				.put("gradeValue", store.gradeName(k.getString("gradeId"))).put("subjectValue", store.subjectName(k.getString("subjectId"))), r);
		return ok("修改成功");
	}

	/** id: removes the entry. */
	private String deleteWrong(Request r) throws Exception {
		return wrongs.remove(wrong(r.param("id"))) ? ok("删除成功") : refuse(101, "错题不存在");
	}

	/** id: sends the entry in for tutoring, spending one of its owner's 立体教辅 uses. */
	private String submitTutorship(Request r) throws Exception {
		JSONObject w = wrong(r.param("id"));
		if (w == null || w.optInt("analyseStatus", 3) != 3)
			return refuse(101, "这道错题不能提交");
		Store.User u = store.user(w.getString("uid"));
		if (u.uses < 1)
			return refuse(105, "您的立体教辅使用次数已用完，请购买后再提交错题。");
		u.uses--;
		w.put("analyseStatus", 0);
		return ok("提交成功");
	}

	/** The other side: a teacher analyses a wrong question the user sent in; gives the analyse id. */
	public String analyse(Store.User u, String gradeId, String subjectId, String image) throws Exception {
		synchronized (store) {
			String id = String.valueOf(analyses.size() + 1);
			analyses.put(id, new JSONObject().put("uid", u.id).put("gradeId", gradeId).put("subjectId", subjectId).put("image", image)
					.put("timelineStr", new SimpleDateFormat("yyyy-MM").format(new Date())));
			return id;
		}
	}

	/** The other side: a teacher analyses a book entry sent in for tutoring; gives the analyse id. */
	public String analyse(String wrongId) throws Exception {
		JSONObject w = wrong(wrongId);
		String id = analyse(store.user(w.getString("uid")), w.getString("gradeId"), w.getString("subjectId"), w.getString("errorImg"));
		w.put("analyseStatus", 1).put("analyseId", id);
		return id;
	}

	/** analyseId: the analysed question (a one-entry list), to be put into the book. */
	private String analyseDetail(Request r) throws Exception {
		JSONObject a = analyses.get(r.param("analyseId"));
		if (a == null)
			return refuse(101, "没有这个提分分析");
		return ok("获取成功", "list", new JSONArray().put(new JSONObject().put("gradeValue", store.gradeName(a.getString("gradeId")))
				.put("subjectValue", store.subjectName(a.getString("subjectId"))).put("subjectId", Integer.parseInt(a.getString("subjectId"))).put("timelineStr", a.get("timelineStr"))
				.put("analyseImageList", new JSONArray().put(new JSONObject().put("image_url", a.get("image"))))));
	}

	/**
	 * analyseId, analyseBookTree, imageUrl, errorReason, remarks: the analysed question becomes a
	 * sorted entry of its owner, in place of the unsorted one.
	 */
	private String uploadAnalyseWrong(Request r) throws Exception {
		JSONObject a = analyses.get(r.param("analyseId")), k = knowledge(r.param("analyseBookTree"));
		if (a == null)
			return refuse(101, "没有这个提分分析");
		if (k == null)
			return refuse(101, "请选择知识点");
		wrongs.removeIf(w -> !w.has("knowledgeId") && r.param("analyseId").equals(w.optString("analyseId")));
		addWrong(store.user(a.getString("uid")), k.getString("gradeId"), k.getString("subjectId"), r.param("analyseBookTree"), a.getString("image"));
		details(wrongs.get(wrongs.size() - 1).put("analyseStatus", 1).put("analyseId", r.param("analyseId")), r);
		return ok("上传成功");
	}
}
