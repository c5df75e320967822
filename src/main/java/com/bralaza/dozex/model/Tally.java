/*
 * Plain holder of a count, a level and a set of names, with no logic.
 */
package com.bralaza.dozex.model;

import java.util.HashSet;

public class Tally {
    public int count = 0;
    public HashSet names = new HashSet();
    public int level = 0;

    public Tally() {
    }

    public Tally(int count, int level) {
        this.count = count;
        this.level = level;
    }
}
