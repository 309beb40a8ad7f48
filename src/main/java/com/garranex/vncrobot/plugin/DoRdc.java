/*
 * Adds a script command, registered as "dordc", that sends one RDC command over SSH to a target
 * and reports success or failure. execute first runs validate, which reads the first argument as
 * the command and an optional target parameter into a map. It then calls doRdc with that target
 * or, if none was given, the host of the script's current client connection. doRdc builds a fresh
 * RdcViaSshBase64 per call and overrides its SSH user, password and identity file from the user
 * configuration, whose keys are the same ones offered by getPreferences. The configuration is held
 * in one field and registered as a listener through setConfiguration.
 */
package com.garranex.vncrobot.plugin;

import com.garranex.plife.common.exception.RDCException;
import com.garranex.plife.common.util.RdcViaSshBase64;
import com.tplan.robot.ApplicationSupport;
import com.tplan.robot.plugin.DependencyMissingException;
import com.tplan.robot.plugin.Plugin;
import com.tplan.robot.plugin.PluginManager;
import com.tplan.robot.preferences.Configurable;
import com.tplan.robot.preferences.ConfigurationChangeEvent;
import com.tplan.robot.preferences.ConfigurationChangeListener;
import com.tplan.robot.preferences.Preference;
import com.tplan.robot.preferences.UserConfiguration;
import com.tplan.robot.scripting.ScriptingContext;
import com.tplan.robot.scripting.SyntaxErrorException;
import com.tplan.robot.scripting.commands.CommandHandler;
import com.tplan.robot.scripting.commands.CommandListener;
import com.tplan.robot.util.CaseTolerantHashMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.KeyStroke;

/**
 * Command handler for VNC Robot that sends RDC commands to a target.
 *
 */
public class DoRdc implements Plugin, CommandHandler, Configurable, ConfigurationChangeListener, DoRdcInterface {
    /**
     * Name of the only parameter validate accepts after the command; any other name is rejected as
     * unknown.
     */
    public static final String PARAM_TARGET = "target";
    /**
     * Shared by all instances and created lazily by getContextAttributes.
     */
    private static Map contextAttributes;
    /**
     * Read on every doRdc call, so a changed setting applies to the next command; when null, the
     * SSH defaults of RdcViaSshBase64 are used.
     */
    private UserConfiguration userConfig;
    /**
     * Only stored and exposed through its accessors; the command logic shown here does not read
     * it.
     */
    private boolean consoleMode;         
    
    /**
     * Indicates whether the command is being executed in the console mode or with GUI. 
     * @return true in the console mode, false otherwise.
     */
    public boolean isConsoleMode() {
        return consoleMode;
    }

    /**
     * Sets whether the command will be executed in the console mode or with GUI.
     * @param consoleMode true for console mode, false otherwise
     */
    public void setConsoleMode(boolean consoleMode) {
        this.consoleMode = consoleMode;
    }    

    /* (non-Javadoc)
     * @see com.tplan.robot.plugin.Plugin#getCode()
     */
    public String getCode() {
        return "rdc";
    }

    /* (non-Javadoc)
     * @see com.tplan.robot.plugin.Plugin#getDate()
     */
    public Date getDate() {
        Calendar cal = GregorianCalendar.getInstance();
        cal.set(2014, Calendar.SEPTEMBER, 19);
        return cal.getTime();
    }
    

    /* (non-Javadoc)
     * @see com.tplan.robot.plugin.Plugin#getDescription()
     */
    public String getDescription() {
        return "Send RDC commands to the target";
    }

    /* (non-Javadoc)
     * @see com.tplan.robot.plugin.Plugin#getDisplayName()
     */
    public String getDisplayName() {
        return "DoRdc";
    }

    /* (non-Javadoc)
     * @see com.tplan.robot.plugin.Plugin#getImplementedInterface()
     */
    public Class getImplementedInterface() {
        return CommandHandler.class;
    }

    /* (non-Javadoc)
     * @see com.tplan.robot.plugin.Plugin#getLowestSupportedVersion()
     */
    public int[] getLowestSupportedVersion() {
        return new int[]{2};
    }

    /* (non-Javadoc)
     * @see com.tplan.robot.plugin.Plugin#getMessageAfterInstall()
     */
    public String getMessageAfterInstall() {
        return null;
    }

    /* (non-Javadoc)
     * @see com.tplan.robot.plugin.Plugin#getMessageBeforeInstall()
     */
    public String getMessageBeforeInstall() {
        return null;
    }

