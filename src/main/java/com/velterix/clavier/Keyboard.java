package com.velterix.clavier;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.synth.PianoKey;
import app.synth.PianoListener;
import app.synth.SynthPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

/**
 * Touch screen piano keyboard with configurable number of keys.
 */
public class Keyboard extends View {

    public final String tag = Keyboard.class.getSimpleName();

    /**
     * Pitch classes 1, 3, 6, 8 and 10 above C are the black keys, with MIDI 60 as a C. For
     * example, 61 is black and 64 is not.
     */
    public static boolean isBlackKey(int i) {
        ArrayList<Integer> blacks = new ArrayList<>(Arrays.asList(1, 3, 6, 8, 10));
        return  blacks.contains(i % 12);
    }

    /** Next white key (above). */
    public static int nextWhite(int i) {
        // No two black keys are adjacent, so one extra step always lands on a white key.
        i++;
        if (isBlackKey(i)) {
            ++i;
        }
        // Clamped to 108, the top piano key.
        return Math.min(i, 108);
    }

    /** Previous white key (lower). */
    public static int previousWhite(int i) {
        i--;
        if (isBlackKey(i)) {
            --i;
        }
        // Clamped to 21, the bottom piano key.
        return Math.max(i, 21);
    }

    public final ArrayList<PianoKey> blackKeys = new ArrayList<>();
    public final ArrayList<PianoKey> whiteKeys  = new ArrayList<>();
    public KeyboardListener listener;
    /** Key held by each pointer id. */
    public final TreeMap<Integer, PianoKey> activeKeys = new TreeMap<>();
    /**
     * Starts outside 21 to 108, so the first valid setNoteRange call never matches the unchanged
     * check.
     */
    public int lowNote = 20;
    public int highNote = 109;
    public Drawable whiteKey = null;
    /** Indices into whiteKeys and blackKeys of the first and last keys shown. */
    public int lastWhite;
    public int firstWhite;
    public Drawable whiteKeyDown;
    public Drawable blackKeyDown;
    public Drawable disabledKey;
    public Drawable blackKey;
    public int lastBlack;
    public int firstBlack;
    public Paint labelPaint;

    /**
     * Index in blackKeys of the first key at or above note i, or -1 if there is none.
     */
    public final int firstBlackAtOrAbove(int i) {
        int r = 0;
        for (PianoKey p : blackKeys) {
            if (p.note >= i) {
                return r;
            }
            ++r;
        }
        return -1;
    }

    /**
     * Index in whiteKeys of the first key at or above note i, or -1 if there is none.
     */
    public final int firstWhiteAtOrAbove(int i) {
        int r = 0;
        for (PianoKey p : whiteKeys) {
            if (p.note >= i) {
                return r;
            }
            ++r;
        }
        return -1;
    }

    public int getLowNote() {
        return lowNote;
    }

    public int getHighNote() {
        return highNote;
    }

    public interface KeyboardListener {

    }

    public Keyboard(Context context, AttributeSet attrs) {
        super(context, attrs);

        blackKeys.clear();
        whiteKeys.clear();
        activeKeys.clear();

        // Builds the 88 piano keys, 52 white and 36 black, in ascending pitch. The index searches
        // and drawing rely on that order.
        int lowestPiano = 21;
        int highestPiano = 108;
        for (int i = lowestPiano; i <= highestPiano; ++i) {
            if (isBlackKey(i)) {
                blackKeys.add(new PianoKey(i, this));
            } else {
                whiteKeys.add(new PianoKey(i, this));
            }
        }
    }

    /**
     * Return the key at a screen location, or null if none exists
     *
     * @param x horizontal location
     * @param y vertical location
     * @return the piano key or null
     */
    public final PianoKey keyAt(int x, int y) {
        // Black keys are tested first because they are drawn over the upper half of the white
        // keys.
        for (int i = firstBlack; i <= lastBlack; i++) {
            PianoKey key = blackKeys.get(i);
            if (key.contains(x, y)) {
                return key;
            }
        }
        for (int i = firstWhite; i <= lastWhite; i++) {
            PianoKey key = whiteKeys.get(i);
            if (key.contains(x, y)) {
                return key;
            }
        }
        return null;
    }

