package io.influx.fe.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that turn a JSON response string into model objects.
 */
public class FeDataPackage {

	/**
	 * Parses the JSON array named listname from answer into FeTask items.
	 * 
	 * @param listname
	 * @param answer
	 * @return the parsed items, or null if answer is null
	 */
	public static List<Object> getFetaskFromString(String listname, String answer) {

		JSONObject jsonobj;
		List<Object> list = null;

		try {

			// A null answer returns null. Any other answer returns a list, which is empty when
			// listname is absent or null.
			if (answer != null) {
				list = new ArrayList<Object>();

				jsonobj = new JSONObject(answer);

				if (!jsonobj.isNull(listname)) {

					JSONArray jsonarray = jsonobj.getJSONArray(listname);
					int arrlenth = jsonarray.length();

					for (int i = 0; i < arrlenth; i++) {
						JSONObject jo = jsonarray.getJSONObject(i);
						FeTask info = new FeTask(jo);
						list.add(info);

					}
				}
			}
		} catch (JSONException e) {
			// A parse error stops the loop, but the list is still returned with the items parsed
			// before it.
			e.printStackTrace();
		}

		return list;
	}
	
	/**
	 * Same contract as getFetaskFromString, but builds FeCash items. The List<Object> result can
	 * go straight into FePullAdapter.
	 */
	public static List<Object> getFeCashFromString(String listname, String answer) {

		JSONObject jsonobj;
		List<Object> list = null;

		try {

			if (answer != null) {
				list = new ArrayList<Object>();

				jsonobj = new JSONObject(answer);

				if (!jsonobj.isNull(listname)) {

					JSONArray jsonarray = jsonobj.getJSONArray(listname);
					int arrlenth = jsonarray.length();

					for (int i = 0; i < arrlenth; i++) {
						JSONObject jo = jsonarray.getJSONObject(i);
						FeCash info = new FeCash(jo);
						list.add(info);

					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}
	
	/**
	 * Same contract again, typed as List<FeCredits> for FeWheelAdapter.
	 */
	public static List<FeCredits> getFeCreditsFromString(String listname, String answer) {

		JSONObject jsonobj;
		List<FeCredits> list = null;

		try {

			if (answer != null) {
				list = new ArrayList<FeCredits>();

				jsonobj = new JSONObject(answer);

				if (!jsonobj.isNull(listname)) {

					JSONArray jsonarray = jsonobj.getJSONArray(listname);
					int arrlenth = jsonarray.length();

					for (int i = 0; i < arrlenth; i++) {
						JSONObject jo = jsonarray.getJSONObject(i);
						FeCredits info = new FeCredits(jo);
						list.add(info);

					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Reads a string value from the JSON object in answer.
	 * @param answer
	 * @param jsonObjName
	 * @return the value, or null if answer is null or the value cannot be read
	 */
	public static String getStringFromJsonObj(String answer, String jsonObjName) {

		String retstr = null;
		
		// Any failure returns null and drops the exception. This covers a null answer, malformed
		// JSON and a missing key.
		if (answer != null) {
			try {
				JSONObject jo = new JSONObject(answer);
				retstr = jo.getString(jsonObjName);
			} catch (Exception e) {
			}
		}

		return retstr;
	}

}
