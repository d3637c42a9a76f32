/*
 * Holds popup and cycling options with their defaults, and normalize pulls the three integer
 * options back into range after loading.
 */
package com.privalix.collapsiblegroups;

public final class GroupSettings {
    public int cycle_ticks = 5;
    public boolean open_with_middle_mouse = true;
    public boolean search_group_contents = true;
    public int popup_columns = 6;
    public int popup_max_rows = 6;

    /** Returns whether any loaded value had to be corrected. */
    public boolean normalize() {
        boolean changed = false;

        // Ranges are cycle_ticks 1 to 1200, popup_columns 2 to 12 and popup_max_rows 1 to 12; for
        // example, popup_columns of 0 becomes 2 and sets changed. The two booleans are never
        // checked.
        int clampedCycle = clamp(cycle_ticks, 1, 1_200);
        if (clampedCycle != cycle_ticks) {
            cycle_ticks = clampedCycle;
            changed = true;
        }

        int clampedColumns = clamp(popup_columns, 2, 12);
        if (clampedColumns != popup_columns) {
            popup_columns = clampedColumns;
            changed = true;
        }

        int clampedRows = clamp(popup_max_rows, 1, 12);
        if (clampedRows != popup_max_rows) {
            popup_max_rows = clampedRows;
            changed = true;
        }
        return changed;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
