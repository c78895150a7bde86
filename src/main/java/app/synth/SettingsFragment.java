package app.synth;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.velterix.clavier.R;

public class SettingsFragment extends c.q.f
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    public int preferencesXml = R.xml.settings;

    public static final String TAG = SettingsFragment.class.getSimpleName();

    @Override
    public void E0(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void M(Bundle savedInstanceState) {
        super.M(savedInstanceState);

        // inflate the settings XML and install it as the preference screen
        c.q.j manager;
        int xmlId = this.preferencesXml;
        manager = W;
        if (manager == null) {
            throw new RuntimeException(
                    "This should be called after super.onCreate.");
        }

        PreferenceScreen screen;
        Context context = m();
        PreferenceScreen root = W.g;
        manager.e = true;
        c.q.i inflater = new c.q.i(context, manager);
        XmlResourceParser parser = context.getResources().getXml(xmlId);
        Preference rootPref;
        try {
            rootPref = inflater.c(parser, root);
        } finally {
            parser.close();
        }
        screen = (PreferenceScreen) rootPref;

        screen.v(manager);

        SharedPreferences.Editor editor = manager.d;
        if (editor != null) {
            editor.apply();
        }
        manager.e = false;

        final c.q.j preferenceManager = W;
        final PreferenceScreen oldScreen = preferenceManager.g;
        if (screen != oldScreen) {
            if (oldScreen != null) {
                oldScreen.z();
            }
            preferenceManager.g = screen;
            boolean result = true;

            boolean changed = result;
            if (changed) {
                Y = true;
                if (Z && !b0.hasMessages(1)) {
                    b0.obtainMessage(1).sendToTarget();
                }
            }
        }
    }

    @Override
    public void b0() {
        super.b0();
        W.g.o().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void g0() {
        super.g0();
        W.g.o().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Preference preference = e(key);
        if (key == null) return;

        if (preference != null && preference instanceof ListPreference) {
            ListPreference pref = (ListPreference) preference;
            CharSequence summary = pref.p();
            if (summary == null) return;

            CharSequence entryOcq = (pref.P());
            if (entryOcq == null) return;

            String entry = entryOcq.toString();
            if (entry == null) return;

            String summaryStr = summary.toString();
            int index = summaryStr.indexOf(":");
            if (index < 0) return;

            String newTitle = summaryStr.substring(0, index) + ": " + entry;
            pref.L(newTitle);
        }
    }
}
