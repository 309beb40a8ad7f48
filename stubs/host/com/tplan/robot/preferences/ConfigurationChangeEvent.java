// Stand-in for the GUI test robot's plug-in API, which the host program supplies: only what this project uses.
package com.tplan.robot.preferences;

import java.util.EventObject;

public class ConfigurationChangeEvent extends EventObject {
    private final String propertyName;

    public ConfigurationChangeEvent(UserConfiguration source, String propertyName) {
        super(source);
        this.propertyName = propertyName;
    }

    public String toString() {
        return "ConfigurationChangeEvent[" + propertyName + "]";
    }
}
