package io.influx.library.influxjson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class JsonUtils {
	private final static Gson gson;
	private final static Gson rawMapGson;
	static {
		gson = new Gson();
		// Raw maps hold JSON numbers as Doubles, which Gson writes as "2.100000001E9" or "1.0";
		// whole ones are written back as integers.
		rawMapGson = new GsonBuilder().registerTypeAdapter(Double.class, new JsonSerializer<Double>() {
			@Override
			public JsonElement serialize(Double d, Type type, JsonSerializationContext context) {
				return d == Math.rint(d) && !d.isInfinite() ? new JsonPrimitive(d.longValue()) : new JsonPrimitive(d);
			}
		}).create();
	}

	public static Gson getGson() {
		return gson;
	}

	/** For writing maps parsed without types (e.g. into HashMap.class) back to JSON. */
	public static Gson getRawMapGson() {
		return rawMapGson;
	}
}
