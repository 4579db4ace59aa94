/*
 * Lets child pages ask whether the host pager is in the middle of a swipe.
 */
package com.telvetra.personalphotos.ui.fragments.main;

public interface MainViewPagerListener {
    boolean isSwiping();
}
