package com.telvetra.personalphotos.service.v3.base;

import e.aa;
import e.ac;
import e.w;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Url;

/**
 * Sends raw bytes by HTTP PUT to a full upload URL passed in per call.
 */
public interface AmazonService {
    @PUT
    @Headers("Content-Type: application/octet-stream")
    Call<ac> uploadPhoto(@Url String url, @Body aa file);

    class Factory {

        public static AmazonService create() {

            w.a_2 clientBuilder = new w.a_2();
            // Retrofit requires a base URL even though every call here supplies its own.
            Retrofit retrofit = new retrofit2.Retrofit.Builder().addConverterFactory(GsonConverterFactory.create()).baseUrl("https://photo-uploads.example").client(clientBuilder.b()).build();
            return retrofit.create(AmazonService.class);
        }
    }

}
