/*
 * Holds the app's file helpers and the state built on them. The doze log is kept newest first in
 * two in-memory lists, unsaved lines and saved lines, and write with flush merges them into
 * log.txt. Blocked components live in one firewall XML file per key: saveComponentState reads the
 * names already in it through readIfwNames, changes the set, and rewrites or deletes the file, and
 * loadComponentState reads the same names back. The file helpers below log or print failures and
 * return null or false instead of throwing.
 */
package com.bralaza.dozex.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Files the app keeps: the doze log, the blocked-component state as Intent Firewall rule files,
 * and the app's folder on external storage.
 */
public class ComponentStateUtils {

    /** The app's folder on external storage. */
    public static String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "dozex";
    /** Where the Intent Firewall files are backed up. */
    public static String backupDir = baseDir + File.separator + "ifwbackup";

    /** Log lines written since the log file was last saved, newest first. */
    public static final ArrayList<String> cachedLogs = new ArrayList<String>();
    /** The lines of the log file as last read or saved, newest first. */
    public static final ArrayList<String> cachedLogKeys = new ArrayList<String>();

    /**
     * The system folder the firewall reads; access to it goes through openIfwDir.
     */
    static final String IFW_DIR = "/data/system/ifw";
    private static final String[] IFW_TAGS = {"service", "broadcast", "activity"};
    /**
     * Captures the name attribute of each component-filter, e.g. com.a/com.a.PushService.
     */
    private static final Pattern FILTER = Pattern.compile("<component-filter\\s+name=\"([^\"]*)\"");

    // ---------------------------------------------------------------- doze log

    /**
     * Adds text as the newest log line (null or "" adds none). With flush, the lines not yet saved
     * go to the top of the files folder's log.txt.
     */
    public static synchronized void write(String text, boolean flush, Context context) {
        if (text != null && text.length() > 0) {
            cachedLogs.add(0, text);
        }
        if (flush && !cachedLogs.isEmpty()) {
            // Loading first puts the file's lines in memory, so saving does not overwrite the file
            // with only the new lines. E.g. file "b\na" and unsaved [c]: the file becomes
            // "c\nb\na\n".
            loadLogFile(context);
            cachedLogKeys.addAll(0, cachedLogs);
            cachedLogs.clear();
            writeFile(logFile(context).getAbsolutePath(), joinLines(cachedLogKeys));
        }
    }

    /**
     * The whole log, newest line first, one line per entry.
     */
    public static synchronized String getLogText(Context context) {
        loadLogFile(context);
        // Unsaved lines are newer than saved ones, so they go first.
        return joinLines(cachedLogs) + joinLines(cachedLogKeys);
    }

    /**
     * The newest line logged, saved or not, with its line end, or "" when nothing was logged.
     */
    public static synchronized String getLatestLog() {
        // Reads memory only: before anything has loaded the file, saved lines on disk are not seen
        // and "" comes back.
        ArrayList<String> lines = cachedLogs.isEmpty() ? cachedLogKeys : cachedLogs;
        return lines.isEmpty() ? "" : lines.get(0) + "\n";
    }

    private static File logFile(Context context) {
        return new File(context.getFilesDir() + File.separator + "log.txt");
    }

    private static void loadLogFile(Context context) {
        // A non-empty list counts as loaded; an empty or missing file is read again on the next
        // call.
        if (!cachedLogKeys.isEmpty()) {
            return;
        }
        File file = logFile(context);
        String text = file.exists() ? readFile(file.getAbsolutePath()) : null;
        if (text == null) {
            return;
        }
        for (String line : text.split("\n")) {
            // Blank lines are skipped.
            if (line.length() > 0) {
                cachedLogKeys.add(line);
            }
        }
    }

    private static String joinLines(ArrayList<String> lines) {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line).append("\n");
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- blocked components

    /**
     * The blocked components saved under key (package, package + "_receiver" or package +
     * "_activity"): their class names, "$" written "\$" as the callers name them, one a line. ""
     * when none.
     */
    public static String loadComponentState(String key) {
        StringBuilder sb = new StringBuilder();
        for (String name : readIfwNames(key)) {
            // E.g. com.a.Outer$Inner comes back as com.a.Outer\$Inner.
            sb.append(name.replace("$", "\\$")).append("\n");
        }
        return sb.toString();
    }

