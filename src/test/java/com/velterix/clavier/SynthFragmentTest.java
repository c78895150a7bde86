/*
 * Exercises the synth section through its keyboard and controls. It covers multi-finger touches
 * that press keys and play the notes' sound files, an instrument choice that rewrites those files
 * and moves the highlighted range, the four end buttons, the range rules, the pan and zoom bar,
 * and keeping range and instrument across pause and restart. start launches the activity, and main
 * picks up the section and waits for the first sounds to load before any test plays them. key, on
 * and played turn note numbers into keys, touch points and checks on the sound pool.
 */
package com.velterix.clavier;

import static com.velterix.clavier.TestApp.idle;
import static com.velterix.clavier.TestApp.section;
import static com.velterix.clavier.TestApp.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import app.synth.PianoKey;
import app.synth.SynthFragment;

import java.nio.file.Path;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SynthFragmentTest {
    /**
     * The controller is kept so that the restart test can drive the activity's lifecycle and
     * replace it.
     */
    ActivityController<MainActivity> controller;
    SynthFragment synth;
    Keyboard keyboard;

    @Before
    public void start() throws Exception {
        controller = TestApp.start();
        main();
    }

    void main() throws Exception {
        synth = section(controller.get());
        keyboard = synth.keyboard;
        // the first instrument's notes are written and loaded on a thread of their own
        while (synth.synth.soundIds[108] < 0) {
            Thread.sleep(10);
        }
    }

    /** Draws a view as a frame would: the keyboard places its keys while drawing. */
    static void draw(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    PianoKey key(int note) {
        // Each key is in one of two lists, by colour, so only that list is searched; a note not
        // found fails the test.
        for (PianoKey key : Keyboard.isBlackKey(note) ? keyboard.blackKeys : keyboard.whiteKeys) {
            if (key.note == note) {
                return key;
            }
        }
        throw new AssertionError(note);
    }

    float[] on(int note) {
        PianoKey key = key(note);
        // The point is the key's horizontal middle, 5 pixels above its bottom edge, which
        // PianoKey.contains treats as exclusive.
        return new float[] {(key.left + key.right) / 2f, key.bottom - 5};
    }

    boolean played(int note) {
        // A note counts as played when the sound pool's shadow saw the path of its MIDI file
        // played.
        return shadowOf(synth.synth.soundPool).wasPathPlayed(synth.synth.midiPath(note, keyboard.getContext()));
    }

    @Test
    public void touchingKeysPlaysTheirNotesWithSeveralFingers() {
        draw(keyboard);
        // D, at 62, sits between two black keys, so a point at the middle of its top finds D
        // rather than a black key.
        assertEquals("black keys leave the top of D free", key(62), keyboard.keyAt((key(62).left + key(62).right) / 2, 5));
        keyboard.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, on(60)));
        assertEquals(1, key(60).pressCount);
        assertTrue(played(60));
        // Sliding the only finger from 60 to 62 releases 60 and presses 62.
        keyboard.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, on(62)));
        assertEquals(0, key(60).pressCount);
        assertEquals(1, key(62).pressCount);
        assertTrue(played(62));
        // Pointer index 1 is packed into the action above the index shift. The first finger stays
        // on 62 while the second lands on 64.
        keyboard.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, on(62), on(64)));
        assertEquals(1, key(62).pressCount);
        assertEquals(1, key(64).pressCount);
        assertTrue(played(64));
        // Lifting pointer 1 releases 64 only; the last up then releases 62.
        keyboard.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, on(62), on(64)));
        assertEquals(0, key(64).pressCount);
        keyboard.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, on(62)));
        assertEquals(0, key(62).pressCount);
        // 65 was never touched, so its file was never played.
        assertFalse(played(65));
    }

    int[] range() {
        return new int[] {keyboard.getLowNote(), keyboard.getHighNote()};
    }

    @Test
    public void choosingAnInstrumentRewritesTheNotesAndHighlightsItsRange() throws Exception {
        // Before any choice, the lowest piano key, 21, is highlighted.
        assertTrue(key(21).highlighted);
        ((Spinner) controller.get().findViewById(R.id.instrument)).setSelection(1);
        // After instrument 1 is chosen, the highlight covers exactly 48 to 72, and the neighbours
        // just outside are not highlighted.
        idle();
        assertFalse(key(47).highlighted);
        assertTrue(key(48).highlighted);
        assertTrue(key(72).highlighted);
        assertFalse(key(73).highlighted);
        assertEquals(1, synth.synth.instrument);
        // each note's file: a 22-byte header, then delta-time 0 and a program change on channel 13
        Path last = Path.of(synth.synth.midiPath(108, keyboard.getContext()));
        // Waits until the rewrite reaches note 108's file, whose byte 24, the program number,
        // turns to 1.
        while (Files.readAllBytes(last)[24] != 1) {
            Thread.sleep(10);
        }
        byte[] note = Files.readAllBytes(Path.of(synth.synth.midiPath(60, keyboard.getContext())));
        assertEquals((byte) 0xCD, note[23]);
        assertEquals(1, note[24]);
        // Byte 31 holds the note number, here 60. A sound id of 0 or more shows that the rewritten
        // file was loaded.
        assertEquals(60, note[31]);
        assertTrue(synth.synth.soundIds[60] >= 0);
    }

    @Test
    public void theFourButtonsMoveEachEndByOneWhiteKey() {
        // Each button moves one end by one white key and steps over black keys: 72 up goes to 74,
        // skipping 73, while 48 down goes to 47, which is already white.
        assertArrayEquals(new int[] {48, 72}, range());
        controller.get().findViewById(R.id.left_grow_keyboard).performClick();
        assertArrayEquals(new int[] {47, 72}, range());
        controller.get().findViewById(R.id.right_grow_keyboard).performClick();
        assertArrayEquals(new int[] {47, 74}, range());
        controller.get().findViewById(R.id.left_shrink_keyboard).performClick();
        assertArrayEquals(new int[] {48, 74}, range());
        controller.get().findViewById(R.id.right_shrink_keyboard).performClick();
        assertArrayEquals(new int[] {48, 72}, range());
    }

    @Test
    public void noteRangeRulesKeepAnOctaveWhiteEndsAndThePiano() {
        // 100 to 104 spans only 4 notes; the result, 96 to 108, is the octave that ends at the
        // piano's top, 108.
        keyboard.setNoteRange(100, 104);
        assertArrayEquals("widened to an octave, down from the top", new int[] {96, 108}, range());
        // 61 (C#4) and 75 (D#5) are black keys, so they become 60 and 76.
        keyboard.setNoteRange(61, 75);
        assertArrayEquals("black ends move outward", new int[] {60, 76}, range());
        // 20 lies below A0, 109 lies above 108, and 70 to 60 is inverted, so each of these calls
        // is ignored.
        keyboard.setNoteRange(20, 50);
        keyboard.setNoteRange(50, 109);
        keyboard.setNoteRange(70, 60);
        assertArrayEquals("out of the piano or inverted: unchanged", new int[] {60, 76}, range());
        for (int i = 0; i < 3; i++) {
            // From 60 to 76, each shrink moves the low end up to the next white key: 62, 64, then
            // 65. From 65 to 76 is only 11 notes, so the high end rises to 77.
            controller.get().findViewById(R.id.left_shrink_keyboard).performClick();
        }
        assertArrayEquals("shrinking below an octave pushes the other end", new int[] {65, 77}, range());
    }

    @Test
    public void draggingThePanZoomBarShiftsTheRangeAndPinchingZoomsIt() {
        View bar = controller.get().findViewById(R.id.pan_zoom);
        draw(bar);
        float quarter = bar.getWidth() / 4f;
        // Dragging right by a quarter of the width shifts 48 to 72 down by a quarter of 24, which
        // is 6, giving 42 to 66. Both of those are black keys, so they move out to 41 and 67.
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[] {quarter, 10}));
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[] {2 * quarter, 10}));
        assertArrayEquals("a quarter of the bar shifts a quarter of the range down", new int[] {41, 67}, range());
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, new float[] {2 * quarter, 10}));
        keyboard.setNoteRange(36, 84);
        // After the range is reset, a down alone must not shift it, so the offset from the earlier
        // drag is not carried over.
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[] {0, 10}));
        assertArrayEquals("a new touch starts from no shift", new int[] {36, 84}, range());
        // A second finger 200 pixels from the first starts a pinch.
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                new float[] {0, 10}, new float[] {200, 10}));
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[] {-100, 10}, new float[] {300, 10}));
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[] {-200, 10}, new float[] {400, 10}));
        // The centre stays at 60; 60 ± 16 is 44 to 76, and 44, a black key, moves down to 43.
        assertArrayEquals("spreading two fingers 1.5 times zooms 60 +- 24 to 60 +- 16", new int[] {43, 76}, range());
    }

    @Test
    public void theRangeAndInstrumentSurvivePauseAndRestart() throws Exception {
        // 53 and 77 are white keys two octaves apart, so setNoteRange keeps them as given.
        keyboard.setNoteRange(53, 77);
        ((Spinner) controller.get().findViewById(R.id.instrument)).setSelection(9);
        idle();
        // Pausing and resuming keep the same fragment, so the range is unchanged.
        controller.pause().resume();
        assertArrayEquals(new int[] {53, 77}, range());
        // After a full teardown and a new start, both range and instrument must come back from
        // kept state rather than from the old fragment.
        controller.pause().stop().destroy();
        controller = TestApp.start();
        main();
        assertArrayEquals(new int[] {53, 77}, range());
        // Both the spinner position and the synth's instrument are checked, so the choice is
        // restored in the view and also applied to the synth.
        assertEquals(9, ((Spinner) controller.get().findViewById(R.id.instrument)).getSelectedItemPosition());
        assertEquals(9, synth.synth.instrument);
    }
}
