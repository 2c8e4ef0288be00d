/*
 * Orders VerticalViewPager page items by ascending position; items at 3 and 5 compare as -2, so 3
 * sorts first.
 */
package com.obvaren.emicall.ui;

import java.util.Comparator;

final class ViewPagerItemComparator implements Comparator {

    @Override
    public final int compare(Object obj, Object obj1) {
        VerticalViewPager.PageItem l = (VerticalViewPager.PageItem)obj;
        VerticalViewPager.PageItem l2 = (VerticalViewPager.PageItem)obj1;
        return l.position - l2.position;
    }

    ViewPagerItemComparator() {
    }
}
