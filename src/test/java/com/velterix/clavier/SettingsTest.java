/*
 * Follows a keyboard range from the settings preference, through its seek bar dialog, to the
 * keyboard. The summary shows the kept range, or the default, by note name. Touches move the
 * thumbs, the positive button saves the range, and the main section's keyboard then shows the
 * saved ends.
 */
package com.velterix.clavier;

import static com.velterix.clavier.TestApp.idle;
import static com.velterix.clavier.TestApp.section;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.MotionEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import app.synth.SettingsFragment;
import app.synth.SynthFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Sends a single-pointer touch at the given x, halfway down the bar.
     */
    static void touch(NoteRangeSeekBar<?> bar, int action, float x) {
        bar.dispatchTouchEvent(TestApp.touch(action, new float[] {x, bar.getHeight() / 2f}));
    }

    @Test
    public void theRangeChosenInTheDialogIsTheRangeTheKeyboardShows() {
        MainActivity activity = TestApp.start().get();
        activity.showSection(R.id.navigation_settings);
        idle();
        SettingsFragment settings = section(activity);
        NoteRangeSeekBarPreference range = settings.findPreference("keyboard_range");
        assertEquals("C3 to C5", range.getSummary().toString());
        // Removing the kept text checks that the summary falls back to the same 48 to 72 default;
        // 48 names C3 and 72 names C5.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("keyboard_range").commit();
        assertEquals("with no range kept, the settings' default", "C3 to C5", range.getSummary().toString());

        range.performClick();
        idle();
        NoteRangeSeekBarPreference.Dialog dialog = (NoteRangeSeekBarPreference.Dialog)
                settings.getParentFragmentManager().findFragmentByTag("keyboard_range");
        NoteRangeSeekBar<?> bar = dialog.seekBar;
        assertEquals("48 C3", bar.getMinText());
        assertEquals("72 C5", bar.getMaxText());
        // A touch at the left edge is nearest the low thumb and takes it to the bar's lowest note,
        // 21.
        touch(bar, MotionEvent.ACTION_DOWN, 0);
        assertEquals("the nearer thumb goes to the touch", "21 A0", bar.getMinText());
        // At 0.6 of the width the high thumb, at 72, is nearer, so the down picks it and the move
        // then drags it to the middle, 65.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.6f);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f);
        assertEquals("65 F4", bar.getMaxText());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("A0 to F4", range.getSummary().toString());

        activity.showSection(R.id.navigation_main);
        idle();
        Keyboard keyboard = ((SynthFragment) section(activity)).keyboard;
        // The keyboard keeps 21 and 65 as they are, since both are white keys and they span more
        // than an octave.
        assertEquals(21, keyboard.getLowNote());
        assertEquals(65, keyboard.getHighNote());
    }
}
