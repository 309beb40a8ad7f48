/*
 * Lets callers send one RDC command to an address and get its reply.
 */
package com.garranex.vncrobot.plugin;

public interface DoRdcInterface {

    public String doRdc(String ipAddress, String command);
    
}
