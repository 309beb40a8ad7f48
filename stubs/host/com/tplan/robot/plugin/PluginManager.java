// Stand-in for the GUI test robot's plug-in API, which the host program supplies: only what this project uses.
package com.tplan.robot.plugin;

public class PluginManager {
}
