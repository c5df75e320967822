/*
 * One row of a process listing. Each instance built also records its name under its user in the
 * shared static `processesByUser` map, which `DozeUtil.parseProcessList` clears before filling.
 */
package com.bralaza.dozex.model;

import java.util.HashMap;
import java.util.HashSet;

public class ProcessInfo {
    public static final HashMap processesByUser = new HashMap();
    public String processName;
    public String user;
    public String wchan;
    public int pid;

    public ProcessInfo(String user, String wchan, String processName, int pid) {
        this.user = user;
        this.wchan = wchan;
        this.processName = processName;
        this.pid = pid;
        addProcess(user, processName);
    }

    public static void addProcess(String user, String processName) {
        // Names with a colon, such as "com.foo:remote", are left out of the map.
        if (!processName.contains(":")) {
            if (processesByUser.containsKey(user)) {
                ((HashSet) processesByUser.get(user)).add(processName);
            } else {
                HashSet processes = new HashSet();
                processes.add(processName);
                processesByUser.put(user, processes);
            }

        }
    }
}
