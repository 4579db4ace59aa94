/*
 * Requests one page of a tags poll for a given previous poll id and page number. It returns a
 * PollTagsResponse whose success flag is true only for an HTTP 200 reply. getPageNum exposes which
 * page this request asked for.
 */
package com.telvetra.personalphotos.service.api.personalphotos.poll;

import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.service.api.personalphotos.AbstractPersonalPhotosRequest;
import com.telvetra.personalphotos.service.api.personalphotos.PpApi;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class PollingRequest extends AbstractPersonalPhotosRequest<PollTagsResponse> {

    private long mPollId;
    /**
     * mNumOfPages is only written to the debug log and does not change the call.
     */
    private int mPageNum, mNumOfPages;

    public PollingRequest(long mPollId, int mPageNum, int mNumOfPages) {
        this.mPollId = mPollId;
        this.mPageNum = mPageNum;
        this.mNumOfPages = mNumOfPages;
    }

    @Override
    public PollTagsResponse executeApi(PpApi ppApi) {
        Logger.d("PollFlow", "executing request: {\nprevPollId: " + mPollId + "\npage: " + mPageNum + "\ntotalPageCount: " + mNumOfPages + "\n}");
        PollTagsResponse response;
        try {
            // The page size is fixed at 100, and the previous poll id is sent as a decimal string,
            // e.g. 42 becomes "42".
            Call<PollTagsResponse> call = ppApi.getApi().tagsPoll(ppApi.getAuthorization(), String.valueOf(mPollId), mPageNum, 100);
            Response<PollTagsResponse> responseServer = call.execute();
            // Only an exact 200 counts; any other code, such as 204, yields an empty response with
            // success false.
            if (responseServer.code()==200){
                response = responseServer.body();
                Logger.d("PollFlow", response.toString());
                response.setSuccess(true);
            }
            else{
                response = new PollTagsResponse();
                response.setSuccess(false);
            }
        } catch (IOException e){
            e.printStackTrace();
            response = new PollTagsResponse();
            response.setSuccess(false);
        }
        return response;
    }

    public int getPageNum() {
        return mPageNum;
    }
}
