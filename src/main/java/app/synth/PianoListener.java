/*
 * Gives the keyboard a listener that carries the owning SynthFragment, which is reachable through
 * the field or through getOwner.
 */
package app.synth;

import com.velterix.clavier.Keyboard;

/** The keyboard's listener: leads back to the fragment whose synth sounds the keys. */
public class PianoListener implements Keyboard.KeyboardListener {
    public final SynthFragment owner;

    public PianoListener(SynthFragment owner) {
        this.owner = owner;
    }

    public SynthFragment getOwner() {
        return owner;
    }
}
