package io.influx.library.influxfile;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files of the app's own: under its files dir, or its cache dir when isCache, each on external
 * storage when isExternal and that is mounted.
 */
public class FileUtils {

	/** The dir dirName under the chosen root; it is not created, so callers may use it as a file. */
	public static File getPrivateDir(Context context, String dirName, boolean isCache, boolean isExternal) {
		return new File(getRoot(context, isCache, isExternal), dirName);
	}

	/** The file fileName in dirName (or in the root when dirName is null); the dir is created. */
	public static File getPrivateFile(Context context, String dirName, String fileName, boolean isCache,
			boolean isExternal) {
		File dir = dirName != null ? getPrivateDir(context, dirName, isCache, isExternal)
				: getRoot(context, isCache, isExternal);
		dir.mkdirs();
		return new File(dir, fileName);
	}

	private static File getRoot(Context context, boolean isCache, boolean isExternal) {
		File root = null;
		if (isExternal)
			root = isCache ? context.getExternalCacheDir() : context.getExternalFilesDir(null);
		if (root == null)
			root = isCache ? context.getCacheDir() : context.getFilesDir();
		return root;
	}

	/** Copies the stream into the file, replacing it, and closes the stream. */
	public static void writeToFile(File file, InputStream is) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1)
				fos.write(buffer, 0, len);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(fos);
			close(is);
		}
	}

	/** The file's text (UTF-8), or null if it cannot be read. */
	public static String readStringFromFile(File file) {
		if (file == null || !file.exists())
			return null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = fis.read(buffer)) != -1)
				bos.write(buffer, 0, len);
			return bos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(fis);
		}
	}

	/** The asset's stream, or null if there is no such asset. */
	public static InputStream loadFileFromAsset(Context context, String fileName) {
		try {
			return context.getAssets().open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void close(Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
