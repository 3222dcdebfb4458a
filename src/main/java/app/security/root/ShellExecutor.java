package app.security.root;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Runs one of a fixed set of shell commands and hands back the first line it prints.
 */
public class ShellExecutor {

    public enum Command {
        check_su_binary(new String[]{"/system/xbin/which", "su"});

        final String[] command;

        Command(String[] command) {
            this.command = command;
        }
    }

    /**
     * Returns the first output line, or null when the command prints nothing or cannot run.
     */
    public String executeCommand(Command command) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command.command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            return reader.readLine();
        } catch (Exception e) {
            return null;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
