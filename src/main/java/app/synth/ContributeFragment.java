/*
 * Inflates the contribute screen and wires its button to start the "contribute" purchase through
 * billingHelper, which is set from outside this class. The purchase call's result goes into the
 * helper's busy flag.
 */
package app.synth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velterix.clavier.R;

/** Says what a contribution is; its button starts the "contribute" purchase. */
public class ContributeFragment extends Fragment {
    public PurchaseManager billingHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contribute_fragment, container, false);
        view.findViewById(R.id.contribute_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that comes before the helper or its processor exists does nothing, so it
                // neither fails nor changes busy.
                if (null != billingHelper && null != billingHelper.billingProcessor) {
                    billingHelper.busy = billingHelper.billingProcessor.purchase(getActivity(), "contribute");
                }
            }
        });
        return view;
    }
}
