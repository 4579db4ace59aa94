/*
 * Callback interface for a data source: one method reports a range of items added at a start
 * position, the other reports that population has ended.
 */
package com.telvetra.personalphotos.ui.adapters.smartwrapper;

public interface SmartCursorListener {
    void onDataCountChanged(int start, int count);
    void onDataPopulationComplete();
}
