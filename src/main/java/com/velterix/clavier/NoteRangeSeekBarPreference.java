package com.velterix.clavier;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

public class NoteRangeSeekBarPreference extends DialogPreference {

public final int absoluteMinValue;
public final int absoluteMaxValue;
public String selectedValue;
public String displayText;

public NoteRangeSeekBarPreference( Context context, AttributeSet attributeSet ) {
super( context, attributeSet );

// Read parameters from attributes
absoluteMinValue = attributeSet.getAttributeIntValue(
    "http://schemas.android.com/apk/res-auto", "absoluteMinValue", 0 );
absoluteMaxValue = attributeSet.getAttributeIntValue(
    "http://schemas.android.com/apk/res-auto", "absoluteMaxValue", 100 );
selectedValue = attributeSet.getAttributeValue( "http://schemas.android.com/apk/res/android", "20 50" );
if( null == selectedValue ) {
selectedValue = "20 50";
}
displayText = l( selectedValue );
}

@Override
public CharSequence p() {
super.p().toString();
final String persistedValue = l( selectedValue );
displayText = l( selectedValue );
String text = "";
String[] vals = persistedValue.split( " " );
if( vals.length >= 2 ) {
final int min = Integer.parseInt( vals[0] );
final int max = Integer.parseInt( vals[1] );
text = d.c.a.a.a.i0(min) + " to " + d.c.a.a.a.i0(max);
}
return text;
}
}
