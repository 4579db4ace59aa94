package com.telvetra.personalphotos.service.v3.base;

import android.content.Context;

import com.telvetra.personalphotos.common.utils.OSUtils;
import com.telvetra.personalphotos.service.ServiceManager;
import com.telvetra.personalphotos.service.api.personalphotos.config.AndroidConfigResponse;
import com.telvetra.personalphotos.service.api.personalphotos.external_sources.EnableCloudProviderData;
import com.telvetra.personalphotos.service.api.personalphotos.external_sources.EnableCloudProviderResponse;
import com.telvetra.personalphotos.service.api.personalphotos.poll.PollTagsResponse;
import com.telvetra.personalphotos.service.api.personalphotos.uploadface.finish.FinishFaceUploadData;
import com.telvetra.personalphotos.service.api.personalphotos.uploadface.start.StartFaceUploadData;
import com.telvetra.personalphotos.service.api.personalphotos.uploadface.start.StartFaceUploadResponse;
import com.telvetra.personalphotos.service.api.personalphotos.uploadimage.finish.FinishNewUploadData;
import com.telvetra.personalphotos.service.api.personalphotos.uploadimage.start.StartUploadData;
import com.telvetra.personalphotos.service.v3.model.UploadResponse;
import com.telvetra.personalphotos.service.v3.model.requests.AddContactRequest;
import com.telvetra.personalphotos.service.v3.model.requests.DeletePhotosRequest;
import com.telvetra.personalphotos.service.v3.model.requests.LoginRequest;
import com.telvetra.personalphotos.service.v3.model.requests.MapClusterRequest;
import com.telvetra.personalphotos.service.v3.model.requests.RenameRequest;
import com.telvetra.personalphotos.service.v3.model.requests.UploadNetworkImagesRequest;
import com.telvetra.personalphotos.service.v3.model.responses.AddContactResponse;
import com.telvetra.personalphotos.service.v3.model.responses.DeletePhotosResponse;
import com.telvetra.personalphotos.service.v3.model.responses.LoginResponse;
import com.telvetra.personalphotos.service.v3.model.responses.OnBoardingResponse;
import com.telvetra.personalphotos.service.v3.model.responses.SearchResponse;
import com.telvetra.personalphotos.service.v3.model.responses.UploadNetworkImagesResponse;
import com.facebook.stetho.okhttp3.StethoInterceptor;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** This class is the building blocks of RestAPI V3 requests. */
public interface RequestV3Service {

  //region Header fields

  // Content type header
  String HEADER_CONTENT_TYPE = "Content-Type";

  // Authorization header
  String HEADER_AUTHORIZATION = "Authorization";

  // User agent header
  String HEADER_USER_AGENT = "User-Agent";

  // Accepted response language header
  String HEADER_ACCEPT_LANGUAGE = "Accept-Language";

  // Version header
  String HEADER_VERSION = "version";

  // User id header
  String HEADER_UID = "uId";

  // Api key header
  String HEADER_API_KEY = "apiKey";

  // App version header - for android client
  String HEADER_CLIENT_VERSION = "clientVersion";

  // API version header
  String HEADER_ACCEPT_VERSION = "Accept-Version";

  //endregion

  //region Static File Values Fields

  // Json Content type
  String CONTENT_TYPE_APPLICATION_JSON = "application/json";
  //endregion

  //region URLs

  // Configuration fetching url
  String ANDROID_CONFIG = "android/config";

  // Uploading images api
  String IMAGE_UPLOAD_START = "image/upload/start";

  // Finish face uploading api
  String IMAGE_UPLOAD_FINISH = "image/upload/finish";

  // New upload finish api
  String IMAGE_UPLOAD_NEW_FINISH = "image/upload/newfinish";

  // Start image face uploading api
  String IMAGE_UPLOAD_START_FACE = "image/upload/startface";

  // Login user api, v3
  String LOGIN = "login";

  // On boarding api
  String ONBOARDING = "onboarding";

  // Contact sync api
  String ADD_CONTACT = "addContact";

  // Map cluster api
  String MAP_CLUSTER = "tag/mapCluster";

  // Enable external source api
  String EXTERNAL_SOURCE_ENABLE = "externalsource/enable";

  // Rename tag api
  String TAG_RENAME = "tag/rename";

  // Tags poll api
  String TAGS_POLL = "tags/poll";

  // Search tags api
  String TAGS_SEARCH = "tags/search";

  // Search related tags api
  String TAGS_RELATED = "tags/related";

  // Delete photos api
  String PHOTOS_DELETE = "photos/delete";

  // Url for uploading network images
  String UPLOAD_NETWORK_IMAGES = "photos";
  //endregion

  //region Query keys

  // Tag polling - key for tag per page
  String QUERY_TAGS_PER_PAGE = "tagsPerPage";

  // Tag polling - key for previous poll id param
  String QUERY_PREVIOUS_POLL_ID = "previousPollId";

  // Tag polling - key for tag page param
  String QUERY_PAGE = "page";

