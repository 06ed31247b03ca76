/*
 * Collects string values as form-typed request bodies, keyed by part name, in the map shape a
 * Retrofit part map parameter such as ApiService.uploadImage accepts.
 */
package fcm.nossdaq.com.net;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * upload
 */
public class ApiPartBuilder{

    private HashMap<String, RequestBody> map = new HashMap<>();

    /**
     * A repeated key replaces the earlier part, and returning this allows chained puts.
     */
    public ApiPartBuilder put(String key, String value) {
        this.map.put(key, createPartFromString(value));
        return this;
    }

    public void clear () {
        this.map.clear();
    }

    /**
     * Hands out the live map itself, so a later put or clear changes what was built.
     */
    public HashMap<String, RequestBody> build() {
        return this.map;
    }

    private RequestBody createPartFromString(String partString) {
        return RequestBody.create(MultipartBody.FORM, partString);
    }
}
