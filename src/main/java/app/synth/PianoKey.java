/*
 * Holds one key's note, highlight flag, press count and last drawn bounds. press and release count
 * pointers, so the note sounds from the first press until the last release, and each call redraws
 * the keyboard.
 */
package app.synth;

import com.velterix.clavier.Keyboard;

/**
 * One piano key: its note, whether the instrument plays it, how many pointers hold it, and where
 * the keyboard last drew it.
 */
public class PianoKey {
    public final int note;
    public final Keyboard keyboard;
    public boolean highlighted = true;
    public int pressCount = 0;
    public int left;
    public int top;
    public int right;
    public int bottom;

    public PianoKey(int note, Keyboard keyboard) {
        this.note = note;
        this.keyboard = keyboard;
    }

    public boolean contains(int x, int y) {
        // Right and bottom are exclusive, so a point on an edge shared by two keys belongs to one
        // key only.
        return x >= left && x < right && y >= top && y < bottom;
    }

    /** The first press sounds the note. */
    public void press() {
        if (pressCount++ == 0) {
            keyboard.setNoteSounding(note, true);
        }
        keyboard.invalidate();
    }

    /** The last release stops the note. */
    public void release() {
        // A release with no press left is ignored, so the count never goes below zero.
        if (pressCount > 0 && --pressCount == 0) {
            keyboard.setNoteSounding(note, false);
        }
        keyboard.invalidate();
    }
}
