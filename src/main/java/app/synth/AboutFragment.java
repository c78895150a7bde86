/*
 * Fills the shared single-text layout with the about text; the view is inflated unattached (false)
 * so that the fragment manager adds it to the container.
 */
package app.synth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velterix.clavier.R;

/** Says what the app is. */
public class AboutFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = (TextView) inflater.inflate(R.layout.text_fragment, container, false);
        view.setText(R.string.about_text);
        return view;
    }
}
