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
super.setSelectedMinValue( (T)minValue );
super.setSelectedMaxValue( (T)maxValue );
}

@Override
public String getMinText() {
final int midiNote = (Integer) getSelectedMinValue();
final String text = midiNote + " " + d.c.a.a.a.i0(midiNote);
return text;
}

@Override
public String getMaxText() {
final int midiNote = (Integer) getSelectedMaxValue();
final String text = midiNote + " " + d.c.a.a.a.i0(midiNote);
return text;
}
}
