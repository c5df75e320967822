/*
 * Flags component names that contain push, daemon, alive or wake.
 */
package com.bralaza.dozex.util;

/**
 * The rule behind "建议禁用": a component whose name looks like a push channel or a service that
 * wakes or keeps its app alive.
 */
public class ComponentFilter {
    private static final String[] KEYWORDS = {"push", "daemon", "alive", "wake"};

    /**
     * name is a class name ("com.a.PushService") or a component string ("com.a/com.a.PushService");
     * case is ignored.
     */
    public static boolean isSuggestedToDisable(String name) {
        if (name == null) {
            return false;
        }
        String lower = name.toLowerCase();
        for (String keyword : KEYWORDS) {
            // Matches a substring anywhere: "com.a.AwakenService" matches "wake", and a package
            // name containing a keyword flags all its components.
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }
}
