// Stand-in for the GUI test robot's plug-in API, which the host program supplies: only what this project uses.
package com.tplan.robot.scripting.commands;

import com.tplan.robot.scripting.ScriptingContext;
import com.tplan.robot.scripting.SyntaxErrorException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/** A script command: args hold the command's argument, then the parameter names; values map names to values. */
public interface CommandHandler {
    void validate(List args, Map values, Map variableContainer, ScriptingContext context) throws SyntaxErrorException;
    String[] getCommandNames();
    boolean isGlobalPrerequisity(String command);
    int execute(List args, Map values, ScriptingContext context) throws SyntaxErrorException, IOException;
    void addCommandListener(CommandListener listener);
    void removeCommandListener(CommandListener listener);
}
