// Stand-in for the GUI test robot's plug-in API, which the host program supplies: only what this project uses.
package com.tplan.robot;

import java.util.ResourceBundle;

public class ApplicationSupport {

    /** The host's message bundle; the stand-in has no messages. */
    public static ResourceBundle getResourceBundle() {
        return null;
    }
}
