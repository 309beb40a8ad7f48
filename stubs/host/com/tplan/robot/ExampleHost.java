// Stand-in for the GUI test robot itself: an example host that loads the DoRdc plug-in, fills the user
// configuration from a properties file and runs one script line through the plug-in.
package com.tplan.robot;

import com.tplan.robot.preferences.UserConfiguration;
import com.tplan.robot.scripting.ScriptingContext;
import com.tplan.robot.scripting.SyntaxErrorException;
import com.tplan.robot.scripting.commands.CommandHandler;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ExampleHost {

    public static void main(String[] args) throws Exception {
        int i = 1;
        String connectedHost = null;
        if (args.length > 2 && args[1].equals("-connected")) {
            connectedHost = args[2];
            i = 3;
        }
        if (args.length <= i) {
            System.err.println("usage: ExampleHost <properties file> [-connected <host>] <command> [argument] [name=value ...]");
            return;
        }
        final Properties properties = new Properties();
        try (InputStream in = new FileInputStream(args[0])) {
            properties.load(in);
        }
        for (String key : properties.stringPropertyNames()) {
            UserConfiguration.getInstance().setString(key, properties.getProperty(key));
        }
        final CommandHandler handler = (CommandHandler) Class.forName("com.garranex.vncrobot.plugin.DoRdc").newInstance();
        boolean known = false;
        for (String name : handler.getCommandNames()) known |= name.equalsIgnoreCase(args[i]);
        if (!known) {
            System.out.println("Script error: Unknown command " + args[i]);
            return;
        }
        final List<String> commandArgs = new ArrayList<String>();
        final Map<String, String> values = new HashMap<String, String>();
        for (i++; i < args.length; i++) {
            final int eq = args[i].indexOf('=');
            if (eq < 0) {
                commandArgs.add(args[i]);
            } else {
                commandArgs.add(args[i].substring(0, eq));
                values.put(args[i].substring(0, eq), args[i].substring(eq + 1));
            }
        }
        final ScriptingContext context = new ScriptingContext(connectedHost);
        try {
            handler.validate(commandArgs, values, null, context);
            System.out.println("Exit code: " + handler.execute(commandArgs, values, context));
        } catch (SyntaxErrorException e) {
            System.out.println("Script error: " + e.getMessage());
        }
    }
}
