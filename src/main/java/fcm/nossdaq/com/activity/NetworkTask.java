/*
 * Sends one HTTP request off the main thread through RequestHttpURLConnection, then checks the
 * reply on the main thread. The reply must be a JSON object with an integer code and a msg field.
 * Anything else, or a code other than 200, is only logged.
 */
package fcm.nossdaq.com.activity;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkTask extends AsyncTask<Void, Void, String> {

    private String url;
    private ContentValues values;
    private String activity;

    public NetworkTask(String url, ContentValues values, String activity) {
        this.url = url;
        this.values = values;
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... params) {
        RequestHttpURLConnection requestHttpURLConnection = new RequestHttpURLConnection();
        String result = requestHttpURLConnection.request(url, values); 

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        doJSONParser(result);
    }


    protected void doJSONParser(String json) {
        try {
            // getInt and getString throw JSONException when code or msg is missing, so msg is read
            // only to require that it is present.
            JSONObject data = new JSONObject(json);
            Integer status = data.getInt("code");
            data.getString("msg");

            if (status != 200) {
                Log.d("api debug:::", "api server error");
            }

        } catch (JSONException e) {
            Log.d("api debug:::", "api reply error: " + e.getMessage());
        }
    }
}
