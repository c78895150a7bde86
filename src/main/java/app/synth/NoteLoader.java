/*
 * Generates and loads one sound per piano key on a background thread. The visible range low..high
 * is loaded first, then the keys below it down to 21, then the keys above it up to 108.
 */
package app.synth;

import android.content.Context;

public class NoteLoader implements Runnable {
    public final SynthPlayer synth;
    public final int low;
    public final int high;
    public final Context context;

    public NoteLoader(SynthPlayer synth,int low, int high, Context context) {
        this.synth = synth;
        this.low = low;
        this.high = high;
        this.context = context;
    }

    @Override
    public void run() {
        // A player whose pool has been released (onDestroy sets it to null) loads nothing.
        if (null == synth.soundPool) {
            return;
        }

        // With low 48 and high 72, the load order is 48..72, then 21..47, then 73..108.
        for (int i = low; i <= high; ++i) {
            SynthPlayer.loadNote(synth, i,context);
        }
        for (int i = 21; i < low; ++i) {
            SynthPlayer.loadNote(synth, i,context);
        }
        for (int i = high+1; i <= 108; ++i) {
            SynthPlayer.loadNote(synth, i,context);
        }
    }
}
