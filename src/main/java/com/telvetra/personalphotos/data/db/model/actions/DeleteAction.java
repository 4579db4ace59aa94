/*
 * Implements IAction with fixed results: action id 0 and null action data.
 */
package com.telvetra.personalphotos.data.db.model.actions;

public class DeleteAction implements IAction {

    @Override
    public int getActionId() {
        return 0;
    }

    @Override
    public String getActionData() {
        return null;
    }
}