    /**
     * Play the indicated note
     *
     * @param pitch the MIDI pitch of the key
     * @param on true to sound note; false to silence it
     */
    public void setNoteSounding(int pitch, boolean on) {
        if (listener != null) {
            // The listener must also be a PianoListener, or the cast throws.
            SynthPlayer player = ((PianoListener)listener).getOwner().synth;
            if (player != null) {
                if (on) {
                    // Only pitches 21 to 108 are played, while stopNote receives any pitch.
                    if (pitch >= 21 && pitch <= 108) {
                        if (player.soundPool != null) {
                            player.streamIds[pitch] = player.soundPool.play(
                                    player.soundIds[pitch], 1, 1, 1, 0, 1);
                        }
                    }
                } else {
                    player.stopNote(pitch);
                }
            }
        }
    }

    /**
     * Highlight the keys whose notes lie in the given range.
     *
     * @param lowBound the lowest note highlighted.
     * @param highBound the highest note highlighted.
     */
    public void highlightRange(int lowBound, int highBound) {
        for (PianoKey p : blackKeys) {
            // Both bounds are inclusive.
            p.highlighted = p.note >= lowBound && p.note <= highBound;
        }
        for (PianoKey p : whiteKeys) {
            p.highlighted = p.note >= lowBound && p.note <= highBound;
        }
        invalidate();
    }

    /**
     * Set the range of keys shown, at least an octave wide and ending on white keys.
     *
     * @param newLow lowest piano key to show.
     * @param newHigh highest piano key to show.
     */
    public void setNoteRange(int newLow, int newHigh) {
        if (lowNote == newLow && highNote == newHigh) {
            return;
        }
        // Inverted, empty or out-of-piano requests leave the current range in place.
        if (newLow >= newHigh) {
            // make sure that low is always lower than hi!
            return;
        }
        if (newLow < 21) {
            return;
        }
        if (newHigh > 108) {
            return;
        }
        lowNote = newLow;
        highNote  = newHigh;

        lowNote = Math.max(lowNote, 21);
        highNote = Math.min(highNote, 108);
        // Widens to at least an octave, pushing down if the top hits 108. For example, 100 to 104
        // becomes 96 to 108.
        if ( highNote - lowNote < 12) {
            highNote = lowNote + 12;
            highNote = Math.min(highNote, 108);
        }
        if ( highNote - lowNote < 12) {
            lowNote = highNote - 12;
        }
        // move black end notes outward to the next white key
        if (isBlackKey(lowNote)) {
            // For example, 61 to 70, widened to 61 to 73, becomes 60 to 74.
            lowNote = previousWhite(lowNote);
        }
        if (isBlackKey(highNote)) {
            highNote = nextWhite(highNote);
        }

        // black keys shown lie within the white range
        firstWhite = firstWhiteAtOrAbove(lowNote);
        // Finds the first black key above lowNote in at most two steps up. From 64, 65 is white,
        // so the search reaches 66. 106 and 22 are the highest and lowest black keys.
        int blackNote = lowNote + 1;
        if (!isBlackKey(blackNote)) blackNote++;
        if (!isBlackKey(blackNote)) blackNote++;
        blackNote = Math.min(blackNote, 106);
        firstBlack = firstBlackAtOrAbove(blackNote);

        // highNote is white here, so this is its exact index.
        lastWhite = firstWhiteAtOrAbove(highNote);
        // Finds the last black key below highNote. From 108, 107 is white, so the search stops at
        // 106.
        blackNote = highNote - 1;
        if (!isBlackKey(blackNote))blackNote--;
        if (!isBlackKey(blackNote))blackNote--;
        blackNote = Math.max(blackNote, 22);
        lastBlack = firstBlackAtOrAbove(blackNote);

        invalidate();

    }

