/*
 * Stateless map step for the clear-cache chain: it recreates the cache directories after clearing
 * and passes its Boolean input through unchanged.
 */
package in.fenravo.ui.setting;

import rx.functions.Func1;

import in.fenravo.utils.AppUtils;

public final class ClearCacheFunc implements Func1<Boolean, Boolean> {

    public static final ClearCacheFunc instance = new ClearCacheFunc();

    private ClearCacheFunc() {

    }

    @Override
    public Boolean call(Boolean aBoolean) {

        AppUtils.createCacheDirs();
        return aBoolean;
    }
}
