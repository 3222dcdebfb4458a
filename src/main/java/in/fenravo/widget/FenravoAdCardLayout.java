/*
 * Extends the SDK's ad card so that it renders through app-specific layouts for three ad networks,
 * and optionally reports ad dialog clicks and shows to the app's ad manager. Reporting is switched
 * on per view by an id in its XML attributes.
 */
package in.fenravo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.alsatec.fineadsdk.model.AdEntity;
import com.alsatec.fineadsdk.ui.ADCardLayout;
import com.alsatec.fineadsdk.ui.AdDialogListener;

import in.fenravo.App;
import in.fenravo.gp.R;

public class FenravoAdCardLayout extends ADCardLayout implements AdDialogListener {

    public FenravoAdCardLayout(Context context) {
        this(context, null);
    }

    public FenravoAdCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layout registration happens before the attribute check, so every instance gets these
        // layouts, whether or not it reports events.
        setAdmobLayouts(R.layout.bj, R.layout.bk);
        setFacebookLayouts(R.layout.bl, R.layout.bm, R.id.bd);
        setMintegralLayouts(R.layout.bn, R.layout.bo);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    com.alsatec.fineadsdk.R.styleable.ADCardLayout);
            String adsId = a.getString(4);
            // Only a view whose attribute at index 4 of the SDK's ADCardLayout styleable equals
            // "0384" registers itself as the dialog listener. Views created in code have no attrs
            // and never report.
            if (adsId != null && "0384".equals(adsId)) {
                setAdDialogListener(this);
            }
        }
    }

    @Override
    public void onAdDialogClick(AdEntity adItemEntity) {
        com.orhanobut.logger.Logger.i("onAdClick");
        // Clicks and shows go through the same sendAdEvent call; the boolean tells them apart,
        // true for a click and false for a show.
        App.getInstance().getAdManager().sendAdEvent(adItemEntity, true);
    }

    @Override
    public void onAdDialogShow(AdEntity adItemEntity) {
        com.orhanobut.logger.Logger.i("onAdLoad");
        App.getInstance().getAdManager().sendAdEvent(adItemEntity, false);
    }
}