    /**
     * Records the component name (a class name, "$" may be written "\$") of the package in key as
     * blocked (true) or not (false); type is 0 service, 1 receiver, 2 activity. The state is the
     * Intent Firewall file key + ".xml", so a blocked component stays blocked after a reboot.
     */
    public static synchronized void saveComponentState(String key, String name, boolean blocked, int type) {
        String className = name.replace("\\$", "$");
        LinkedHashSet<String> names = readIfwNames(key);
        // Set add and remove report whether anything changed; an unchanged set leaves the file as
        // it is.
        boolean changed = blocked ? names.add(className) : names.remove(className);
        if (!changed) {
            return;
        }
        // Unblocking the last name deletes the file rather than writing empty rules.
        if (names.isEmpty()) {
            clearIfwState(key);
            return;
        }
        // Strips the key's suffix, so com.a_receiver gives com.a.
        String pkg = key.replaceAll("_(receiver|activity)$", "");
        // Every name goes under the tag of this call's type; a type outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        String tag = IFW_TAGS[type];
        StringBuilder xml = new StringBuilder("<rules>\n  <" + tag + " block=\"true\" log=\"false\">\n");
        for (String cls : names) {
            xml.append("    <component-filter name=\"").append(pkg).append("/").append(cls).append("\" />\n");
        }
        xml.append("  </").append(tag).append(">\n</rules>\n");
        openIfwDir();
        File file = ifwFile(key);
        writeFile(file.getAbsolutePath(), xml.toString());
        // the firewall runs as another user, so the rules must be readable by all
        file.setReadable(true, false);
    }

    /**
     * Forgets every blocked component saved under key.
     */
    public static synchronized void clearIfwState(String key) {
        openIfwDir();
        File file = ifwFile(key);
        // When Java can't delete the file, the root shell removes it; -f keeps a missing file from
        // being an error.
        if (file.exists() && !file.delete()) {
            CommandRunner.execCommand("rm -f " + file.getAbsolutePath(), true, false);
        }
    }

    private static File ifwFile(String key) {
        return new File(IFW_DIR, key + ".xml");
    }

    /**
     * The system keeps the firewall folder to itself: the root shell makes it and opens it to this
     * app when it can't use it.
     */
    private static void openIfwDir() {
        File dir = new File(IFW_DIR);
        // chmod 777 opens the folder to every user, and mkdir -p does nothing when the folder
        // already exists.
        if (!dir.canWrite() || !dir.canRead()) {
            CommandRunner.execCommands(new String[]{"mkdir -p " + IFW_DIR, "chmod 777 " + IFW_DIR}, true, false);
        }
    }

    private static LinkedHashSet<String> readIfwNames(String key) {
        LinkedHashSet<String> names = new LinkedHashSet<String>();
        openIfwDir();
        File file = ifwFile(key);
        String xml = file.exists() ? readFile(file.getAbsolutePath()) : null;
        if (xml == null) {
            return names;
        }
        String pkg = key.replaceAll("_(receiver|activity)$", "");
        Matcher matcher = FILTER.matcher(xml);
        while (matcher.find()) {
            String component = matcher.group(1);
            // With no slash, indexOf gives -1 and the whole string is kept.
            String cls = component.substring(component.indexOf('/') + 1);
            // Short names are expanded: .Main under key com.a_activity becomes com.a.Main. The set
            // keeps file order and drops duplicates.
            names.add(cls.startsWith(".") ? pkg + cls : cls);
        }
        return names;
    }

    // ---------------------------------------------------------------- files

    /**
     * Makes the app's folder and the backup folder.
     */
    public static void prepare() {
        // mkdirs also makes baseDir, as the parent.
        new File(backupDir).mkdirs();
    }

    /**
     * chmod through the root shell; mode as written for chmod, e.g. 777.
     */
    public static void setPermissions(int mode, String path) {
        // The int is printed in decimal, so 777 gives "chmod 777"; an octal literal 0777 would
        // print 511.
        CommandRunner.execCommand("chmod " + mode + " " + path, true, false);
    }

    /**
     * The file's text (UTF-8), or null when it can't be read.
     */
    public static String readFile(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read gives -1 at the end; the 8192-byte buffer is never empty, so a 0 can't end the
            // loop early.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Decoding the whole byte stream at once keeps intact a multi-byte character split
            // across two reads.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.w("DOZEX", "read " + path + ": " + e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Replaces the file's content with text (UTF-8); null text writes nothing.
     */
    public static boolean writeFile(String path, String text) {
        if (text == null) {
            return false;
        }
        OutputStream out = null;
        try {
            // FileOutputStream truncates, so the old content is gone even before the write.
            out = new FileOutputStream(path);
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            Log.w("DOZEX", "write " + path + ": " + e);
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * An object saved with ObjectOutputStream, or null when the file can't be read.
     */
    public static Object loadObject(String path) {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(path));
            // Any failure, a missing class included, gives null; the caller casts the result.
            return in.readObject();
        } catch (Exception e) {
            Log.w("DOZEX", "load " + path + ": " + e);
            return null;
        } finally {
            close(in);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                // A failed close is only printed, so it never replaces the result already
                // returned.
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
