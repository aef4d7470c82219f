package com.media.beauty.filter.param;

import java.util.HashMap;
import java.util.Map;

/**
 * One change of the beauty sliders: item name (e.g. "smooth", "white") to intensity 0..1.
 */
public class EffectCallback {

    private final Map<String, Float> values;

    public EffectCallback(Map<String, Float> values) {
        this.values = new HashMap<>(values);
    }

    public Map<String, Float> getValues() {
        return values;
    }
}
