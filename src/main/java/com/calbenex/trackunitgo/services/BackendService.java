/*
 * Declares the backend calls as Retrofit methods, each returning an unexecuted Call that the
 * wrapper classes either enqueue, with callbacks on the main thread through BackendClient, or
 * execute on their own worker threads. The paths are relative, so they resolve against whatever
 * base URL BackendClient was built with. The list calls deserialize straight into Realm model
 * classes, which SyncService inserts into the store as they are.
 */
package com.calbenex.trackunitgo.services;

import com.calbenex.trackunitgo.services.realm.models.RealmLiveUnit;
import com.calbenex.trackunitgo.services.realm.models.RealmMachine;
import com.calbenex.trackunitgo.services.realm.models.RealmUnitCategory;
import com.calbenex.trackunitgo.services.realm.models.RealmUnitGroup;
import com.calbenex.trackunitgo.services.realm.models.RealmUser;
import com.calbenex.trackunitgo.services.request.LoginRequest;
import com.calbenex.trackunitgo.services.request.TwilioTokenRequest;
import com.calbenex.trackunitgo.services.response.EventResponse;
import com.calbenex.trackunitgo.services.response.FollowUnitsResponse;
import com.calbenex.trackunitgo.services.response.GetFollowedUnitsResponse;
import com.calbenex.trackunitgo.services.response.GetLicenseAcceptResponse;
import com.calbenex.trackunitgo.services.response.GetLicensesResponse;
import com.calbenex.trackunitgo.services.response.GetUnitResponse;
import com.calbenex.trackunitgo.services.response.LiveUnitsResponse;
import com.calbenex.trackunitgo.services.response.LoginResponse;
import com.calbenex.trackunitgo.services.response.NewChatActivityResponse;
import com.calbenex.trackunitgo.services.response.TwilioTokenResponse;
import com.google.gson.JsonObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The backend's REST calls (paths relative to the base URL setting) and its GraphQL endpoint.
 */
public interface BackendService {

    /**
     * Carries a session token only if one is already stored when the call is made.
     */
    @POST("auth/login")
    Call<LoginResponse> login(@Body LoginRequest request);

    @GET("terms")
    Call<GetLicensesResponse> getLicenses();

    @POST("terms/{id}/accept")
    Call<GetLicenseAcceptResponse> postAcceptLicense(@Path("id") String termsAndConditionsId);

    /**
     * Takes an int id, while follow and unfollow take a String; all three put the id into the same
     * path.
     */
    @GET("follow/{unitId}")
    Call<GetFollowedUnitsResponse.FollowElement> getFollowedUnit(@Path("unitId") int unitId);

    @POST("follow/{unitId}")
    Call<FollowUnitsResponse> addFollowedUnit(@Path("unitId") String unitId);

    @DELETE("follow/{unitId}")
    Call<FollowUnitsResponse> removeFollowedUnit(@Path("unitId") String unitId);

    /**
     * Sent as ?offset=..&count=.. to page through the chat activity list.
     */
    @GET("chat/activity")
    Call<NewChatActivityResponse> getNewActivities(@Query("offset") int offset, @Query("count") int count);

    /**
     * The explicit header stops the interceptor from adding the session token, so the chat token
     * is requested with the token the caller passes.
     */
    @POST("chat/token")
    Call<TwilioTokenResponse> getTwilioToken(@Header("Authorization") String authorization, @Body TwilioTokenRequest request);

    @GET("units/{unitId}")
    Call<GetUnitResponse> getUnit(@Path("unitId") int unitId);

    @GET("units/{unitId}/live")
    Call<LiveUnitsResponse.LiveUnit> getLiveUnit(@Path("unitId") int unitId);

    @GET("machines/{machineId}/events")
    Call<List<EventResponse>> getEventHistory(@Path("machineId") int machineId);

    @GET("events/{eventId}")
    Call<EventResponse> getEvent(@Path("eventId") String eventId);

    /**
     * This can answer 304 because the interceptor sends If-None-Match; SyncService takes a 304 to
     * mean the stored machines are unchanged.
     */
    @GET("machines")
    Call<List<RealmMachine>> getMachines();

    @GET("units/live")
    Call<List<RealmLiveUnit>> getLiveUnits();

    @GET("groups")
    Call<List<RealmUnitGroup>> getGroups();

    @GET("categories")
    Call<List<RealmUnitCategory>> getCategories();

    @GET("user")
    Call<RealmUser> getUser();

    /**
     * One endpoint serves every GraphQL operation. GraphQlClient builds the body from
     * operationName and variables and reads data or errors out of the returned JSON.
     */
    @POST("graphql")
    Call<JsonObject> graphql(@Body JsonObject request);
}
