package com.garranex.plife.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import acme.plc.PlcStandIn;
import com.garranex.plife.common.exception.RDCException;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RdcViaSshBase64Test {
    @ClassRule
    public static final TemporaryFolder folder = new TemporaryFolder();
    /**
     * Shared by every test in the class; it is started in startTarget and stopped in stopTarget.
     */
    private static PlcStandIn plc;

    @BeforeClass
    public static void startTarget() throws Exception {
        // With no authorized-keys file only password login is accepted, so the password "wrong"
        // must fail authentication.
        plc = new PlcStandIn("root", "plc-secret", null);
        // user.home is a JVM-wide property; it stays set for all tests, which is why
        // sshFailuresInPlainEnglish puts it back in a finally block.
        System.setProperty("user.home", folder.getRoot().getPath());
        Files.write(folder.newFolder(".ssh").toPath().resolve("known_hosts"), plc.knownHostsLine().getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void stopTarget() throws Exception {
        plc.stop();
    }

    private static RdcViaSshBase64 rdc(String password) {
        final RdcViaSshBase64 rdc = new RdcViaSshBase64();
        rdc.setSshPassword(password);
        return rdc;
    }

    /**
     * The message must match exactly; if the login succeeds, fail() throws an AssertionError,
     * which this catch does not swallow.
     */
    private static void assertLoginFails(String message, RdcViaSshBase64 rdc) {
        try {
            rdc.sendCommand("127.0.0.1", "show version");
            fail("no RDCException");
        } catch (RDCException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void answersWithoutGreeting() throws Exception {
        assertEquals("250 OK show version", rdc("plc-secret").sendCommand("127.0.0.1", "show version"));
        final byte[] version = Files.readAllBytes(Paths.get(getClass().getResource("/Version.txt").toURI()));
        assertEquals(new String(version, StandardCharsets.UTF_8), rdc("plc-secret").getStatus("127.0.0.1"));
    }

    @Test
    public void sshFailuresInPlainEnglish() throws Exception {
        final RdcViaSshBase64 refused = rdc("plc-secret");
        // Port 0 picks a free port, and the socket is closed when this block ends, so nothing
        // should be listening there when refused logs in.
        try (ServerSocket free = new ServerSocket(0)) {
            refused.setSshPort(free.getLocalPort());
        }
        assertLoginFails("Could not log in to the PLC (connection refused).", refused);
        assertLoginFails("Could not log in to the PLC (wrong authentication/user/password).", rdc("wrong"));

        System.setProperty("user.home", folder.newFolder().getPath());
        try {
            assertLoginFails("The connection to the PLC could not be established: REJECT HOSTKEY: 127.0.0.1", rdc("plc-secret"));
        } finally {
            System.setProperty("user.home", folder.getRoot().getPath());
        }
    }
}