    /* (non-Javadoc)
     * @see com.tplan.robot.plugin.Plugin#getSupportContact()
     */
    public String getSupportContact() {
        return "http://acme.example/contact_us.asp";
    }

    /* (non-Javadoc)
     * @see com.tplan.robot.plugin.Plugin#getUniqueId()
     */
    public String getUniqueId() {
        // This unique Id depends on the class.
        return getClass().getCanonicalName();
    }

    /* (non-Javadoc)
     * @see com.tplan.robot.plugin.Plugin#getVendorHomePage()
     */
    public String getVendorHomePage() {
        return "http://acme.example/";
    }

    /* (non-Javadoc)
     * @see com.tplan.robot.plugin.Plugin#getVendorName()
     */
    public String getVendorName() {
        return "Acme Devices Corp.";
    }

    /* (non-Javadoc)
     * @see com.tplan.robot.plugin.Plugin#getVersion()
     */
    public int[] getVersion() {
        return new int[]{0, 1, 0};
    }
    

    /* (non-Javadoc)
     * @see com.tplan.robot.plugin.Plugin#requiresRestart()
     */
    public boolean requiresRestart() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.tplan.robot.plugin.Plugin#checkDependencies(com.tplan.robot.plugin.PluginManager)
     */
    public void checkDependencies(PluginManager manager)
            throws DependencyMissingException {
    }
    
    /* (non-Javadoc)
     * @see com.tplan.robot.scripting.commands.CommandHandler#validate(java.util.List, java.util.Map, java.util.Map, com.tplan.robot.scripting.ScriptingContext)
     */
    public void validate(List args, Map values, Map variableContainer, ScriptingContext context)
            throws com.tplan.robot.scripting.SyntaxErrorException {

        // With a null container the parsed entries go into a local map only, so the syntax checks
        // still run but the caller sees no result.
        if (variableContainer == null) variableContainer = new HashMap();
        // Make sure all attribute names used are case tolerant.
        values = new CaseTolerantHashMap(values);
        
        // The first argument is the RDC command itself and is required; for example, arguments
        // "ls" and "target" with a value given for target yield COMMAND=ls and TARGET set to that
        // value.
        if (args.size() < 1) throw new SyntaxErrorException("Not enough parameters");
        variableContainer.put("COMMAND",args.get(0));

        for (int argNo = 1;argNo < args.size();argNo++) {
            final String paramName = args.get(argNo).toString().toLowerCase();
            // Stored keys are upper case, so a second occurrence of target, in any spelling, is
            // caught here before it is stored again.
            if (variableContainer.containsKey(paramName.toUpperCase())) throw new SyntaxErrorException("Duplicate parameter " + paramName);
            // Looked up by lower-case name; the case-tolerant copy of the map lets the script
            // spell the parameter in any case.
            final String value = (String) values.get(paramName);
            if (! paramName.equalsIgnoreCase(PARAM_TARGET)) {
                throw new SyntaxErrorException("Unknown parameter " + paramName);
            } else {
                // A target named without a value is a syntax error rather than a fallback to the
                // default host.
                if (value == null) throw new SyntaxErrorException("Missing value of parameter " + paramName);
                variableContainer.put("TARGET",value);
            }
        }

    }

    /* (non-Javadoc)
     * @see com.tplan.robot.scripting.commands.CommandHandler#getCommandNames()
     */
    public String[] getCommandNames() {
        return new String[]{"dordc"};
    }

    /* (non-Javadoc)
     * @see com.tplan.robot.scripting.commands.CommandHandler#isGlobalPrerequisity(java.lang.String)
     */
    public boolean isGlobalPrerequisity(String command) {
        return false;
    }
    
    /* (non-Javadoc)
     * @see com.tplan.robot.scripting.commands.CommandHandler#execute(java.util.List, java.util.Map, com.tplan.robot.scripting.ScriptingContext)
     */
    public int execute(List args, Map values, ScriptingContext context)
    throws SyntaxErrorException, IOException {
        Map variableContainer = new HashMap();
        validate(args,values,variableContainer,context);
        // An explicit target wins; otherwise the host of the script's current client connection is
        // used.
        final String answer = doRdc((variableContainer.containsKey("TARGET")? (String) variableContainer.get("TARGET"): context.getClient().getHost()), 
                                                                        (String) variableContainer.get("COMMAND"));
        // doRdc returns null only when sending failed, so 1 marks failure and 0 success; the
        // command's output is not passed back to the script.
        return answer == null ? 1 : 0;
    }

