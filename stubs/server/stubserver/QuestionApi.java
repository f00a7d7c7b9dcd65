package stubserver;

import static stubserver.StubServer.fields;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.refuse;
import static stubserver.StubServer.resultForm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.Store.User;

/**
 * Stand-in for the backend's question actions: asking (with the two availability checks), a
 * question with its teacher's answer and follow-up messages, rating, my questions with their
 * counts, the question square, favourites and the subject list. What teachers do (go offline,
 * answer, reply) are the public methods a test calls.
 */
public class QuestionApi {

	/** The running stand-in's question actions, for a test's own calls. */
	public static QuestionApi running;

	static final int PAGE = 10;
	/** Questions one user may ask per day. */
	static final int DAILY_ASKS = 5;

	/** One question with its answer and follow-up messages. */
	public static class Question {
		public String id, uid, grade, subject, content, pic, voice;
		Date time = new Date();
		/** The teacher's answer as the ASK reply gives it, null until answered. */
		JSONObject answer;
		public final List<JSONObject> discuss = new ArrayList<>();
		int bad, issolved, replies, newReplies;
	}

	private final Store store;
	final Map<String, Question> questions = new LinkedHashMap<>();
	/** Favourites: id -> {uid, aid}, oldest first. */
	private final Map<String, String[]> favours = new LinkedHashMap<>();
	private int nextId = 1, nextFavour = 1;
	private boolean teachersOnline = true;

	QuestionApi(Store store) {
		this.store = store;
	}

	void install(StubServer s) {
		running = this;
		s.on("KindlyReminder", r -> teachersOnline ? resultForm(100, "老师在线")
				: resultForm(101, "现在没有老师在线，你的问题会在老师上线后尽快解答"));
		s.on("MyAskNum", this::askNum);
		s.on("askadd", this::askAdd);
		s.on("ASK", this::question);
		s.on("DISCUSSING", this::discussing);
		s.on("askexpired", this::rate);
		s.on("MyskList", this::myList);
		s.on("MyAskTotalNum", this::myCounts);
		s.on("UpdateNewReply", this::seen);
		s.on("SquareAskList", this::square);
		s.on("CurdUserFavor", this::favour);
		s.on("getsubject", this::subjects);
	}

	/** Teachers go offline (false) or come back online (true). */
	public void setTeachersOnline(boolean online) {
		synchronized (store) {
			teachersOnline = online;
		}
	}

	/** Adds a question of the user as askadd does (content, pic and voice may be null); no checks. */
	public Question ask(User u, String grade, String subject, String content, String pic, String voice) {
		synchronized (store) {
			Question q = new Question();
			q.id = String.valueOf(nextId++);
			q.uid = u.id;
			q.grade = grade;
			q.subject = subject;
			q.content = content;
			q.pic = pic;
			q.voice = voice;
			questions.put(q.id, q);
			return q;
		}
	}

	/** A catalogue teacher answers the question with text, or a picture or voice path. */
	public void answer(String aid, String teacherUid, String content, String pic, String voice) throws JSONException {
		synchronized (store) {
			JSONObject t = store.teacher(teacherUid);
			questions.get(aid).answer = fields("uid", teacherUid, "nickname", t.get("nickname"), "title", t.get("title"),
					"icon", t.get("icon"), "aid", aid, "content", content, "pic", pic, "vioce", voice, "timelineFormat", now());
			newReply(questions.get(aid));
		}
	}

	/** The teacher sends a follow-up message: type 0 text, 1 picture path, 2 voice path. */
	public void reply(String aid, String teacherUid, String value, int type) throws JSONException {
		synchronized (store) {
			Question q = questions.get(aid);
			q.discuss.add(fields("owneruid", q.uid, "discusseruid", teacherUid, "value", value, "aid", aid,
					"icon", store.teacher(teacherUid).get("icon"), "type", type));
			newReply(q);
		}
	}

	/** The user collects the question (as CurdUserFavor oper 1 does); gives the favourite's id. */
	public String collect(String uid, String aid) {
		synchronized (store) {
			String id = String.valueOf(nextFavour++);
			favours.put(id, new String[] { uid, aid });
			return id;
		}
	}

	private static void newReply(Question q) {
		q.replies++;
		q.newReplies++;
	}

	/** uid: refused once the user has asked the day's questions. */
	private String askNum(Request r) throws Exception {
		User u = store.user(r.param("uid"));
		if (u == null)
			return resultForm(101, "请先登录");
		int left = DAILY_ASKS - askedToday(u);
		return left > 0 ? resultForm(100, "今天还可以提问" + left + "次") : resultForm(102, "今天的提问次数已用完，明天再来吧");
	}

