/*
 * Persists login, user profile, current-house selection and per-item vote records in one private
 * SharedPreferences file. Values are read and written through the application instance, so these
 * methods work from any code without a Context. Every setter commits synchronously on the calling
 * thread. LoginActivity writes the user and house fields after a successful login, and other
 * screens read them back.
 */
package com.brivivel.linquan.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivivel.linquan.app.MyApplication;

/**
 * 保存在 SharedPreferences 中的用户、房屋和操作记录
 */
public class ConfigUtil {

	private static final String PREFS_NAME = "config";

	/**
	 * The preferences object is looked up on each call rather than cached in a field.
	 */
	private static SharedPreferences prefs() {
		return MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * -1 stands for "not set"; callers compare against it, because the Integer getters never
	 * return null.
	 */
	private static int getInt(String key) {
		return prefs().getInt(key, -1);
	}

	/**
	 * A null Integer is stored as -1, so setUserId(null) reads back as -1 rather than null.
	 */
	private static void putInt(String key, Integer value) {
		prefs().edit().putInt(key, value != null ? value : -1).commit();
	}

	/**
	 * Missing strings read as "" rather than null; getCity differs and returns null.
	 */
	private static String getString(String key) {
		return prefs().getString(key, "");
	}

	private static void putString(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	private static void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	/********************************** 用户 **************************/
	public static Integer getUserId() {
		// Autoboxed from getInt, so the result is -1 when no user has been saved.
		return getInt("userId");
	}

	public static void setUserId(Integer userId) {
		putInt("userId", userId);
	}

	public static String getUserPhone() {
		return getString("userPhone");
	}

	public static void setUserPhone(String phone) {
		putString("userPhone", phone);
	}

	/** MD5 后的密码 */
	public static String getUserPassword() {
		return getString("userPassword");
	}

	public static void setUserPassword(String password) {
		putString("userPassword", password);
	}

	public static String getUserName() {
		return getString("userName");
	}

	public static void setUserName(String userName) {
		putString("userName", userName);
	}

	public static String getUserImg() {
		return getString("userImg");
	}

	public static void setUserImg(String userImg) {
		putString("userImg", userImg);
	}

	public static boolean isLoginSuccess() {
		return prefs().getBoolean("loginSuccess", false);
	}

	public static void setLoginSuccess(boolean success) {
		putBoolean("loginSuccess", success);
	}

	public static boolean isHouseBindSuccess() {
		return prefs().getBoolean("houseBind", false);
	}

	public static void setHouseBindStatus(boolean bind) {
		putBoolean("houseBind", bind);
	}

	/**
	 * Defaults to 0, unlike the -1 used by getInt-based fields.
	 */
	public static int getHouseBindNum() {
		return prefs().getInt("houseBindNum", 0);
	}

	public static void setHouseBindNum(int num) {
		prefs().edit().putInt("houseBindNum", num).commit();
	}

	public static void setDeviceToken(String deviceToken) {
		putString("deviceToken", deviceToken);
	}

	public static int getVersionCode() {
		return getInt("versionCode");
	}

	public static void setVersionCode(int versionCode) {
		putInt("versionCode", versionCode);
	}

	/**
	 * Defaults to true when the key has never been written.
	 */
	public static boolean isUseDefaultBGImage() {
		return prefs().getBoolean("useDefaultBGImage", true);
	}

	/********************************** 当前房屋 **************************/
	public static String getCity() {
		// Returns null when unset, unlike the other string getters, which return "".
		return prefs().getString("city", null);
	}

	public static void setCity(String city) {
		putString("city", city);
	}

	public static void setRegion(String region) {
		putString("region", region);
	}

	public static String getSite() {
		return getString("site");
	}

	public static void setSite(String site) {
		putString("site", site);
	}

	public static Integer getSiteId() {
		return getInt("siteId");
	}

	public static void setSiteId(Integer siteId) {
		putInt("siteId", siteId);
	}

	public static String getBuilding() {
		return getString("building");
	}

	public static void setBuilding(String building) {
		putString("building", building);
	}

	public static String getHouse() {
		return getString("house");
	}

	public static void setHouse(String house) {
		putString("house", house);
	}

	/**
	 * -1 when no house has been chosen. LoginActivity compares it with equals, so -1 matches no
	 * real house id.
	 */
	public static Integer getHouseId() {
		return getInt("houseId");
	}

	public static void setHouseId(Integer houseId) {
		putInt("houseId", houseId);
	}

	/********************************** 顶踩记录：0 未操作，1 顶，2 踩 **************************/
	public static int hasGiveAttitude(int contentId) {
		// Each content id gets its own key, for example "attitude_42". An id that was never voted
		// on reads 0.
		return prefs().getInt("attitude_" + contentId, 0);
	}

	/**
	 * The separate prefixes keep content, comment and carpool ids from overwriting each other even
	 * when the numbers are equal.
	 */
	public static void GiveAttitudeTo(int contentId, int attitude) {
		prefs().edit().putInt("attitude_" + contentId, attitude).commit();
	}

	public static int hasGiveComment(int commentId) {
		return prefs().getInt("commentAttitude_" + commentId, 0);
	}

	public static void GiveCommentAttitudeTo(int commentId, int attitude) {
		prefs().edit().putInt("commentAttitude_" + commentId, attitude).commit();
	}

	public static int hasGiveCarpoolAttitude(int carpoolingId) {
		return prefs().getInt("carpoolAttitude_" + carpoolingId, 0);
	}

	public static void GiveCarpoolAttitudeTo(int carpoolingId, int attitude) {
		prefs().edit().putInt("carpoolAttitude_" + carpoolingId, attitude).commit();
	}
}
