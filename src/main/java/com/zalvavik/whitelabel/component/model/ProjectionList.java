/*
 * A list of key names with a read cursor that getNext advances.
 */
package com.zalvavik.whitelabel.component.model;

import com.zalvavik.whitelabel.component.App;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The key names of a projection array, read in order with getNext() or by index.
 */
public class ProjectionList extends ArrayList<String> {
    private int cursor;

    public ProjectionList(int arrayResId) {
        // Reads resources through App.getContext(), so App.onCreate must already have run.
        this(App.getContext().getResources().getStringArray(arrayResId));
    }

    public ProjectionList(String[] names) {
        this(names, 0);
    }

    public ProjectionList(String[] names, int start) {
        // Copied into the ArrayList, so the list can grow or shrink independently of the array.
        super(Arrays.asList(names));
        cursor = start;
    }

    public String getNext() {
        // Past the end, it returns null without moving. With three names and start 1, it gives the
        // second name, then the third, then null.
        return cursor < size() ? get(cursor++) : null;
    }

    public void reset() {
        // Returns to 0, not to the start index passed to the constructor.
        cursor = 0;
    }
}
