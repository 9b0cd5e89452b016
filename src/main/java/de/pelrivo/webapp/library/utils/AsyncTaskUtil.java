/*
 * Two AsyncTask subclasses that do blocking network reads off the main thread. BitmapAsync takes
 * one JSON string holding a "url" and an optional "data" object; with data it sends a form-encoded
 * POST of the non-empty pairs, then decodes the response body into a Bitmap. AudioAsync downloads
 * a URL's bytes into memory and writes them to a file descriptor passed to its constructor. Any
 * exception in either background step is caught, and the task then yields null.
 */
package de.pelrivo.webapp.library.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Pair;

import androidx.annotation.Nullable;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class AsyncTaskUtil {

    public static class BitmapAsync extends AsyncTask<String, String, Bitmap> {
        String TAG = this.getClass().getSimpleName();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(@NotNull String... strings) {
            try {
                Bitmap result = null;
                // Only the first argument is read; it must be JSON text, otherwise the JSONObject
                // constructor throws and the task yields null.
                String params = strings[0];
                JSONObject json = new JSONObject(params);

                // getString throws when "url" is missing, which lands in the catch and yields
                // null; an empty url skips the request and also yields null.
                if (StringUtils.isNotEmpty(json.getString("url"))) {
                    String url = json.getString("url");
                    URL mURL = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) mURL.openConnection();
                    List<Pair<String, String>> parameters = new ArrayList<>();

                    // optJSONObject gives null when "data" is absent or not an object, so the
                    // connection stays a plain GET.
                    JSONObject post = json.optJSONObject("data");
                    if (post != null) {
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
                        conn.setRequestProperty("Accept", "*/*");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);

                        Iterator<String> keys = post.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            String value = post.getString(key);
                            // Pairs with an empty key or value are dropped from the body;
                            // getString turns a number such as 5 into "5".
                            if (StringUtils.isNotEmpty(key) &&
                                    StringUtils.isNotEmpty(value)) {
                                parameters.add(new Pair<>(key, value));
                            }
                        }

                        OutputStream os = conn.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(
                                new OutputStreamWriter(os, StandardCharsets.UTF_8));
                        // Example: data {"a":"x y","b":"1"} is written as "a=x+y&b=1".
                        writer.write(getQuery(parameters));
                        writer.flush();
                        writer.close();
                        os.close();
                    }
                    // Reading the input stream sends the request; decodeStream returns null when
                    // the body is not a decodable image.
                    InputStream input = conn.getInputStream();
                    result = BitmapFactory.decodeStream(input);
                }
                return result;
            } catch (Exception e) {
                e.getMessage();
            }
            return null;
        }

        /**
         * Joins pairs as key=value separated by "&", form-encoding each side as UTF-8; an empty
         * list gives "".
         */
        private String getQuery(List<Pair<String, String>> params) throws UnsupportedEncodingException {
            StringBuilder result = new StringBuilder();
            boolean first = true;

            for (Pair<String, String> pair : params) {
                if (first)
                    first = false;
                else
                    result.append("&");

                result.append(URLEncoder.encode(pair.first, "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(pair.second, "UTF-8"));
            }

            return result.toString();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            Objects.toString(bitmap);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            String text = values[0];
        }
    }

    public static class AudioAsync extends AsyncTask<String, String, Void> {
        String TAG = this.getClass().getSimpleName();
        /**
         * Destination of the downloaded bytes; it is wrapped in a FileOutputStream and written in
         * one piece.
         */
        private final FileDescriptor mFileDescriptor;

        public AudioAsync(FileDescriptor pFileDescriptor) {
            mFileDescriptor = pFileDescriptor;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(@NotNull String... stringUrls) {
            try {
                String stringUrl = stringUrls[0];
                if (StringUtils.isEmpty(stringUrl)) {
                    return null;
                }
                URL mURL = new URL(stringUrl);
                // This connection is used only to read Content-Length; the body is read through a
                // second connection opened by openStream below.
                URLConnection conection = mURL.openConnection();
                // The buffer is sized from Content-Length; when the server sends none this is -1
                // and the stream is read until its end instead.
                int fileLength = conection.getContentLength();

                DataInputStream stream = new DataInputStream(mURL.openStream());
                byte[] buffer;
                if (fileLength >= 0) {
                    // readFully fills exactly fileLength bytes and throws EOFException if the
                    // stream ends sooner, in which case nothing is written to the descriptor.
                    buffer = new byte[fileLength];
                    stream.readFully(buffer);
                } else {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // Unknown length: copy in 8192-byte chunks until read returns -1.
                    byte[] chunk = new byte[8192];
                    int n;
                    while ((n = stream.read(chunk)) != -1) {
                        bos.write(chunk, 0, n);
                    }
                    buffer = bos.toByteArray();
                }
                stream.close();

                // write current audio byte array to fd
                DataOutputStream fos = new DataOutputStream(new FileOutputStream(mFileDescriptor));
                fos.write(buffer);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(@Nullable Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            String text = values[0];
        }
    }
}
