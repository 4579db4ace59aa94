/*
 * Wraps the app's Retrofit services so callers get ready-made Call objects. The constructor builds
 * one RequestV3Service for the app's API and one AmazonService for raw photo uploads. Each API
 * method derives an authorization string from default SharedPreferences before delegating: the
 * stored USER_ID, or the device id from OSUtils when none is stored, followed by a colon. Nothing
 * here runs a request; callers must call execute() or enqueue() on the returned Call. Preferences
 * are reread on every call, so a changed USER_ID applies to the next request without rebuilding
 * this object.
 */
package com.telvetra.personalphotos.service.v3.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.telvetra.personalphotos.common.utils.OSUtils;
import com.telvetra.personalphotos.service.ServiceConstants;
import com.telvetra.personalphotos.service.api.personalphotos.poll.PollTagsResponse;
import com.telvetra.personalphotos.service.api.personalphotos.uploadface.start.StartFaceUploadData;
import com.telvetra.personalphotos.service.v3.model.Action;
import com.telvetra.personalphotos.service.v3.model.Image;
import com.telvetra.personalphotos.service.v3.model.UploadResponse;
import com.telvetra.personalphotos.service.v3.model.requests.AddContactRequest;
import com.telvetra.personalphotos.service.v3.model.requests.DeletePhotosRequest;
import com.telvetra.personalphotos.service.v3.model.requests.FinishNewUploadRequest;
import com.telvetra.personalphotos.service.v3.model.requests.FinishUploadRequest;
import com.telvetra.personalphotos.service.v3.model.requests.LoginRequest;
import com.telvetra.personalphotos.service.v3.model.requests.MapClusterRequest;
import com.telvetra.personalphotos.service.v3.model.requests.RenameRequest;
import com.telvetra.personalphotos.service.v3.model.requests.StartUploadRequest;
import com.telvetra.personalphotos.service.v3.model.requests.UploadNetworkImagesRequest;
import com.telvetra.personalphotos.service.v3.model.responses.AddContactResponse;
import com.telvetra.personalphotos.service.v3.model.responses.DeletePhotosResponse;
import com.telvetra.personalphotos.service.v3.model.responses.LoginResponse;
import com.telvetra.personalphotos.service.v3.model.responses.OnBoardingResponse;
import com.telvetra.personalphotos.service.v3.model.responses.SearchResponse;
import com.telvetra.personalphotos.service.v3.model.responses.StartFaceUploadResponse;
import com.telvetra.personalphotos.service.v3.model.responses.UploadNetworkImagesResponse;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MediaType;

import java.net.URLEncoder;
import java.util.List;

import retrofit2.Call;

public class RequestManager {
  /**
   * The log tag is built from the simple class name, so it reads RequestManager.
   */
  private static final String TAG = RequestManager.class.getSimpleName();

  /**
   * Kept for the life of this object and used on each call to read default SharedPreferences and,
   * as the fallback user id, the device id.
   */
  private Context context;
  /**
   * Created once in the constructor and reused for every authorized call; it is protected, so
   * subclasses can reach or replace it.
   */
  protected RequestV3Service requestV3Service;
  protected AmazonService amazonService;

  /**
   * Builds both service clients eagerly, so construction does the Retrofit setup and later calls
   * only create Call objects; the API base URL comes from ServiceConstants.getURL(true).
   */
  public RequestManager(Context context) {
    this.context = context;
    requestV3Service = RequestV3Service.Factory.create(context, ServiceConstants.getURL(true));
    amazonService = AmazonService.Factory.create();
  }

  /**
   * Sends the request as given with the derived authorization; for example, a stored USER_ID of
   * u42 yields the authorization string u42:.
   */
  public Call<AddContactResponse> addContact(AddContactRequest request) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    String userToken = sharedPreferences.getString("USER_TOKEN", "");
    String userID = sharedPreferences.getString("USER_ID", OSUtils.getDeviceId(context));
    String authorization = userID + ":";

