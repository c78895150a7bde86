/*
 * Range seek bar whose bounds and selection are MIDI note numbers, with thumb labels giving each
 * number followed by its NoteNames name.
 */
package com.velterix.clavier;

import android.content.Context;
import android.util.AttributeSet;

import app.synth.RangeSeekBar;

public class NoteRangeSeekBar<T extends Number> extends RangeSeekBar {
public NoteRangeSeekBar(Context context, AttributeSet attrs) {
super(context, attrs);
}

@Override
public void setRangeValues( final Number min, final Number max ) {
absoluteMinValue = min;
absoluteMaxValue = max;
refreshRange();
}

public void setSelectedValues( final Number minValue, final Number maxValue ) {
super.setSelectedMinValue( minValue );
super.setSelectedMaxValue( maxValue );
}

@Override
public String getMinText() {
// Selected values must be Integers, or this cast throws.
final int midiNote = (Integer) getSelectedMinValue();
return midiNote + " " + NoteNames.name(midiNote);
}

@Override
public String getMaxText() {
final int midiNote = (Integer) getSelectedMaxValue();
return midiNote + " " + NoteNames.name(midiNote);
}
}
