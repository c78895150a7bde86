/*
 * Hosts the on-screen keyboard, a pan/zoom bar, four buttons that move either end of the visible
 * range by one white key, and an instrument spinner. The first instrument selection creates the
 * SynthPlayer. Later, different selections change its instrument and regenerate every note on a
 * background NoteLoader. The visible range and instrument are stored in preferences on pause and
 * stop. They are restored on view creation and resume, and onDestroy releases the sound pool.
 */
package app.synth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.velterix.clavier.Keyboard;
import com.velterix.clavier.PanZoomBar;
import com.velterix.clavier.R;

import java.util.Arrays;
import java.util.List;

public class SynthFragment extends Fragment  implements PanZoomBar.PanZoomListener {

    /********************************************
     * Fields
     *******************************************/

    public final String TAG = SynthFragment.class.getSimpleName();

    /**
     * Last gesture state handled by onPanZoom; -1 before any gesture.
     */
    public int panZoomState = -1;

    /**
     * Null until the spinner reports its first selection, and again after onDestroy.
     */
    public SynthPlayer synth = null;

    /**
     * lowNote and highNote form the base range that drags and zooms are measured from. They are
     * set at gesture start and refreshed after a zoom.
     */
    public int lowNote;
    public int highNote;

    /**
     * Spinner position, passed to SynthPlayer as its instrument and written as the MIDI program
     * number of every note.
     */
    public int instrument;

    // state TM_NONE: pan start, TM_DRAG: pan move, TM_ZOOM: zoom
    public void onPanZoom(float pan, float zoom,int state) {
        // Gesture start: snapshot the current range as the base for the drag that follows.
        if (state == PanZoomBar.TM_NONE) {
            lowNote = keyboard.getLowNote();
            highNote = keyboard.getHighNote();
            panZoomState = PanZoomBar.TM_NONE;
            return;
        }
        if (state == PanZoomBar.TM_DRAG) {
            int saved = panZoomState;
            int currentHigh = keyboard.getHighNote();
            int currentLow = keyboard.getLowNote();

            // After a zoom the base becomes the zoomed range, so a drag continues from what is
            // shown rather than from the range before the zoom.
            if (saved == PanZoomBar.TM_ZOOM) {
                lowNote = currentLow;
                highNote = currentHigh;
            }

            int delta = currentHigh - currentLow;
            // Displacement is the visible span times pan, measured from the base rather than
            // accumulated. Base 48..72 (span 24) with pan 0.25 gives 6, so the range becomes
            // 42..66. Pan 0.03 gives 0.72, below the 0.8 threshold, so nothing moves. The int cast
            // truncates toward zero, so 1.9 shifts by 1.
            float displacement = delta * (pan);

            if ((displacement > 0.8f) || (displacement < -0.8f)) {
                int shift = (int) displacement;
                int newLow = lowNote - shift;
                int newHigh = highNote -  shift;
            
                // No clamping to 21..108 happens here; the shifted ends go straight to the
                // keyboard.
                keyboard.setNoteRange(
                        newLow,
                        newHigh);
                
            }

            panZoomState = PanZoomBar.TM_DRAG;
            return;
        }

        // The base half-width is divided by zoom around the base center, both computed with
        // integer division. Base 48..72 gives center 60 and half-width 12. Zoom 2 gives 54..66,
        // and zoom 0.5 gives 36..84. Each end is clamped to 21..108. The base is not updated, so
        // each zoom event scales from the gesture's starting range.
        if (state == PanZoomBar.TM_ZOOM) {
            int center = (lowNote + highNote) / 2;
            int saveDelta = (highNote - lowNote) / 2;
            int delta = (int)(saveDelta / zoom);
            {
                int leftEnd = Math.max(21,center - delta);
                int rightEnd = Math.min(108, center + delta);
                keyboard.setNoteRange(leftEnd, rightEnd);
            }
            panZoomState = PanZoomBar.TM_ZOOM;
        }
        return;
    }

    /////////////////////////////////////////////////////
    /// Fields
    ////////////////////////////////////////////////////

    public Keyboard keyboard;
    /**
     * Instrument names in spinner order. The adapter expects one family name per block of eight
     * names.
     */
    public List<String> fullInstrumentNames;
    /**
     * Family names; entry k heads names 8k through 8k+7.
     */
    public List<String> instrumentFamilies;

