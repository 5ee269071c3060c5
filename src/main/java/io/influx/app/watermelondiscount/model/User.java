/*
 * Keeps the current UserInfo in a static in-memory map and stores per-user flags and timestamps in
 * private SharedPreferences files, each keyed by the id from BaseUser.getUserId. Every writer, and
 * the getTabNewTip and getMsgNewTip readers, throws a RuntimeException when BaseUser.isLogin
 * reports no login; isSign and hasGoldLottery return false instead. handleNesMsg compares a JSON
 * list of message ids from the server with the list last saved by updateHasClickMsg. When the
 * server list has an id not saved locally, it sets both new-tip flags to "1".
 */
package io.influx.app.watermelondiscount.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;

import io.influx.library.influxbase.BaseUser;
import io.influx.library.influxjson.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class User {
	/**
	 * Used both as the in-memory map key and as the SharedPreferences file name for sign times. It
	 * is not final, so reassigning it changes both.
	 */
	public static String USER_PREFERENCES = "userinfo";
	/**
	 * Static, so the stored UserInfo lasts only as long as the process. Since the map is private,
	 * USER_PREFERENCES is the only key ever used.
	 */
	private static HashMap<String, Object> userInfos = new HashMap<String, Object>();
	
	//用户登录后资料
	public static UserInfo getUserInfos() {
		// Returns null when nothing or null was stored. The cast cannot fail because setUserInfos
		// only accepts UserInfo.
		return userInfos.get(USER_PREFERENCES) != null ? (UserInfo) userInfos.get(USER_PREFERENCES) : null;
	}
	
	//用户登录资料设定
	public static void setUserInfos(UserInfo info) {
		userInfos.put(USER_PREFERENCES, info);
	}	
	
	public static void updateSignTime(Context context){
		if (BaseUser.isLogin(context)) {
			SharedPreferences spf = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = spf.edit();
			// Stores the current epoch milliseconds under this user's id; commit writes
			// synchronously before returning.
			editor.putLong(BaseUser.getUserId(context), System.currentTimeMillis());
			editor.commit();
		}else{
			// Callers must check login first, because a logged-out call throws rather than
			// skipping the write.
			throw new RuntimeException("用户没有登录，不能获取用户ID");
		}
	}
	
	public static boolean isSign(Context context){
		boolean isSign = false;
		if (BaseUser.isLogin(context)) {
			SharedPreferences spf = context.getSharedPreferences(USER_PREFERENCES,
					Context.MODE_PRIVATE);
			// -1 is the default, meaning no sign time is stored for this user, so isSign stays
			// false.
			long lastSignTime = spf.getLong(BaseUser.getUserId(context), -1);
			if (lastSignTime != -1) {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
				Date nowDate = new Date(System.currentTimeMillis());
				Date oldDate = new Date(lastSignTime);
				// Both times are formatted as yyyyMMdd in the default time zone and subtracted as
				// integers. The same day gives 0, and any earlier day gives a positive number. The
				// size is not a day count: day 01 of a month minus day 31 of the month before
				// gives 70, not 1. Only the sign is used.
				int rangeOfDate = Integer.valueOf(simpleDateFormat.format(nowDate)) - Integer.valueOf(simpleDateFormat.format(oldDate));
				// A non-positive difference counts as signed. This includes a stored time later
				// than now, such as after the device clock is set back.
				if (rangeOfDate <= 0) {
					isSign = true;
				}
			}
		}

		return isSign;
	}
	
	public static void updateGoldLotteryTime(Context context){
		if (BaseUser.isLogin(context)) {
			// Uses its own GoldLotteryTime file with the same per-user key, so this timestamp
			// never overwrites the sign time.
			SharedPreferences spf = context.getSharedPreferences("GoldLotteryTime", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = spf.edit();
			editor.putLong(BaseUser.getUserId(context), System.currentTimeMillis());
			editor.commit();
		}else{
			throw new RuntimeException("用户没有登录，不能获取用户ID");
		}
	}
	
	/**
	 * Uses the same yyyyMMdd comparison as isSign, but on GoldLotteryTime. It returns true only
	 * when a time stored for this user falls on today's date or later.
	 */
	public static boolean hasGoldLottery(Context context){
		boolean hasGoldLottery = false;
		if (BaseUser.isLogin(context)) {
			SharedPreferences spf = context.getSharedPreferences("GoldLotteryTime",
					Context.MODE_PRIVATE);
			long lastSignTime = spf.getLong(BaseUser.getUserId(context), -1);
			if (lastSignTime != -1) {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
				Date nowDate = new Date(System.currentTimeMillis());
				Date oldDate = new Date(lastSignTime);
				int rangeOfDate = Integer.valueOf(simpleDateFormat.format(nowDate)) - Integer.valueOf(simpleDateFormat.format(oldDate));
				if (rangeOfDate <= 0) {
					hasGoldLottery = true;
				}
			}
		}

		return hasGoldLottery;
	}
	
	/**
	 * Saves the raw string as given with no parsing. handleNesMsg later treats text not starting
	 * with { or [ as having no saved ids.
	 */
	public static void updateHasClickMsg(Context context, String msgIdsJson) {
		if (BaseUser.isLogin(context)) {
			SharedPreferences spf = context.getSharedPreferences("HasClickMsg", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = spf.edit();
			editor.putString(BaseUser.getUserId(context), msgIdsJson);
			editor.commit();
		}else{
			throw new RuntimeException("用户没有登录，不能获取用户ID");
		}
	}
	
	public static void handleNesMsg(Context context, String msgIdsJsonFromServer){
		if (BaseUser.isLogin(context)) {
			SharedPreferences spf = context.getSharedPreferences("HasClickMsg", Context.MODE_PRIVATE);
			// The empty default means no ids have been saved yet, which leads to the else branch
			// below.
			String msgIdsJsonFromLocation = spf.getString(BaseUser.getUserId(context), "");
			System.out.println("msgIdsJson : " + msgIdsJsonFromLocation);
			// Only server text starting with { or [ is examined. Null, empty or other server text
			// leaves both tips unchanged.
			if (null != msgIdsJsonFromServer && !msgIdsJsonFromServer.equals("") && (msgIdsJsonFromServer.startsWith("{") || msgIdsJsonFromServer.startsWith("["))) {
				if (null != msgIdsJsonFromLocation && !msgIdsJsonFromLocation.equals("") && (msgIdsJsonFromLocation.startsWith("{") || msgIdsJsonFromLocation.startsWith("["))) {
					// Both strings are read as List<String> through the Gson instance from
					// JsonUtils.
					List<String> idsDataFromServer = JsonUtils.getGson().fromJson(msgIdsJsonFromServer, new TypeToken<List<String>>() {}.getType());
					List<String> idsDataFromLocation = JsonUtils.getGson().fromJson(msgIdsJsonFromLocation, new TypeToken<List<String>>() {}.getType());
					System.out.println("server json : " + idsDataFromServer);
					System.out.println("location json : " + idsDataFromLocation);
					// Stops at the first server id missing from the saved list, since one unseen
					// id is enough. For example, server ["a","b"] against saved ["a"] sets both
					// tips at "b". Ids present only locally raise nothing. Nothing here clears the
					// tips or saves the server list.
					for (String string : idsDataFromServer) {
						if (!idsDataFromLocation.contains(string)) {
							System.out.println("本地没有此id : " + string);
							// These calls repeat the login check that already passed above.
							updateTabNewTip(context, "1");
							updateMsgNewTip(context, "1");
							System.out.println("有新的消息!");
							break;
						}
					}
				}else {
					updateTabNewTip(context, "1");
					updateMsgNewTip(context, "1");
					System.out.println("有新的消息!");
				}
			}
		}
	}
	
	/**
	 * The tag is free text: this class only ever writes "1", and the readers default to "0".
	 */
	public static void updateTabNewTip(Context context, String tag) {
		if (BaseUser.isLogin(context)) {
			SharedPreferences spf = context.getSharedPreferences("TabNewTip", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = spf.edit();
			editor.putString(BaseUser.getUserId(context), tag);
			editor.commit();
		}else{
			throw new RuntimeException("用户没有登录，不能获取用户ID");
		}
	}
	
	/**
	 * Returns "0" when no tag is stored for this user. Unlike isSign, a logged-out call throws
	 * instead of returning the default.
	 */
	public static String getTabNewTip(Context context) {
		String tag = "0";
		if (BaseUser.isLogin(context)) {
			SharedPreferences spf = context.getSharedPreferences("TabNewTip", Context.MODE_PRIVATE);
			tag = spf.getString(BaseUser.getUserId(context), "0");
		}else{
			throw new RuntimeException("用户没有登录，不能获取用户ID");
		}
		return tag;
	}
	
	/**
	 * Same scheme as the tab tip but in a separate MsgNewTip file, so each flag can be set and
	 * read on its own.
	 */
	public static void updateMsgNewTip(Context context, String tag) {
		if (BaseUser.isLogin(context)) {
			SharedPreferences spf = context.getSharedPreferences("MsgNewTip", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = spf.edit();
			editor.putString(BaseUser.getUserId(context), tag);
			editor.commit();
		}else{
			throw new RuntimeException("用户没有登录，不能获取用户ID");
		}
	}
	
	/**
	 * Returns "0" if nothing is stored for this user, and throws when no one is logged in.
	 */
	public static String getMsgNewTip(Context context) {
		String tag = "0";
		if (BaseUser.isLogin(context)) {
			SharedPreferences spf = context.getSharedPreferences("MsgNewTip", Context.MODE_PRIVATE);
			tag = spf.getString(BaseUser.getUserId(context), "0");
		}else{
			throw new RuntimeException("用户没有登录，不能获取用户ID");
		}
		return tag;
	}
}
