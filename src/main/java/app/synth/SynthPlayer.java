/*
 * Plays piano notes by writing a one-note MIDI file per pitch into the cache directory and loading
 * it into a SoundPool. soundIds and streamIds are indexed by MIDI pitch and hold -1 when empty.
 * The constructor builds the pool and starts a NoteLoader, which calls loadNote for each pitch on
 * its own thread.
 */
package app.synth;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class SynthPlayer implements AudioManager.OnAudioFocusChangeListener {

    public int instrument;

    /**
     * Pitch 60 gives "<cache>/synth60.mid". Every instrument writes to the same name, so a reload
     * overwrites the file. The result is null if the canonical path cannot be resolved.
     */
    public final String midiPath(int pitch, Context c) {
        String path = null;
        try {
            String cachePath = c.getCacheDir().getCanonicalPath();
            String midiName = "synth" + pitch + ".mid";
            path = cachePath + File.separator + midiName;
        } catch (Exception e) {}
        return path;
    }

    public static void loadNote(SynthPlayer synth, int pitch, Context c) {
        final int VELOCITY_MAX = 127;

        // The track body is assembled first so its exact size can be written into the MTrk length;
        // for this fixed event list that is 19 bytes.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        output.write(0x00);
        output.write(0xCD);// 0xC0=program change 0xD=channel
        output.write(synth.instrument);
        output.write(0x00);
        output.write(0xbd); // 0xB0=controller 0x0D-channel
        output.write(7); // controller 7 = volume
        output.write(90); // volume level
        output.write(0x00); // DELTA-TIME 00
        output.write(0x9D); // 0x90=note on, 0x0D=channel
        output.write(pitch);// note
        output.write(VELOCITY_MAX);
        output.write(VELOCITY_MAX);
        output.write(0x8D); // 0x80=note off, 0x0D=channel,
        output.write(pitch);//note
        output.write(VELOCITY_MAX);
        output.write(0x00); // DELTA-TIME 00 (no pause)
        output.write(0xFF); // 0xff qualifier
        output.write(0x2F); // 0x2f end of track marker
        output.write(0x00);

        try {
            DataOutputStream midi = new DataOutputStream(new FileOutputStream(synth.midiPath(pitch,c)));
            midi.writeBytes("MThd");
            // writeChar and writeShort both write two big-endian bytes, giving the 16-bit format,
            // track-count and division fields. Together they make the 6-byte header length.
            midi.writeInt(0x06);// content length = 6 bytes
            midi.writeChar(0x1);// format = 1 (multitrack file)
            midi.writeChar(0x01);// number of tracks = 1
            midi.writeShort(24); // time division
            midi.writeBytes("MTrk");
            midi.writeInt(output.size());
            // TRACK DATA DESCRIBED IN OUTPUT
            midi.write(output.toByteArray());
            midi.close();
        } catch (Exception ex) {
            // A failed write is swallowed, leaving any earlier file for this pitch in place.
            ex.toString();
        }
        // stop a note still playing for this pitch
        if (synth.streamIds[pitch] >= 0) {
            synth.stopNote(pitch);
        }
        if (null != synth.soundPool) {
            // replace sound with new asset
            if (synth.soundIds[pitch] >= 0) {
                synth.soundPool.unload(synth.soundIds[pitch]);
                synth.soundIds[pitch] = -1;
            }
            if (null != synth.midiPath(pitch,c)) {
                if (null != synth.soundPool) {
                    try {
                        // SoundPool.load returns an id at once while decoding continues in the
                        // background; 1 is the priority argument.
                        synth.soundIds[pitch] = synth.soundPool.load(
                                synth.midiPath(pitch,c),
                                1); // priority
                    } catch (Exception e) {
                        e.toString();
                    }
                }
            }
        }
    }

    /**
     * Only pitches 21..108 are handled; others are ignored. The stream id is reset to -1 even when
     * there is no pool.
     */
    public void stopNote(int note) {
        if   ( (note >= 21) && (note <= 108)) {
            if (null != soundPool) {
                soundPool.stop(streamIds[note]);
            }
            streamIds[note] = -1;
        }
    }
    public final static String TAG = SynthPlayer.class.getSimpleName();

    public SoundPool soundPool = null;

    /**
     * 128 entries cover every MIDI pitch 0..127; -1 marks an empty slot.
     */
    public final int[] soundIds = new int[128];    // loaded sounds
    public final int[] streamIds = new int[128];  // playing streams

    /**
     * 88 streams equals the key count 108 - 21 + 1, one per key.
     */
    private final static int MAX_STREAMS  = 88;

    /**
     * Ids are reset to -1 before the loader starts, because loadNote tests them. Audio attributes
     * are used on API 21 and later; the legacy constructor is used below that.
     */
    public SynthPlayer(Context context,int instrument,int low,int high) {
        this.instrument = instrument;
        int i;
        for (i = 0; i < soundIds.length; ++i) {
            soundIds[i] = -1;
            streamIds[i] = -1;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(attributes)
                    .setMaxStreams(MAX_STREAMS)
                    .build();
        } else {
            soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
        }

        // The loader starts inside the constructor, so the caller gets the player before any note
        // has loaded.
        new Thread(new NoteLoader(this, low, high, context)).start();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {}
}
