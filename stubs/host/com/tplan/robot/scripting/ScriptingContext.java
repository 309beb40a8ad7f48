// Stand-in for the GUI test robot's plug-in API, which the host program supplies: only what this project uses.
package com.tplan.robot.scripting;

/** The state of a running script; here, the desktop client the robot is connected to. */
public class ScriptingContext {
    private final Client client;

    public ScriptingContext(String connectedHost) {
        client = new Client(connectedHost);
    }

    public Client getClient() {
        return client;
    }

    public static class Client {
        private final String host;

        Client(String host) {
            this.host = host;
        }

        public String getHost() {
            return host;
        }
    }
}
