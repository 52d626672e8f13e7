// Stand-in for the ElteNix analytics SDK (not served by any registry): the parameters of a custom event, in the
// order they were put.
package com.eltenix.core.data.metrics.aggregated.events;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEventParams {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putInteger(String key, int value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putFloat(String key, float value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
