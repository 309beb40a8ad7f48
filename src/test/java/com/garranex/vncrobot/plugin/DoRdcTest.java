package com.garranex.vncrobot.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.tplan.robot.scripting.SyntaxErrorException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class DoRdcTest {

    private static void assertScriptError(String message, List args, Map values) {
        try {
            new DoRdc().validate(args, values, null, null);
            fail("no script error for " + args);
        } catch (SyntaxErrorException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void validateReportsScriptErrors() throws Exception {
        final Map values = Collections.singletonMap("target", "127.0.0.1");
        assertScriptError("Not enough parameters", Collections.emptyList(), new HashMap());
        assertScriptError("Unknown parameter port", Arrays.asList("show version", "port"), Collections.singletonMap("port", "22"));
        assertScriptError("Duplicate parameter target", Arrays.asList("show version", "target", "target"), values);

        final Map variables = new HashMap();
        new DoRdc().validate(Arrays.asList("show version", "TARGET"), Collections.singletonMap("TARGET", "10.0.0.9"), variables, null);
        assertEquals("10.0.0.9", variables.get("TARGET"));
        assertEquals("show version", variables.get("COMMAND"));
    }
}
