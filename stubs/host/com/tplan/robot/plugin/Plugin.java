// Stand-in for the GUI test robot's plug-in API, which the host program supplies: only what this project uses.
package com.tplan.robot.plugin;

import java.util.Date;

public interface Plugin {
    String getCode();
    Date getDate();
    String getDescription();
    String getDisplayName();
    Class getImplementedInterface();
    int[] getLowestSupportedVersion();
    String getMessageAfterInstall();
    String getMessageBeforeInstall();
    String getSupportContact();
    String getUniqueId();
    String getVendorHomePage();
    String getVendorName();
    int[] getVersion();
    boolean requiresRestart();
    void checkDependencies(PluginManager manager) throws DependencyMissingException;
}
