package stubserver;

import static stubserver.StubServer.bare;
import static stubserver.StubServer.fields;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.refuse;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Store.User;

/**
 * Stand-in for the backend's account actions: login by phone or third-party account, the profile,
 * SMS codes, registration, password reset, and the grade (with their subjects) and city/area/school
 * lists of the registration form.
 */
class AccountApi {

	private final Store store;

	AccountApi(Store store) {
		this.store = store;
	}

	void install(StubServer s) {
		s.on("login", this::login);
		s.on("LoginForOther", this::loginForOther);
		s.on("userlist", this::userList);
		s.on("REGVERIFY", this::regVerify);
		s.on("RESETPASSWORD", this::resetPassword);
		s.on("RESETPASSWORDVERIFY", this::verify);
		s.on("REG", this::register);
		s.on("RESETPASSWORDSAVE", this::resetPasswordSave);
		s.on("getgrade", this::grades);
		s.on("GetCity", this::cities);
		s.on("GetArea", this::areas);
		s.on("GetSchool", this::schools);
		s.on("AddSchool", this::addSchool);
	}

	/** The grades (id, value), each with its subjects' ids as getsubject gives them ("subject": "1,2,…"). */
	private String grades(Request r) throws Exception {
		JSONArray list = new JSONArray(store.data.getJSONArray("grades").toString());
		for (int i = 0; i < list.length(); i++) {
			StringBuilder ids = new StringBuilder();
			for (JSONObject s : store.subjects(list.getJSONObject(i).getString("id")))
				ids.append(ids.length() == 0 ? "" : ",").append(s.getString("id"));
			list.getJSONObject(i).put("subject", ids.toString());
		}
		return ok("获取成功", "list", list);
	}

	/** mob, password (MD5 hex), idtype, cid. */
	private String login(Request r) throws Exception {
		User u = store.byMobile(r.param("mob"));
		if (u == null)
			return refuse(101, "该手机号未注册");
		if (u.password == null || !u.password.equalsIgnoreCase(r.param("password")))
			return refuse(102, "密码错误");
		return ok("登录成功", "id", u.id, "session", store.newSession(u));
	}

	/** uid, username, type (1 QQ, 2 WeChat, 3 Sina), reg_type, device_tokens, tag. */
	private String loginForOther(Request r) throws Exception {
		if (r.param("uid") == null || r.param("type") == null)
			return bare(101, "登录失败");
		User u = store.byOther(r.param("type"), r.param("uid"), r.param("username"));
		return bare(100, "登录成功", "id", u.id, "session", store.newSession(u));
	}

	/** id, session, action=byid, uid: a teacher's card for anyone, a student's profile when signed in. */
	private String userList(Request r) throws Exception {
		JSONObject teacher = store.teacher(r.param("uid"));
		if (teacher != null)
			return ok("获取成功", new JSONObject(teacher.toString()));
		if (store.user(r.param("id"), r.param("session")) == null)
			return refuse(101, "请先登录");
		User u = store.user(r.param("uid"));
		if (u == null)
			return refuse(101, "用户不存在");
		return ok("获取成功", "id", u.id, "nickname", u.nickname, "icon", u.icon, "email", u.email, "mob", u.mobile,
				"school", u.school, "address", store.placeName(u.city, u.area), "grade", u.grade,
				"gradeCN", store.gradeName(u.grade), "parent_mob", u.parentMob, "sex", u.sex);
	}

	/** mob: a registration code for a number not yet registered. */
	private String regVerify(Request r) throws Exception {
		String mob = r.param("mob");
		if (mob == null)
			return refuse(101, "请输入手机号");
		if (store.byMobile(mob) != null)
			return refuse(101, "该手机号已注册");
		store.sendSms(mob);
		return ok("验证码已发送，请注意查收");
	}

	/** mob: a reset code for a registered number. */
	private String resetPassword(Request r) throws Exception {
		String mob = r.param("mob");
		if (store.byMobile(mob) == null)
			return refuse(101, "该手机号未注册");
		store.sendSms(mob);
		return ok("验证码已发送，请注意查收");
	}

	/** mob, verify: checks the last code sent to the number, of either kind. */
	private String verify(Request r) throws Exception {
		if (!store.checkSms(r.param("mob"), r.param("verify")))
			return refuse(101, "验证码错误");
		return ok("验证成功");
	}

	/** mob, password (plain), verify, nickname, city, area, school (name), grade (id), inviteCode, … */
	private String register(Request r) throws Exception {
		String mob = r.param("mob");
		if (!store.checkSms(mob, r.param("verify")))
			return refuse(101, "验证码错误");
		if (store.byMobile(mob) != null)
			return refuse(101, "该手机号已注册");
		if (r.param("password") == null || r.param("nickname") == null)
			return refuse(101, "请填写密码和昵称");
		User inviter = store.byInviteCode(r.param("inviteCode"));
		if (r.param("inviteCode") != null && inviter == null)
			return refuse(101, "邀请码不存在");
		User u = store.addUser(mob, r.param("password"), r.param("nickname"));
		u.city = r.param("city");
		u.area = r.param("area");
		u.school = r.param("school");
		u.grade = r.param("grade");
		u.invitedBy = inviter == null ? null : inviter.id;
		store.useSms(mob);
		return ok("注册成功", "id", u.id, "session", store.newSession(u));
	}

	/** mob, verify, password (plain). */
	private String resetPasswordSave(Request r) throws Exception {
		String mob = r.param("mob");
		User u = store.byMobile(mob);
		if (u == null)
			return refuse(101, "该手机号未注册");
		if (!store.checkSms(mob, r.param("verify")))
			return refuse(101, "验证码错误");
		if (r.param("password") == null)
			return refuse(101, "请输入新密码");
		u.password = Store.md5(r.param("password"));
		store.useSms(mob);
		return ok("密码修改成功");
	}

	/** No params: every city with cnname, enname, gbcode, subid. */
	private String cities(Request r) throws Exception {
		JSONArray cities = store.data.getJSONArray("cities");
		JSONArray list = new JSONArray();
		for (int i = 0; i < cities.length(); i++) {
			JSONObject c = cities.getJSONObject(i);
			list.put(fields("cnname", c.get("cnname"), "enname", c.get("enname"), "gbcode", c.get("gbcode"), "subid", c.get("subid")));
		}
		return ok("获取成功", "list", list);
	}

	/** subid of a city: its areas with cnname, gbcode. */
	private String areas(Request r) throws Exception {
		JSONArray cities = store.data.getJSONArray("cities");
		JSONArray list = new JSONArray();
		for (int i = 0; i < cities.length(); i++)
			if (cities.getJSONObject(i).getString("subid").equals(r.param("subid")))
				list = cities.getJSONObject(i).getJSONArray("areas");
		return ok("获取成功", "list", list);
	}

	/** city (gbcode), name (text to search for, or none): schools with id, name. */
	private String schools(Request r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject s : store.schools(r.param("city"), r.param("name")))
			list.put(fields("id", s.get("id"), "name", s.get("name")));
		return ok("获取成功", "list", list);
	}

	/** city (gbcode), name. */
	private String addSchool(Request r) throws Exception {
		String city = r.param("city"), name = r.param("name");
		if (city == null || name == null)
			return refuse(101, "请选择城市并填写学校名称");
		for (JSONObject s : store.schools(city, name))
			if (s.getString("name").equals(name))
				return refuse(101, "该学校已存在");
		JSONObject s = store.addSchool(city, name);
		return ok("添加成功", "id", s.get("id"), "name", name);
	}
}
