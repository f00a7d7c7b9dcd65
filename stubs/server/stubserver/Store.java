package stubserver;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend: its data in memory (users, sessions, SMS codes, schools) and the
 * catalogue read from the plain data file. The server runs each request while holding this
 * object's lock; a test's own calls take the same lock.
 */
public class Store {

	/** One account. The password is kept as MD5 hex. */
	public static class User {
		public String id, mobile, password, nickname, email, icon, grade, school, city, area, parentMob, inviteCode, invitedBy;
		/** 0 unknown, 1 male, 2 female. */
		public int sex;
		public long coins;
		/** 立体教辅 uses left. */
		public int uses;
	}

	/** The catalogue: grades, cities with their areas, schools, teachers, … */
	public final JSONObject data;
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, String> others = new HashMap<>();
	private final List<JSONObject> schools = new ArrayList<>();
	private final Random random = new Random();
	private int nextId = 10001;

	Store(Path dataFile) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
		JSONArray list = data.getJSONArray("schools");
		for (int i = 0; i < list.length(); i++)
			schools.add(list.getJSONObject(i));
	}

	/** Creates an account (for registration, or directly for a test); the password is given plain. */
	public synchronized User addUser(String mobile, String password, String nickname) {
		User u = new User();
		u.id = String.valueOf(nextId++);
		u.mobile = mobile;
		u.password = password == null ? null : md5(password);
		u.nickname = nickname;
		do {
			u.inviteCode = Integer.toString(100000 + random.nextInt(900000));
		} while (byInviteCode(u.inviteCode) != null);
		users.put(u.id, u);
		return u;
	}

	public synchronized User user(String id) {
		return id == null ? null : users.get(id);
	}

	/** The user whose id and session match, or null. */
	public synchronized User user(String id, String session) {
		return id != null && id.equals(sessions.get(session)) ? users.get(id) : null;
	}

	/** Every account, in the order created. */
	public synchronized List<User> users() {
		return new ArrayList<>(users.values());
	}

	public synchronized User byMobile(String mobile) {
		for (User u : users.values())
			if (mobile != null && mobile.equals(u.mobile))
				return u;
		return null;
	}

	public synchronized User byInviteCode(String code) {
		for (User u : users.values())
			if (code != null && code.equalsIgnoreCase(u.inviteCode))
				return u;
		return null;
	}

	/** The user of a third-party account (type 1 QQ, 2 WeChat, 3 Sina), created on first use. */
	public synchronized User byOther(String type, String uid, String username) {
		String key = type + ":" + uid;
		User u = user(others.get(key));
		if (u == null) {
			u = addUser(null, null, username);
			others.put(key, u.id);
		}
		return u;
	}

	/** Opens a new session for the user; earlier sessions stay valid. */
	public synchronized String newSession(User u) {
		String s = String.format("%016x", random.nextLong());
		sessions.put(s, u.id);
		return s;
	}

	/** "Sends" an SMS code to the mobile: the code is kept as the last one for that number. */
	public synchronized String sendSms(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(mobile, code);
		return code;
	}

	/** The last SMS code sent to the mobile, as the phone would show it; null if none. */
	public synchronized String lastSmsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	public synchronized boolean checkSms(String mobile, String code) {
		return code != null && code.equals(smsCodes.get(mobile));
	}

	/** Spends the code once it has done its work. */
	public synchronized void useSms(String mobile) {
		smsCodes.remove(mobile);
	}

	/** The catalogue teacher with this uid, or null. */
	public synchronized JSONObject teacher(String uid) {
		JSONArray list = data.optJSONArray("teachers");
		for (int i = 0; i < list.length(); i++)
			if (list.optJSONObject(i).optString("uid").equals(uid))
				return list.optJSONObject(i);
		return null;
	}

	/** The grade's name ("初一"…) from its id, or "". */
	public synchronized String gradeName(String id) {
		JSONArray list = data.optJSONArray("grades");
		for (int i = 0; i < list.length(); i++)
			if (list.optJSONObject(i).optString("id").equals(id))
				return list.optJSONObject(i).optString("value");
		return "";
	}

	/** A question subject's name from its id, or "". */
	public synchronized String subjectName(String id) {
		JSONArray list = data.optJSONArray("subjects");
		for (int i = 0; i < list.length(); i++)
			if (list.optJSONObject(i).optString("id").equals(id))
				return list.optJSONObject(i).optString("value");
		return "";
	}

	/** The question subjects taught in a grade (all of them when grade is null). */
	public synchronized List<JSONObject> subjects(String grade) {
		JSONArray all = data.optJSONArray("subjects");
		List<JSONObject> found = new ArrayList<>();
		for (int i = 0; i < all.length(); i++)
			if (grade == null || all.optJSONObject(i).optJSONArray("grades").toString().contains("\"" + grade + "\""))
				found.add(all.optJSONObject(i));
		return found;
	}

	/** "city area" from their codes, each part left out when unknown. */
	public synchronized String placeName(String cityCode, String areaCode) {
		String place = "";
		JSONArray cities = data.optJSONArray("cities");
		for (int i = 0; i < cities.length(); i++) {
			JSONObject c = cities.optJSONObject(i);
			if (c.optString("gbcode").equals(cityCode))
				place = c.optString("cnname");
			JSONArray areas = c.optJSONArray("areas");
			for (int j = 0; j < areas.length(); j++)
				if (areas.optJSONObject(j).optString("gbcode").equals(areaCode))
					place = (place + " " + areas.optJSONObject(j).optString("cnname")).trim();
		}
		return place;
	}

	/** The code of the city that has the area, or null. */
	public synchronized String cityOf(String areaCode) {
		JSONArray cities = data.optJSONArray("cities");
		for (int i = 0; i < cities.length(); i++) {
			JSONArray areas = cities.optJSONObject(i).optJSONArray("areas");
			for (int j = 0; j < areas.length(); j++)
				if (areas.optJSONObject(j).optString("gbcode").equals(areaCode))
					return cities.optJSONObject(i).optString("gbcode");
		}
		return null;
	}

	/** Schools of a city whose name contains the given text (all of the city's when null). */
	public synchronized List<JSONObject> schools(String cityCode, String name) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject s : schools)
			if (s.optString("city").equals(cityCode) && (name == null || s.optString("name").contains(name)))
				found.add(s);
		return found;
	}

	public synchronized JSONObject addSchool(String cityCode, String name) throws JSONException {
		JSONObject s = new JSONObject().put("id", String.valueOf(schools.size() + 1)).put("city", cityCode).put("name", name);
		schools.add(s);
		return s;
	}

	/** MD5 as 32 lower-case hex digits. */
	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