    @Override
    public void onDraw(Canvas canvas) {
        // count is the number of white keys shown, and it is forced to 1 to avoid dividing by
        // zero.
        int count = 1 + lastWhite - firstWhite;
        if (count == 0) {
            count = 1;
        }
        // Integer division leaves any remainder of the width unused at the right.
        int w = getWidth() / count;  // white key width
        int h = getHeight();

        // inflate the drawable objects on first draw
        if (whiteKey == null) {
            // Drawables and paint are made once, so the label size follows the key width of that
            // first draw. A failure skips drawing this frame.
            try {
                whiteKey = Drawable.createFromXml(getResources(), getResources().getXml(R.xml.key_white));
                whiteKey.setState(new int[]{-android.R.attr.state_pressed});

                whiteKeyDown = Drawable.createFromXml(getResources(), getResources().getXml(R.xml.key_white));
                whiteKeyDown.setState(new int[]{android.R.attr.state_pressed});

                blackKey = Drawable.createFromXml(getResources(), getResources().getXml(R.xml.key_black));
                blackKey.setState(new int[]{-android.R.attr.state_pressed});

                blackKeyDown = Drawable.createFromXml(getResources(), getResources().getXml(R.xml.key_black));
                blackKeyDown.setState(new int[]{android.R.attr.state_pressed});

                disabledKey = Drawable.createFromXml(getResources(), getResources().getXml(R.xml.key_disabled));
                disabledKey.setState(new int[]{-android.R.attr.state_enabled});

                labelPaint = new Paint();
                labelPaint.setColor(ContextCompat.getColor(getContext(), R.color.keyboard_text));
                labelPaint.setStyle(Paint.Style.FILL);
                labelPaint.setTextSize(w / 2f);
                labelPaint.setTextAlign(Paint.Align.CENTER);
                labelPaint.setAntiAlias(true);
            } catch (Exception e) {
               return;
            }
        }

        int tLeft = 0;
        int tRight = w;
        for (int i = firstWhite; i <= lastWhite; ++i) {
            PianoKey key = whiteKeys.get(i);
            Drawable use = key.pressCount != 0 ? whiteKeyDown : whiteKey;
            if (!key.highlighted) {
                // keys outside the highlighted range are drawn disabled
                use = disabledKey;
            }
            // Each key records where it was last drawn, which touch hit-testing then uses.
            use.setBounds(tLeft, 0, tRight, h);
            key.left = tLeft;
            key.right = tRight;
            key.top = 0;
            key.bottom = h;
            use.draw(canvas);
            // Find and label all the C notes
            if ((key.note) % 12 == 0) {
                // MIDI 60 is labelled C4.
                String label = "C" + (key.note / 12 - 1);
                int tX = (tLeft + tRight) / 2;
                int tY = h - 10;
                canvas.drawText(label, tX, tY, labelPaint);
            }
            tLeft += w;
            tRight += w;
        }

        int hh = h / 2;
        // Each black key is half as wide as a white key and centred on the border above the white
        // key below it. If the first white key is E or B, no black key sits above it, so the first
        // slot is skipped.
        int bLeft = w - w / 4;
        PianoKey p = whiteKeys.get(firstWhite);
        if ((p.note % 12) == 4 || (p.note % 12) == 11) {
            bLeft += w;
        }
        int bRight = bLeft + w / 2;
        for (int i = firstBlack; i <= lastBlack; ++i) {
            PianoKey key = blackKeys.get(i);
            Drawable use = key.pressCount != 0  ? blackKeyDown : blackKey;
            if (!key.highlighted) {
                use = disabledKey;
            }
            use.setBounds(bLeft, 0, bRight, hh);
            key.left = bLeft;
            key.right = bRight;
            key.top = 0;
            key.bottom = hh;
            use.draw(canvas);
            bLeft += w;
            bRight += w;
            // No black key follows D# or A#, so the next slot is skipped. Starting from C, black
            // keys begin at 3w/4, 7w/4, then 15w/4.
            if ((key.note % 12) == 3 || (key.note % 12) == 10) {
                bLeft += w;
                bRight += w;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e == null) {
            return false;
        }
        switch (e.getActionMasked()) {

            /*
               Track each finger from where it lands until it leaves.
             */
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                int index = e.getActionIndex();
                int id = e.getPointerId(index);
                if (id >= 0 && id < e.getPointerCount()) {
                    PianoKey key = keyAt((int) e.getX(id), (int) e.getY(id));
                    // map into a new or active marker map
                    if (key != null) {
                        // A pointer presses at most one key, and a repeated down for the same id
                        // is ignored.
                        if (!activeKeys.containsKey(id)) {
                            activeKeys.put(id, key);
                            key.press();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < e.getPointerCount(); i++) {
                    id = e.getPointerId(i);
                    // Sliding onto another key releases the old one and presses the new one.
                    // Sliding off all keys only releases.
                    PianoKey key = keyAt((int) e.getX(i), (int) e.getY(i));
                    PianoKey prior = null;
                    if (activeKeys.containsKey(id)) {
                        prior = activeKeys.get(id);
                    }
                    if (prior != key) {
                        if (prior != null) {
                            prior.release();
                            activeKeys.remove(id);
                        }
                        if (key != null) {
                            key.press();
                            activeKeys.put(id, key);
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                id = e.getPointerId(e.getActionIndex());
                if (activeKeys.containsKey(id)) {  // could been consumed already on move
                    activeKeys.get(id).release();
                    activeKeys.remove(id);
                }


        }
        // Returning true keeps the rest of the gesture coming to this view, including events
        // ignored above.
        return true;
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.listener = listener;
    }


}
