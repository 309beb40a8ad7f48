package com.garranex.plife.common.util;

import com.garranex.plife.common.exception.RDCException;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;

/**
 * Sends Base64-encoded RDC commands to a target over SSH and reads the version information of a target.
 *
 */
public class RdcViaSshBase64 {
    private static final Pattern RDCGREETING_REGEX = Pattern.compile("^rdc .* -build.*");
    private static final int MAX_RDC_RUNNING_TIME = 60*1000;
    /** Timeout while establishing the SSH connection in milliseconds. */
    private int sshConnectTimeout = 30*1000;  
    /** SSH Port number */ 
    private int sshPort = 22;
    /** SSH command to send to the PLC to execute an RDC command; used to automatically wrap up the RDC command in a Base64 expression. 
     * The string "@COMMAND@" is the placeholder for the RDC command. */
    private String sshRdcWrapper = "DISPLAY=:0 PATH=\"${PATH}:/opt/ACME/scripts:/opt/ACME/scripts/TV:/opt/ACME/scripts/TV/current:" +
    "/opt/ACME/scripts/RDC\" RDC64 @COMMAND@";
    /** SSH Identity File. The Identity File is passed directly over to JSch. Must be readable and have a non-zero file length,
     * otherwise it is not used and the SSH password is used instead. */
    private String sshIdentityFilePath = null;
    /** The user name for logging on to the PLC's SSH agent. */
    private String sshUser = "root";
    /** The password for logging on to the PLC's SSH agent. */
    private String sshPassword = "<ssh-password>";
    
    /**
     * Map of JSch error patterns and their meanings in plain English.
     */
    private static final Map<String,String> jschErrorMessages = Collections.unmodifiableMap(
            new HashMap<String, String>() {
                private static final long serialVersionUID = 193362910787318256L;

                {
                    put("Auth Fail".toUpperCase(), "Could not log in to the PLC (wrong authentication/user/password).");
                    put("Auth cancel".toUpperCase(), "Could not log in to the PLC (wrong authentication/user/password).");
                    put("java.net.ConnectException: Operation timed out".toUpperCase(), 
                            "The PLC did not respond in a reasonable timeframe.");
                    put("timeout: socket is not established".toUpperCase(), 
                        "The PLC did not respond in a reasonable timeframe.");
                    put("java.net.SocketException: Host is down".toUpperCase(), "The PLC seems to be down.");
                    put("java.net.ConnectException: Connection refused".toUpperCase(), 
                            "Could not log in to the PLC (connection refused).");
                    put("Session.connect: java.net.ConnectException: Connection refused".toUpperCase(), 
                            "Could not log in to the PLC (connection refused).");
                    put("Session.connect: java.net.ConnectException: Operation timed out".toUpperCase(), 
                            "The PLC did not respond in a reasonable timeframe.");
                    put("java.net.NoRouteToHostException: No route to host".toUpperCase(), 
                            "The PLC could not be reached (no route possible or the PLC may be down).");
                    put("java.net.SocketException: Network is unreachable".toUpperCase(), 
                            "The PLC could not be reached (no route possible or the PLC may be down).");
                }
    });    
    
    /**
     * Turns the JSch error message into something the operator can understand.
     */
    private String decodeJSchException(String exceptionMessage) {
        if (jschErrorMessages.containsKey(exceptionMessage)) return jschErrorMessages.get(exceptionMessage);
        return "The connection to the PLC could not be established: " + exceptionMessage;
    }
    
    public int getSshConnectTimeout() {
        return sshConnectTimeout;
    }

    public void setSshConnectTimeout(int sshConnectTimeout) {
        this.sshConnectTimeout = sshConnectTimeout;
    }

    public int getSshPort() {
        return sshPort;
    }

    public void setSshPort(int sshPort) {
        this.sshPort = sshPort;
    }

    public String getSshRdcWrapper() {
        return sshRdcWrapper;
    }

    public void setSshRdcWrapper(String sshRdcWrapper) {
        this.sshRdcWrapper = sshRdcWrapper;
    }

    public String getSshIdentityFilePath() {
        return sshIdentityFilePath;
    }

    public void setSshIdentityFilePath(String sshIdentityFilePath) {
        this.sshIdentityFilePath = sshIdentityFilePath;
    }

    public String getSshUser() {
        return sshUser;
    }

    public void setSshUser(String sshUser) {
        this.sshUser = sshUser;
    }

    public String getSshPassword() {
        return sshPassword;
    }

    public void setSshPassword(String sshPassword) {
        this.sshPassword = sshPassword;
    }

