/*
 * Declares the Retrofit endpoints the app posts to. Each method sends its arguments as url-encoded
 * form fields to a path relative to the Retrofit base URL. Each returns an unexecuted Call<SrvMsg>
 * that the caller must execute or enqueue.
 */
package greyhound.xh.m.Interfaces;

import greyhound.xh.m.Models.SrvMsg;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RestInterface {

    @FormUrlEncoded
    @POST("registerUser")
    Call<SrvMsg> registerUser(@Field("uid") String uid, @Field("fullname") String fullname, @Field("email") String email, @Field("nickname") String nickname, @Field("photo_path") String photo_path, @Field("dateBirth") String dateBirth);

    @FormUrlEncoded
    @POST("validateNickname")
    Call<SrvMsg> validateNickname(@Field("uid") String uid, @Field("nickname") String nickname);

    @FormUrlEncoded
    @POST("dailyBonusTransaction")
    Call<SrvMsg> dailyBonusTransaction(@Field("uid") String uid, @Field("nickname") String nickname);

    @FormUrlEncoded
    @POST("videoAdsTransaction")
    Call<SrvMsg> videoAdsTransaction(@Field("uid") String uid, @Field("nickname") String nickname, @Field("coins") int coins, @Field("type") String type);

    @FormUrlEncoded
    @POST("createGooglePayTransaction")
    Call<SrvMsg> createGooglePayTransaction(@Field("uid") String uid, @Field("nickname") String nickname, @Field("purchaseID") String purchaseID);

    /**
     * The Java parameter game is sent under the form field name type, and list travels as one
     * string field.
     */
    @FormUrlEncoded
    @POST("addTickets")
    Call<SrvMsg> addTickets(@Field("uid") String uid, @Field("type") String game, @Field("list") String list, @Field("credits") int credits);

}