    /////////////////////////////////////////////////////
    /// Adapter
    ////////////////////////////////////////////////////

    public static class InstrumentViewHolder {
        public TextView nameView;
        public TextView separatorView;
    }

    /**
     * Spinner adapter whose drop-down rows highlight selectedPosition and show a family header
     * above every eighth name. It uses the enclosing fragment's activity and context.
     */
    public class InstrumentAdapter extends ArrayAdapter<String> {
        public final List<String> families;
        public final List<String> names;

        /**
         * Updated by the spinner listener before any drop-down redraw; it drives the highlight
         * colour.
         */
        public int   selectedPosition;

        public InstrumentAdapter(Context context, List<String> names, List<String> families) {
            super(context, android.R.layout.simple_spinner_item, names);

            this.families = families;
            this.names = names;
        }

        /**
         * A recycled row keeps its view holder in the view tag, so inflation happens only for new
         * rows. Colour and header visibility are set on every call, because a reused row may carry
         * another position's state. Position 16 shows header families.get(2); position 17 hides
         * the header.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View spinnerView = convertView;
            InstrumentViewHolder viewHolder;
            if (spinnerView == null) {
                spinnerView = getActivity().getLayoutInflater().inflate(R.layout.instrument_item,  parent, false);

                viewHolder = new InstrumentViewHolder();
                viewHolder.nameView = spinnerView.findViewById(
                        R.id.instrument_item_text);
                viewHolder.separatorView = spinnerView.findViewById(
                        R.id.instrument_item_separator);
                spinnerView.setTag(viewHolder);
            }

            String item = names.get(position);

            viewHolder = ( InstrumentViewHolder) spinnerView.getTag();
            if (item != null) {
                viewHolder.nameView.setText(item);

                if (  selectedPosition == position) {
                    viewHolder.nameView.setTextColor(ContextCompat.getColor(getContext(),
                            R.color.instrument_item_selected_text_color));
                } else {
                    viewHolder.nameView.setTextColor(ContextCompat.getColor(getContext(),
                            R.color.instrument_item_text_color));
                }

                if ((position % 8) == 0) {
                    String family = families.get(position / 8);
                    viewHolder.separatorView.setText(family);
                    viewHolder.separatorView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.separatorView.setVisibility(View.GONE);
                }
            } else {
                // A null name clears the text and hides the header.
                viewHolder.nameView.setText("");
                viewHolder.separatorView.setVisibility(View.GONE);
            }
            return spinnerView;
        }
    }

    /////////////////////////////////////////////////////
    /// Instance Methods
    ////////////////////////////////////////////////////

    public SynthFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Both lists must be loaded before the adapter is built below.
        fullInstrumentNames = Arrays.asList(getResources().getStringArray(R.array.full_instrument_array));
        instrumentFamilies = Arrays.asList(getResources().getStringArray(R.array.instrument_families_array));

        View view = inflater.inflate(R.layout.synth_fragment, container, false);

        keyboard = view.findViewById(R.id.keyboard);
        keyboard.setKeyboardListener(new PianoListener(this));

        {
            // The left buttons change only the low end and the right buttons only the high end,
            // each by one step through Keyboard.previousWhite or Keyboard.nextWhite.
            ImageButton leftGrow = view.findViewById(R.id.left_grow_keyboard);
            leftGrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int low = Keyboard.previousWhite(keyboard.getLowNote());
                    int high = keyboard.getHighNote();
                    keyboard.setNoteRange(low, high);
                }
            });

            ImageButton leftShrink = view.findViewById(R.id.left_shrink_keyboard);
            leftShrink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int low = Keyboard.nextWhite(keyboard.getLowNote());
                    int high = keyboard.getHighNote();
                    keyboard.setNoteRange(low, high);
                }
            });

            ImageButton rightShrink = view.findViewById(R.id.right_shrink_keyboard);
            rightShrink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int low = keyboard.getLowNote();
                    int high = Keyboard.previousWhite(keyboard.getHighNote());
                    keyboard.setNoteRange(low, high);
                }
            });

            ImageButton rightGrow = view.findViewById(R.id.right_grow_keyboard);
            rightGrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int low = keyboard.getLowNote();
                    int high = Keyboard.nextWhite(keyboard.getHighNote());
                    keyboard.setNoteRange(low, high);
                }
            });
        }

        PanZoomBar panZoom = view.findViewById(R.id.pan_zoom);
        panZoom.setPanZoomListener(this);

        Spinner spinner= view.findViewById(R.id.instrument);
        final InstrumentAdapter adapter = new InstrumentAdapter(
                getActivity(),
                fullInstrumentNames,
                instrumentFamilies);

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> parent, View view, int selected, long id) {
                // Recorded first so that the next drop-down draw highlights the new choice.
                adapter.selectedPosition = selected;
                if (parent.getId() == R.id.instrument) {
                    instrument = selected;
                    // The first instrument of each block of eight highlights the full 21..108.
                    // Every other instrument highlights 48..72: 8 highlights the full range, 9
                    // highlights 48..72.
                    if ((instrument % 8) != 0 ) {
                        keyboard.highlightRange(
                                48,
                                72);
                    } else {
                        keyboard.highlightRange(
                                21,
                                108);
                    }
                    if (null != synth) {
                        Context context = getActivity().getApplicationContext();
                        int low = keyboard.getLowNote();
                        int high = keyboard.getHighNote();

                        // The loader runs only when the instrument actually changes, so
                        // reselecting the same one does nothing. synth.instrument is set before
                        // the thread starts because loadNote reads it for the program change. The
                        // visible range is reloaded first.
                        if (instrument  != synth.instrument) {
                            synth.instrument = instrument;

                            new Thread(new NoteLoader(synth, low, high, context)).start();
                        }
                    } else {
                        // The first selection creates the player, whose constructor starts its own
                        // loader; this needs an attached activity.
                        if (getActivity() != null) {
                            synth = new SynthPlayer(
                                    getActivity().getApplicationContext(),
                                    selected,
                                    keyboard.getLowNote(),
                                    keyboard.getHighNote());
                        }
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();

        try {
            // The instrument is read as an int under "instrument", the key onStop writes. Any
            // exception during the read sets it to -1.
            instrument = PreferenceManager.getDefaultSharedPreferences(activity).getInt("instrument",
                    0);
        } catch (Exception e) {
            instrument = -1;
        }

        {
            Spinner spinner= view.findViewById(R.id.instrument);
            spinner.setSelection(instrument);
        }

        // The stored range is applied after onCreateView has set keyboard.
        int low = KeyboardSettings.loadLowNote(getActivity());
        int high = KeyboardSettings.loadHighNote(getActivity());
        if (keyboard != null) keyboard.setNoteRange(low, high);
    }

    @Override
    public void onDestroy() {
        // Nulling soundPool makes a NoteLoader that has not started return at once. Any loadNote
        // still running then skips its pool calls.
        if (null != synth) {
            if (null != synth.soundPool) {
                synth.soundPool.release();
                synth.soundPool = null;
            }
            synth = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        Context context = getActivity().getApplicationContext();
        if (keyboard != null) {
            // Saves the visible range in two saveNoteRange calls. The first replaces only the low
            // end and the second only the high end.
            KeyboardSettings.saveNoteRange(context,
                    keyboard.getLowNote(),
                    KeyboardSettings.loadHighNote(context));
            KeyboardSettings.saveNoteRange(context,
                    KeyboardSettings.loadLowNote(context),
                    keyboard.getHighNote());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = getActivity().getApplicationContext();
        // Reapplies the stored range each time the fragment resumes.
        int low = KeyboardSettings.loadLowNote(context);
        int high = KeyboardSettings.loadHighNote(context);
        if (keyboard != null) keyboard.setNoteRange(low,high);
    }

    @Override
    public void onStop() {
        // Saves the range as in onPause and stores the instrument as an int. Both happen only when
        // the keyboard exists.
        if (keyboard != null) {
            KeyboardSettings.saveNoteRange(getActivity(),
                    keyboard.getLowNote(),
                    KeyboardSettings.loadHighNote(getActivity()));
            KeyboardSettings.saveNoteRange(getActivity(),
                    KeyboardSettings.loadLowNote(getActivity()),
                    keyboard.getHighNote());
            FragmentActivity activity = getActivity();

            SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            e.putInt("instrument",instrument);
            e.apply();
        }
        super.onStop();
    }

    /**
     * Nothing is put in the bundle; range and instrument come back from preferences instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
