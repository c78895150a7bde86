/*
 * Reads and writes the keyboard's low and high MIDI notes as one space-separated preference text,
 * and falls back to 48 and 72 when none is kept.
 */
package app.synth;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * The keyboard's shown range, kept in the default preferences as the "low high" text of the
 * settings screen's keyboard-range preference.
 */
public class KeyboardSettings {
    private static final String RANGE_KEY = "keyboard_range";

    public static int loadLowNote(Context context) {
        return Integer.parseInt(loadRange(context)[0]);
    }

    public static int loadHighNote(Context context) {
        return Integer.parseInt(loadRange(context)[1]);
    }

    /**
     * Writes both ends together, so 21 and 65 become "21 65"; apply saves in the background.
     */
    public static void saveNoteRange(Context context, int low, int high) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(RANGE_KEY, low + " " + high).apply();
    }

    /**
     * Splits on a single space: element 0 is the low note and element 1 the high. Text in any
     * other form makes the callers' parseInt throw.
     */
    private static String[] loadRange(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(RANGE_KEY, "48 72").split(" ");
    }
}
