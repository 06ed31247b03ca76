/*
 * Declares the Retrofit endpoints the app calls, each path relative to the Retrofit base URL: two
 * form posts, one plain GET and one multipart photo upload.
 */
package fcm.nossdaq.com.net;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface ApiService {


    /**
     * Mode, id and coordinates go as URL-encoded form fields; the Void result means the response
     * body is not read.
     */
    @FormUrlEncoded
    @POST("mygps_acc.php")
    Call<Void> postMyGps(@Field("mode") String mode, @Field("id") String id, @Field("lat") Double lat, @Field("lng") Double lng);

    /**
     * Pairs the messaging registration token with an id in one form post.
     */
    @FormUrlEncoded
    @POST("gcm_reg_insert.php")
    Call<Void> postGCM(@Field("reg_id") String reg_id, @Field("id") String id);


    /**
     * The body arrives as a String, so the Retrofit instance needs a converter that can produce
     * strings.
     */
    @GET("APP_cont_item.php")
    Call<String> getWriteField();

    
    
    
    /** multipart 를 활용했다고 함 */
    @Multipart
    @POST("Upload_photo_acc.php")
    Call<Void> uploadImage(@PartMap Map<String, RequestBody> map, @Part MultipartBody.Part partFile);

}
