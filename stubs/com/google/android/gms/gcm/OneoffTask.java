// Stand-in for Google Play services' OneoffTask (play-services-gcm), which no registry serves:
// Play services is a host program on the device. jobqueue's GcmScheduler builds one per wake-up.
package com.google.android.gms.gcm;

import android.os.Bundle;

public class OneoffTask extends Task {

    private OneoffTask() {
    }

    public static class Builder {

        public Builder setRequiredNetwork(int requiredNetworkState) {
            return this;
        }

        public Builder setPersisted(boolean isPersisted) {
            return this;
        }

        public Builder setService(Class<? extends GcmTaskService> gcmTaskService) {
            return this;
        }

        public Builder setTag(String tag) {
            return this;
        }

        public Builder setExtras(Bundle extras) {
            return this;
        }

        public Builder setExecutionWindow(long windowStartDelaySeconds, long windowEndDelaySeconds) {
            return this;
        }

        /**
         * Every builder setting is ignored here, unlike Play services, whose task keeps them.
         */
        public OneoffTask build() {
            return new OneoffTask();
        }
    }
}
