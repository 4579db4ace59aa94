// Stand-in for Google Play services' Task (play-services-gcm), which no registry serves: Play
// services is a host program on the device.
package com.google.android.gms.gcm;

public abstract class Task {
}