	private int askedToday(User u) {
		String today = day(new Date());
		int n = 0;
		for (Question q : questions.values())
			if (q.uid.equals(u.id) && day(q.time).equals(today))
				n++;
		return n;
	}

	/** uid, grade, subject, s_s_content, s_s_pic, s_s_voice (paths from UPDATEFILE), … */
	private String askAdd(Request r) throws Exception {
		User u = store.user(r.param("uid"));
		if (u == null)
			return refuse(101, "请先登录");
		if (store.gradeName(r.param("grade")).isEmpty() || store.subjectName(r.param("subject")).isEmpty())
			return refuse(101, "请选择年级和科目");
		if (r.param("s_s_content") == null && r.param("s_s_pic") == null && r.param("s_s_voice") == null)
			return refuse(101, "请输入问题内容");
		if (askedToday(u) >= DAILY_ASKS)
			return refuse(102, "今天的提问次数已用完，明天再来吧");
		Question q = ask(u, r.param("grade"), r.param("subject"), r.param("s_s_content"), r.param("s_s_pic"), r.param("s_s_voice"));
		return ok("提问成功", "id", q.id);
	}

	/** aid: the question, its answer and the follow-up messages, for anyone. */
	private String question(Request r) throws Exception {
		Question q = questions.get(r.param("aid"));
		if (q == null)
			return refuse(101, "问题不存在");
		User u = store.user(q.uid);
		return ok("获取成功", "usuernickname", u.nickname, "icon", u.icon, "gradeCN", store.gradeName(q.grade),
				"subjectCN", store.subjectName(q.subject), "s_s_content", q.content, "timelineFormat", format(q.time),
				"s_s_pic", q.pic, "s_s_voice", q.voice, "answer", q.answer, "bad", q.bad, "issolved", q.issolved,
				"discuss", new JSONArray(q.discuss));
	}

	/** The asker's own answered, unrated question, or a refusal message. */
	private Object own(Request r) {
		User u = store.user(r.param("id"), r.param("session"));
		Question q = questions.get(r.param("aid"));
		if (u == null)
			return "请先登录";
		if (q == null || !q.uid.equals(u.id))
			return "问题不存在";
		if (q.answer == null)
			return "老师还没有解答这个问题";
		return q.bad + q.issolved > 0 ? "这个问题已经评价过了" : q;
	}

	/** session, id, aid, owneruid, discusseruid, value, type (0 text, 1 picture, 2 voice). */
	private String discussing(Request r) throws Exception {
		Object q = own(r);
		if (q instanceof String)
			return refuse(101, (String) q);
		if (r.param("value") == null || !String.valueOf(r.param("type")).matches("[012]"))
			return refuse(101, "内容不能为空");
		User u = store.user(r.param("id"));
		((Question) q).discuss.add(fields("owneruid", u.id, "discusseruid", u.id, "value", r.param("value"),
				"aid", r.param("aid"), "icon", u.icon, "type", Integer.parseInt(r.param("type"))));
		return ok("发送成功");
	}

	/** session, id, aid, type (3 pleased, 4 bad). */
	private String rate(Request r) throws Exception {
		Object q = own(r);
		if (q instanceof String)
			return refuse(101, (String) q);
		if ("3".equals(r.param("type")))
			((Question) q).issolved = 1;
		else if ("4".equals(r.param("type")))
			((Question) q).bad = 1;
		else
			return refuse(101, "评价类型不对");
		return ok("评价成功");
	}

	/** uid, order (none all, 1 unanswered, 2 answered and not rated, 3 rated), pageNum. */
	private String myList(Request r) throws Exception {
		User u = store.user(r.param("uid"));
		if (u == null)
			return refuse(101, "请先登录");
		String order = r.param("order");
		JSONArray list = new JSONArray();
		for (Question q : page(r, q -> q.uid.equals(u.id) && (order == null || order.equals(state(q))), false))
			list.put(row(q).put("replyNum", q.replies).put("issolved", q.issolved));
		return ok("获取成功", "list", list);
	}

	private static String state(Question q) {
		return q.answer == null ? "1" : q.bad + q.issolved == 0 ? "2" : "3";
	}

	/** uid: unanswered questions, questions with replies not yet seen, rated questions. */
	private String myCounts(Request r) throws Exception {
		User u = store.user(r.param("uid"));
		if (u == null)
			return refuse(101, "请先登录");
		int unanswered = 0, unseen = 0, rated = 0;
		for (Question q : questions.values()) {
			if (!q.uid.equals(u.id))
				continue;
			unanswered += q.answer == null ? 1 : 0;
			unseen += q.newReplies > 0 ? 1 : 0;
			rated += "3".equals(state(q)) ? 1 : 0;
		}
		return ok("获取成功", "solvednum", unanswered, "viewnum", unseen, "appraisenum", rated);
	}

