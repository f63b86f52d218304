/*
 * Declares the JSON endpoints as Retrofit calls, each a POST whose path starts with "/" and so
 * resolves from the host root. Only getTouristRegion sends no body, and only getRoutePlan adds an
 * Accept header.
 */
package com.solvorio.wheelnavi.util;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface RetrofitIF {

    //recommend_route
    @POST("/getRecommendRoute")
    Call<JsonObject> getRecommendRoute(@Body JsonObject data);

    //tour_region
    @POST("/getTouristRegion")
    Call<JsonObject> getTouristRegion();

    //route_plan
    @Headers({"Accept: application/json"})
    @POST("/getRoutePlan")
    Call<JsonObject> getRoutePlan(@Body JsonObject data);

    //POI
    @POST("/getTouristPOI")
    Call<JsonObject> getTouristPOI(@Body JsonObject data);
}