    /**
     * Opens an SSH connection to the target, runs the given command and returns the output (stdout) of the command.
     * 
     * @param ipAddress - The IP address of the target to send the RDC command to.
     * @param command - The command to execute on the target.
     * @return - The result of the command
     * @throws JSchException - There was an error with the SSH client.
     */
    private String sendSSHCommand(String ipAddress, String command) throws JSchException {
        final JSch jsch = new JSch();
        Session session=jsch.getSession(getSshUser(), ipAddress, getSshPort());
        
        File identityFile;
        if (getSshIdentityFilePath() == null) identityFile = null;
        else {
            identityFile = new File(sshIdentityFilePath);
            if (! identityFile.canRead()) identityFile = null;
            else if (identityFile.length()==0) identityFile = null;
        }
        if (identityFile == null) session.setPassword(getSshPassword());
        else jsch.addIdentity(identityFile.getAbsolutePath());
        session.setTimeout(getSshConnectTimeout());
        jsch.setKnownHosts("~/.ssh/known_hosts");
        session.setConfig("StrictHostKeyChecking", "yes");
        session.setServerAliveInterval(getSshConnectTimeout());
        session.setServerAliveCountMax(10);

	    System.err.println("Send >" + command + "< to IP " + ipAddress + ": user="+getSshUser()+", passwd=********, identityFile="+getSshIdentityFilePath()+", wrapper: >"+getSshRdcWrapper());
        
        try {
            session.connect(getSshConnectTimeout()); // making a connection with timeout.
            ChannelExec channel = (ChannelExec) session.openChannel("exec");
            try {
                channel.setCommand(command);
                BufferedReader stdout = new BufferedReader(new InputStreamReader(channel.getInputStream()));
                channel.connect();
                final StringBuilder resBuf = new StringBuilder(); 
                {
                    String l = stdout.readLine();
                    if (l != null) {
                        final Matcher m = RDCGREETING_REGEX.matcher(l);
                        if (! m.matches()) {
                            // no match? Put the line in the result...
                            resBuf.append(l).append('\n');
                        }
                    }
                }
                while (!channel.isClosed() || stdout.ready()) {
                    char[] b = new char[4096];
                    int n;
                    while((n=stdout.read(b))!=-1){
                        resBuf.append(new String(b, 0, n));
                    }
                }
                return resBuf.toString();
            } catch (InterruptedIOException e) {
                // We run into a timeout if no more data comes.
                System.err.println(e);
                return "250 OK - Did Not Wait For Response";
            } catch (IOException e) {
                System.err.println(e);
                return "250 OK - Did Not Wait For Response";
            }
        } finally {
            try {
                // This is in here to really make sure to properly disconnect, but the JSch documentation
                // just sort of vaguely hints at having to disconnect channel and session "at some point"... 
                session.disconnect();
            } catch (Exception e) {
                // Well, what can one do about it anyway?
                System.err.println("While cleaning up: " + e);
                // Do nothing...
            }
        }
    }    

    /**
     * Send the command given to the target.
     * 
     * @param ipAddress - The IP address of the target to send the command to.
     * @param command - The command to send including any parameters and arguments, i.e. everything.
     * @throws RDCException
     */
    public String sendCommand(final String ipAddress, final String command)
    throws RDCException {
        String response;
        
        // Now, if everything is OK, let's get to work...
        try {
            final byte[] bytes = Base64.encodeBase64(command.getBytes("UTF-8"), false);
            final String cmd = getSshRdcWrapper().replace("@COMMAND@",new String(bytes, "UTF-8"));
            
            System.err.println("Command>>>"+cmd+"<<<");
            try {
                response = sendSSHCommand(ipAddress, cmd);
            } catch (JSchException e) {
                Throwable exceptionToReport = (e.getCause() == null)? e : e.getCause();
                final String exceptionMessage = e.getMessage().toUpperCase();
                final String msg = decodeJSchException(exceptionMessage);
                throw new RDCException(msg, exceptionToReport);
            }
        } catch (UnsupportedEncodingException e) {
            throw new RDCException(e);
        }
        
        return response.trim();
    }
 
    /**
     * Gets the status of the target and returns a String that contains the output of 
     * "cat /Version.txt"...
     * 
     * @param ipAddress
     * @return - The output of "cat /Version.txt" on the target.
     * @throws RDCException
     */
    public String getStatus(String ipAddress)
    throws RDCException {
        String response = null;

        try {
            response = sendSSHCommand(ipAddress, "cat /Version.txt");
        } catch (JSchException e) {
            Throwable exceptionToReport = (e.getCause() == null)? e : e.getCause();
            final String exceptionMessage = e.getMessage().toUpperCase();
            final String msg = decodeJSchException(exceptionMessage);
            throw new RDCException(msg, exceptionToReport);
        }

        return response;
    }
}
