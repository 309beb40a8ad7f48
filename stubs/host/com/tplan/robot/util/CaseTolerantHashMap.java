// Stand-in for the GUI test robot's plug-in API, which the host program supplies: only what this project uses.
package com.tplan.robot.util;

import java.util.HashMap;
import java.util.Map;

/** A map whose String keys match whatever their case. */
public class CaseTolerantHashMap extends HashMap {

    public CaseTolerantHashMap(Map map) {
        for (Object e : map.entrySet()) put(((Map.Entry) e).getKey(), ((Map.Entry) e).getValue());
    }

    private static Object fold(Object key) {
        return key instanceof String ? ((String) key).toLowerCase() : key;
    }

    public Object put(Object key, Object value) {
        return super.put(fold(key), value);
    }

    public Object get(Object key) {
        return super.get(fold(key));
    }

    public boolean containsKey(Object key) {
        return super.containsKey(fold(key));
    }
}
