/*
 * Builds and opens an Android share chooser for one of three kinds of content held in ShareData:
 * an image, an audio file or plain text. An image comes from a JSON description rendered by
 * AsyncTaskUtil.BitmapAsync, from an http URL wrapped into such JSON, or from an attachment in the
 * local images document store. It is written as a PNG to the cache directory and shared by URI.
 * Audio is downloaded by AsyncTaskUtil.AudioAsync into a new MediaStore entry, whose URI is
 * shared. Both download helpers block the calling thread until their task finishes.
 */
package de.pelrivo.webapp.library.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import androidx.core.content.FileProvider;

import com.cloudant.sync.documentstore.Attachment;

import de.pelrivo.webapp.library.R;
import de.pelrivo.webapp.library.datasources.SyncDocumentStore;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareHelper {

    private static final String TAG = "ShareHelper";

    /**
     * Helper class for shared data.
     */
    public static class ShareData {

        /**
         * message and subject start empty and the rest start null; shareIt tests them with
         * StringUtils, which treats null and "" alike. audioURL has no setter and is assigned
         * directly.
         */
        public String message = "";
        public String subject = "";
        public String imageUrl = null;
        public String bitmapJSON = null;
        public String audioURL = null;

        /**
         * sets the message which is shared.
         */
        public void setMessage(String message) {
            this.message = message;
        }

        /**
         * sets the subject of the message which is shared.
         */
        public void setSubject(String subject) {
            this.subject = subject;
        }

        /**
         * sets URL of the image which needs to be added along with the message.
         */
        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        /**
         * sets serialisied JSON Object. This JSON object will be used to generate Image.
         */
        public void setBitmapJSON(String bitmapJSON) {
            this.bitmapJSON = bitmapJSON;
        }
    }


    /**
     * Blocks until AudioAsync has written the file at url into fileDescriptor. Any exception is
     * printed and swallowed, so the caller carries on in either case.
     */
    public static void downloadAudioFile(String url, FileDescriptor fileDescriptor) {

        try {
            new AsyncTaskUtil.AudioAsync(fileDescriptor).execute(url).get();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * helper method to download image and converts the image to bitmap.
     */
    public static Bitmap getImageBitmap(String jsonString) {
        // Blocks on BitmapAsync and returns whatever it produces, or null when get() throws.
        AsyncTaskUtil.BitmapAsync task = new AsyncTaskUtil.BitmapAsync();
        try {
            return task.execute(jsonString).get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves the bitmap in the cache folder.
     */
    public static Uri saveBitmapToCache(Context context, Bitmap bitmap, String fileName) {
        // Writes to the same name in the cache directory each time, so each share with
        // "shareimg.png" replaces the previous image.
        File cachePath = new File(context.getCacheDir(), fileName);

        try (FileOutputStream fileOutputStream = new FileOutputStream(cachePath)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", cachePath);
            } else {
                return Uri.fromFile(cachePath);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only when writing the PNG throws an IOException.
        return null;
    }

    /**
     * opens native Android Share dialog share message with text, imageUrl and audioURL with intent.
     * it also support add subject
     */
    public static void shareIt(Activity activity, ShareData shareData) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        String dialogTitle = activity.getString(R.string.dialog_share_title);

        // Precedence: bitmapJSON wins over imageUrl, and either image wins over audioURL. Text is
        // shared only when all three are empty.
        if (StringUtils.isNotEmpty(shareData.bitmapJSON) || StringUtils.isNotEmpty(shareData.imageUrl)) {
            Bitmap bitmap = null;

            if (StringUtils.isNotEmpty(shareData.bitmapJSON)) {
                bitmap = getImageBitmap(shareData.bitmapJSON);
            } else {
                // image url.
                if (shareData.imageUrl.startsWith("http")) {
                    // An imageUrl starting with "http" is wrapped as {"url": ...} so that the same
                    // BitmapAsync path can fetch it.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("url", shareData.imageUrl);
                    } catch (JSONException exp) {
                        exp.printStackTrace();
                    }

                    bitmap = getImageBitmap(object.toString());
                } else {
                    // image name
                    try {
                        // Any other imageUrl is passed to getAttachmentFromDoc on the images
                        // store, and the returned attachment is decoded straight into a bitmap.
                        File attachmentsFolder = Utils.getCloudantStoreFile(activity);
                        SyncDocumentStore store = new SyncDocumentStore(Constants.IMAGES_STORE_NAME, attachmentsFolder);
                        Attachment imageAttachment = store.getAttachmentFromDoc(shareData.imageUrl);
                        if (null != imageAttachment) {
                            InputStream inputStream = imageAttachment.getInputStream();
                            bitmap = BitmapFactory.decodeStream(inputStream);
                        }
                    } catch (IOException exp) {
                        exp.printStackTrace();
                    }
                }
            }

            // Without a bitmap nothing is shared and no chooser opens.
            if (null == bitmap) {
                return;
            }

            // save image to cache folder
            Uri uri = saveBitmapToCache(activity, bitmap, "shareimg.png");

            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
            if (StringUtils.isNotEmpty(shareData.message)) {
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareData.message);
            }
            sharingIntent.setType("image/*");

        } else if (StringUtils.isNotEmpty(shareData.audioURL)) {
            ContentResolver resolver = activity.getApplicationContext().getContentResolver();
            Uri bufferFileUri;
            Uri mediaCollection;
            ContentValues contentValues;

            // From API 29 the audio collection of the primary external volume is addressed
            // explicitly, and RELATIVE_PATH places the file under Music/Audio. Older versions use
            // the legacy external audio URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mediaCollection = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            } else {
                mediaCollection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }

            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // Asks the resolver for the MIME type of the audio URL and assumes audio/mpeg when it
            // gets none.
            String mimeType = resolver.getType(Uri.parse(shareData.audioURL));
            if (StringUtils.isEmpty(mimeType)) {
                mimeType = "audio/mpeg";
            }

            // URLUtil builds a file name from the URL and the MIME type.
            String fileName = URLUtil.guessFileName(shareData.audioURL, null, mimeType);

            if (StringUtils.isEmpty(fileName) && !StringUtils.startsWithIgnoreCase("downloadfile", fileName)) {
                fileName = UUID.randomUUID().toString() + mime.getExtensionFromMimeType(mimeType);
            }

            contentValues = new ContentValues();
            contentValues.put(MediaStore.Audio.Media.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.Audio.Media.MIME_TYPE, mimeType);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + "/Audio");
            }

            // Inserts a MediaStore row whose URI serves as both the download target and the shared
            // stream.
            bufferFileUri = resolver.insert(mediaCollection, contentValues);

            try {
                // Opens the new row for writing; the download fills it through this descriptor
                // before the intent is built.
                ParcelFileDescriptor parcelFileDescriptor = resolver.openFileDescriptor(bufferFileUri, "w");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

                // write audio to buffer
                downloadAudioFile(shareData.audioURL, fileDescriptor);

                sharingIntent.putExtra(Intent.EXTRA_STREAM, bufferFileUri);
                if (StringUtils.isNotEmpty(shareData.message)) {
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareData.message);
                }
                sharingIntent.setType("audio/*");

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        } else {

            // share simple message.
            sharingIntent.setType("text/plain");

            String sharingText = "";
            // Text case: a subject, when present, leads the text and replaces the chooser title,
            // and the message follows on a new line. Example: subject "Hi" with message "See this"
            // gives the text "Hi\nSee this" and the title "Hi".
            if (StringUtils.isNotEmpty(shareData.subject)) {
                sharingText = shareData.subject;
                dialogTitle = shareData.subject;
            }
            if (StringUtils.isNotEmpty(shareData.message)) {
                // dialogTitle starts as the dialog_share_title resource, so the message becomes
                // the title only when that resource is empty and no subject was given.
                if (StringUtils.isEmpty(dialogTitle)) {
                    dialogTitle = shareData.message;
                }
                if (StringUtils.isNotEmpty(sharingText)) {
                    sharingText += "\n";
                }
                sharingText += shareData.message;
            }

            sharingIntent.putExtra(Intent.EXTRA_TEXT, sharingText);
        }

        // grant read access to the share app
        sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The chooser title is the resource string unless the text branch replaced it.
        activity.startActivity(Intent.createChooser(sharingIntent, dialogTitle));
    }
}
