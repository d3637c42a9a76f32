/*
 * Holds string-keyed boolean flags in insertion order.
 */
package com.privalix.collapsiblegroups;

import java.util.LinkedHashMap;
import java.util.Map;

public final class StateConfig {
    public Map<String, Boolean> expanded = new LinkedHashMap<>();
}
