/*
 * Static helpers that drive device idle mode, the idle whitelist, sensor restriction and process
 * inspection through root shell commands. Commands go out three ways: directly on the caller's
 * thread through CommandRunner, on a fresh CommandThread or ListCommandThread per call, or, for
 * whitelist changes, on one shared single-thread queue that keeps their order. Shared state is
 * `logBuffer`, refilled by each process-list parse, and the `dozeEnabled` and `sensorsRestricted`
 * flags that `startDoze`, `stopDoze`, `restrictSensors` and `resumeSensors` set.
 */
package com.bralaza.dozex.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.bralaza.dozex.model.ProcessInfo;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DozeUtil {
    /**
     * Holds the collapsed lines of the latest `parseProcessList` call; it is emptied at the start
     * of each call.
     */
    public static final StringBuilder logBuffer = new StringBuilder();
    /**
     * Set by `restrictSensors` and cleared by `resumeSensors`, so `resumeSensors` sends its
     * command only after a restriction.
     */
    public static boolean sensorsRestricted = false;
    public static boolean dozeEnabled = true;

    /**
     * Adds this app's own package to the idle whitelist on a new thread and returns at once.
     */
    public static void addToWhitelist() {
        String command = "dumpsys deviceidle whitelist +com.bralaza.dozex";
        startCommandThread(command);
    }

    // Whitelist changes run one at a time in the order asked, so old entries go before new ones.
    private static final ExecutorService whitelistQueue = Executors.newSingleThreadExecutor();

    /**
     * Queues the change and returns before its commands have run.
     */
    public static void applyWhitelist(Context context, boolean whitelist) {
        // The executor calls `WhitelistThread.run` on its single worker, so the Thread object
        // serves only as a Runnable and is never started itself.
        whitelistQueue.execute(new WhitelistThread(context, whitelist));
    }

    public static void runCommand(String command) {
        CommandRunner.execCommand(command, true, false);
    }

    /**
     * Each call starts its own thread, so separate batches have no set order between them.
     */
    public static void runCommands(List commands) {
        new ListCommandThread(commands).start();
    }

    /**
     * `isDeviceIdleMode` exists only from Android M, so this must not be called on older releases.
     * The result is simply that method's value.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isDeviceIdle(PowerManager powerManager) {
        if (powerManager.isDeviceIdleMode()) {
            return true;
        } else if (!powerManager.isDeviceIdleMode()) {
            return false;
        }
        return false;
    }

    public static void enableDeviceIdle() {
        String[] commands = new String[]{"dumpsys deviceidle enable", "dumpsys deviceidle force-idle"};
        CommandRunner.execCommands(commands, true, false);
    }

    /**
     * Sets `dozeEnabled` to true and, only if the device is idle now, runs unforce then disable on
     * the caller's thread.
     */
    public static void stopDoze(PowerManager powerManager) {
        dozeEnabled = true;
        if (isDeviceIdle(powerManager)) {
            disableDeviceIdle();
        }
    }

    public static void startCommandThread(String command) {
        new CommandThread(command).start();
    }

    public static void disableDeviceIdle() {
        String[] commands = {"dumpsys deviceidle unforce", "dumpsys deviceidle disable"};
        CommandRunner.execCommands(commands, true, false);
    }

    /**
     * The flag is set before the command runs, whatever the command's outcome.
     */
    public static void restrictSensors(PowerManager powerManager) {
        sensorsRestricted = true;
        String command = "dumpsys sensorservice restrict com.android.server.AnyMotionDetector";
        runCommand(command);
    }

    public static void runCommandInThread(String command) {
        startCommandThread(command);
    }

    public static void sleepScreen() {
        String command = "input keyevent 26";
        startCommandThread(command);
    }

    public static void resumeSensors(PowerManager powerManager) {
        if (sensorsRestricted) {
            sensorsRestricted = false;
            String command = "dumpsys sensorservice enable";
            runCommand(command);
        }
    }

    /**
     * The command goes to su's standard input, which is then closed so the root shell reaches end
     * of input and exits, letting the read loop end. Runs of spaces shrink in three single passes
     * of 4, 3 and 2 spaces; for example, seven spaces become four, then two, then one. Lines are
     * joined with "\r\n", and on IOException the text read so far is returned.
     */
    public static String runRootCommand(String command) {
        StringBuilder sb = new StringBuilder();
        try {
            Process process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(command);
            os.flush();
            os.close();

            BufferedReader in = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            String line = null;
            while ((line = in.readLine()) != null) {
                line = line.replace("    ", " ");
                line = line.replace("   ", " ");
                line = line.replace("  ", " ");
                sb.append(line).append("\r\n");
            }
            in.close();
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Acts only when the screen is not interactive. The partial wake lock is held for 600 ms and
     * released by that timeout, since no reference to it is kept.
     */
    public static void acquireWakeLock(PowerManager powerManager) {
        if (!powerManager.isInteractive()) {
            try {
                PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK, "dozex");
                wakeLock.acquire(600);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like `runRootCommand`, but shrinks runs from nine spaces down to two, one pass each, and
     * trims every line.
     */
    public static String runRootCommandTrimmed(String command) {
        StringBuilder sb = new StringBuilder();
        try {
            Process process = Runtime.getRuntime().exec("su");

            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(command);
            os.flush();
            os.close();

            BufferedReader in = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            String line = null;
            while ((line = in.readLine()) != null) {
                if (line.contains("         ")) {
                    line = line.replace("         ", " ");
                }
                if (line.contains("        ")) {
                    line = line.replace("        ", " ");
                }
                if (line.contains("       ")) {
                    line = line.replace("       ", " ");
                }
                if (line.contains("      ")) {
                    line = line.replace("      ", " ");
                }
                if (line.contains("     ")) {
                    line = line.replace("     ", " ");
                }
                if (line.contains("    ")) {
                    line = line.replace("    ", " ");
                }
                if (line.contains("   ")) {
                    line = line.replace("   ", " ");
                }
                if (line.contains("  ")) {
                    line = line.replace("  ", " ");
                }
                sb.append(line.trim()).append("\r\n");
            }
            in.close();
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Also refills `logBuffer` and `ProcessInfo.processesByUser` through `parseProcessList`. A
     * name is cut at its first colon, so "com.foo:remote" and "com.foo" both give "com.foo".
     */
    public static HashSet getRunningProcessNames() {
        ArrayList<ProcessInfo> runningProcesses = parseProcessList("ps");
        HashSet processes = new HashSet();
        for (ProcessInfo processInfo : runningProcesses) {
            if (processInfo.processName.trim().contains(":")) {
                processes.add(processInfo.processName.trim().split(":")[0]);
            } else {
                processes.add(processInfo.processName.trim());
            }
        }
        return processes;
    }

    /**
     * For each line starting "* ServiceRecord", the last space-separated token with "}" removed is
     * taken as the service name. Empty output gives an empty set.
     */
    public static HashSet getServiceNames(String packageName) {
        HashSet serviceNames = new HashSet();
        String result = CommandRunner.execCommand("dumpsys activity services " + packageName, true, true).output;
        String[] parts;
        if (result.length() > 0) {
            String[] lines = result.split("\n");
            for (String line : lines) {
                if (line.trim().startsWith("* ServiceRecord")) {
                    parts = line.trim().split(" ");
                    if (parts != null && parts.length > 1) {
                        String serName = parts[parts.length - 1].replace("}", "").trim();
                        Log.i("DOZE", "sername  " + serName);
                        serviceNames.add(serName);
                    }
                }
            }
        }
        return serviceNames;
    }

    public static boolean isRootAvailable() {
        return CommandRunner.hasRootAccess();
    }

    /**
     * After spaces are collapsed, the columns are: parts[0] user, [1] pid, [5] wchan, [8] name.
     * logBuffer and processesByUser are cleared first, so both reflect only this run.
     */
    private static ArrayList parseProcessList(String command) {
        ArrayList processes = new ArrayList();
        logBuffer.delete(0, logBuffer.length());
        String output = CommandRunner.execCommand(command, true, true).output;
        ProcessInfo processInfo = null;

        if (output != null) {
            String[] lines = output.split("\n");
            // Cleared only when output is non-null, so a null output leaves the previous map while
            // `logBuffer` is already empty.
            ProcessInfo.processesByUser.clear();
            int linePos = 0;
            for (String line : lines) {
                // `linePos` counts every line, blank ones included, so only the first line of
                // output is treated as the header.
                linePos++;
                if (line != null && line.trim().length() != 0) {
                    // skip the header line
                    if (linePos == 1) {
                        continue;
                    }

                    line = line.replace("    ", " ");
                    line = line.replace("   ", " ");
                    line = line.replace("  ", " ");

                    // Every non-header line is logged, including rows filtered out below.
                    logBuffer.append(line).append("\r\n");
                    if (line.length() > 10 && line.contains(" ")) {
                        String[] parts = line.split(" ");
                        if (parts != null && parts.length > 8) {
                            // Keeps rows whose user starts with "sys" or "u", such as system or
                            // u0_a12.
                            if (!(parts[0].toLowerCase().startsWith("sys") || parts[0].toLowerCase().startsWith("u"))) {
                                continue;
                            }
                            if (parts[8].contains("/")) {
                                continue;
                            }
                            // A pid that isn't a number throws here; that row is dropped and
                            // parsing goes on.
                            try {
                                processInfo = new ProcessInfo(parts[0], parts[5], parts[8], Integer.parseInt(parts[1]));
                                processes.add(processInfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return processes;
    }

    /**
     * Clears `dozeEnabled` and, only if the device is not idle yet, runs enable then force-idle on
     * the caller's thread.
     */
    public static void startDoze(PowerManager powerManager) {
        dozeEnabled = false;
        if (!isDeviceIdle(powerManager)) {
            enableDeviceIdle();
        }
    }
}
