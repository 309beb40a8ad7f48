// Stand-in for the GUI test robot's plug-in API, which the host program supplies: only what this project uses.
package com.tplan.robot.preferences;

import java.util.List;

public interface Configurable {
    List<Preference> getPreferences();
    void setConfiguration(UserConfiguration userConfig);
}
