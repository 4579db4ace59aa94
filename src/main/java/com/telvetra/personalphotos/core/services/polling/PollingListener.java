/*
 * Callback contract for a paged poll: start with page and section counts, each tags response, then
 * the end.
 */
package com.telvetra.personalphotos.core.services.polling;

import com.telvetra.personalphotos.service.api.personalphotos.poll.PollTagsResponse;

public interface PollingListener {
    public void onPollingStarted(int pageNumber, int numberOfSections);

    public void onResponseReceived(PollTagsResponse tagsPollResponse);

    public void onPollingFinished();
}
