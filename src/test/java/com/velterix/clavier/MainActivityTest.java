/*
 * Drives MainActivity under Robolectric to check navigation. It covers the start on Main, each
 * drawer item showing its fragment and title, the toolbar's up arrow leading back, the options
 * menu and how it is hidden while the drawer is open, the three steps of the back key, and the
 * about and audio report texts. Each test starts a new activity through TestApp in start. title
 * reads the action bar's title, which is the visible check of which section is shown.
 */
package com.velterix.clavier;

import static com.velterix.clavier.TestApp.idle;
import static com.velterix.clavier.TestApp.section;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioSystem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;

import app.synth.AboutFragment;
import app.synth.AudioReportFragment;
import app.synth.ContributeFragment;
import app.synth.SettingsFragment;
import app.synth.SynthFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioSystem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;

    @Before
    public void start() {
        activity = TestApp.start().get();
    }

    String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void startsOnTheMainSection() {
        assertEquals("Main", title());
        assertTrue(section(activity) instanceof SynthFragment);
        assertTrue(activity.findViewById(R.id.keyboard).isShown());
        assertTrue(activity.findViewById(R.id.instrument).isShown());
    }

    @Test
    public void drawerItemsShowTheirSectionsAndTheUpArrowReturnsToMain() {
        int[] ids = {R.id.navigation_settings, R.id.navigation_contribute, R.id.navigation_about,
                R.id.navigation_audio_report};
        Class<?>[] sections = {SettingsFragment.class, ContributeFragment.class, AboutFragment.class,
                AudioReportFragment.class};
        String[] titles = {"Settings", "Contribute", "About", "Audio report"};
        // For each item the drawer is opened without animation and the item is fired through the
        // navigation menu. Then the new fragment, its title, the closed drawer and the disabled
        // drawer indicator are checked; the disabled indicator is what puts the up arrow in its
        // place.
        for (int i = 0; i < ids.length; i++) {
            activity.drawerLayout.openDrawer(GravityCompat.START, false);
            activity.navigationView.getMenu().performIdentifierAction(ids[i], 0);
            TestApp.frames(activity);
            assertEquals(sections[i], section(activity).getClass());
            assertEquals(titles[i], title());
            assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
            assertFalse(activity.drawerToggle.isDrawerIndicatorEnabled());
        }
        // The up arrow, pressed from the last section (the audio report), must bring back Main and
        // the drawer indicator.
        upArrow().performClick();
        idle();
        assertEquals("Main", title());
        assertTrue(activity.drawerToggle.isDrawerIndicatorEnabled());
    }

    /**
     * Finds the navigation button as the toolbar's first ImageButton child; a toolbar without one
     * fails the test.
     */
    ImageButton upArrow() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return (ImageButton) toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }

    @Test
    public void optionsMenuShowsItsFourSections() {
        // Each options item switches section the same way its drawer item does, and Main comes
        // back through the same menu.
        shadowOf(activity).clickMenuItem(R.id.navigation_about);
        idle();
        assertEquals("About", title());
        shadowOf(activity).clickMenuItem(R.id.navigation_settings);
        idle();
        assertEquals("Settings", title());
        shadowOf(activity).clickMenuItem(R.id.navigation_contribute);
        idle();
        assertEquals("Contribute", title());
        shadowOf(activity).clickMenuItem(R.id.navigation_main);
        idle();
        assertEquals("Main", title());
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        // Invalidating forces the menu to be rebuilt while the drawer is open, which is the state
        // in which the empty menu is expected.
        activity.invalidateOptionsMenu();
        idle();
        assertEquals("an open drawer hides the menu", 0, ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().size());
    }

    @Test
    public void backClosesTheDrawerThenReturnsToMainThenLeaves() {
        activity.showSection(R.id.navigation_about);
        idle();
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        // With the drawer open, the first back closes it and stays on About.
        activity.onBackPressed();
        TestApp.frames(activity);
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals("About", title());
        // Off Main, back returns to Main without finishing; the next back, on Main, finishes the
        // activity.
        activity.onBackPressed();
        idle();
        assertEquals("Main", title());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutSaysWhatTheAppIs() {
        activity.showSection(R.id.navigation_about);
        idle();
        String text = ((TextView) section(activity).getView()).getText().toString();
        // The full text is the assertion message, so a failure shows what was displayed.
        assertTrue(text, text.startsWith("Clavier is a touch piano."));
    }

    /** The device's audio output, which Robolectric leaves unreported. */
    @Implements(AudioSystem.class)
    public static class AudioOutput extends ShadowAudioSystem {
        /**
         * With these two in place, the report shows 48000 and 256 instead of the not-reported
         * text.
         */
        @Implementation
        protected static int getPrimaryOutputSamplingRate() {
            return 48000;
        }

        @Implementation
        protected static int getPrimaryOutputFrameCount() {
            return 256;
        }
    }

    /**
     * The shadow applies to this test alone, so the other tests run with the figures unreported.
     */
    @Test
    @Config(shadows = AudioOutput.class)
    public void audioReportShowsTheOutputFigures() {
        activity.showSection(R.id.navigation_audio_report);
        idle();
        String text = ((TextView) section(activity).getView()).getText().toString();
        // The expected text fixes the format: one label and figure per line, with the sample rate
        // first.
        assertEquals("Output sample rate (Hz): 48000\nFrames per buffer: 256", text);
    }
}
