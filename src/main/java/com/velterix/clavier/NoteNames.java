/*
 * Maps MIDI note numbers to names. Notes must be zero or more, because a negative remainder would
 * index outside NAMES.
 */
package com.velterix.clavier;

/** Note names. */
public class NoteNames {

    private static final String[] NAMES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};

    /** MIDI note number to its name and octave: 60 is C4, 61 C#4 and 21 A0. */
    public static String name(int note) {
        return NAMES[note % 12] + (note / 12 - 1);
    }
}
