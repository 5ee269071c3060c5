package io.influx.library.influxjson;

import com.google.gson.Gson;

public class JsonUtils {
	private final static Gson gson;
	static {
		gson = new Gson();
	}

	public static Gson getGson() {
		return gson;
	}
}