	/** uid, aid: the asker has seen the question's replies. */
	private String seen(Request r) throws Exception {
		Question q = questions.get(r.param("aid"));
		if (q == null || !q.uid.equals(r.param("uid")))
			return refuse(101, "问题不存在");
		q.newReplies = 0;
		return ok("已读");
	}

	/** grade, subject (none = all), order (1 newest, 2 most collected), uid, pageNum: answered questions. */
	private String square(Request r) throws Exception {
		String grade = r.param("grade"), subject = r.param("subject"), uid = r.param("uid");
		JSONArray list = new JSONArray();
		for (Question q : page(r, q -> q.answer != null && (grade == null || grade.equals(q.grade))
				&& (subject == null || subject.equals(q.subject)), "2".equals(r.param("order")))) {
			String fid = favourId(uid, q.id);
			list.put(row(q).put("nickname", store.user(q.uid).nickname).put("num", collected(q.id)).put("fid", fid));
		}
		return ok("获取成功", "list", list);
	}

	/** oper 1 collect (uid, aid), 4 remove (id, or uid and aid), 2 list (uid, subject, pageNum). */
	private String favour(Request r) throws Exception {
		User u = store.user(r.param("uid"));
		String oper = r.param("oper"), aid = r.param("aid");
		if (u == null)
			return resultForm(101, "请先登录");
		if ("1".equals(oper)) {
			if (!questions.containsKey(aid))
				return resultForm(101, "问题不存在");
			if (favourId(u.id, aid) != null)
				return resultForm(101, "已经收藏过了");
			return resultForm(100, "收藏成功", "id", collect(u.id, aid));
		}
		if ("4".equals(oper)) {
			String id = r.param("id") != null ? r.param("id") : favourId(u.id, aid);
			if (id == null || !favours.containsKey(id) || !favours.get(id)[0].equals(u.id))
				return resultForm(101, "没有这条收藏");
			favours.remove(id);
			return resultForm(100, "已取消收藏");
		}
		if (!"2".equals(oper))
			return resultForm(101, "不支持的操作");
		List<String[]> mine = new ArrayList<>();
		String subject = r.param("subject");
		for (Map.Entry<String, String[]> f : favours.entrySet())
			if (f.getValue()[0].equals(u.id) && (subject == null || subject.equals(questions.get(f.getValue()[1]).subject)))
				mine.add(0, new String[] { f.getKey(), f.getValue()[1] });
		JSONArray list = new JSONArray();
		int from = (pageNum(r) - 1) * PAGE;
		for (String[] f : mine.subList(Math.min(from, mine.size()), Math.min(from + PAGE, mine.size())))
			list.put(row(questions.get(f[1])).put("id", f[0]).put("aid", f[1]));
		return resultForm(100, "获取成功", "list", list);
	}

	/** grade (or none): the grade's subjects, or all of them. */
	private String subjects(Request r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject s : store.subjects(r.param("grade")))
			list.put(fields("id", s.get("id"), "value", s.get("value")));
		return ok("获取成功", "list", list);
	}

	/** The page asked for (pageNum, from 1) of the matching questions, newest or most collected first. */
	private List<Question> page(Request r, Predicate<Question> match, boolean hot) {
		List<Question> found = new ArrayList<>();
		for (Question q : questions.values())
			if (match.test(q))
				found.add(0, q);
		if (hot)
			found.sort((a, b) -> collected(b.id) - collected(a.id));
		int from = (pageNum(r) - 1) * PAGE;
		return found.subList(Math.min(from, found.size()), Math.min(from + PAGE, found.size()));
	}

	private static int pageNum(Request r) {
		return r.param("pageNum") == null ? 1 : Math.max(1, Integer.parseInt(r.param("pageNum")));
	}

	/** The list fields of a question. */
	private JSONObject row(Question q) throws JSONException {
		return fields("id", q.id, "sSPic", q.pic, "sSContent", q.content, "gradeCN", store.gradeName(q.grade),
				"subjectCN", store.subjectName(q.subject), "strTimeline", format(q.time));
	}

	private String favourId(String uid, String aid) {
		for (Map.Entry<String, String[]> f : favours.entrySet())
			if (f.getValue()[0].equals(uid) && f.getValue()[1].equals(aid))
				return f.getKey();
		return null;
	}

	private int collected(String aid) {
		int n = 0;
		for (String[] f : favours.values())
			n += f[1].equals(aid) ? 1 : 0;
		return n;
	}

	private static String now() {
		return format(new Date());
	}

	private static String format(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
	}

	private static String day(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd").format(d);
	}
}
