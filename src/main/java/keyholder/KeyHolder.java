package keyholder;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-process holder of keys handed between screens (made by DataRegistry).
 */
public class KeyHolder {
    private final Map<String, Object> values = new HashMap<>();

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }
}