    return requestV3Service.addContact(authorization, request);
  }

  /**
   * Wraps the given strings in a DeletePhotosRequest through setImages before sending; the log
   * line records only a fixed placeholder, not the authorization value.
   */
  public Call<DeletePhotosResponse> deletePhotos(List<String> url) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    String userToken = sharedPreferences.getString("USER_TOKEN", "");
    String userID = sharedPreferences.getString("USER_ID", OSUtils.getDeviceId(context));
    String authorization = userID + ":";
    Log.v(TAG, "authorization: <redacted>");
    DeletePhotosRequest request = new DeletePhotosRequest();
    request.setImages(url);
    return requestV3Service.deletePhotos(authorization, request);
  }

  public Call<ResponseBody> finishNewUpload(FinishNewUploadRequest request) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    String userToken = sharedPreferences.getString("USER_TOKEN", "");
    String userID = sharedPreferences.getString("USER_ID", OSUtils.getDeviceId(context));
    String authorization = userID + ":";
    return null;
  }

  public Call<ResponseBody> finishUploadFace(FinishUploadRequest request) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    String userToken = sharedPreferences.getString("USER_TOKEN", "");
    String userID = sharedPreferences.getString("USER_ID", OSUtils.getDeviceId(context));
    String authorization = userID + ":";
    return null;
  }

  /**
   * Unlike the other API calls here, this passes the request alone, with no authorization string.
   */
  public Call<LoginResponse> login(LoginRequest request) {
    return requestV3Service.login(request);
  }

  /**
   * Forwards the request with the derived authorization and returns a raw ResponseBody call,
   * leaving parsing to the caller.
   */
  public Call<ResponseBody> mapCluster(MapClusterRequest request) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    String userToken = sharedPreferences.getString("USER_TOKEN", "");
    String userID = sharedPreferences.getString("USER_ID", OSUtils.getDeviceId(context));
    String authorization = userID + ":";
    return requestV3Service.mapCluster(authorization, request);
  }

  /**
   * Takes no request body; the authorization string is the only input the service receives.
   */
  public Call<OnBoardingResponse> onBoarding() {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    String userToken = sharedPreferences.getString("USER_TOKEN", "");
    String userID = sharedPreferences.getString("USER_ID", OSUtils.getDeviceId(context));
    String authorization = userID + ":";
    Log.v(TAG, "authorization: <redacted>");
    return requestV3Service.onBoarding(authorization);
  }

  /**
   * Like mapCluster, this yields an unparsed ResponseBody call carrying the derived authorization.
   */
  public Call<ResponseBody> rename(RenameRequest request) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    String userToken = sharedPreferences.getString("USER_TOKEN", "");
    String userID = sharedPreferences.getString("USER_ID", OSUtils.getDeviceId(context));
    String authorization = userID + ":";
    return requestV3Service.rename(authorization, request);
  }

  /**
   * Form-encodes the search text before handing it to the service, so spaces and reserved
   * characters survive as a URL value; for example, beach day becomes beach+day.
   */
  public Call<SearchResponse> search(String text) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    String userToken = sharedPreferences.getString("USER_TOKEN", "");
    String userID = sharedPreferences.getString("USER_ID", OSUtils.getDeviceId(context));
    String authorization = userID + ":";
    Log.v(TAG, "authorization: <redacted>");
    return requestV3Service.search(authorization, URLEncoder.encode(text));
  }

  public Call<List<UploadResponse>> startUpload(List<Image> imageList, Action action) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    String userToken = sharedPreferences.getString("USER_TOKEN", "");
    String userID = sharedPreferences.getString("USER_ID", OSUtils.getDeviceId(context));
    String authorization = userID + ":";
    StartUploadRequest request = new StartUploadRequest();
    request.setImageList(imageList);
    request.setAction(action);
    return null;
  }

  public Call<StartFaceUploadResponse> startUploadFace(StartFaceUploadData uploadData) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    String userToken = sharedPreferences.getString("USER_TOKEN", "");
    String userID = sharedPreferences.getString("USER_ID", OSUtils.getDeviceId(context));
    String authorization = userID + ":";
    return null;
  }


  /**
   * Uses the preference-derived authorization and always passes the fixed value 50 as the second
   * argument.
   */
  public Call<PollTagsResponse> tagsPoll() {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    String userToken = sharedPreferences.getString("USER_TOKEN", "");
    String userID = sharedPreferences.getString("USER_ID", OSUtils.getDeviceId(context));
    String authorization = userID + ":";
    return requestV3Service.tagsPoll(authorization, 50);
  }

  /**
   * Unlike the no-argument overload, this takes the token from the caller rather than from
   * preferences and passes caller-chosen page and limit values; only the user id still comes from
   * preferences.
   */
  public Call<PollTagsResponse> tagsPoll(String userToken, int page, int limit) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    String userID = sharedPreferences.getString("USER_ID", OSUtils.getDeviceId(context));
    String authorization = userID + ":";
    // The token argument is passed through to the service.
    return requestV3Service.tagsPoll(authorization, userToken, page, limit);
  }

  /**
   * Sends the caller's request unchanged with the derived authorization.
   */
  public Call<UploadNetworkImagesResponse> uploadNetworkImages(UploadNetworkImagesRequest request) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    String userToken = sharedPreferences.getString("USER_TOKEN", "");
    String userID = sharedPreferences.getString("USER_ID", OSUtils.getDeviceId(context));
    String authorization = userID + ":";
    return requestV3Service.uploadNetworkImages(authorization, request);
  }

  /**
   * Skips the authorization scheme: AmazonService uses the signature string as the complete upload
   * URL, and the whole image is held in memory as a byte array.
   */
  public Call<ResponseBody> uploadPhoto(String signature, byte[] bytes) {

    RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpg"), bytes);

    return amazonService.uploadPhoto(signature, requestFile);
  }
}
