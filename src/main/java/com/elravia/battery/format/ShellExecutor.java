/*
 * Lazily creates one shared RootShell and replaces it before a command whenever it is flagged
 * failed.
 */
package com.elravia.battery.format;

/**
 *
 * command executor
 *
 *
 */
public final class ShellExecutor {

    public static RootShell shell;

    public static String execute(final String command) {
        if (shell == null) {
            shell = new RootShell();
        }
        if (shell.failed) {
            //retry
            shell = new RootShell();
        }
        return shell.execute(command);
    }
}
