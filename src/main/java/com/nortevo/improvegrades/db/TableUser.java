/*
 * Keeps the current user's profile in a lazily built singleton, holding each value in memory and
 * writing most of them into one row of the "user" table. getTableUser supplies the context that
 * the first construction uses to open TFBDatabase with the definition from createTable. The row is
 * keyed by uid, so setUserId and then initUser must run before the writing setters, whose updates
 * target rows that match the current user id. Getters read only the in-memory fields.
 */
package com.nortevo.improvegrades.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nortevo.improvegrades.tools.StringUtils;

public class TableUser {

	private static TableUser tableUser = null;
	/**
	 * Replaced on every getTableUser call, but only the value present at first construction
	 * reaches the database helper.
	 */
	private static Context context = null;
	public static final String PATH = "http://img.tfb-images.example/tfb/";
	public static final String PLATFORM = "1";
	
	/**
	 * Passed to the helper as the schema version; raising it makes the helper run updateSQL
	 * through onUpgrade on an existing database.
	 */
	private final int version = 1;
	private final String tableName = "user";
	private final String updateSQL = null;
	
	private final String USERID = "uid";
	private final String SESSIONID = "sessionId";
	private final String PASSWORD = "password";
	private final String NICKNAME = "nickName";
	private final String PORTRAITURL = "portraitUrl";
	private final String SEX = "sex";
	private final String EMAIL = "email";
	private final String MOBILE = "mobile";
	private final String SCHOOL = "school";
	private final String AREA = "area";
	private final String GRADE = "grade";
	private final String CURRENCY = "currency";
	private final String PUSHCLIENTID = "pushClientId";
	
	private TFBDatabase db = null;
	
	private String userId = null;
	private String sessionId = null;
	private String password = null;
	private String nickName = null;
	private String portraitUrl = null;
	private String sex = null;
	private String email = null;
	private String mobile = null;
	private String school = null;
	private String area = null;
	private String grade = null;
	/**
	 * Unlike the other profile values it has no column, so it lives only in memory.
	 */
	private String parentMob = null;
	private long currency = 0;
	private String pushClientId = null;
	
	private TableUser() {
		db = new TFBDatabase(context, createTable(), updateSQL, version);
	}
	
	/**
	 * Builds only the part after "create table ", for example "user(id integer primary key
	 * autoincrement,uid TEXT,sessionId TEXT,...,pushClientId TEXT,currency INTEGER)"; every column
	 * is TEXT except currency.
	 */
	private String createTable() {
		StringBuffer b = new StringBuffer(tableName);
		b.append("(");
		b.append("id integer primary key autoincrement");
		b.append(",");
		b.append(USERID);
		b.append(" TEXT");
		b.append(",");
		b.append(SESSIONID);
		b.append(" TEXT");
		b.append(",");
		b.append(PASSWORD);
		b.append(" TEXT");
		b.append(",");
		b.append(NICKNAME);
		b.append(" TEXT");
		b.append(",");
		b.append(PORTRAITURL);
		b.append(" TEXT");
		b.append(",");
		b.append(SEX);
		b.append(" TEXT");
		b.append(",");
		b.append(EMAIL);
		b.append(" TEXT");
		b.append(",");
		b.append(MOBILE);
		b.append(" TEXT");
		b.append(",");
		b.append(SCHOOL);
		b.append(" TEXT");
		b.append(",");
		b.append(AREA);
		b.append(" TEXT");
		b.append(",");
		b.append(GRADE);
		b.append(" TEXT");
		b.append(",");
		b.append(PUSHCLIENTID);
		b.append(" TEXT");
		b.append(",");
		b.append(CURRENCY);
		b.append(" INTEGER");
		b.append(")");
		
		return b.toString();
	}
	
	/**
	 * 更新用户资料
	 */
	private void update(ContentValues cv) {
		// Changes only the columns in cv, on rows whose uid equals the in-memory user id; with no
		// such row, as before initUser, nothing is written. The database is opened and closed on
		// each call.
		SQLiteDatabase sdb = db.getWritableDatabase();
		sdb.update(tableName, cv, USERID+"=?", new String[]{ getUserId() });
		sdb.close();
	}
	
	/**
	 * 单例
	 */
	public synchronized static TableUser getTableUser(Context context) {
		
		// Set before the null check so that a first call's context is in place when the
		// constructor opens the helper.
		TableUser.context = context;
		if (tableUser == null) {
			tableUser = new TableUser();
		}
		
		return tableUser;
	}
	
	// user表操作方法   ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝
	
	
	/**
	 * 初始化user表  如果不存在该userId的数据 插入一条数据
	 */
	public void initUser() {
		SQLiteDatabase sdb = db.getWritableDatabase();
		// Looks for an existing row for the current user id; moveToFirst is false only when there
		// is none, and then a row holding just uid is inserted so later updates have a target.
		Cursor c = sdb.query(tableName, null, USERID+"=?", new String[]{getUserId()} , null, null, null);
		
		if ( !c.moveToFirst() ) {
			ContentValues cv = new ContentValues();
			cv.put(USERID, getUserId());
			sdb.insert(tableName, null, cv);
		}
		
		c.close();
		sdb.close();
	}
	
	/**
	 * 用户是否已登录
	 */
	public boolean isLogin() {
		// Logged in means an in-memory user id that StringUtils.isEmpty does not report as empty;
		// nothing here reads the table.
		return !StringUtils.isEmpty(getUserId());
	}
	
	public String getUserId() {
		return userId;
	}
	/**
	 * Memory only; it also changes which row every later update writes to.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public String getNickName() {
		return nickName;
	}
	/**
	 * Like the other writing setters, stores the value in memory first, then writes just this one
	 * column to the current user's row.
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
		ContentValues cv = new ContentValues();
		cv.put(NICKNAME, nickName);
		update(cv);
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
		ContentValues cv = new ContentValues();
		cv.put(PASSWORD, password);
		update(cv);
	}
	public String getPortraitUrl() {
		return portraitUrl;
	}
	public void setPortraitUrl(String portrait) {
		this.portraitUrl = portrait;
		ContentValues cv = new ContentValues();
		cv.put(PORTRAITURL, portrait);
		update(cv);
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
		ContentValues cv = new ContentValues();
		cv.put(SEX, sex);
		update(cv);
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
		ContentValues cv = new ContentValues();
		cv.put(EMAIL, email);
		update(cv);
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
		ContentValues cv = new ContentValues();
		cv.put(MOBILE, mobile);
		update(cv);
	}
	public String getSchool() {
		return school;
	}
	public void setSchool(String school) {
		this.school = school;
		ContentValues cv = new ContentValues();
		cv.put(SCHOOL, school);
		update(cv);
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
		ContentValues cv = new ContentValues();
		cv.put(AREA, area);
		update(cv);
	}
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
		ContentValues cv = new ContentValues();
		cv.put(GRADE, grade);
		update(cv);
	}
	public long getCurrency() {
		return currency;
	}
	public void setCurrency(long currency) {
		this.currency = currency;
		ContentValues cv = new ContentValues();
		cv.put(CURRENCY, currency);
		update(cv);
	}

	public String getPushClientId() {
		return pushClientId;
	}

	public void setPushClientId(String pushClientId) {
		this.pushClientId = pushClientId;
		ContentValues cv = new ContentValues();
		cv.put(PUSHCLIENTID, pushClientId);
		update(cv);
	}

	public String getParentMob() {
		return parentMob;
	}

	public void setParentMob(String parentMob) {
		this.parentMob = parentMob;
	} 
	
}
