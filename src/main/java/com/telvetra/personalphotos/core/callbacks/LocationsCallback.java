/*
 * Callback delivering a list of location strings to its implementer.
 */
package com.telvetra.personalphotos.core.callbacks;

import java.util.List;

public interface LocationsCallback {
    public void onLocationsAvailable(List<String> locations);
}
