package eu.talvarix.seg.core.asn1;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import common.Logger2;

class CommandExecutor {
    public enum ShellCommand {
        check_su_binary(new String[] {
                StringDecoder.decode("1F1B340A33555847282E5A2E1A442C590D4F"),
                StringDecoder.decode("431D")
        });

        String[] caj;

        ShellCommand(String[] caj) {
            this.caj = caj;
        }
    }

    /**
     * Returns null only when the process cannot be started. A read failure returns the lines read
     * so far. Only standard output is collected, and the process is not waited for.
     */
    public ArrayList<String> runCommand(ShellCommand shellCmd) {
        String line;
        ArrayList<String> fullResponse = new ArrayList<>();
        java.lang.Process localProcess;
        try {
            localProcess = Runtime.getRuntime().exec(shellCmd.caj);
        } catch (Exception e) {
            return null;
        }

        BufferedReader in = new BufferedReader(new
                InputStreamReader(localProcess.getInputStream()));
        try {
            while ((line = in.readLine()) != null) {
                fullResponse.add(line);
            }
        } catch (Exception ex) {
            Logger2.logException("exc",ex);
        } finally {
            try {
                in.close();
                localProcess.getOutputStream().close();
                localProcess.getErrorStream().close();
            } catch (Exception ignored) {
            }
            localProcess.destroy();
        }
        return fullResponse;
    }
}
