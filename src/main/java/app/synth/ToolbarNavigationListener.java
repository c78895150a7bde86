/*
 * Handles clicks on the toolbar's navigation button by asking the MainActivity it holds to show
 * the main section.
 */
package app.synth;

import android.view.View;

import com.velterix.clavier.MainActivity;
import com.velterix.clavier.R;

/** The toolbar's up arrow, shown off the main section: returns to it. */
public class ToolbarNavigationListener implements View.OnClickListener {
    public final MainActivity activity;

    public ToolbarNavigationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showSection(R.id.navigation_main);
    }
}
