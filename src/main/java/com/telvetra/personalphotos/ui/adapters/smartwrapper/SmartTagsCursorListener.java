/*
 * Extends the cursor listener with a callback that receives a list of category indexes.
 */
package com.telvetra.personalphotos.ui.adapters.smartwrapper;

import java.util.List;

public interface SmartTagsCursorListener extends SmartCursorListener {
    void onDataChanged(List<Integer> categoryIndexes);
}
