package com.belnofen.click.root.master.root;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Runs commands through the phone's su.
 */
public final class RootChecker {

    /** The su program. */
    public static String suCommand = "su";

    /**
     * True when su runs commands as root (uid 0).
     */
    public static boolean isRooted() {
        return run("id").contains("uid=0");
    }

    /**
     * Runs the commands in one root shell; true when every command succeeded.
     */
    public static boolean runAsRoot(String... commands) {
        StringBuilder script = new StringBuilder("set -e\n");
        for (String command : commands) {
            script.append(command).append('\n');
        }
        return run(script.append("echo root_ok").toString()).contains("root_ok");
    }

    private static String run(String script) {
        StringBuilder out = new StringBuilder();
        try {
            Process process = new ProcessBuilder(suCommand).redirectErrorStream(true).start();
            OutputStream stdin = process.getOutputStream();
            stdin.write((script + "\nexit\n").getBytes("UTF-8"));
            stdin.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
            process.waitFor();
        } catch (Exception e) {
            // no su, or it refused
        }
        return out.toString();
    }
}
