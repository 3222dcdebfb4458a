/*
 * Names ViewPager's page change callbacks as a local type and adds no methods.
 */
package in.fenravo.widget;

import android.support.v4.view.ViewPager;

public interface PageChangeListener extends ViewPager.OnPageChangeListener
{
}
