/*
 * Keeps one long-lived "su" process and sends commands to its standard input. After each command
 * it echoes a marker line, then reads standard output until the marker shows up, so it knows where
 * that command's output ends. The failed flag is set when the shell cannot start or an I/O error
 * occurs, and ShellExecutor reads it to replace the shell. Standard error is not read, so only
 * stdout text is returned.
 */
package com.elravia.battery.format;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 *
 * command executor
 *
 *
 */
public final class RootShell {

    private Process process;
    private BufferedWriter writer;
    private BufferedReader reader;
    private boolean overflowed;
    boolean failed;

    public RootShell() {
        try {
            this.process = Runtime.getRuntime().exec("su");
            this.writer = new BufferedWriter(new OutputStreamWriter(
                    this.process.getOutputStream()));
            this.reader = new BufferedReader(new InputStreamReader(
                    this.process.getInputStream()));
        } catch (IOException e) {
            // Marked failed so that a new shell is started on the next call.
            this.failed = true;
        }
    }

    /**
     * Synchronized so that commands from different threads don't interleave on the shared streams.
     * Returns null on any failure.
     */
    public synchronized String execute(final String command) {
        try {
            StringBuilder b = new StringBuilder();
            // The echoed marker defines where this command's output ends.
            writer.write(command + "\n" + "echo " + "/shellCallback/" + "\n");
            writer.flush();

            char[] buffer = new char[256];
            while (true) {
                int read = reader.read(buffer);
                b.append(buffer, 0, read);
                // The marker is searched for in all accumulated text, so it is found even when it
                // is split across two reads.
                int callbackPos = b.indexOf("/shellCallback/");
                if (callbackPos >= 0) {
                    b.delete(callbackPos, callbackPos
                            + "/shellCallback/".length());
                    break;
                }
            }

            // Trimming removes the newline left after the command output and around the removed
            // marker.
            return b.toString().trim();
        } catch (IOException e) {
            this.failed = true;
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            this.overflowed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
