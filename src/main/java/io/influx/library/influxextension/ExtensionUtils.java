package io.influx.library.influxextension;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import io.influx.library.influxMD5.MD5Utils;
import io.influx.library.influxbase.BaseApplication;
import io.influx.library.influxfile.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.util.HashMap;

public class ExtensionUtils {

	/** Packages searched, after the app's own, for a simple class name. */
	private static final String[] PACKAGES = { "io.influx.fe", "io.influx.fe.view",
			"io.influx.library.influxweb", "io.influx.library.swaphandle", "io.influx.library.influxshare",
			"io.influx.library.influxadpush", "io.influx.library.influxcheckupdate",
			"io.influx.library.influxbase", "io.influx.library.city" };

	/** The class of a fully qualified name, or of a simple name in the app's or the known packages; null if none. */
	public static Class getClassByName(Context context, String name) {
		if (name.indexOf('.') >= 0)
			return load(name);
		Class clazz = load(context.getPackageName() + "." + name);
		for (int i = 0; clazz == null && i < PACKAGES.length; i++)
			clazz = load(PACKAGES[i] + "." + name);
		return clazz;
	}

	private static Class load(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	public static boolean isIntentAvailable(Intent intent) {
		return BaseApplication.getInstance().getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}

	/** The id of the app's resource name of type defType ("string", "drawable"…), 0 if none. */
	public static int getResId(String name, String defType) {
		BaseApplication app = BaseApplication.getInstance();
		return app.getResources().getIdentifier(name, defType, app.getPackageName());
	}

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * The file path of an image uri: a file: uri's path, or for a content: uri the media store's
	 * path, or else a private copy of its content; null for other uris.
	 */
	public static String getImageAbsolutePath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		if (!"content".equals(uri.getScheme()))
			return null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
					null, null);
			if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null)
				return cursor.getString(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		File copy = FileUtils.getPrivateFile(context, "image_copy", MD5Utils.enCode(uri.toString()) + ".jpg", true,
				false);
		try {
			FileUtils.writeToFile(copy, context.getContentResolver().openInputStream(uri));
			return copy.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The bean's own instance fields, by name. */
	public static HashMap<String, Object> BeanToHashMap(Object bean) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (Field field : bean.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()))
				continue;
			field.setAccessible(true);
			try {
				map.put(field.getName(), field.get(bean));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	public static String Base64Encoder(String s) {
		return Base64.encodeToString(s.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
	}
}
