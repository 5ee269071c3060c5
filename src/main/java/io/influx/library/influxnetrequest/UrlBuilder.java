/*
 * Builds request parameters for the network layer. The constructor seeds the map with device and
 * app identity values from AppInfo plus the user id. addParameter adds more, routing "Controller"
 * and "action" into separate fields. getFullUrl and getParamsString render the map, and
 * getRequestUrl and getFullUrl add Controller and action only when both are set. addEncryption
 * signs the sorted map with MD5 and stores the lowercase digest under "key", so it belongs after
 * the last addParameter and before rendering.
 */
package io.influx.library.influxnetrequest;

import android.content.Context;

import io.influx.library.influxMD5.MD5Utils;
import io.influx.library.influxappinfo.AppInfo;
import io.influx.library.influxbase.BaseUser;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UrlBuilder implements Serializable {
	private static final long serialVersionUID = 1671663855686962758L;
	public static final String deviceIdKey = "device_id";
	public static final String asId = "asid";
	public static final String macAddressKey = "m";
	public static final String bundleIdKey = "bundle_id";
	public static final String appNameKey = "app_name";
	public static final String channelKey = "channel";
	public static final String idiomKey = "idiom";
	public static final String uid = "uid";
	public static final String languageKey = "language";
	private String requestUrl;
	private String controller = null;
	private String action = null;
	/**
	 * A HashMap, so the rendering methods emit entries in no fixed order; only addEncryption sorts
	 * them.
	 */
	private Map<String, String> parameterMap;
	private String fileName;
	private InputStream fileInputStream;

	public UrlBuilder(Context context) {
		this.parameterMap = new HashMap<String, String>();
		AppInfo appInfo = AppInfo.getInstance(context);
		this.parameterMap.put(deviceIdKey, appInfo.getDeviceId());
		this.parameterMap.put(asId, appInfo.getDeviceId());
		this.parameterMap.put(macAddressKey, appInfo.getMacAddress());
		this.parameterMap.put(bundleIdKey, appInfo.getPackageInfo().packageName);
		this.parameterMap.put(appNameKey, appInfo.getAppKey());
		this.parameterMap.put(channelKey, appInfo.getChannelKey());
		this.parameterMap.put(idiomKey, "Android");
		this.parameterMap
				.put(languageKey, appInfo.getLanguage() + "-" + appInfo.getCountry());
		// uid is seeded here but is missing from removeParameter's protected keys, so it can be
		// removed.
		this.parameterMap.put(uid, BaseUser.getUserId(context));
	}

	public String getRequestUrl() {
		// With controller "IssueLog" and action "Error" this returns requestUrl plus
		// "?Controller=IssueLog&action=Error"; it always uses "?", unlike getFullUrl.
		return controller!=null&&action!=null ? requestUrl + "?Controller=" + controller
				+ "&action=" + action : requestUrl;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public InputStream getFileInputStream() {
		return fileInputStream;
	}

	public void setFileInputStream(InputStream fileInputStream) {
		this.fileInputStream = fileInputStream;
	}

	public void addParameter(String key, String value) {
		if (key != null) {
			// Keys are trimmed and compared case-sensitively, so "controller" in lowercase goes
			// into the map instead.
			if (key.trim().equals("Controller")) {
				controller = value;
			} else if (key.trim().equals("action")) {
				action = value;
			} else {
				// A null value is stored as "", other values are trimmed, and an existing key is
				// overwritten.
				this.parameterMap.put(key.trim(), value != null ? value.trim()
						: "");
			}

		}

	}

	public void removeParameter(String key) {
		// A null key is ignored, and the seeded identity keys other than uid cannot be removed.
		if (key != null
				&& !key.trim().equals(deviceIdKey)
				&& !key.trim().equals(asId)
				&& !key.trim().equals(macAddressKey)
				&& !key.trim().equals(bundleIdKey)
				&& !key.trim().equals(appNameKey)
				&& !key.trim().equals(channelKey)
				&& !key.trim().equals(idiomKey)
				&& !key.trim().equals(languageKey)
				)
			this.parameterMap.remove(key.trim());
	}

	public Map<String, String> getParameterMap() {
		return parameterMap;
	}

	public String getFullUrl() {
		StringBuffer requestParams = new StringBuffer(128);
		// With an empty map the base URL is returned alone, without Controller or action.
		if (this.parameterMap != null && this.parameterMap.size() > 0) {
			// "&" continues a query already present in requestUrl; otherwise "?" starts one.
			if (requestUrl.contains("?"))
				requestParams.append("&");
			else
				requestParams.append("?");
			if(controller!=null&&action!=null){
				requestParams.append("Controller=" + controller
						+ "&action=" + action + "&");
			}
			// Values are URL-encoded with the platform default charset; keys are appended as they
			// are.
			for (Map.Entry<String, String> en : this.parameterMap.entrySet()) {
				if (en.getValue() != null)
					requestParams.append(String.valueOf(en.getKey()) + "="
							+ URLEncoder.encode(en.getValue()) + "&");
				else
					requestParams.append(String.valueOf(en.getKey()) + "=&");
			}
			// Drops the trailing separator, e.g. "?a=1&b=2&" becomes "?a=1&b=2".
			if (requestParams.length() > 0)
				requestParams.deleteCharAt(requestParams.lastIndexOf("&"));
		}
		return requestUrl + requestParams.toString();
	}

	public String addEncryption() {
		List<String> keys = new ArrayList<String>();
		keys.addAll(parameterMap.keySet());
		if (keys != null && keys.size() > 0) {
			StringBuffer sb = new StringBuffer(128);
			// Sorting makes the signed string independent of map order; values here are not
			// URL-encoded, and Controller and action are not signed.
			Collections.sort(keys);// 按字母顺序排序
			// The signed string starts with a fixed prefix, followed by "k=v" pairs joined by "&".
			sb.append("#SIGNATURE_SALT#");
			for (String key : keys) {
				String value = parameterMap.get(key);
				if (value != null)
					sb.append(key + "=" + value + "&");
				else
					sb.append(key + "=&");
			}
			if (sb.length() > 0)
				sb.deleteCharAt(sb.lastIndexOf("&"));
			String s = MD5Utils.enCode(sb.toString());
			if (s != null) {
				// "key" is added after hashing, so a second call would also sign the earlier "key"
				// entry.
				parameterMap.put("key", s.toLowerCase());
				return s;
			}
		}
		// Returns null when the map is empty or MD5Utils gives null.
		return null;
	}

	/**
	 * Renders the map like getFullUrl, but without the base URL, the leading "?" or "&", and
	 * Controller or action.
	 */
	public String getParamsString() {
		StringBuffer requestParams = new StringBuffer(128);
		if (this.parameterMap != null && this.parameterMap.size() > 0) {

			for (Map.Entry<String, String> en : this.parameterMap.entrySet()) {
				if (en.getValue() != null)
					requestParams.append(String.valueOf(en.getKey()) + "="
							+ URLEncoder.encode(en.getValue()) + "&");
				else
					requestParams.append(String.valueOf(en.getKey()) + "=&");
			}
			if (requestParams.length() > 0)
				requestParams.deleteCharAt(requestParams.lastIndexOf("&"));
		}
		return requestParams.toString();
	}
}
