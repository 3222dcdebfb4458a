// Stand-in for com.zhy.changeskin.ResourceManager (looks up the skin's variant of a resource by name); the library is not served by any registry.
package com.zhy.changeskin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;

/**
 * Finds the resource for a name under the current skin: at night "name_night" before "name", by
 * day "name" before "name_day".
 */
public class ResourceManager {
    private final Resources resources;
    private final String packageName;
    private final SkinManager skinManager;

    ResourceManager(Context context, SkinManager skinManager) {
        this.resources = context.getResources();
        this.packageName = context.getPackageName();
        this.skinManager = skinManager;
    }

    /** The colour for a name, or 0 when the app has none. */
    public int getColor(String name) {
        int id = getColorId(name);
        return id == 0 ? 0 : resources.getColor(id);
    }

    /** The drawable (or mipmap) resource id for a name, or 0 when the app has none. */
    public int getDrawableId(String name) {
        int id = getIdentifier(name, "drawable");
        return id != 0 ? id : getIdentifier(name, "mipmap");
    }

    ColorStateList getColorStateList(String name) {
        int id = getColorId(name);
        return id == 0 ? null : resources.getColorStateList(id);
    }

    int getColorId(String name) {
        return getIdentifier(name, "color");
    }

    private int getIdentifier(String name, String type) {
        String[] names = skinManager.needChangeSkin()
                ? new String[] {name + "_night", name}
                : new String[] {name, name + "_day"};
        for (String candidate : names) {
            int id = resources.getIdentifier(candidate, type, packageName);
            if (id != 0) {
                return id;
            }
        }
        return 0;
    }
}
