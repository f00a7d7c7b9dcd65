package stubserver;

import static stubserver.StubServer.ok;
import static stubserver.StubServer.refuse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Store.User;

/**
 * Stand-in for the backend's tutorship actions: the uses check, the subjects of a grade, wrong
 * questions sent in for 立体教辅 (each spends one use), binding a mobile, and the diagnosis report
 * that a teacher writes for a wrong question.
 */
public class TutorApi {

	private static TutorApi running;

	private final Store store;
	/** Wrong questions sent in: id, uid, grade, subject, image, state (0 waiting, 1 reported), the report's url once reported, removed once taken off the list. */
	private final List<JSONObject> analyses = new ArrayList<>();

	TutorApi(Store store) {
		this.store = store;
		running = this;
	}

	/** The running server's tutorship actions, for a test's own calls. */
	public static TutorApi get() {
		return running;
	}

	void install(StubServer s) {
		s.on("MyEduInfo", this::myEduInfo);
		s.on("PaperSubject", this::paperSubject);
		s.on("AddAnalyse", this::addAnalyse);
		s.on("QueryAnaylseList", this::analyseList);
		s.on("BindPhoneAuthcode", this::bindPhoneAuthcode);
		s.on("BindPhone", this::bindPhone);
		s.on("DiagnosisReport", this::diagnosisReport);
	}

	/** uid: state 104 without a mobile, 105 with no uses left, else 100 with size = uses left. */
	private String myEduInfo(Request r) throws Exception {
		User u = store.user(r.param("uid"));
		if (u == null)
			return refuse(101, "用户不存在");
		if (u.mobile == null)
			return ok("请先绑定手机号", "state", 104);
		if (u.uses < 1)
			return ok("您的立体教辅使用次数已用完，请购买后再提交错题。", "state", 105);
		return ok("可以提交", "state", 100, "size", u.uses);
	}

	/** id, grade: the subjects taught in that grade. */
	private String paperSubject(Request r) throws Exception {
		JSONArray all = store.data.getJSONArray("paperSubjects");
		JSONArray list = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject s = all.getJSONObject(i);
			if (Arrays.asList(s.getString("grades").split(",")).contains(r.param("grade")))
				list.put(StubServer.fields("id", s.get("id"), "value", s.get("value")));
		}
		return ok("获取成功", "list", list);
	}

	/**
	 * grade, subject, uid, image ("path#path#"), platformSource, devicetokens: spends one use. With
	 * none left, the forms that send the parent's phone (tel) and read no state are refused.
	 */
	private String addAnalyse(Request r) throws Exception {
		User u = store.user(r.param("uid"));
		if (u == null)
			return refuse(101, "用户不存在");
		if (r.param("grade") == null || r.param("subject") == null || r.param("image") == null)
			return refuse(101, "请选择年级、学科并上传错题图片");
		if (u.uses < 1 && r.param("tel") != null)
			return refuse(105, "您的立体教辅使用次数已用完，请购买后再提交错题。");
		if (u.uses < 1)
			return ok("您的立体教辅使用次数已用完，请购买后再提交错题。", "state", 105);
		u.uses--;
		JSONObject a = new JSONObject(r.params).put("id", String.valueOf(analyses.size() + 1)).put("state", 0);
		analyses.add(a.put("strTimeline", now()).put("overall", "").put("strSolve_timelie", ""));
		return ok("提交成功", "state", 100, "size", u.uses);
	}

	/** uid, pageNum (from 1): the user's requests, newest first, ten a page. */
	private String analyseList(Request r) throws Exception {
		List<JSONObject> mine = new ArrayList<>();
		for (JSONObject a : analyses)
			if (a.getString("uid").equals(r.param("uid")) && !a.optBoolean("removed"))
				mine.add(0, a);
		int from = (Integer.parseInt(r.param("pageNum")) - 1) * 10;
		JSONArray list = new JSONArray();
		for (int i = Math.max(from, 0); i < Math.min(from + 10, mine.size()); i++)
			list.put(mine.get(i));
		return ok("获取成功", "list", list);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** session, id, mob: sends a code to a mobile that no other account holds. */
	private String bindPhoneAuthcode(Request r) throws Exception {
		User u = store.user(r.param("id"), r.param("session"));
		if (u == null)
			return refuse(101, "请先登录");
		User holder = store.byMobile(r.param("mob"));
		if (holder != null && holder != u)
			return refuse(101, "该手机号已被绑定");
		store.sendSms(r.param("mob"));
		return ok("验证码已发送，请注意查收");
	}

	/** session, id, mob, verify: binds the mobile to the account. */
	private String bindPhone(Request r) throws Exception {
		User u = store.user(r.param("id"), r.param("session"));
		if (u == null)
			return refuse(101, "请先登录");
		String mob = r.param("mob");
		if (!store.checkSms(mob, r.param("verify")))
			return refuse(101, "验证码错误");
		User holder = store.byMobile(mob);
		if (holder != null && holder != u)
			return refuse(101, "该手机号已被绑定");
		u.mobile = mob;
		store.useSms(mob);
		return ok("绑定成功");
	}

	/** GET DiagnosisReport?id=: the report's page (its date, the grade and the teacher's words). */
	private String diagnosisReport(Request r) throws Exception {
		JSONObject a = analysis(r.param("id"));
		if (a == null || a.getInt("state") != 1)
			return StudyApi.page("诊断报告", "", "报告不存在");
		return StudyApi.page("诊断报告", a.getString("strSolve_timelie"),
				store.gradeName(a.getString("grade")) + "：" + a.getString("overall"));
	}

	private JSONObject analysis(String id) {
		for (JSONObject a : analyses)
			if (a.optString("id").equals(id))
				return a;
		return null;
	}

	/** What the staff does: takes all the user's requests off the user's list of reports. */
	public void remove(User u) throws Exception {
		synchronized (store) {
			for (JSONObject a : analyses)
				if (a.getString("uid").equals(u.id))
					a.put("removed", true);
		}
	}

	/**
	 * What a teacher does: writes the report for the user's latest wrong question; gives the
	 * report's address (as a notification and the list of reports carry it), or null when the user
	 * sent none.
	 */
	public String report(User u, String overall) throws Exception {
		synchronized (store) {
			for (int i = analyses.size() - 1; i >= 0; i--) {
				JSONObject a = analyses.get(i);
				if (a.getString("uid").equals(u.id)) {
					a.put("state", 1).put("overall", overall).put("strSolve_timelie", now())
							.put("url", "http://127.0.0.1:" + StubServer.get().port() + "/DiagnosisReport?id=" + a.getString("id"));
					return a.getString("url");
				}
			}
			return null;
		}
	}
}
