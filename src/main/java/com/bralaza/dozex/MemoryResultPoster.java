/*
 * Runs on the UI thread to hand the package-to-size map built by ProcrankMemoryLoader to the
 * adapter's setSizes.
 */
package com.bralaza.dozex;

import java.util.HashMap;

class MemoryResultPoster implements Runnable {
    final HashMap memoryMap;
    final ProcrankMemoryLoader owner;

    MemoryResultPoster(ProcrankMemoryLoader loader, HashMap map) {
        owner = loader;
        memoryMap = map;
    }

    public void run() {
        owner.activity.adapter.setSizes(memoryMap);
    }
}
