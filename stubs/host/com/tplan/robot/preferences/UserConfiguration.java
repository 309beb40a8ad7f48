// Stand-in for the GUI test robot's plug-in API, which the host program supplies: only what this project uses.
package com.tplan.robot.preferences;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The robot's user configuration: one instance per program. */
public class UserConfiguration {
    private static final UserConfiguration instance = new UserConfiguration();
    private final Map<String, String> values = new ConcurrentHashMap<String, String>();
    private final List<ConfigurationChangeListener> listeners = new CopyOnWriteArrayList<ConfigurationChangeListener>();

    public static UserConfiguration getInstance() {
        return instance;
    }

    public String getString(String key) {
        return values.get(key);
    }

    /** Stores the value (null removes it) and tells each listener of the change. */
    public void setString(String key, String value) {
        if (value == null) values.remove(key);
        else values.put(key, value);
        final ConfigurationChangeEvent event = new ConfigurationChangeEvent(this, key);
        for (ConfigurationChangeListener l : listeners) l.configurationChanged(event);
    }

    public void addConfigurationListener(ConfigurationChangeListener listener) {
        listeners.add(listener);
    }

    public void removeConfigurationListener(ConfigurationChangeListener listener) {
        listeners.remove(listener);
    }
}
