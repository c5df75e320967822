/*
 * Starts one shell process per call, feeds it the commands on its input, and collects its exit
 * code and, on request, its standard output. All commands of a call share that shell, so a cd or
 * variable set by one command carries over to the next.
 */
package com.bralaza.dozex.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Runs shell commands in one shell, the root shell "su" when root is asked for, else "sh".
 */
public class CommandRunner {

    /**
     * What a run gives back: the shell's exit code (-1 when it could not be started) and, when
     * asked for, its standard output ("" otherwise).
     */
    public static class CommandResult {
        public int result;
        public String output;

        CommandResult(int result, String output) {
            this.result = result;
            this.output = output;
        }
    }

    public static boolean hasRootAccess() {
        // True only when su starts and the shell exits with 0; a failure to start leaves -1.
        return execCommand("echo root", true, false).result == 0;
    }

    public static CommandResult execCommand(String command, boolean root, boolean wantOutput) {
        return execCommands(new String[]{command}, root, wantOutput);
    }

    public static CommandResult execCommandList(List<String> commands, boolean root, boolean wantOutput) {
        // A null list passes null on and returns -1 without starting a shell.
        return execCommands(commands == null ? null : commands.toArray(new String[0]), root, wantOutput);
    }

    /**
     * Writes each command and a newline to the shell's input, then "exit", and waits for the shell.
     * Null commands are skipped; no commands at all runs nothing.
     */
    public static CommandResult execCommands(String[] commands, boolean root, boolean wantOutput) {
        if (commands == null || commands.length == 0) {
            return new CommandResult(-1, "");
        }
        Process process = null;
        StringBuilder output = new StringBuilder();
        int result = -1;
        try {
            process = Runtime.getRuntime().exec(root ? "su" : "sh");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                if (command == null) {
                    continue;
                }
                // Written as bytes in the platform's default charset.
                os.write(command.getBytes());
                os.writeBytes("\n");
                os.flush();
            }
            // The shell's exit code is that of the last command run before exit, e.g. 0 after
            // "echo root".
            os.writeBytes("exit\n");
            os.flush();
            os.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // Output is read to its end before waitFor, even when unwanted, so the shell never
            // blocks on a full pipe.
            while ((line = reader.readLine()) != null) {
                if (wantOutput) {
                    output.append(line).append("\n");
                }
            }
            reader.close();
            result = process.waitFor();
        } catch (IOException e) {
            // On either exception result stays -1; the finally block still destroys the process.
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return new CommandResult(result, output.toString());
    }
}
