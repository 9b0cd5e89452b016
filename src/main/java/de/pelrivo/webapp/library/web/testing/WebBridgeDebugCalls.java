/*
 * Wires the buttons of a debug layout to listeners that inject JavaScript into the local web view,
 * so bridge commands can be fired by hand. The play, video play and stop listeners build a jQuery
 * $.ajax POST. Its URL path ends in AppBridge/<command>.<subcommand>, the form that
 * WebBridgeManager.handleWebBridgeCommand splits. The page loaded in localWebview must define $
 * for these calls to run.
 */
package de.pelrivo.webapp.library.web.testing;

import android.view.View;
import android.widget.Toast;

import de.pelrivo.webapp.library.databinding.ActivityMainBinding;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WebBridgeDebugCalls {

    /**
     * Kept so that the listeners, which run later on click, can reach localWebview.
     */
    ActivityMainBinding mainBinding;

    /**
     * All listener fields are initialised before this constructor body runs, so none of them is
     * null when it is attached here.
     */
    public WebBridgeDebugCalls(ActivityMainBinding mainBinding) {

        this.mainBinding = mainBinding;

        this.mainBinding.layoutDebug.debugBtnPlayerPlay.setOnClickListener(playOnClickListener);
        this.mainBinding.layoutDebug.debugBtnPlayerStop.setOnClickListener(stopOnClickListener);
        this.mainBinding.layoutDebug.debugBtnPlayerPause.setOnClickListener(pauseOnClickListener);
        this.mainBinding.layoutDebug.debugBtnPlayerSeek.setOnClickListener(seekToOnClickListener);
        this.mainBinding.layoutDebug.debugBtnPlayerSkipSec.setOnClickListener(skipOnClickListener);
        this.mainBinding.layoutDebug.debugBtnPlayerGetPosition.setOnClickListener(getPositionOnClickListener);
        this.mainBinding.layoutDebug.debugBtnPlayerGetLength.setOnClickListener(getLengthOnClickListener);
        this.mainBinding.layoutDebug.debugBtnPlayerCanSeek.setOnClickListener(canSeekOnClickListener);
        this.mainBinding.layoutDebug.debugBtnPlayerGetStatus.setOnClickListener(getStatuskOnClickListener);
        this.mainBinding.layoutDebug.debugBtnPlayerPlayVideo.setOnClickListener(videoPlayOnClickListener);
    }

    /**
     * Sends a player.play command with a stream URL and a start position given as the string "0",
     * not a number.
     */
    private View.OnClickListener playOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast.makeText(v.getContext(), "CLICK PLAY", Toast.LENGTH_SHORT).show();

            JSONObject postData = new JSONObject();
            String postDataString;
            // If a put fails, the data text becomes empty and the script ends up calling
            // JSON.stringify() with no argument.
            try {
                postData.put("url", "https://radio-live.example/radio/live/mp3/128/stream.mp3");
                postData.put("pos", "0");
                postDataString = postData.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                postDataString = "";
            }

            String jsString = "$.ajax({type: 'POST',url: 'file:///cloudant_store/StationPrototype/AppBridge/player.play',contentType: 'application/json', data: JSON.stringify(" + postDataString + "),success: function(resultData) { console.log(\"Success :: \", resultData)}});";

            if (StringUtils.isNotEmpty(jsString)) {
                // The javascript: prefix makes loadUrl run the text as script in the current page
                // instead of navigating away.
                mainBinding.localWebview.loadUrl("javascript: " + jsString);
            } else {
                Toast.makeText(v.getContext(), "post data is empty", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Same flow as play, but the path segment videoplayer.play routes to VideoPlayerCommands and
     * the URL points to a sample MP4 file.
     */
    private View.OnClickListener videoPlayOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast.makeText(v.getContext(), "CLICK VIDEO PLAY", Toast.LENGTH_SHORT).show();

            JSONObject postData = new JSONObject();
            String postDataString;
            try {
                postData.put("url", "http://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4");
                postData.put("pos", "0");
                postDataString = postData.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                postDataString = "";
            }

            String jsString = "$.ajax({type: 'POST',url: 'file:///cloudant_store/StationPrototype/AppBridge/videoplayer.play',contentType: 'application/json', data: JSON.stringify(" + postDataString + "),success: function(resultData) { console.log(\"Success :: \", resultData)}});";

            if (StringUtils.isNotEmpty(jsString)) {
                mainBinding.localWebview.loadUrl("javascript: " + jsString);
            } else {
                Toast.makeText(v.getContext(), "post data is empty", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener pauseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast.makeText(v.getContext(), "CLICK PLAY", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Sends player.stop with no payload fields. An empty JSONObject prints as {}, so the script
     * passes JSON.stringify({}).
     */
    private View.OnClickListener stopOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast.makeText(v.getContext(), "CLICK STOP", Toast.LENGTH_SHORT).show();
            JSONObject postData = new JSONObject();

            // Unlike play, there is no try block here, because toString on an empty object needs
            // no put call that could throw JSONException.
            String jsString = "$.ajax({type: 'POST',url: 'file:///cloudant_store/StationPrototype/AppBridge/player.stop'" +
                    ",contentType: 'application/json', data: JSON.stringify(" + postData.toString() + "),success: function(resultData)" +
                    " { console.log(\"Success :: \", resultData)}});";

            if (StringUtils.isNotEmpty(jsString)) {
                mainBinding.localWebview.loadUrl("javascript: " + jsString);
            } else {
                Toast.makeText(v.getContext(), "post data is empty", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener seekToOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast.makeText(v.getContext(), "CLICK PLAY", Toast.LENGTH_SHORT).show();
        }
    };

    private View.OnClickListener skipOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast.makeText(v.getContext(), "CLICK PLAY", Toast.LENGTH_SHORT).show();
        }
    };

    private View.OnClickListener getPositionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast.makeText(v.getContext(), "CLICK PLAY", Toast.LENGTH_SHORT).show();
        }
    };

    private View.OnClickListener getLengthOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast.makeText(v.getContext(), "CLICK PLAY", Toast.LENGTH_SHORT).show();
        }
    };

    private View.OnClickListener canSeekOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast.makeText(v.getContext(), "CLICK PLAY", Toast.LENGTH_SHORT).show();
        }
    };

    private View.OnClickListener getStatuskOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast.makeText(v.getContext(), "CLICK PLAY", Toast.LENGTH_SHORT).show();
        }
    };
}
