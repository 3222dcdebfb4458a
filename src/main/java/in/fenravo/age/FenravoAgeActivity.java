/*
 * Full-screen particle text showing an age. onCreate reads the age, bumps a stored view counter
 * and configures the ParticleTextView, and onResume starts the animation 2.5 seconds later on the
 * main thread. onResume runs on each return to the foreground, so the delayed start is scheduled
 * again each time.
 */
package in.fenravo.age;

import android.os.Bundle;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import in.fenravo.base.BaseActivity;
import in.fenravo.gp.R;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.widget.particle.listener.ParticleListener;
import in.fenravo.widget.particle.config.ParticleConfig;
import in.fenravo.widget.particletextview.View.ParticleTextView;

import java.util.concurrent.TimeUnit;

/**
 * Shows the age passed in the "fenravo_age" extra as particle text. Tapping or the particle listener
 * closes the screen.
 */
public class FenravoAgeActivity extends BaseActivity {

    private ParticleTextView particleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa);
        if (getIntent() == null) {
            return;
        }
        // An absent extra gives 0, so the screen then shows 0 with the age suffix.
        final int age = getIntent().getIntExtra("fenravo_age", 0);
        particleTextView = (ParticleTextView) findViewById(R.id.xx);
        particleTextView.setOnClickListener(v -> finish());
        int animationCount = SharedPrefsUtils.getInt3(this, "fenravo_prefs", "fenravo_age_animation", 0);
        ParticleListener listener = new ParticleListener();
        // Pre-increment stores the new count, so a stored 0 becomes 1 after the first visit.
        SharedPrefsUtils.putInt3(this, "fenravo_prefs", "fenravo_age_animation", ++animationCount);
        ParticleConfig.Builder builder = new ParticleConfig.Builder();
        builder.setRowStep(8);
        builder.setColumnStep(8);
        builder.setReleaseRate(0.1D);
        builder.setParticleRadius(4f);
        builder.setMinDistance(0.1D);
        builder.setTextSize(150);
        builder.setDelay(-1L);
        builder.setParticleListener(listener);
        particleTextView.setConfig(builder.build());
        // The target text is the number followed by the localized suffix, for example 25 plus
        // R.string.fenravo_age; the array passes the same two pieces separately.
        particleTextView.setTargetText(age + getString(R.string.fenravo_age));
        particleTextView.setTargetTextArray(new String[]{String.valueOf(age), getString(R.string.fenravo_age)});
        particleTextView.setListener(() -> finish());
        setSystemBarColorAndFlags(android.R.color.black, baseUiFlags);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 延迟 2.5 秒后在主线程开始粒子动画
        Observable.just("").delay(2500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                particleTextView.startAnimation();
            }
        });
    }

    /**
     * Left empty, so the back key cannot close this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