  // Search apis - query string key
  String QUERY_STRING = "q";
  //endregion

  //region API Requests

  // Login API
  @POST(LOGIN)
  Call<LoginResponse> login(@Body LoginRequest body);

  // Contact sync API
  @POST(ADD_CONTACT)
  Call<AddContactResponse> addContact(
      @Header(HEADER_AUTHORIZATION) String token, @Body AddContactRequest addContactRequest);

  // Get Config from service
  @GET(ANDROID_CONFIG)
  Call<AndroidConfigResponse> androidConfig(@Header(HEADER_AUTHORIZATION) String token);

  // Image startUpload api
  @POST(IMAGE_UPLOAD_START)
  Call<List<UploadResponse>> startUpload(
      @Header(HEADER_AUTHORIZATION) String token, @Body StartUploadData body);

  // Image startUpload Face api
  @POST(IMAGE_UPLOAD_START_FACE)
  Call<StartFaceUploadResponse> startUploadFace(
      @Header(HEADER_AUTHORIZATION) String token, @Body StartFaceUploadData body);

  // Image face upload finish api
  @POST(IMAGE_UPLOAD_FINISH)
  Call<ResponseBody> finishUploadFace(
      @Header(HEADER_AUTHORIZATION) String token, @Body FinishFaceUploadData body);

  // Image upload finish api
  @POST(IMAGE_UPLOAD_NEW_FINISH)
  Call<ResponseBody> finishNewUpload(
      @Header(HEADER_AUTHORIZATION) String token, @Body FinishNewUploadData body);

  // Get on boarding photos api
  @GET(ONBOARDING)
  Call<OnBoardingResponse> onBoarding(@Header(HEADER_AUTHORIZATION) String token);

  // Tag search api
  @GET(TAGS_SEARCH)
  Call<SearchResponse> search(
      @Header(HEADER_AUTHORIZATION) String token, @Query(QUERY_STRING) String query);

  // Rename tag request
  @POST(TAG_RENAME)
  Call<ResponseBody> rename(
      @Header(HEADER_AUTHORIZATION) String token, @Body RenameRequest renameRequest);

  // Create MapCluster
  @POST(MAP_CLUSTER)
  Call<ResponseBody> mapCluster(
      @Header(HEADER_AUTHORIZATION) String token, @Body MapClusterRequest mapClusterRequest);

  // Enable CloudProvider
  @POST(EXTERNAL_SOURCE_ENABLE)
  Call<EnableCloudProviderResponse> enableCloudProvider(
      @Header(HEADER_AUTHORIZATION) String token, @Body EnableCloudProviderData body);

  // Polling call request
  @GET(TAGS_POLL)
  Call<PollTagsResponse> tagsPoll(
      @Header(HEADER_AUTHORIZATION) String token,
      @Query(QUERY_PREVIOUS_POLL_ID) String previousPollId,
      @Query(QUERY_PAGE) int requestPage,
      @Query(QUERY_TAGS_PER_PAGE) int maxTagsPerRequest);

  // First polling call request
  @GET(TAGS_POLL)
  Call<PollTagsResponse> tagsPoll(
      @Header(HEADER_AUTHORIZATION) String token,
      @Query(QUERY_TAGS_PER_PAGE) int maxTagsPerRequest);

  // Delete photos from cloud
  @POST(PHOTOS_DELETE)
  Call<DeletePhotosResponse> deletePhotos (
      @Header(HEADER_AUTHORIZATION) String token, @Body DeletePhotosRequest deletePhotosRequest);

  /**
   * Posts network images to the "photos" path; like the other authorized calls, the token goes in
   * the Authorization header and the body is serialized by the Gson converter.
   */
  @POST(UPLOAD_NETWORK_IMAGES)
  Call<UploadNetworkImagesResponse> uploadNetworkImages(
          @Header(HEADER_AUTHORIZATION) String token, @Body UploadNetworkImagesRequest uploadNetworkImagesRequest);
  //endregion

  class Factory {
    // Default headers to send in all requests
    static Map<String, HeaderField> headerFields = new HashMap<>();

    static {
      // These headers are added to every request by AddHeaderInterceptor; a HashMap keeps one
      // value per header name, so a second put for the same name replaces the first.
      headerFields.put(HEADER_ACCEPT_LANGUAGE, new StaticHeaderField("en;q=1"));
      headerFields.put(HEADER_ACCEPT_VERSION, new StaticHeaderField("v3"));
      headerFields.put(HEADER_CONTENT_TYPE, new ContentTypeField());
      headerFields.put(HEADER_USER_AGENT, new UserAgentField());
      headerFields.put(HEADER_API_KEY, new StaticHeaderField("YOUR_API_KEY"));
      headerFields.put(HEADER_CLIENT_VERSION, new AppVersionField());
      headerFields.put(HEADER_VERSION, new StaticHeaderField("2.2"));
    }

    /**
     * OkHttp interceptor that rebuilds each outgoing request with the default headers from
     * headerFields before passing it down the chain.
     */
    private static class AddHeaderInterceptor implements Interceptor {
      private final Context context;

