/*
 * A ViewPager page-change listener that also accepts a second listener through
 * setOnPageChangeListener.
 */
package com.talvetra.molive.kuso.common.view;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

  void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

}
