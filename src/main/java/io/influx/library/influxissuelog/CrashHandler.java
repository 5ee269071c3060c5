/*
 * Catches uncaught exceptions, records them, uploads them and keeps on disk the ones the server
 * has not confirmed. init must run first: it installs this object as the default handler and
 * supplies the Context used for file and network access. On a crash, handleException loads the
 * saved records from the private "crashLog" file and appends a new record holding the exception
 * and its cause chain. A pool thread then posts each record and writes the rest back as JSON while
 * the crashing thread waits. The process is killed afterwards. sendLog runs the same load, send
 * and save steps on demand.
 */
package io.influx.library.influxissuelog;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import io.influx.library.influxfile.FileUtils;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.Thread.UncaughtExceptionHandler;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CrashHandler implements UncaughtExceptionHandler {
	private static volatile CrashHandler instance;
	private Context mContext;
	private UncaughtExceptionHandler mDefaultHandler;// 系统默认的UncaughtException处理类

	/**
	 * Pending records; loadLocalData replaces this whole list whenever the file holds data.
	 */
	private List<CrashBean> crashList = new ArrayList<CrashBean>();
	private CrashBean bean;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Reset before the pool task starts and set when it finishes; volatile so the waiting crash
	 * thread sees the change.
	 */
	private volatile boolean subThreadEnd = false;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns false only for a null throwable, and only then does the previous
		// handler take over. In every other case the process is killed after a 2-second pause,
		// including a null throwable with no previous handler.
		if (!handleException(ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		// Loading first makes the new record join the saved ones instead of being overwritten by
		// them.
		loadLocalData();
		bean = new CrashBean();
		final String date = sdf.format(new Date(System.currentTimeMillis()));
		bean.setDate(date);
		bean.setReason(ex.toString());
		StringBuffer sb = new StringBuffer();
		sb.append(date + "\r\n");
		sb.append(ex.toString());
		sb.append("\r\n");
		bean.setName(ex.getClass().getName());
		// Each frame is written as "at Class.method(File:line)" followed by CRLF.
		for (StackTraceElement ste : ex.getStackTrace()) {
			sb.append("at " + ste.getClassName() + "." + ste.getMethodName()
					+ "(" + ste.getFileName() + ":" + ste.getLineNumber() + ")");
			sb.append("\r\n");
		}
		Throwable cause = ex.getCause();
		// Walks the cause chain, starting each cause with a dashed separator and a "Caused by:"
		// line.
		while (cause != null) {
			sb.append("\r\n");
			sb.append("----------------------------");
			sb.append("\r\n");
			sb.append("Caused by: " + cause.toString() + "\r\n");
			for (StackTraceElement ste : cause.getStackTrace()) {
				sb.append("at " + ste.getClassName() + "."
						+ ste.getMethodName() + "(" + ste.getFileName() + ":"
						+ ste.getLineNumber() + ")");
				sb.append("\r\n");
			}
			cause = cause.getCause();
		}
		bean.setMessage(sb.toString());
		crashList.add(bean);
		subThreadEnd = false;
		// Upload and save run on a pool thread while the crashing thread waits for subThreadEnd,
		// so the record is handled before the process dies.
		ThreadPoolUtils.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				sendToNet();

				// Saving after sending leaves on disk only records the server did not confirm; an
				// empty list deletes the file instead.
				writeToLocalFile();
				subThreadEnd = true;
			}
		});
		// 等待上传和保存完成
		while (!subThreadEnd) {
		}
		Log.e("hema", sb.toString());

		return true;
	}

	private void loadLocalData() {
		try {
			File logFile = FileUtils.getPrivateFile(mContext, "log",
					"crashLog", false, false);
			String s = FileUtils.readStringFromFile(logFile);
			// A missing or empty file keeps the current list; any read or parse exception is
			// swallowed and the list stays as it was.
			if (s != null && !s.equals("")) {
				crashList = JsonUtils.getGson().fromJson(s,
						new TypeToken<List<CrashBean>>() {
						}.getType());
			}
		} catch (Exception e) {
		}

	}

	private void sendToNet() {
		// Offline, nothing is sent and every record stays in the list for saving.
		if (!NetRequest.isNetworkConnected(mContext)) {
			return;
		}
		Iterator<CrashBean> it = crashList.iterator();
		while (it.hasNext()) {
			CrashBean cb = it.next();
			try {
				UrlBuilder urlBuild = new UrlBuilder(mContext);
				urlBuild.setRequestUrl("http://api.crashlog.example/index.php");
				urlBuild.addParameter("Controller", "IssueLog");
				urlBuild.addParameter("action", "Error");
				urlBuild.addParameter("issue_name", cb.getName());
				urlBuild.addParameter("issue_reason", cb.getReason());
				urlBuild.addParameter("message", cb.getMessage());
				String str = NetRequest
						.postStringData(urlBuild);
				if (str != null && !str.trim().equals("")) {
					Map<String, String> r = JsonUtils.getGson().fromJson(
							str, new TypeToken<Map<String, String>>() {
							}.getType());
					// A record is dropped only when the JSON reply's "result", trimmed, equals
					// "1"; any other reply or an exception keeps it for the next attempt.
					if (r != null && r.get("result") != null
							&& r.get("result").trim().equals("1")) {
						it.remove();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Retries saved records outside a crash; needs init to have set mContext.
	 */
	public void sendLog() {
		loadLocalData();
		sendToNet();

		writeToLocalFile();
	}

	private boolean writeToLocalFile() {
		try {
			File logFile = FileUtils.getPrivateFile(mContext, "log",
					"crashLog", false, false);
			if (crashList != null && crashList.size() > 0) {
				String s = JsonUtils.getGson().toJson(crashList);
				FileUtils.writeToFile(logFile,
						new ByteArrayInputStream(s.getBytes()));
			} else {
				logFile.delete();
			}
			return true;
		} catch (Exception e) {
		}

		return false;
	}

	public void init(Context context) {
		mContext = context;
		// Keeps the earlier handler so uncaughtException can fall back to it.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

}
