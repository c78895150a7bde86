/*
 * Stores a note range as one string, the low and high MIDI numbers joined by one space, such as
 * "48 72". The constructor reads the allowed bounds and default range from XML, and getSummary
 * turns the stored pair into note names. The nested Dialog shows a NoteRangeSeekBar on the stored
 * pair and writes the new pair back on OK.
 */
package com.velterix.clavier;

import android.content.Context;
import android.util.AttributeSet;

import android.os.Bundle;
import android.view.View;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

public class NoteRangeSeekBarPreference extends DialogPreference {

public final int absoluteMinValue;
public final int absoluteMaxValue;
public String selectedValue;
public String displayText;

/**
 * Bounds fall back to 0 and 100; the default comes from android:defaultValue, else "20 50", and is
 * used while nothing is persisted.
 */
public NoteRangeSeekBarPreference( Context context, AttributeSet attributeSet ) {
super( context, attributeSet );

// Read parameters from attributes
absoluteMinValue = attributeSet.getAttributeIntValue(
    "http://schemas.android.com/apk/res-auto", "absoluteMinValue", 0 );
absoluteMaxValue = attributeSet.getAttributeIntValue(
    "http://schemas.android.com/apk/res-auto", "absoluteMaxValue", 100 );
selectedValue = attributeSet.getAttributeValue( "http://schemas.android.com/apk/res/android", "defaultValue" );
if( null == selectedValue ) {
selectedValue = "20 50";
}
displayText = getPersistedString( selectedValue );
}

@Override
public CharSequence getSummary() {
final String persistedValue = getPersistedString( selectedValue );
displayText = getPersistedString( selectedValue );
String text = "";
// Fewer than two parts give an empty summary; non-numeric parts make parseInt throw.
String[] vals = persistedValue.split( " " );
if( vals.length >= 2 ) {
final int min = Integer.parseInt( vals[0] );
final int max = Integer.parseInt( vals[1] );
text = NoteNames.name(min) + " to " + NoteNames.name(max);
}
return text;
}

/** The dialog that a click opens: a NoteRangeSeekBar on the saved range; OK saves the chosen "low high". */
public static class Dialog extends PreferenceDialogFragmentCompat {
public NoteRangeSeekBar<Integer> seekBar;

/**
 * The key is stored under ARG_KEY, which is how the base dialog finds this preference again.
 */
public static Dialog newInstance( final String key ) {
final Dialog dialog = new Dialog();
final Bundle args = new Bundle( 1 );
args.putString( ARG_KEY, key );
dialog.setArguments( args );
return dialog;
}

@Override
public void onBindDialogView( final View view ) {
super.onBindDialogView( view );
final NoteRangeSeekBarPreference preference = (NoteRangeSeekBarPreference) getPreference();
// The stored string must hold two numbers, and the layout must contain R.id.note_range_seek_bar.
final String[] vals = preference.getPersistedString( preference.selectedValue ).split( " " );
seekBar = view.findViewById( R.id.note_range_seek_bar );
seekBar.setRangeValues( preference.absoluteMinValue, preference.absoluteMaxValue );
seekBar.setSelectedValues( Integer.parseInt( vals[0] ), Integer.parseInt( vals[1] ) );
}

@Override
public void onDialogClosed( final boolean positiveResult ) {
if( positiveResult ) {
final NoteRangeSeekBarPreference preference = (NoteRangeSeekBarPreference) getPreference();
// Only OK saves, so a selection of 48 to 72 becomes "48 72"; notifyChanged lets the summary
// refresh.
preference.persistString( seekBar.getSelectedMinValue() + " " + seekBar.getSelectedMaxValue() );
preference.notifyChanged();
}
}
}
}
