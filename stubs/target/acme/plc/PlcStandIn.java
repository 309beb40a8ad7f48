// Stand-in for the target device (PLC): an SSH server on 127.0.0.1:22 that runs RDC commands sent through the
// RDC64 wrapper and answers "cat /Version.txt" from its own Version.txt file. Its host key is kept in
// plc-stand-in-host-key in the temporary directory, so one known_hosts line serves every start.
package acme.plc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.config.keys.AuthorizedKeysAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

public class PlcStandIn {
    private static final Pattern RDC64 = Pattern.compile("RDC64 (\\S+)");
    private final SshServer server = SshServer.setUpDefaultServer();
    /** The decoded RDC commands received so far. */
    public final List<String> received = new CopyOnWriteArrayList<String>();

    /** Starts the server for one user with a password, and the keys of an authorized-keys file when one is given. */
    public PlcStandIn(final String user, final String password, Path authorizedKeys) throws IOException {
        server.setHost("127.0.0.1");
        server.setPort(22);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(
                Paths.get(System.getProperty("java.io.tmpdir"), "plc-stand-in-host-key")));
        server.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
        if (authorizedKeys != null) {
            final AuthorizedKeysAuthenticator keys = new AuthorizedKeysAuthenticator(authorizedKeys);
            server.setPublickeyAuthenticator((u, key, session) -> user.equals(u) && keys.authenticate(u, key, session));
        }
        server.setCommandFactory((channel, command) -> new Answer(command));
        server.start();
    }

    /** The known_hosts line that trusts this server's host key. */
    public String knownHostsLine() throws Exception {
        return "127.0.0.1 " + PublicKeyEntry.toString(server.getKeyPairProvider().loadKeys(null).iterator().next().getPublic());
    }

    public void stop() throws IOException {
        server.stop(true);
    }

    private class Answer implements Command, Runnable {
        private final String command;
        private OutputStream out;
        private OutputStream err;
        private ExitCallback exit;

        Answer(String command) {
            this.command = command;
        }

        public void setInputStream(InputStream in) {
        }

        public void setOutputStream(OutputStream out) {
            this.out = out;
        }

        public void setErrorStream(OutputStream err) {
            this.err = err;
        }

        public void setExitCallback(ExitCallback exit) {
            this.exit = exit;
        }

        public void start(ChannelSession channel, Environment env) {
            new Thread(this).start();
        }

        public void destroy(ChannelSession channel) {
        }

        public void run() {
            try {
                final Matcher m = RDC64.matcher(command);
                if (m.find()) {
                    final String rdc = new String(Base64.getDecoder().decode(m.group(1)), StandardCharsets.UTF_8);
                    received.add(rdc);
                    System.out.println("RDC command: " + rdc);
                    out.write(("rdc 1.0.0 -build 1\n250 OK " + rdc + "\n").getBytes(StandardCharsets.UTF_8));
                } else if (command.equals("cat /Version.txt")) {
                    try (InputStream version = PlcStandIn.class.getResourceAsStream("/Version.txt")) {
                        final byte[] b = new byte[4096];
                        for (int n; (n = version.read(b)) > 0;) out.write(b, 0, n);
                    }
                } else {
                    err.write(("sh: " + command + ": not found\n").getBytes(StandardCharsets.UTF_8));
                    err.flush();
                    exit.onExit(127);
                    return;
                }
                out.flush();
                exit.onExit(0);
            } catch (IOException | IllegalArgumentException e) {
                exit.onExit(1, e.toString());
            }
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: PlcStandIn <user> <password> [authorized_keys]");
            return;
        }
        new PlcStandIn(args[0], args[1], args.length > 2 ? Paths.get(args[2]) : null);
        System.out.println("PLC stand-in listening on 127.0.0.1:22");
        Thread.currentThread().join();
    }
}
