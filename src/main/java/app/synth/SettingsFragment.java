/*
 * Shows the settings screen from preferencesXml and opens a dedicated dialog for note-range
 * preferences. While resumed, it listens for preference changes and retitles a list preference
 * with the entry just chosen.
 */
package app.synth;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.velterix.clavier.NoteRangeSeekBarPreference;

import com.velterix.clavier.R;

public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    public int preferencesXml = R.xml.settings;

    public static final String TAG = SettingsFragment.class.getSimpleName();

    public interface Listener {}

    public Listener listener;

    /**
     * Left empty: the screen is inflated in onCreate from preferencesXml.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // inflate the settings XML and install it as the preference screen
        addPreferencesFromResource(preferencesXml);
    }

    /**
     * Note-range preferences open their own dialog fragment, tagged and built from the preference
     * key, with this fragment as target. Every other type uses the default dialog.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        if (preference instanceof NoteRangeSeekBarPreference) {
            NoteRangeSeekBarPreference.Dialog dialog = NoteRangeSeekBarPreference.Dialog.newInstance(preference.getKey());
            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager(), preference.getKey());
            return;
        }
        super.onDisplayPreferenceDialog(preference);
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with registering in onResume, so changes are handled only
        // between resume and pause.
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * The title becomes the summary text before its first colon, plus ": " and the selected entry.
     * A summary "Tuning: %s" with entry "Equal" gives "Tuning: Equal". Nothing changes when the
     * key is null, the preference is not a list, the summary or entry is missing, or the summary
     * has no colon.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Preference preference = findPreference(key);
        if (key == null) return;

        if (preference != null && preference instanceof ListPreference) {
            ListPreference pref = (ListPreference) preference;
            CharSequence summary = pref.getSummary();
            if (summary == null) return;

            CharSequence entryText = pref.getEntry();
            if (entryText == null) return;

            String entry = entryText.toString();
            if (entry == null) return;

            String summaryStr = summary.toString();
            int index = summaryStr.indexOf(":");
            if (index < 0) return;

            String newTitle = summaryStr.substring(0, index) + ": " + entry;
            pref.setTitle(newTitle);
        }
    }
}
