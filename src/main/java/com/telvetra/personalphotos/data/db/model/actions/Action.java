/*
 * Holds two integer codes for picture actions, delete and rename, as instance fields.
 */
package com.telvetra.personalphotos.data.db.model.actions;

public class Action {

    int DELETE_PIC = 10;
    int RENAME_PIC = 20;

}
