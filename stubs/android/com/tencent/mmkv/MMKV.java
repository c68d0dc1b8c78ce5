// Stand-in for MMKV (its native library can't load under Robolectric): each store is one JSON file
// <filesDir>/mmkv/<id> holding [type, value] per key, written on every change.
package com.tencent.mmkv;

import android.content.Context;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

public class MMKV {
    public static final int SINGLE_PROCESS_MODE = 1, MULTI_PROCESS_MODE = 2;
    private static File root;
    private static final Map<String, MMKV> cache = new HashMap<>();

    private final File file;
    private final Map<String, Object> values = new HashMap<>();

    public static synchronized String initialize(Context context) {
        root = new File(context.getFilesDir(), "mmkv");
        root.mkdirs();
        cache.clear();
        return root.getAbsolutePath();
    }

    /**
     * mode is ignored and each id gets one in-process store, unlike MMKV, whose MULTI_PROCESS_MODE
     * also sees writes from other processes.
     */
    public static synchronized MMKV mmkvWithID(String id, int mode) {
        if (root == null) throw new IllegalStateException("MMKV.initialize(context) was not called");
        MMKV kv = cache.get(id);
        if (kv == null) cache.put(id, kv = new MMKV(new File(root, id)));
        return kv;
    }

    private MMKV(File file) {
        this.file = file;
        if (!file.exists()) return;
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                JSONArray e = json.getJSONArray(key);
                switch (e.getString(0)) {
                    case "S": values.put(key, e.getString(1)); break;
                    case "B": values.put(key, e.getBoolean(1)); break;
                    case "I": values.put(key, e.getInt(1)); break;
                    case "L": values.put(key, e.getLong(1)); break;
                    case "F": values.put(key, (float) e.getDouble(1)); break;
                    case "T":
                        Set<String> set = new HashSet<>();
                        JSONArray a = e.getJSONArray(1);
                        for (int i = 0; i < a.length(); i++) set.add(a.getString(i));
                        values.put(key, set);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("MMKV: can't read " + file, e);
        }
    }

    private boolean put(String key, Object value) {
        if (value == null) values.remove(key); else values.put(key, value);
        return save();
    }

    private boolean save() {
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Object> e : values.entrySet()) {
                Object v = e.getValue();
                String t = v instanceof String ? "S" : v instanceof Boolean ? "B" : v instanceof Integer ? "I"
                        : v instanceof Long ? "L" : v instanceof Float ? "F" : "T";
                json.put(e.getKey(), new JSONArray().put(t).put(v instanceof Set ? new JSONArray((Set<?>) v)
                        : v instanceof Float ? (double) (Float) v : v));
            }
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private <T> T get(String key, Class<T> type, T def) {
        Object v = values.get(key);
        // A value stored as another type gives def here, including an int read by decodeLong. MMKV
        // instead keeps no type and decodes the stored bytes as asked.
        return type.isInstance(v) ? type.cast(v) : def;
    }

    public synchronized boolean encode(String key, String value) { return put(key, value); }
    public synchronized boolean encode(String key, boolean value) { return put(key, value); }
    public synchronized boolean encode(String key, int value) { return put(key, value); }
    public synchronized boolean encode(String key, long value) { return put(key, value); }
    public synchronized boolean encode(String key, float value) { return put(key, value); }
    public synchronized boolean encode(String key, Set<String> value) { return put(key, value == null ? null : new HashSet<>(value)); }

    public synchronized String decodeString(String key) { return get(key, String.class, null); }
    public synchronized String decodeString(String key, String def) { return get(key, String.class, def); }
    public synchronized boolean decodeBool(String key, boolean def) { return get(key, Boolean.class, def); }
    public synchronized long decodeLong(String key, long def) { return get(key, Long.class, def); }

    @SuppressWarnings("unchecked")
    public synchronized Set<String> decodeStringSet(String key) {
        Set<String> v = get(key, Set.class, null);
        return v == null ? null : new HashSet<>(v);
    }

    public synchronized boolean containsKey(String key) { return values.containsKey(key); }
    public synchronized void removeValueForKey(String key) { put(key, null); }
}
