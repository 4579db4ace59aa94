/*
 * Retrofit interface for sending raw bytes by HTTP PUT to a full URL given on each call; the
 * nested Factory builds it with a default OkHttp client and a Gson converter.
 */
package com.telvetra.personalphotos.service.v3.base;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface AmazonService {
    @PUT
    @Headers("Content-Type: application/octet-stream")
    Call<ResponseBody> uploadPhoto(@Url String url, @Body RequestBody file);

    class Factory {

        public static AmazonService create() {

            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            // Retrofit.Builder needs a base URL, but the absolute @Url value on each call replaces
            // it.
            Retrofit retrofit = new retrofit2.Retrofit.Builder().addConverterFactory(GsonConverterFactory.create()).baseUrl("https://photo-uploads.example").client(clientBuilder.build()).build();
            return retrofit.create(AmazonService.class);
        }
    }

}
