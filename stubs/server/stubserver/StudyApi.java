package stubserver;

import static stubserver.StubServer.fields;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.refuse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Store.User;

/**
 * Stand-in for the backend's self-study actions: coaching items (教辅) with their recordings and
 * pictures, the read mark, the subjects and uses left of the coaching record, the articles, and
 * the web pages of an article and of an item's five sections.
 */
public class StudyApi {

	/** One recording of a coaching item: its audio and pictures (paths under /tfb/). */
	public static class Recording {
		public String aEduId, audioUrl, createDateStr;
		public final List<String> images = new ArrayList<>();
		/** 0 not yet heard, 1 heard. */
		public int state;
	}

	/** A coaching item a teacher produced for one user. */
	public static class Edu {
		public String id, uid, subjectId, title, createDateStr;
		public final List<Recording> recordings = new ArrayList<>();
	}

	/** The section pages: action name and title. */
	private static final String[][] SECTIONS = { { "ZSSL", "知识梳理" }, { "DXTZ", "典型题组" }, { "GDFX", "考点分析" },
			{ "MSWK", "名师微课" }, { "GGZC", "过关自测" } };
	private static final int PAGE_SIZE = 5;

	private static StudyApi last;

	private final Store store;
	/** Every item, oldest first. */
	private final List<Edu> edus = new ArrayList<>();
	private int nextId = 1;

	StudyApi(Store store) {
		this.store = store;
		last = this;
	}

	/** The running server's self-study actions. */
	public static StudyApi get() {
		return last;
	}

	void install(StubServer s) {
		s.on("UserEduList", this::userEduList);
		s.on("QueryAeduInfo", this::aEduInfo);
		s.on("AudioReadMark", this::readMark);
		s.on("QueryUserTeaching", this::uses);
		s.on("EduSubjectList", this::subjects);
		s.on("SubjectEduList", this::subjectEdus);
		s.on("ArticleList", this::articles);
		s.on("ArticleDetail", this::articlePage);
		for (String[] section : SECTIONS)
			s.on(section[0], r -> sectionPage(r, section[1]));
	}

	/** The other side: a teacher produces a coaching item for the user, with its first recording. */
	public Edu produce(User u, String subjectId, String title, String audioUrl, String... images) {
		synchronized (store) {
			Edu e = new Edu();
			e.id = String.valueOf(nextId++);
			e.uid = u.id;
			e.subjectId = subjectId;
			e.title = title;
			e.createDateStr = now();
			edus.add(e);
			record(e, audioUrl, images);
			return e;
		}
	}

