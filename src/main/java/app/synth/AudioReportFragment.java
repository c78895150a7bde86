/*
 * Shows the device's output sample rate and frames per buffer as one formatted text in the shared
 * single-text layout. Each figure passes through reported, so a figure the device leaves out reads
 * as the not-reported text.
 */
package app.synth;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velterix.clavier.R;

/** Shows the device's audio output figures as AudioManager reports them. */
public class AudioReportFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        TextView view = (TextView) inflater.inflate(R.layout.text_fragment, container, false);
        // The two figures fill the format's arguments in order, sample rate first, then frames per
        // buffer. A device that gives 48000 and 256 shows both numbers.
        view.setText(getString(R.string.audio_report,
                reported(audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE)),
                reported(audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER))));
        return view;
    }

    /** AudioManager answers null for a figure that the device does not report. */
    public String reported(String figure) {
        return null != figure ? figure : getString(R.string.not_reported);
    }
}
