/*
 * Thin wrappers that enqueue the follow calls on the shared backend service, so each callback runs
 * on the main thread and each request carries the session token that BackendClient adds.
 */
package com.calbenex.trackunitgo.services;

import com.calbenex.trackunitgo.services.response.FollowUnitsResponse;
import com.calbenex.trackunitgo.services.response.GetFollowedUnitsResponse;

import retrofit2.Callback;

/**
 * The signed-in user's followed units: look up, follow, unfollow.
 */
public class FollowApiClient {

    private static final FollowApiClient instance = new FollowApiClient();

    public static FollowApiClient getInstance() {
        return instance;
    }

    /**
     * The service is fetched on every call, so a base URL change applies to the next request.
     */
    public void getFollowedUnit(int unitId, Callback<GetFollowedUnitsResponse.FollowElement> cb) {
        BackendClient.getInstance().getService().getFollowedUnit(unitId).enqueue(cb);
    }

    public void addFollowedUnit(String unitId, Callback<FollowUnitsResponse> cb) {
        BackendClient.getInstance().getService().addFollowedUnit(unitId).enqueue(cb);
    }

    public void removeFollowedUnit(String unitId, Callback<FollowUnitsResponse> cb) {
        BackendClient.getInstance().getService().removeFollowedUnit(unitId).enqueue(cb);
    }
}
