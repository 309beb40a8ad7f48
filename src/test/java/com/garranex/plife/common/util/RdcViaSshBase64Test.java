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
import org.junit.Test;

public class RdcViaSshBase64Test {
    private static PlcStandIn plc;

    @BeforeClass
    public static void startTarget() throws Exception {
        plc = new PlcStandIn("root", "plc-secret", null);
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
        try (ServerSocket free = new ServerSocket(0)) {
            refused.setSshPort(free.getLocalPort());
        }
        assertLoginFails("Could not log in to the PLC (connection refused).", refused);
        assertLoginFails("Could not log in to the PLC (wrong authentication/user/password).", rdc("wrong"));
    }
}
