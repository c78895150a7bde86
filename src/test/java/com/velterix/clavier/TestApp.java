/*
 * Drives MainActivity under Robolectric for tests: the keystore provider is registered before the
 * activity is built, and each step that posts work is followed by draining the main looper so
 * callers see settled state.
 */
package com.velterix.clavier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import androidx.fragment.app.Fragment;

import keystore.AndroidKeyStoreStub;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts MainActivity as the launcher does, with the device keystore's stand-in installed. */
final class TestApp {
    static ActivityController<MainActivity> start() {
        AndroidKeyStoreStub.install();
        // setup() runs the activity from create through resume, so the provider must already be
        // registered by the line above.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** Runs what the main looper has queued, animation frames included. */
    static void idle() {
        // Advancing one second also runs tasks posted with delays of up to a second; longer delays
        // stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Draws the window twice after the looper has run, as frames would: the drawer's slide settles in draw. */
    static void frames(Activity activity) {
        View window = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 2; i++) {
            idle();
            window.draw(canvas);
        }
    }

    /** A touch event whose pointers, with ids 0, 1, ..., stand at the given points. */
    static MotionEvent touch(int action, float[]... points) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        long now = SystemClock.uptimeMillis();
        // For a second finger landing, pass ACTION_POINTER_DOWN | (1 <<
        // ACTION_POINTER_INDEX_SHIFT) with two points; pointer ids equal their indexes, and all
        // meta, button, device and flag fields are 0.
        return MotionEvent.obtain(now, now, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T section(MainActivity activity) {
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