	/** The other side: the teacher adds one more recording with its pictures to an item. */
	public Recording record(Edu e, String audioUrl, String... images) {
		synchronized (store) {
			Recording a = new Recording();
			a.aEduId = String.valueOf(nextId++);
			a.audioUrl = audioUrl;
			a.createDateStr = now();
			for (String i : images)
				a.images.add(i);
			e.recordings.add(a);
			return a;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private User user(Request r) {
		return store.user(r.param("uid"));
	}

	private Edu edu(String id) {
		for (Edu e : edus)
			if (e.id.equals(id))
				return e;
		return null;
	}

	/** uid with opt=new: the newest item with its newest recording; uid, eduid: the item's recordings. */
	private String userEduList(Request r) throws Exception {
		User u = user(r);
		if (u == null)
			return refuse(101, "用户不存在");
		JSONArray list = new JSONArray();
		if ("new".equals(r.param("opt"))) {
			Edu newest = null;
			for (Edu e : edus)
				if (e.uid.equals(u.id))
					newest = e;
			if (newest != null)
				list.put(recording(newest.recordings.get(newest.recordings.size() - 1)).put("id", newest.id)
						.put("title", newest.title).put("createDateStr", newest.createDateStr));
			return ok("获取成功", "list", list);
		}
		Edu e = edu(r.param("eduid"));
		if (e == null || !e.uid.equals(u.id))
			return refuse(101, "教辅不存在");
		for (Recording a : e.recordings)
			list.put(recording(a));
		return ok("获取成功", "list", list);
	}

	private static JSONObject recording(Recording a) throws Exception {
		return fields("aEduId", a.aEduId, "audioUrl", a.audioUrl, "createDateStr", a.createDateStr, "state", a.state);
	}

	private Recording recording(String aEduId) {
		for (Edu e : edus)
			for (Recording a : e.recordings)
				if (a.aEduId.equals(aEduId))
					return a;
		return null;
	}

	/** aEduId: the recording's pictures. */
	private String aEduInfo(Request r) throws Exception {
		Recording a = recording(r.param("aEduId"));
		if (a == null)
			return refuse(101, "录音不存在");
		JSONArray list = new JSONArray();
		for (String i : a.images)
			list.put(fields("imageUrl", i));
		return ok("获取成功", "list", list);
	}

	/** aEduId: the recording has been heard. */
	private String readMark(Request r) throws Exception {
		Recording a = recording(r.param("aEduId"));
		if (a == null)
			return refuse(101, "录音不存在");
		a.state = 1;
		return ok("已读");
	}

	/** uid: the 立体教辅 uses left. */
	private String uses(Request r) throws Exception {
		User u = user(r);
		return u == null ? refuse(101, "用户不存在") : ok("获取成功", "size", u.uses);
	}

	/** uid: the subjects the user has items in, in catalogue order. */
	private String subjects(Request r) throws Exception {
		User u = user(r);
		if (u == null)
			return refuse(101, "用户不存在");
		JSONArray all = store.data.getJSONArray("coachSubjects"), list = new JSONArray();
		for (int i = 0; i < all.length(); i++)
			for (Edu e : edus)
				if (e.uid.equals(u.id) && e.subjectId.equals(all.getJSONObject(i).getString("subject_id"))) {
					list.put(all.getJSONObject(i));
					break;
				}
		return ok("获取成功", "list", list);
	}

	/** uid, subject_id: the user's items of that subject, newest first. */
	private String subjectEdus(Request r) throws Exception {
		User u = user(r);
		if (u == null)
			return refuse(101, "用户不存在");
		JSONArray list = new JSONArray();
		for (int i = edus.size() - 1; i >= 0; i--) {
			Edu e = edus.get(i);
			if (e.uid.equals(u.id) && e.subjectId.equals(r.param("subject_id")))
				list.put(fields("id", e.id, "title", e.title, "createDateStr", e.createDateStr));
		}
		return ok("获取成功", "list", list);
	}

	/** uid (may be absent), pageNum (1 when absent): one page of the articles, newest first. */
	private String articles(Request r) throws Exception {
		JSONArray all = store.data.getJSONArray("articles"), list = new JSONArray();
		int page = r.param("pageNum") == null ? 1 : Integer.parseInt(r.param("pageNum"));
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(all.length(), page * PAGE_SIZE); i++)
			list.put(all.getJSONObject(i));
		return ok("获取成功", "list", list);
	}

	/** GET ArticleDetail?id=: the article's page (tag=share for a shared link shows the same). */
	private String articlePage(Request r) throws Exception {
		JSONArray all = store.data.getJSONArray("articles");
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.getJSONObject(i);
			if (a.getString("id").equals(r.param("id")))
				return page(a.getString("title"), a.getString("createDateStr"), a.getString("content"));
		}
		return page("文章不存在", "", "");
	}

	/** GET <section>?eduid=: the item's section page. */
	private String sectionPage(Request r, String section) {
		Edu e = edu(r.param("eduid"));
		if (e == null)
			return page(section, "", "教辅不存在");
		return page(section, e.createDateStr, e.title + "（" + e.recordings.size() + "段讲解）");
	}

	static String page(String title, String date, String text) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body><h1>"
				+ html(title) + "</h1><p>" + html(date) + "</p><p>" + html(text) + "</p></body></html>";
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
