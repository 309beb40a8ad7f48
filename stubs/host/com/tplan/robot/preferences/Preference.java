// Stand-in for the GUI test robot's plug-in API, which the host program supplies: only what this project uses.
package com.tplan.robot.preferences;

/** A user-configurable value that the host shows in its preferences dialog. */
public class Preference {
    private final String configurationKey;
    private final int type;
    private final String label;
    private final String description;
    private String preferredContainerName;

    public Preference(String configurationKey, int type, String label, String description) {
        this.configurationKey = configurationKey;
        this.type = type;
        this.label = label;
        this.description = description;
    }

    public void setPreferredContainerName(String preferredContainerName) {
        this.preferredContainerName = preferredContainerName;
    }
}
