/*
 * Stores the logged-in user id in the private "library_base_user" preferences and caches it in a
 * static field. getUserId and isLogin reload the cache from storage when it is null or blank, and
 * logOut clears both.
 */
package io.influx.library.influxbase;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * BaseUser提供用户基本信息的管理。
 * <p>
 * 包括：user uid的保存
 */

public class BaseUser {

	private static String USER_PREFERENCES = "library_base_user";
	private static String USER_UID = "library_user_id";

	/**
	 * Cached id; null or blank means not yet loaded, or logged out.
	 */
	private static String USER_ID ;
		
	public static void saveUserId(Context context, String userId) {
		
		SharedPreferences sharedPreferences = context.getSharedPreferences(USER_PREFERENCES,
		    Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(USER_UID, userId);
		editor.commit();
		
		USER_ID = userId;
	}

	public static String getUserId(Context context) {
		
		if (USER_ID == null || USER_ID.trim().equals("")) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(USER_PREFERENCES,
			    Context.MODE_PRIVATE);
			USER_ID = sharedPreferences.getString(USER_UID, "");
			return USER_ID;
		}
		else {
			return USER_ID;
		}
	}
	
	/**
	 * Logged in means a non-blank id. The cache is checked first, then storage, and the storage
	 * read also refreshes the cache.
	 */
	public static boolean isLogin(Context context) {
		if(USER_ID != null && !USER_ID.trim().equals("")){
			return true;
		}
		else {
			SharedPreferences sharedPreferences = context.getSharedPreferences(USER_PREFERENCES,
			    Context.MODE_PRIVATE);
			USER_ID = sharedPreferences.getString(USER_UID, "");
			
			return USER_ID != null && !USER_ID.trim().equals("");
		}
	}
	
	public static void logOut(Context context){
		
		SharedPreferences sharedPreferences = context.getSharedPreferences(USER_PREFERENCES,
		    Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		// Once the key is removed, later reads fall back to "", so isLogin returns false.
		editor.remove(USER_UID);
		editor.commit();
		
		USER_ID = null;
	}
}
