// Stand-in for com.zhy.changeskin.SkinManager (night/day skin switching); the library is not served by any registry.
package com.zhy.changeskin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the chosen skin (day or night) in preferences and applies it to registered activities.
 * Views name the resources they take from the skin in a String tag of the form
 * "skin:resName:attr", several joined by "|"; attr is background, textColor, textColorHint, src,
 * leftDrawable, topDrawable, rightDrawable or bottomDrawable.
 */
public class SkinManager {
    private static final String PREFS_NAME = "skin_prefs";
    private static final String KEY_NIGHT = "night_mode";
    private static final String TAG_PREFIX = "skin:";

    private static SkinManager instance;

    private Context context;
    private boolean nightMode;
    private ResourceManager resourceManager;
    private final List<Activity> activities = new ArrayList<>();

    private SkinManager() {
    }

    public static synchronized SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    /** Reads the saved choice; called once at start, or on the first register. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        nightMode = getPrefs().getBoolean(KEY_NIGHT, false);
        resourceManager = new ResourceManager(this.context, this);
    }

    /** True while the night skin is chosen. */
    public boolean needChangeSkin() {
        return nightMode;
    }

    public ResourceManager getResourceManager() {
        if (resourceManager == null && context != null) {
            resourceManager = new ResourceManager(context, this);
        }
        return resourceManager;
    }

    public void register(final Activity activity) {
        if (context == null) {
            init(activity);
        }
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
        // The content is set after registering, so the skin is applied once it is laid out.
        final View decor = activity.getWindow().getDecorView();
        decor.post(new Runnable() {
            @Override
            public void run() {
                if (nightMode && activities.contains(activity)) {
                    injectSkin(decor);
                }
            }
        });
    }

    public void unregister(Activity activity) {
        activities.remove(activity);
    }

    /** Remembers the choice and re-applies every registered activity's views. */
    public void changeSkin(boolean night) {
        nightMode = night;
        if (context != null) {
            getPrefs().edit().putBoolean(KEY_NIGHT, night).apply();
        }
        for (Activity activity : new ArrayList<>(activities)) {
            injectSkin(activity.getWindow().getDecorView());
        }
    }

    /** Applies the current skin to the tagged views of a view tree. */
    public void injectSkin(View view) {
        if (view == null) {
            return;
        }
        if (context == null) {
            init(view.getContext());
        }
        Object tag = view.getTag();
        if (tag instanceof String && ((String) tag).startsWith(TAG_PREFIX)) {
            for (String item : ((String) tag).split("\\|")) {
                String[] parts = item.split(":");
                if (parts.length == 3 && "skin".equals(parts[0])) {
                    apply(view, parts[1], parts[2]);
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                injectSkin(group.getChildAt(i));
            }
        }
    }

    private void apply(View view, String resName, String attr) {
        ResourceManager resources = getResourceManager();
        if ("background".equals(attr)) {
            int id = resources.getDrawableId(resName);
            if (id == 0) {
                id = resources.getColorId(resName);
            }
            if (id != 0) {
                view.setBackgroundResource(id);
            }
        } else if ("textColor".equals(attr) && view instanceof TextView) {
            ColorStateList colors = resources.getColorStateList(resName);
            if (colors != null) {
                ((TextView) view).setTextColor(colors);
            }
        } else if ("textColorHint".equals(attr) && view instanceof TextView) {
            ColorStateList colors = resources.getColorStateList(resName);
            if (colors != null) {
                ((TextView) view).setHintTextColor(colors);
            }
        } else if ("src".equals(attr) && view instanceof ImageView) {
            int id = resources.getDrawableId(resName);
            if (id != 0) {
                ((ImageView) view).setImageResource(id);
            }
        } else if (attr.endsWith("Drawable") && view instanceof TextView) {
            int id = resources.getDrawableId(resName);
            if (id == 0) {
                return;
            }
            TextView textView = (TextView) view;
            Drawable[] drawables = textView.getCompoundDrawables();
            Drawable drawable = textView.getResources().getDrawable(id);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            int index = "leftDrawable".equals(attr) ? 0 : "topDrawable".equals(attr) ? 1
                    : "rightDrawable".equals(attr) ? 2 : "bottomDrawable".equals(attr) ? 3 : -1;
            if (index >= 0) {
                drawables[index] = drawable;
                textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
            }
        }
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
