/*
 * Declares one method that maps a list of shared image names to their transition views in a map.
 */
package com.telvetra.personalphotos.ui.fragments.interfaces;

import android.view.View;

import java.util.List;
import java.util.Map;

public interface PhotoTransitionCoordinator
{
    void mapImageTransition(List<String> sharedImageNames, Map<String, View> mapTransitionSharedElements);
}
