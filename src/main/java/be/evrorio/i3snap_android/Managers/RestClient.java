/*
 * Declares the server's endpoints as a Retrofit interface and builds a ready service for them.
 * Each call site asks getApiService for a fresh service, which reads the endpoint from
 * ConnectionManager and the stored Token at that moment. Every endpoint is asynchronous: it
 * returns void and reports through a Callback with the raw JsonElement, leaving parsing to the
 * caller.
 */
package be.evrorio.i3snap_android.Managers;

import android.content.Context;

import be.evrorio.i3snap_android.models.Token;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * Builds the Retrofit service for the server named by the ConnectionManager. The stored token, if
 * any, goes with every request in the Authorization header.
 */
public class RestClient {

    /**
     * Void methods with a Callback make Retrofit run each request off the calling thread and
     * deliver the result on Android's main thread.
     */
    public interface ApiService {

        @FormUrlEncoded
        @POST("/login")
        void signIn(@Field("email") String email, @Field("password") String password, Callback<JsonElement> callback);

        @Multipart
        @POST("/images")
        void uploadImage(@Part("file") TypedFile file, Callback<JsonElement> callback);

        /**
         * Same PUT as the next overload, but also sends the board content.
         */
        @FormUrlEncoded
        @PUT("/boards/{id}")
        void updateBoard(@Path("id") long id, @Field("content") String content, @Field("thumbnail") String thumbnail, @Field("keywords") List<String> keywords, Callback<JsonElement> callback);

        @FormUrlEncoded
        @PUT("/boards/{id}")
        void updateBoard(@Path("id") long id, @Field("thumbnail") String thumbnail, @Field("keywords") List<String> keywords, Callback<JsonElement> callback);

        /**
         * Sends a JSON object as the request body; unlike the other board calls, its id is a
         * String.
         */
        @POST("/boards/{id}/changes")
        void modifyBoard(@Path("id") String id, @Body JsonObject changes, Callback<JsonElement> callback);

        @FormUrlEncoded
        @POST("/boards/{id}/invites")
        void invite(@Path("id") long id, @Field("code") String code, @Field("email") String email, Callback<JsonElement> callback);

        @POST("/boards/{id}/mirror")
        void mirrorBoard(@Path("id") long id, @Body JsonObject body, Callback<JsonElement> callback);

        /**
         * The code goes as a query parameter because this request has no body.
         */
        @DELETE("/boards/{id}/mirror")
        void stopMirroringBoard(@Path("id") long id, @Query("code") String code, Callback<JsonElement> callback);
    }

    public static ApiService getApiService(Context context) {
        Token token = TokenManager.getCurrentToken(context);
        // The token is read once, here; a service built before sign-in never sends the header, so
        // sign-in must come before a service is built.
        final String tokenString = token == null ? null : token.getToken();

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(RealmManager.getConnectionManager(context).getApiUrl())
                .setConverter(new GsonConverter(ConstantManager.buildGson()))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // Without a stored token the request goes out with no Authorization header
                        // at all.
                        if (tokenString != null) {
                            request.addHeader("Authorization", "Bearer " + tokenString);
                        }
                    }
                })
                .build();
        return restAdapter.create(ApiService.class);
    }
}
