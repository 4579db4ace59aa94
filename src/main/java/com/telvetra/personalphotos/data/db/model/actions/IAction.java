/*
 * Describes an action by an integer id plus a string of associated data.
 */
package com.telvetra.personalphotos.data.db.model.actions;

public interface IAction {

    int getActionId();
    String getActionData();
}