      /**
       * The context is kept so header values that depend on the device or app, such as user agent
       * and app version, can be read on every request.
       */
      private AddHeaderInterceptor(Context context) {
        this.context = context;
      }

      @Override
      public Response intercept(Interceptor.Chain chain) throws IOException {
        // Requests are immutable, so a builder is taken from the original and the headers are
        // added to it.
        Request.Builder request = chain.request().newBuilder();

        for (String key : headerFields.keySet()) {
          // Values are computed per request, so dynamic fields pick up current values rather than
          // ones fixed at start-up.
          request.header(key, headerFields.get(key).getValue(context));
        }

        // The rebuilt request, not the original, is sent on; without it the added headers would be
        // lost.
        return chain.proceed(request.build());
      }
    }

    /**
     * Must be registered before the Gson factory: Retrofit asks factories in order, and this one
     * wraps the next converter so empty bodies become null instead of a parse error.
     */
    static class NullOnEmptyConverterFactory extends Converter.Factory {
      @Override
      public Converter<ResponseBody, ?> responseBodyConverter(
          Type type, Annotation[] annotations, Retrofit retrofit) {
        // Looks up the converter that would have handled this type if this factory were absent,
        // here the Gson one.
        final Converter<ResponseBody, ?> delegate =
            retrofit.nextResponseBodyConverter(this, type, annotations);

        // Returns null for an empty response body
        return new Converter<ResponseBody, Object>() {
          @Override
          public Object convert(ResponseBody body) throws IOException {
            // Only a declared length of exactly zero counts as empty; an unknown length, reported
            // as -1, still goes to the delegate.
            if (body.contentLength() == 0) {
              return null;
            } else {
              return delegate.convert(body);
            }
          }
        };
      }
    }

    /** Factory method that supplies a RequestV3Service. */
    public static RequestV3Service create(Context context, String endpointUrl) {
      // Builds one client per create call with the header, Stetho and logging interceptors and the
      // configured timeouts.
      OkHttpClient.Builder client = new OkHttpClient.Builder();

      // Added first among application interceptors, so the interceptors added later see the
      // default headers.
      client.addInterceptor(new AddHeaderInterceptor(context));

      // Set the timeouts of the calls
      client.connectTimeout(
          ServiceManager.getInstance(null).getServiceConfig().getConnectionTimeout() * 1000,
          TimeUnit.MILLISECONDS);
      // The same connection timeout value is used for all three timeouts; with a value of 30
      // seconds each becomes 30000 ms.
      client.readTimeout(
          ServiceManager.getInstance(null).getServiceConfig().getConnectionTimeout() * 1000,
          TimeUnit.MILLISECONDS);
      // The configured value is in seconds and is multiplied by 1000 for milliseconds; a value of
      // 0 means no timeout in OkHttp.
      client.writeTimeout(
          ServiceManager.getInstance(null).getServiceConfig().getConnectionTimeout() * 1000,
          TimeUnit.MILLISECONDS);

      // For http watching
      client.networkInterceptors().add(new StethoInterceptor());

      // Logging at BASIC writes the request line and response status without headers or bodies.
      okhttp3.logging.HttpLoggingInterceptor logging = new okhttp3.logging.HttpLoggingInterceptor();
      logging.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BASIC);
      client.addInterceptor(logging);

      // The converter order matters: NullOnEmptyConverterFactory must come before
      // GsonConverterFactory, otherwise Gson claims every type first.
      Retrofit retrofit =
          new Retrofit.Builder()
              .baseUrl(endpointUrl)
              .addConverterFactory(new Factory.NullOnEmptyConverterFactory())
              .addConverterFactory(GsonConverterFactory.create())
              .client(client.build())
              .build();

      // Returns a proxy whose methods map onto the annotated endpoints, resolved against
      // endpointUrl.
      return retrofit.create(RequestV3Service.class);
    }

    /**
     * One default header whose value may depend on the context.
     */
    private interface HeaderField {
      String getValue(Context context);
    }

    /**
     * Header with a fixed value; the context is ignored.
     */
    private static final class StaticHeaderField implements HeaderField {
      private String value;

      StaticHeaderField(String value) {
        this.value = value;
      }

      public String getValue(Context context) {
        return value;
      }
    }

    /**
     * Always declares JSON content, matching the Gson converter used for request bodies.
     */
    private static class ContentTypeField implements HeaderField {
      @Override
      public String getValue(Context context) {
        return CONTENT_TYPE_APPLICATION_JSON;
      }
    }

    /**
     * Value comes from OSUtils for each request.
     */
    private static class UserAgentField implements HeaderField {
      @Override
      public String getValue(Context context) {
        return OSUtils.getUserAgent(context);
      }
    }

    /**
     * Sends the app version name as clientVersion.
     */
    private static class AppVersionField implements HeaderField {
      @Override
      public String getValue(Context context) {
        return OSUtils.getPPAppVersionName(context);
      }
    }
  }

}
