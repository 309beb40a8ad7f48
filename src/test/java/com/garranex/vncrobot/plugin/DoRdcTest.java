package com.garranex.vncrobot.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import acme.plc.PlcStandIn;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;
import com.tplan.robot.preferences.UserConfiguration;
import com.tplan.robot.scripting.ScriptingContext;
import com.tplan.robot.scripting.SyntaxErrorException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DoRdcTest {
    @ClassRule
    public static final TemporaryFolder folder = new TemporaryFolder();
    /**
     * One instance per program: values set by one test stay visible to the next unless login()
     * overwrites them.
     */
    private static final UserConfiguration config = UserConfiguration.getInstance();
    private static PlcStandIn plc;
    private static File privateKey;

    @BeforeClass
    public static void startTarget() throws Exception {
        final KeyPair key = KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048);
        privateKey = folder.newFile("id_rsa");
        key.writePrivateKey(privateKey.getPath());
        final File authorizedKeys = folder.newFile("authorized_keys");
        key.writePublicKey(authorizedKeys.getPath(), "test");
        plc = new PlcStandIn("root", "plc-secret", authorizedKeys.toPath());
        System.setProperty("user.home", folder.getRoot().getPath());
        Files.write(folder.newFolder(".ssh").toPath().resolve("known_hosts"), plc.knownHostsLine().getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void stopTarget() throws Exception {
        plc.stop();
    }

    @Before
    public void login() {
        config.setString("DoRdcCommand.user", "root");
        config.setString("DoRdcCommand.password", "plc-secret");
        // Clearing the identity file makes DoRdc log in with the password again after
        // identityFileReplacesPassword.
        config.setString("DoRdcCommand.identityFile", null);
    }

    private static int dordc(String command, String target) throws Exception {
        final Map values = new HashMap();
        if (target != null) values.put("target", target);
        final List args = target == null ? Arrays.asList(command) : Arrays.asList(command, "target");
        return new DoRdc().execute(args, values, new ScriptingContext("127.0.0.1"));
    }

    /**
     * validate gets no variable container and no context here; the error message must match
     * exactly.
     */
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
        // The same parameter name given twice must be refused even though the values map holds it
        // only once.
        assertScriptError("Duplicate parameter target", Arrays.asList("show version", "target", "target"), values);

        final Map variables = new HashMap();
        // The upper-case name TARGET is accepted, so parameter names match whatever their case,
        // and validate stores the target and the command text under TARGET and COMMAND.
        new DoRdc().validate(Arrays.asList("show version", "TARGET"), Collections.singletonMap("TARGET", "10.0.0.9"), variables, null);
        assertEquals("10.0.0.9", variables.get("TARGET"));
        assertEquals("show version", variables.get("COMMAND"));
    }

    @Test
    public void dordcSendsToTargetOrConnectedHost() throws Exception {
        plc.received.clear();
        assertEquals(0, dordc("show version", "127.0.0.1"));
        assertEquals(0, dordc("set mode auto", null));
        assertEquals(Arrays.asList("show version", "set mode auto"), plc.received);

        config.setString("DoRdcCommand.password", "wrong");
        // A failed login makes execute return 1 rather than throw.
        assertEquals(1, dordc("show version", "127.0.0.1"));
    }

    @Test
    public void identityFileReplacesPassword() throws Exception {
        config.setString("DoRdcCommand.password", "wrong");
        config.setString("DoRdcCommand.identityFile", privateKey.getPath());
        // The password is wrong, so the exit code 0 can only come from logging in with the private
        // key.
        assertEquals(0, dordc("show version", "127.0.0.1"));
    }

    @Test
    public void doRdcReturnsTheAnswer() {
        assertEquals("250 OK show version", new DoRdc().doRdc("127.0.0.1", "show version"));
        config.setString("DoRdcCommand.password", "wrong");
        // On a failed login doRdc returns null instead of throwing.
        assertNull(new DoRdc().doRdc("127.0.0.1", "show version"));
    }
}
