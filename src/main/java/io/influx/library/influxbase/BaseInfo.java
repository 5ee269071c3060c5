/*
 * Keeps the names of the app's main and login activities, plus a JSON map of main-activity
 * parameters, in a private "activity_info" SharedPreferences file. The two names are also cached
 * in static fields. The init methods write both the store and the cache. The getters read the
 * store only while the cache is null or blank. Parameters skip the cache and are converted with
 * Gson on every update and read.
 */
package io.influx.library.influxbase;

import android.content.Context;
import android.content.SharedPreferences;

import io.influx.library.influxjson.JsonUtils;

import java.util.Map;


/**
 * BaseInfo通过shared preferences管理主Activity与登录Activity的信息。
 */

public class BaseInfo {
	
	/**
	 * Name of the preferences file; the key strings below are entries inside it.
	 */
	private static String activity_info = "activity_info";
	
	private static String main_activity_name = "main_activity_name";
	private static String main_activity_params = "main_activity_params";
	private static String login_activity_name = "login_activity_name";
	
	/**
	 * In-memory copies of the stored names; a null or blank value counts as not cached.
	 */
	private static String mainActivityCacheName;
	private static String loginActivityCacheName;

	public static void initMainActivityName(Context context, String ac) {
		
		SharedPreferences sharedPreferences = context.getSharedPreferences(activity_info,
		    Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(main_activity_name, ac);
		// commit writes synchronously, so the name is stored before the cache is set.
		editor.commit();
		
		mainActivityCacheName = ac;
	}
	
	public static String getMainActivityName(Context context) {
		
		// On a miss, the stored value is cached and returned, or "" when none was saved; an empty
		// result causes another read on the next call.
		if (mainActivityCacheName == null || mainActivityCacheName.trim().equals("")) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(activity_info,
			    Context.MODE_PRIVATE);
			mainActivityCacheName = sharedPreferences.getString(main_activity_name, "");
			return mainActivityCacheName;
		}
		
		return mainActivityCacheName;
	}
	
	public static void updateMainActivityParams(Context context, Map<String, Object> params) {
		
		SharedPreferences sharedPreferences = context.getSharedPreferences(activity_info,
		    Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		// The whole map replaces the previous JSON, so keys missing from params are dropped.
		String json_params = JsonUtils.getGson().toJson(params);
		
		editor.putString(main_activity_params, json_params);
		editor.commit();
	}
	
	public static Map<String, Object> getMainActivityCurrentParams(Context context) {
		
		SharedPreferences sharedPreferences = context.getSharedPreferences(activity_info,
		    Context.MODE_PRIVATE);
		String params = sharedPreferences.getString(main_activity_params, "");
		
		// Gson parses into a raw Map, so numbers come back as Double; when nothing was stored, the
		// empty string parses to null.
		return JsonUtils.getGson().fromJson(params, Map.class);
	}
	
	public static void initLoginActivityName(Context context, String ac) {
		
		SharedPreferences sharedPreferences = context.getSharedPreferences(activity_info,
		    Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(login_activity_name, ac);
		editor.commit();
		
		loginActivityCacheName = ac;
	}
	
	public static String getLoginActivityName(Context context) {
		
		if (loginActivityCacheName == null || loginActivityCacheName.trim().equals("")) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(activity_info,
			    Context.MODE_PRIVATE);
			loginActivityCacheName = sharedPreferences.getString(login_activity_name, "");
			return loginActivityCacheName;
		}
		
		return loginActivityCacheName;
	}
	
}
