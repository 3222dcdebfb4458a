package in.fenravo.ad;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.zhy.changeskin.SkinManager;

import in.fenravo.gp.R;

import java.util.List;

/**
 * The item's native ad must be a NativeContentAd; any other object makes the cast throw
 * ClassCastException.
 */
public class NativeAdViewBinder {
    /**
     * Inflated with no parent, so the caller must attach it. The headline, body and call-to-action
     * views are cast without null checks and must exist in the layout. The image view must exist
     * whenever the ad has images.
     */
    public static ViewGroup inflateAdView(final Context context, FenravoADItem fineADItem){
        NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(context)
                .inflate(R.layout.bf, null);
        // Get the ad.
        NativeContentAd nativeContentAd = (NativeContentAd) fineADItem.getNativeAd();

        // Locate the view that will hold the headline, set its text, and call the
        // NativeContentAdView's setHeadlineView method to register it.
        adView.setHeadlineView(adView.findViewById(R.id.bx));

        // Locate the view that will hold the image, set its image, and call the
        // NativeContentAdView's setImageView method to register it.
        adView.setImageView(adView.findViewById(R.id.bn));

        // Locate the view that will hold the body, set its text, and call the
        // NativeContentAdView's setBodyView method to register it.
        adView.setBodyView(adView.findViewById(R.id.ba));

        // Locate the view that will hold the call to action button, set its text,
        // and call the NativeContentAdView's setCallToActionView method to
        // register it.
        adView.setCallToActionView(adView.findViewById(R.id.b8));

        // Locate the view that will hold the logo, set its image, and call the
        // NativeContentAdView's setLogoView method to register it.
        adView.setLogoView(adView.findViewById(R.id.bi));

        // Night colours go on before the text is set. R.id.bv is recoloured here but not filled.
        if (SkinManager.getInstance().needChangeSkin()) {
            adView.setBackground(ContextCompat.getDrawable(context, R.drawable.base_list_item_bg_night));
            ((TextView) adView.getHeadlineView())
                    .setTextColor(ContextCompat.getColor(context, R.color.card_title_text_night));
            ((TextView) adView.findViewById(R.id.bv))
                    .setTextColor(ContextCompat.getColor(context, R.color.card_title_text_night));
            ((TextView) adView.getBodyView())
                    .setTextColor(ContextCompat.getColor(context, R.color.card_summary_text_night));
        }
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        List<NativeAd.Image> nativeAdImages = nativeContentAd.getImages();

        // Only the first image is shown. An empty list leaves the image view unchanged.
        if (nativeAdImages.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(
                    nativeAdImages.get(0).getDrawable());
        }

        // Some aren't using a logo and some nativeAds do not return a logo.
        NativeAd.Image logoImage = nativeContentAd.getLogo();

        if (logoImage != null) {
            ((ImageView) adView.getLogoView()).setImageDrawable(
                    logoImage.getDrawable());
        }

        // Kept last, after every asset view has been registered and filled.
        adView.setNativeAd(nativeContentAd);

        return adView;
    }

    /**
     * The root of layoutId must be a NativeContentAdView, or the cast throws.
     */
    public static ViewGroup inflateAdViewWithLayout(final Context context, FenravoADItem fineADItem, int layoutId){
        NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(context)
                .inflate(layoutId, null);
        NativeContentAd nativeContentAd = (NativeContentAd) fineADItem.getNativeAd();
        populateAdView(context, nativeContentAd, adView);
        return adView;
    }

    /**
     * Reuses an existing layout instead of inflating one. It must contain a NativeContentAdView
     * with id x3.
     */
    public static void bindAdView(final Context context, FenravoADItem fineADItem, ViewGroup adView){
        NativeContentAdView contentAdView = (NativeContentAdView) adView.findViewById(R.id.x3);
        NativeContentAd nativeContentAd = (NativeContentAd) fineADItem.getNativeAd();
        populateAdView(context, nativeContentAd, contentAdView);
    }

    /**
     * Unlike inflateAdView, the body and logo views may be absent here. The headline and
     * call-to-action views must exist, and the image view must exist whenever the ad has images.
     */
    private static void populateAdView(final Context context, NativeContentAd nativeContentAd, NativeContentAdView adView){
        adView.setHeadlineView(adView.findViewById(R.id.bx));
        adView.setImageView(adView.findViewById(R.id.bn));
        adView.setBodyView(adView.findViewById(R.id.ba));
        adView.setCallToActionView(adView.findViewById(R.id.b8));
        adView.setLogoView(adView.findViewById(R.id.bi));

        if (SkinManager.getInstance().needChangeSkin()) {
            adView.setBackground(ContextCompat.getDrawable(context, R.drawable.base_list_item_bg_night));
            ((TextView) adView.getHeadlineView())
                    .setTextColor(ContextCompat.getColor(context, R.color.card_title_text_night));
            if (adView.getBodyView() != null) {
                ((TextView) adView.getBodyView())
                        .setTextColor(ContextCompat.getColor(context, R.color.card_summary_text_night));
            }
        }

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        if (adView.getBodyView() != null) {
            ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        }
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        List<NativeAd.Image> nativeAdImages = nativeContentAd.getImages();
        if (nativeAdImages.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(
                    nativeAdImages.get(0).getDrawable());
        }

        // Some aren't using a logo and some nativeAds do not return a logo.
        NativeAd.Image logoImage = nativeContentAd.getLogo();
        // The logo is set only when the ad has one and the layout provides a view for it.
        if (logoImage != null && adView.getLogoView() != null) {
            ((ImageView) adView.getLogoView()).setImageDrawable(
                    logoImage.getDrawable());
        }

        adView.setNativeAd(nativeContentAd);
    }
}
