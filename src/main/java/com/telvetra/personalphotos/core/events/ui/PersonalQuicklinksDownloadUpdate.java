package com.telvetra.personalphotos.core.events.ui;

/**
 * An update event for personal quicklinks download
 */

public class PersonalQuicklinksDownloadUpdate {

}
