/*
 * Plain JUnit test that builds ApiService with Retrofit against a MockWebServer rule at /api/,
 * using the scalars converter, and checks each call's method, path and form body. Four canned
 * responses are queued, one per call, and each request is taken from the server right after its
 * call.
 */
package fcm.nossdaq.com.net;

import static org.junit.Assert.*;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.*;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiServiceTest {
    @Rule
    public final MockWebServer server = new MockWebServer();

    /**
     * Compares the full request line and the exact body text of the next recorded request.
     */
    private void assertSent(String requestLine, String body) throws InterruptedException {
        RecordedRequest request = server.takeRequest();
        assertEquals(requestLine + " HTTP/1.1", request.getRequestLine());
        assertEquals(body, request.getBody().readUtf8());
    }

    @Test
    public void eachCallSendsWhatTheServerScriptReads() throws Exception {
        ApiService api = new Retrofit.Builder().baseUrl(server.url("/api/"))
                .addConverterFactory(ScalarsConverterFactory.create()).build().create(ApiService.class);
        // One response per call; all four use the same body, which only getWriteField reads.
        for (int i = 0; i < 4; i++)
            server.enqueue(new MockResponse().setBody("name,phone"));

        api.postMyGps("walk", "u1", 37.5, 127.25).execute();
        // Fields are sent in parameter order, and the doubles keep their plain form: 127.25
        // becomes "127.25".
        assertSent("POST /api/mygps_acc.php", "mode=walk&id=u1&lat=37.5&lng=127.25");
        api.postGCM("tok", "u1").execute();
        assertSent("POST /api/gcm_reg_insert.php", "reg_id=tok&id=u1");
        assertEquals("name,phone", api.getWriteField().execute().body());
        // A GET sends an empty body.
        assertSent("GET /api/APP_cont_item.php", "");

        api.uploadImage(new ApiPartBuilder().put("id", "u1").build(), MultipartBody.Part.createFormData("file",
                "a.jpg", RequestBody.create(MediaType.parse("image/jpeg"), "JPEG"))).execute();
        RecordedRequest upload = server.takeRequest();
        assertEquals("POST /api/Upload_photo_acc.php HTTP/1.1", upload.getRequestLine());
        String body = upload.getBody().readUtf8();
        // Checks each part by its name or filename and its value, which follows a blank CRLF line
        // in the multipart body.
        assertTrue(body, body.contains("name=\"id\"") && body.contains("\r\n\r\nu1\r\n")
                && body.contains("filename=\"a.jpg\"") && body.contains("\r\n\r\nJPEG\r\n"));
    }
}
