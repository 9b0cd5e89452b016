/*
 * POSTs a map of parameters as a URL-encoded body to the URL given to the constructor, on a
 * background thread, and passes the outcome to an optional result listener. doInBackground joins
 * "key=value" pairs with "&", writes them and returns the HTTP status code, or 0 if anything
 * throws. onPostExecute then calls onUploadSuccess for 200 or 204 and onUploadFailure for any
 * other value, in both cases with an empty title and text.
 */
package de.pelrivo.webapp.library.media.upload.task;

import android.os.AsyncTask;

import de.pelrivo.webapp.library.utils.UploadTask;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class SendMessageTask extends AsyncTask<HashMap<String, String>, Void, Integer> {

    /**
     * May be null; error and success both check it, so without setListener the outcome is dropped.
     */
    private UploadTask.IUploadResult resultListener;

    private String uploadURL;
    private static final String TAG = SendMessageTask.class.getSimpleName();

    public SendMessageTask(String url){
        this.uploadURL = url;
    }

    /**
     * Leaves uploadURL null, so building the URL fails in doInBackground, which returns 0 and is
     * reported as a failure.
     */
    public SendMessageTask(){
    }

    private void error(String title, String error){
        if(this.resultListener != null){
            this.resultListener.onUploadFailure(title, error);
        }
    }
    private void success(String title, String content){
        if(this.resultListener != null){
            this.resultListener.onUploadSuccess(title, content);
        }
    }

    public void setListener(UploadTask.IUploadResult result){
        this.resultListener = result;
    }

    @SafeVarargs
    @Override
    protected final Integer doInBackground(HashMap<String, String>... params) {
        try{
            String requestURL = uploadURL;

            try {

                URL url = new URL(requestURL);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Both timeouts are in milliseconds, 10 s to read and 15 s to connect; a timeout
                // is caught and gives 0.
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setUseCaches(false);

                connection.setDoInput(true);
                connection.setDoOutput(true);
                StringBuilder postData = new StringBuilder();

                // Only the first map is used, and with no map the body is empty. For example,
                // {a="b c", x="1"} gives "a=b+c&x=1", with pairs in the map's iteration order.
                if(params.length > 0 ){
                    boolean first = true;
                    for (Map.Entry<String, String> entry: params[0].entrySet()) {
                        if(first == true){
                            first = false;
                        }else{
                            postData.append("&");
                        }
                        postData.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                        postData.append("=");
                        postData.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                }

                OutputStream os = connection.getOutputStream();
                DataOutputStream out = new DataOutputStream(os);
                // writeBytes keeps only the low byte of each char, which is enough because
                // URL-encoded text is ASCII.
                out.writeBytes(postData.toString());
                out.flush();
                out.close();

                // Reading the response makes the request complete before disconnect.
                connection.getResponseMessage();
                connection.getResponseCode();

                connection.disconnect();
                return connection.getResponseCode();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        // Reached only after an exception, and onPostExecute treats 0 as a failure.
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Only these two codes count as success, so 201, 0 and the rest go to onUploadFailure.
        if (result != 200 && result != 204) {
            error("", "");
        } else {
            success("", "");
        }
    }
}
