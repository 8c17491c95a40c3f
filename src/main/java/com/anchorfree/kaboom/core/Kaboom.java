package com.anchorfree.kaboom.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.anchorfree.kaboom.App;
import com.anchorfree.kaboom.R;
import com.anchorfree.kaboom.core.pojo.PostItem;
import com.anchorfree.kaboom.core.pojo.request.CommentRequest;
import com.anchorfree.kaboom.core.pojo.request.PostRequest;
import com.anchorfree.kaboom.core.pojo.request.SendRequest;
import com.anchorfree.kaboom.core.pojo.response.BasicResponse;
import com.anchorfree.kaboom.core.pojo.response.CommentsResponse;
import com.anchorfree.kaboom.core.pojo.response.FriendsResponse;
import com.anchorfree.kaboom.core.pojo.response.PostItemResponse;
import com.anchorfree.kaboom.core.pojo.response.PostResponse;
import com.anchorfree.kaboom.core.pojo.response.PostsResponse;
import com.anchorfree.kaboom.core.pojo.response.SendPostResponse;
import com.anchorfree.kaboom.core.pojo.response.UploadResponse;

import java.security.SecureRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Client of the app's server at the api_endpoint setting. Every call carries this install's user
 * id, made once and kept in the default shared preferences; callbacks arrive on the main thread.
 */
public class Kaboom {

    private static final Logger logger = LoggerFactory.getLogger(Kaboom.class);
    private static final String USER_ID_KEY = "user_id";
    private static Kaboom instance;

    private final int id;
    private final Api api;

    interface Api {
        @GET("/posts")
        void getPosts(@Query("type") String type, @Query("unread") boolean unreadOnly, Callback<PostsResponse> callback);

        @POST("/posts")
        void sendPost(@Body PostRequest request, Callback<PostResponse> callback);

        @POST("/posts/send")
        void sendPost(@Body SendRequest request, Callback<SendPostResponse> callback);

        @GET("/posts/{shortlink}")
        void getPost(@Path("shortlink") String shortlink, Callback<PostItemResponse> callback);

        @DELETE("/posts/{shortlink}")
        void removePost(@Path("shortlink") String shortlink, Callback<BasicResponse> callback);

        @GET("/posts/{shortlink}/comments")
        void getComments(@Path("shortlink") String shortlink, Callback<CommentsResponse> callback);

        @POST("/posts/{shortlink}/comments")
        void postComment(@Path("shortlink") String shortlink, @Body CommentRequest request, Callback<BasicResponse> callback);

        @GET("/friends")
        void getFriends(Callback<FriendsResponse> callback);

        @FormUrlEncoded
        @POST("/profile/name")
        void setUsername(@Field("name") String name, Callback<Object> callback);

        @FormUrlEncoded
        @POST("/profile/avatar")
        void setAvatar(@Field("avatar") String avatar, Callback<Object> callback);

        @FormUrlEncoded
        @POST("/uploads")
        UploadResponse prepareUpload(@Field("type") String type);

        @FormUrlEncoded
        @POST("/push")
        void registerPush(@Field("token") String token, Callback<BasicResponse> callback);
    }

    private Kaboom(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (!preferences.contains(USER_ID_KEY)) {
            preferences.edit().putInt(USER_ID_KEY, 1 + new SecureRandom().nextInt(Integer.MAX_VALUE - 1)).apply();
        }
        id = preferences.getInt(USER_ID_KEY, 0);
        api = new RestAdapter.Builder()
                .setEndpoint(context.getString(R.string.api_endpoint))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("X-User-Id", Integer.toString(id));
                    }
                })
                .build()
                .create(Api.class);
    }

    public static synchronized Kaboom getInstance() {
        if (instance == null) {
            instance = new Kaboom(App.get());
        }
        return instance;
    }

    /**
     * The clock that post create, open and expire times are compared with.
     */
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * This user's id, the one the server puts on this user's posts.
     */
    public int id() {
        return id;
    }

    public void getPosts(String type, boolean unreadOnly, Callback<PostsResponse> callback) {
        api.getPosts(type, unreadOnly, callback);
    }

    public void sendPost(PostRequest request, Callback<PostResponse> callback) {
        api.sendPost(request, callback);
    }

    /**
     * Puts the post into the inboxes of the users in the comma-joined id list.
     */
    public void sendPost(String shortlink, String userIds, Callback<SendPostResponse> callback) {
        api.sendPost(new SendRequest(shortlink, userIds), callback);
    }

    public void getPost(String shortlink, Callback<PostItemResponse> callback) {
        api.getPost(shortlink, callback);
    }

    public void getComments(String shortlink, Callback<CommentsResponse> callback) {
        api.getComments(shortlink, callback);
    }

    public void postComment(String shortlink, CommentRequest request, Callback<BasicResponse> callback) {
        api.postComment(shortlink, request, callback);
    }

    public void removePost(PostItem postItem, Callback<BasicResponse> callback) {
        api.removePost(postItem.getShortlink(), callback);
    }

    public void getFriends(Callback<FriendsResponse> callback) {
        api.getFriends(callback);
    }

    public void setUsername(String name, Callback<Object> callback) {
        api.setUsername(name, callback);
    }

    /**
     * Takes the id of an uploaded image, or "-1" to remove the avatar.
     */
    public void setAvatar(String uploadId, Callback<Object> callback) {
        api.setAvatar(uploadId, callback);
    }

    /**
     * Blocks, so it must run off the main thread; returns null when the server can't be reached
     * or refuses.
     */
    public UploadResponse prepareUpload(String type) {
        try {
            return api.prepareUpload(type);
        } catch (RetrofitError error) {
            logger.error("Unable to prepare upload", error);
            return null;
        }
    }

    public void registerPush(String token, Callback<BasicResponse> callback) {
        api.registerPush(token, callback);
    }
}
