package in.fenravo.widget.particle.listener;

/**
 * Hears a ParticleTextView's animation: when its particles set off and when all of them have
 * reached their places in the text. Both do nothing here; override the ones needed.
 */
public class ParticleListener {

    public void onAnimationStart() {
    }

    public void onAnimationEnd() {
    }
}
