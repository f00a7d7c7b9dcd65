package stubserver;

import static stubserver.StubServer.ok;
import static stubserver.StubServer.refuse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the backend's actions of the screens nothing in the app starts: the one-to-one
 * tutoring sign-up (Addtrain) and the diagnosis requests with their reports (AddAnalyse,
 * QueryAnaylseList).
 */
public class OtherApi {

	/** The running server's instance, for tests. */
	public static OtherApi current;

	private final Store store;
	/** Sign-ups: uid, username, mob. */
	public final List<JSONObject> trainings = new ArrayList<>();
	/** Diagnosis requests in order of arrival, each with the params sent and the report fields. */
	private final List<JSONObject> analyses = new ArrayList<>();

	OtherApi(Store store) {
		this.store = store;
		current = this;
	}

	void install(StubServer s) {
		s.on("Addtrain", this::addTrain);
		s.on("AddAnalyse", this::addAnalyse);
		s.on("QueryAnaylseList", this::analyseList);
	}

	/** uid, username, mob. */
	private String addTrain(Request r) throws Exception {
		if (store.user(r.param("uid")) == null)
			return refuse(101, "请先登录");
		if (r.param("username") == null || r.param("mob") == null)
			return refuse(102, "请填写姓名和手机号");
		JSONObject t = new JSONObject().put("uid", r.param("uid")).put("username", r.param("username")).put("mob", r.param("mob"));
		trainings.add(t);
		return ok("报名成功");
	}

	/** uid, image ("path#path#…"), and the form's other fields, kept as sent. */
	private String addAnalyse(Request r) throws Exception {
		if (store.user(r.param("uid")) == null)
			return refuse(101, "请先登录");
		if (r.param("image") == null || r.param("image").replace("#", "").isEmpty())
			return refuse(102, "请上传试卷图片");
		JSONObject a = new JSONObject(r.params);
		a.put("id", String.valueOf(analyses.size() + 1)).put("strTimeline", now()).put("overall", "").put("strSolve_timelie", "");
		analyses.add(a);
		return ok("提交成功", "id", a.getString("id"));
	}

	/** uid, pageNum (from 1): the user's diagnosis requests, newest first, ten a page. */
	private String analyseList(Request r) throws Exception {
		List<JSONObject> mine = new ArrayList<>();
		for (JSONObject a : analyses)
			if (a.getString("uid").equals(r.param("uid")))
				mine.add(0, a);
		int from = (Integer.parseInt(r.param("pageNum")) - 1) * 10;
		JSONArray list = new JSONArray();
		for (int i = Math.max(from, 0); i < Math.min(from + 10, mine.size()); i++)
			list.put(mine.get(i));
		return ok("获取成功", "list", list);
	}

	/** The teacher's side: writes the report of the user's oldest request still without one. */
	public void report(String uid, String overall) throws Exception {
		synchronized (store) {
			for (JSONObject a : analyses)
				if (a.getString("uid").equals(uid) && a.getString("overall").isEmpty()) {
					a.put("overall", overall).put("strSolve_timelie", now());
					return;
				}
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