    /* (non-Javadoc)
     * @see com.garranex.vncrobot.plugin.DoRdcInterface#doRdc(java.lang.String, java.lang.String)
     */
    public String doRdc(String ipAddress, String command) {
        // A new sender per call, so each command opens and closes its own SSH session with the
        // settings current at that moment.
        final RdcViaSshBase64 rdc = new RdcViaSshBase64();
        
        // Only non-empty configuration values override; an empty or missing entry keeps the
        // sender's built-in default.
        if (userConfig != null) {
            String s = userConfig.getString("DoRdcCommand.user");
            if (s != null && s.length()>0) rdc.setSshUser(s);
            s = userConfig.getString("DoRdcCommand.password");
            if (s != null && s.length()>0) rdc.setSshPassword(s);
            s = userConfig.getString("DoRdcCommand.identityFile");
            // If this file is unreadable or empty, the sender falls back to password login.
            if (s != null && s.length()>0) rdc.setSshIdentityFilePath(s);
        }
        try {
            // The reply comes back with surrounding whitespace trimmed.
            return rdc.sendCommand(ipAddress, command);
        } catch (RDCException e) {
            // Connection and login failures are logged and turned into null, so execute reports
            // failure instead of throwing.
            System.err.println("Sending command failed: " + e);
            return null;
        }
    }    

    /* (non-Javadoc)
     * @see com.tplan.robot.scripting.commands.CommandHandler#addCommandListener(com.tplan.robot.scripting.commands.CommandListener)
     */
    public void addCommandListener(CommandListener listener) {
    }

    /* (non-Javadoc)
     * @see com.tplan.robot.scripting.commands.CommandHandler#removeCommandListener(com.tplan.robot.scripting.commands.CommandListener)
     */
    public void removeCommandListener(CommandListener listener) {
    }

    public List getStablePopupMenuItems() {
        List v = new ArrayList();
        return v;
    }

    public String getContextArgument() {
        return "RDC command";
    }
    
    public KeyStroke getContextShortcut() {
        return null;
    }

    /**
     * True because the command opens its own SSH connection instead of using the script's client
     * connection.
     */
    public boolean canRunWithoutConnection() {
        return true;
    }

    public Map getContextAttributes() {
        if (contextAttributes == null) contextAttributes = new HashMap();
        // The put runs on every call, so the single entry is refreshed each time the attributes
        // are requested.
        contextAttributes.put(PARAM_TARGET,"IP address of the target to send the command to");
        return contextAttributes;
    }    
  
    public List<Preference> getPreferences() {
        final List v = new ArrayList();
        ApplicationSupport.getResourceBundle();
        Preference o;
        
        // These keys are exactly those read in doRdc; all three are grouped under one container.
        o = new Preference("DoRdcCommand.user", 0, "User Name", null);
        o.setPreferredContainerName("SSH Login");
        v.add(o);
        o = new Preference("DoRdcCommand.password", 0, "User Password", null);
        o.setPreferredContainerName("SSH Login");
        v.add(o);
        o = new Preference("DoRdcCommand.identityFile", 8, "SSH Identity File", null);
        o.setPreferredContainerName("SSH Login");
        v.add(o);        
        
        return v;
    }

    public void setConfiguration(UserConfiguration userConfig) {
       // Detaching from the previous configuration first keeps this handler from listening to more
       // than one configuration.
       if (this.userConfig != null) this.userConfig.removeConfigurationListener(this);
       this.userConfig = userConfig;
       if (userConfig != null) userConfig.addConfigurationListener(this);
    }

    public void configurationChanged(ConfigurationChangeEvent event) {
        // Only logs the event; nothing needs reloading because doRdc reads the configuration
        // afresh on each call.
        System.err.println("Event " + event + " received");
    }      
    
    public DoRdc(boolean consoleMode, UserConfiguration cfg) {
        // Although the field is already set here, setConfiguration still runs, so the handler ends
        // up registered as a listener on cfg.
        this.userConfig = cfg;
        this.consoleMode = consoleMode;
        setConfiguration(cfg);
    }
    
    public DoRdc() {
        // Uses GUI mode and the configuration returned by UserConfiguration.getInstance.
        this(false, UserConfiguration.getInstance());
    }
}
