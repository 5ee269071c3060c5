package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's data in memory: one top-level section of data.json per kind of record, either a
 * list of records or one object. Handlers run holding this object's lock; reset() restores the seed.
 */
public final class Store {
    // numbers keep their literal form, so 2100000001 is answered as it was written
    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER).create();
    private final String seed;
    private Map<String, Object> sections;

    Store(String seed) {
        this.seed = seed;
        reset();
    }

    public synchronized void reset() {
        sections = GSON.fromJson(seed, new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    /** The records of a list section, which is made empty if absent. Changes to it are kept. */
    @SuppressWarnings("unchecked")
    public synchronized List<Map<String, Object>> list(String section) {
        return (List<Map<String, Object>>) sections.computeIfAbsent(section, k -> new ArrayList<>());
    }

    /** An object section, which is made empty if absent. Changes to it are kept. */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> map(String section) {
        return (Map<String, Object>) sections.computeIfAbsent(section, k -> new LinkedHashMap<>());
    }

    /** The first record of the section whose field equals value, or null. */
    public synchronized Map<String, Object> find(String section, String field, String value) {
        for (Map<String, Object> record : list(section))
            if (value != null && value.equals(record.get(field)))
                return record;
        return null;
    }

    /** Adds a record, giving it the next numeric "id" if it has none, and returns it. */
    public synchronized Map<String, Object> add(String section, Map<String, Object> record) {
        if (!record.containsKey("id")) {
            long max = 0;
            for (Map<String, Object> other : list(section))
                max = Math.max(max, Long.parseLong(String.valueOf(other.get("id"))));
            record.put("id", String.valueOf(max + 1));
        }
        list(section).add(record);
        return record;
    }
}
