/*
 * Builds and posts the app's single media playback notification (id 1) and keeps the player's
 * media session metadata in step with it. One shared instance is bound to a Context through
 * with(). The play, seek and live-stream state comes from the bound player service or, failing
 * that, from the extras stored on the last built notification. buildNotification assembles the
 * transport actions, compact view and texts on a reused builder. show, updateMetaData and the
 * other update methods rebuild it, post it through NotificationManager and hand the builder, and
 * sometimes the title, artist and cover, on to the player service. Cover images come either from a
 * local image document store or, for http URLs, from a background Picasso load that calls show()
 * again once the image arrives.
 */
package de.pelrivo.webapp.library.player.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import com.cloudant.sync.documentstore.Attachment;
import com.pelrivo.media.library.service.ExoPlayerService;
import com.squareup.picasso.Picasso;

import de.pelrivo.webapp.library.Application;
import de.pelrivo.webapp.library.R;
import de.pelrivo.webapp.library.activity.MainActivity;
import de.pelrivo.webapp.library.config.AppConfig;
import de.pelrivo.webapp.library.datasources.SyncDocumentStore;
import de.pelrivo.webapp.library.player.Player;
import de.pelrivo.webapp.library.utils.Constants;
import de.pelrivo.webapp.library.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MediaNotification {

    /**
     * Null or empty means the title string resource is used by getContentTitle; reset() sets it to
     * "" for the same effect.
     */
    String contentTitle;
    String contentText;
    /**
     * Lazily replaced by the default large icon resource when null, so a cleared cover falls back
     * to the app's default image.
     */
    Bitmap largeIcon;
    /**
     * Last successfully built notification; buildNotification returns it unchanged when a build
     * throws, which is null if no build has succeeded yet.
     */
    Notification notification;
    /**
     * Zero means not resolved yet; getSmallIcon then asks the resource helper.
     */
    int smallIcon = 0;

    /**
     * Either an http URL, loaded in the background, or a key of an attachment in the local image
     * store; it is also passed on to the media session as the cover.
     */
    String largeIconURL;


    private Context context;

    /**
     * Reused across rebuilds so its extras (canSeek, isLive, isPlaying) carry the last known
     * player state to later calls; reset() nulls it.
     */
    NotificationCompat.Builder notificationBuilder = null;


    /**
     * All posts, cancels and visibility checks use this id, so at most one notification from this
     * class is active.
     */
    private static final int notificationId = 1;
    private static final String TAG = MediaNotification.class.getSimpleName();

    /**
     * Set after each post and cleared by hide() and reset(); it gates hide() and the refresh in
     * setSmallIcon.
     */
    private boolean isShown;
    /**
     * Static, but fetched again from the context before each use.
     */
    private static NotificationManager notificationManager;

    public static final String OPEN_PLAYER = "webview.open.player";

    private static MediaNotification instance;
    /**
     * Lazily created on first call and never replaced afterwards; callers must also call with()
     * before any method that uses the context.
     */
    public static MediaNotification getInstance(){
        if (instance == null){
            instance = new MediaNotification();
        }
        return instance;
    }

    public MediaNotification with(Context context){
        this.context = context;
        return this;
    }


    /**
     * MediaButtonReceiver wraps the PlaybackStateCompat action in a media button PendingIntent, so
     * tapping the button reaches the app's media session as a media key event.
     */
    private NotificationCompat.Action.Builder getAction(long ACTION_TYPE, int icon, CharSequence label){
        PendingIntent badgeIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(this.context, ACTION_TYPE);
        NotificationCompat.Action.Builder badgeAction = new NotificationCompat.Action.Builder(icon,label,badgeIntent);
        return badgeAction;
    }

    private NotificationCompat.Action.Builder getPlayAction(){
        return getAction(PlaybackStateCompat.ACTION_PLAY, R.drawable.ic_notification_play,"Play");
    }

    private NotificationCompat.Action.Builder getPauseAction(){
        return getAction(PlaybackStateCompat.ACTION_PAUSE, R.drawable.ic_notification_pause,"Pause");
    }

    private NotificationCompat.Action.Builder getPauseActionWithStopIcon(){
        return getAction(PlaybackStateCompat.ACTION_PAUSE, R.drawable.ic_notification_stop,"Stop");
    }

    private NotificationCompat.Action.Builder getStopAction(){
        return getAction(PlaybackStateCompat.ACTION_STOP, R.drawable.ic_notification_stop,"Stop");
    }

    private NotificationCompat.Action.Builder getSkipToNextAction(){
        return getAction(PlaybackStateCompat.ACTION_SKIP_TO_NEXT, R.drawable.ic_notification_skip_next,"Next");
    }

    private NotificationCompat.Action.Builder getSkipToPrevAction(){
        return getAction(PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS, R.drawable.ic_notification_skip_prev,"Prev");
    }

    private NotificationCompat.Action.Builder getRewindAction(){
        return getAction(PlaybackStateCompat.ACTION_REWIND, R.drawable.ic_notification_skip_back,"rewind");
    }

    private NotificationCompat.Action.Builder getFastForwardAction(){
        return getAction(PlaybackStateCompat.ACTION_FAST_FORWARD, R.drawable.ic_notification_skip_for,"forward");
    }

    /**
     * Actions are added in a fixed order: rewind, previous, the single play/pause/stop toggle,
     * next, fast forward. Play takes precedence when requested; otherwise stop wins over pause.
     * For example, with fastForward and skip both on and showPlay true, the list is rewind, prev,
     * play, next, forward (5 actions). If showPlay, showPause and showStop are all false, no
     * toggle is added.
     */
    private List<NotificationCompat.Action> getNotificationActions(boolean showPlay, boolean showPause, boolean showStop, boolean fastForward, boolean activatemediaSessionSkip, boolean mShowStopIconForLiveStreamsWithPauseAction)
    {
        List<NotificationCompat.Action> actionList = new ArrayList<>();
        if(fastForward) {
            actionList.add(getRewindAction().build());
        }
        if(activatemediaSessionSkip) {
            actionList.add(getSkipToPrevAction().build());
        }
        if(showPlay) {
            actionList.add(getPlayAction().build());
        } else if (showPause || showStop){
            if (showStop){
                actionList.add(getStopAction().build());
            } else if (showPause){

                if(mShowStopIconForLiveStreamsWithPauseAction) {
                    actionList.add(getPauseActionWithStopIcon().build());
                } else {
                    actionList.add(getPauseAction().build());
                }
            }
        }
        if(activatemediaSessionSkip) {
            actionList.add(getSkipToNextAction().build());
        }
        if(fastForward) {
            actionList.add(getFastForwardAction().build());
        }
        return actionList;
    }


    /**
     * Chooses the action set from the player state. When not playing, the toggle is always Play.
     * Live streams show Pause or Stop depending on config, plus rewind/forward only if the stream
     * is seekable and config allows it. Seekable non-live media get Pause with rewind/forward;
     * non-seekable media get Stop. Prev/next appear only when the current player metadata reports
     * a playlist.
     */
    public List<NotificationCompat.Action> getCurrentPlayerActions(boolean isPlaying, boolean isSeekable,boolean isLiveStream){
        List<NotificationCompat.Action> actionList = new ArrayList<>();
        boolean hasPlaylist = Player.getInstance().getMetaData() != null && Player.getInstance().getMetaData().hasPlaylist;
        AppConfig config = Application.getInstance().getAppConfig();
        // False whenever isSeekable is false, whatever the config says.
        boolean mShowNotificationFastFwdAndRewindActionsForSeekableLiveStreams = isSeekable && config.showNotificationFastFwdAndRewindActionsForSeekableLiveStreams();
        boolean mShowNotificationPauseForLiveStreams = config.showNotificationPauseForLiveStreams();


        if(isLiveStream){
            // showPause and showStop are passed as opposites of the same config flag, so exactly
            // one of them is true for live streams. The stop-icon variant of Pause is only
            // considered when pause is enabled.
            actionList = getNotificationActions(!isPlaying, mShowNotificationPauseForLiveStreams, !config.showNotificationPauseForLiveStreams(),
                mShowNotificationFastFwdAndRewindActionsForSeekableLiveStreams, hasPlaylist, mShowNotificationPauseForLiveStreams ? config.showStopIconForLiveStreamsWithPauseAction() : false);
        } else {
            if(isSeekable) {
                actionList = getNotificationActions(!isPlaying, true, false, true, hasPlaylist, false);
            } else {
                actionList = getNotificationActions(!isPlaying, false, true, false, hasPlaylist, false);
            }
        }
        return actionList;
    }

    public Bitmap getLargeIcon() {
        // Decoded once from the default large icon resource and cached until setLargeIcon or reset
        // clears it.
        if (largeIcon == null){
            largeIcon = BitmapFactory.decodeResource(context.getResources(), Application.getResourceHelper().getNotificationLargeIcon());
        }
        return largeIcon;
    }

    public String getContentTitle() {
        if (contentTitle == null || contentTitle.isEmpty()){
            contentTitle = context.getString(R.string.player_notification_title);
        }
        return contentTitle;
    }

    public String getContentText() {
        if (contentText == null || contentText.isEmpty()){
            contentText = context.getString(R.string.app_name);
        }
        return contentText;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public NotificationCompat.Builder getNotificationBuilder(){
        return this.notificationBuilder;
    }

    /**
     * A null bitmap only clears the cached field; the builder keeps its old icon until the next
     * build, which then falls back to the default through getLargeIcon.
     */
    public void setLargeIcon(Bitmap tempLargeIcon){
        largeIcon = tempLargeIcon;
        if (notificationBuilder != null) {
            if(largeIcon != null){
                notificationBuilder.setLargeIcon(largeIcon);
            }
        }
    }

    public int getNotficationID(){
        return notificationId;
    }

    /**
     * Reads the isLive extra left by the last build or by updateNotificationWithMetadata; false
     * when no builder exists yet.
     */
    public boolean isNotificationBuilderLiveStream(){
        if(notificationBuilder != null){

            Bundle extras = notificationBuilder.getExtras();

            boolean isLiveStream = false;

            if(extras != null){
                isLiveStream = extras.getBoolean("isLive",false);
            }

            if(isLiveStream){
                return true;
            }

        }
        return false;
    }


    /**
     * Anything not starting with "http" is treated as a document-store attachment key and decoded
     * synchronously on the calling thread. An http URL is fetched on a new thread because
     * Picasso's get() blocks; the result is applied on the main looper, followed by show(). A null
     * or empty URL clears the icon.
     */
    public void setLargeIconURL(String url){
        this.largeIconURL = url;
        if (largeIconURL != null && !largeIconURL.isEmpty()) {

            if(!StringUtils.startsWith(largeIconURL,"http")) {
                File storeFile = Utils.getCloudantStoreFile(context);
                // Opens the local image store each time; no store instance is kept between calls.
                SyncDocumentStore documentStore = new SyncDocumentStore(Constants.IMAGES_STORE_NAME, storeFile);

                Attachment attachment = documentStore.getAttachmentFromDoc(largeIconURL);

                // A key with no attachment clears the icon rather than keeping the previous cover.
                if(attachment == null){
                    setLargeIcon(null);
                    return;
                }

                Bitmap bmpLargeIcon = null;
                try {
                    bmpLargeIcon = BitmapFactory.decodeStream(attachment.getInputStream());
                } catch (IOException e) {
                    // A failed read leaves bmpLargeIcon null, so the next line clears the icon as
                    // well.
                    e.printStackTrace();
                }

                this.setLargeIcon(bmpLargeIcon);
            } else {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{

                            // Reads the field, not the argument, so a later setLargeIconURL call
                            // before this thread runs changes which URL is loaded.
                            if(largeIconURL.startsWith("http")) {

                                final Bitmap bmpLargeIcon = Picasso.get()
                                    .load(largeIconURL)
                                    .get();
                                // Icon changes and the repost happen on the main thread, and
                                // show() then sends the new cover to the media session.
                                Handler mHandler = new Handler(Looper.getMainLooper());
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setLargeIcon(bmpLargeIcon);
                                        show();
                                    }
                                });
                            } else if(largeIconURL.startsWith("/")){
                                File storeFile = Utils.getCloudantStoreFile(context);
                                SyncDocumentStore documentStore = new SyncDocumentStore(Constants.IMAGES_STORE_NAME, storeFile);
                                Attachment attachment = documentStore.getAttachmentFromDoc(largeIconURL);
                                if(attachment != null){
                                    setLargeIcon(BitmapFactory.decodeStream(attachment.getInputStream()));
                                }
                            }


                        } catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }).start();
            }


        } else {
            setLargeIcon(null);
        }

    }

    public int getSmallIcon() {
        if (smallIcon == 0) {
            smallIcon = Application.getResourceHelper().getNotificationSmallIcon();
        }

        return smallIcon;
    }

    /**
     * Only refreshes a notification this class has already posted; otherwise the new icon takes
     * effect on the next build.
     */
    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        if (isShown){
            update();
        }
    }

    /**
     * mActions is a restricted field of the support builder, hence the lint suppression.
     */
    @SuppressLint("RestrictedApi")
    public Notification buildNotification( boolean isPlaying, boolean isSeekable, boolean isLiveStream){

        try{

            List<NotificationCompat.Action> actionList =  getCurrentPlayerActions( isPlaying,  isSeekable, isLiveStream);
            // The builder is created once and reused, so anything not overwritten below, such as
            // the content intent, persists between builds.
            if (this.notificationBuilder == null){
                this.notificationBuilder = new NotificationCompat.Builder(context, "10001" );
            }

            Intent intent = new Intent(context, MainActivity.class);
            // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions;
            // FLAG_UPDATE_CURRENT makes request code 0 reuse and refresh one intent.
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            this.notificationBuilder.setContentIntent(pIntent);

            this.notificationBuilder
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setSmallIcon(getSmallIcon());

            // Without clearing, every rebuild would append its actions to those of earlier builds.
            notificationBuilder.mActions.clear();

            for (NotificationCompat.Action action : actionList){
                this.notificationBuilder.addAction(action);
            }

            // These extras are the only record of the player state when the service is not bound;
            // show(), updateMetaData and updateForNotificationPlayStop read them back.
            Bundle extras = new Bundle();

            extras.putBoolean("canSeek",isSeekable);
            extras.putBoolean("isLive",isLiveStream);
            extras.putBoolean("isPlaying",isPlaying);


            notificationBuilder.setExtras(extras);


            androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();

            boolean hasPlaylist = Player.getInstance().getMetaData() != null && Player.getInstance().getMetaData().hasPlaylist;
            // Used only for the fallback branch: with a single action, 1/2 = 0 selects it.
            int defaultActionCompactSize = this.notificationBuilder.mActions.size()/2;

            // Three actions are either rewind/toggle/forward or prev/toggle/next, so all fit in
            // the compact view. With five actions (rewind, prev, toggle, next, forward) indices 0,
            // 2 and 4 show rewind, toggle and forward.
            if(this.notificationBuilder.mActions.size() == 3){
                mediaStyle.setShowActionsInCompactView(0,1,2);
            } else if(this.notificationBuilder.mActions.size() > 3 && hasPlaylist){
                mediaStyle.setShowActionsInCompactView(0,2,4);
            } else {
                mediaStyle.setShowActionsInCompactView(defaultActionCompactSize);
            }
            MediaSessionCompat.Token token = Player.getInstance().getMediaSessionToken();
            // Attaching the session token links the notification to the media session for system
            // media controls.
            if(token!=null) {
                mediaStyle.setMediaSession(token);
            }


            notificationBuilder.setStyle(mediaStyle);
            notificationBuilder.setContentTitle(getContentTitle());
            notificationBuilder.setContentText(getContentText());
            notificationBuilder.setLargeIcon(getLargeIcon());
            notificationBuilder.setAutoCancel(false);
            notificationBuilder.setShowWhen(false);
            notificationBuilder.setCategory(Notification.CATEGORY_TRANSPORT);

            // Notification channels exist from API 26 on; older versions ignore the channel id.
            if(Build.VERSION.SDK_INT >= 26){

                notificationBuilder.setChannelId("10001");

            }

            notification = notificationBuilder.build();

        }catch (Exception ex){
            ex.printStackTrace();
        }

        return notification;
    }

    public boolean isVisible(){

        // Checks the system's list of active notifications, so it also sees a notification
        // cancelled by the user, unlike isShown.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null){
            return false;
        }

        for (StatusBarNotification statusBarNotification : notificationManager.getActiveNotifications()) {
            if (statusBarNotification.getId() == notificationId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empty title and text make the getters fall back to the string resources; dropping the
     * builder also drops the stored extras, so the next build starts from a fresh builder.
     */
    public void reset(){
        try{
            contentTitle = "";
            contentText = "";
            largeIconURL = null;
            largeIcon = null;
            notificationBuilder = null;
            isShown = false;

        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void hide(){
        try{
            // Cancels only when this class believes it posted and the system still lists the
            // notification; otherwise isShown stays as it was.
            if (isShown){
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager == null){
                    return;
                }

                for (StatusBarNotification statusBarNotification : notificationManager.getActiveNotifications()) {
                    if (statusBarNotification.getId() == notificationId) {
                        notificationManager.cancel(notificationId);
                        isShown = false;
                    }
                }
            }
        } catch (Exception ex){

        }
    }

    /**
     * Skipped while video plays full screen or before the player setup finishes; otherwise the
     * same as show().
     */
    public void update(){
        try{
            if (!Player.getInstance().isFullScreenVideo() && Player.getInstance().isPlayerSetupDone()) {
                show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * The caller supplies isPlaying, but seekable and live are taken from the previous build's
     * extras; before any build both default to false, giving the non-live, non-seekable Play/Stop
     * set.
     */
    public void updateForNotificationPlayStop(boolean isPlaying ){

        try{
            if (!Player.getInstance().isFullScreenVideo() && Player.getInstance().isPlayerSetupDone()) {

                boolean isSeekable = false;
                boolean isLivestream = false;

                if(notificationBuilder != null) {
                    Bundle extras = notificationBuilder.getExtras();

                    if(extras != null) {
                        isSeekable = extras.getBoolean("canSeek",false);
                        isLivestream = extras.getBoolean("isLive",false);

                    }

                }



                Notification notification = this.buildNotification( isPlaying,isSeekable ,isLivestream );

                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(notificationId, notification);

                // Hands the rebuilt builder to the player service so its own notification updates
                // match.
                Player.getInstance().updateNotificationBuilderToService(notificationBuilder);

                isShown = true;
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }

    }

    public void show(){
        if (!Player.getInstance().isFullScreenVideo() && Player.getInstance().isPlayerSetupDone()){
            try{

                final Notification notification ;

                boolean isPlaying = false;
                boolean isSeekable = false;
                boolean isLivestream = false;


                // A bound service gives live state, with buffering counted as playing so Pause
                // stays visible; otherwise the last build's extras are used, and with no builder
                // all three default to false.
                if (Player.getInstance().isServiceBound()) {
                    isPlaying = Player.getInstance().isPlaying() || Player.getInstance().isBuffering();
                    isLivestream = Player.getInstance().isLiveStream();
                    isSeekable = Player.getInstance().canSeek();
                } else if(notificationBuilder!=null){

                    Bundle extras = notificationBuilder.getExtras();
                    if(extras != null) {
                        isPlaying = extras.getBoolean("isPlaying",false);
                        isSeekable = extras.getBoolean("canSeek",false);
                        isLivestream = extras.getBoolean("isLive",false);
                    }

                }



                notification = this.buildNotification( isPlaying, isSeekable ,isLivestream );

                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(notificationId, notification);

                Player.getInstance().updateNotificationBuilderToService(notificationBuilder);

                Bitmap largeImage = this.getLargeIcon();
                // Decoded from the same resource as the default large icon.
                Bitmap smallImage = BitmapFactory.decodeResource(context.getResources(), Application.getResourceHelper().getNotificationLargeIcon());

                ExoPlayerService.MediaMetadata metaData = new ExoPlayerService.MediaMetadata(getContentTitle(),getContentText(),
                    largeIconURL,largeImage,
                    smallImage, false);

                // With no bound service, title, artist and cover URL go out as a
                // package-restricted broadcast; the bitmaps are not included.
                if(Player.getInstance().isServiceBound()){
                    Player.getInstance().updateMediaMetadataToService(metaData);
                } else {
                    Context context = this.context.getApplicationContext();
                    if(context != null){
                        Intent intent = new Intent("com.pelrivo.mediasession.metadata.update");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("metaTitle", metaData.title);
                        intent.putExtra("metaArtist", metaData.artist);
                        intent.putExtra("metaCover", metaData.coverURL);
                        intent.setPackage(context.getPackageName());
                        context.sendBroadcast(intent);
                    }
                }

                isShown = true;

            } catch (Exception ex){
                ex.printStackTrace();
            }

        }
    }

    /**
     * Updates the title, text and cover from new metadata, then rebuilds only if something
     * changed, a play/pause change asks for it, or the item has a playlist. updateMediaSession
     * decides whether the media session gets the new metadata now or later from the asynchronous
     * cover load.
     */
    public void updateMetaData(Player.MetaData metaData, boolean isServiceBound, boolean initializedMetaDataOnPlayPauseChange){
        try{
            if (!Player.getInstance().isFullScreenVideo() && metaData != null && Player.getInstance().isPlayerSetupDone()) {

                boolean updateNofication = false;
                boolean updateMediaSession = false;

                // A null new title never overwrites the current one, even when they differ.
                if (!StringUtils.equals(metaData.metaTitle,contentTitle)) {

                    if (metaData.metaTitle != null) {
                        contentTitle = metaData.metaTitle;
                        updateNofication = true;
                        updateMediaSession = true;
                    }
                }


                if (!StringUtils.equals(metaData.metaArtist,contentText)) {

                    if (metaData.metaArtist != null) {
                        contentText = metaData.metaArtist;
                        updateNofication = true;
                        updateMediaSession = true;
                    }
                }

                // a non-empty icon URL is loaded asynchronously and show() then updates the media session
                if (!StringUtils.equals(largeIconURL,metaData.metaCover)) {
                    if (StringUtils.isNotEmpty(metaData.metaCover)) {
                        if(metaData.metaCover.startsWith("http")) {
                            setLargeIconURL(metaData.metaCover);
                            // Always true here since the outer check already required a non-empty
                            // cover; the session update is left to the background load's show().
                            if(StringUtils.isNotEmpty(metaData.metaCover)) {
                                updateMediaSession = false;
                            }
                        } else {
                            // a local cover (image store attachment) is the new item's own; it is
                            // decoded synchronously, so no later show() call updates the media session
                            setLargeIconURL(metaData.metaCover);

                            if(StringUtils.isNotEmpty(largeIconURL)) {
                                updateMediaSession = true;
                            }
                        }
                    } else {
                        // The new cover is empty, so the current URL is passed again: an http URL
                        // is reloaded in the background and the session update deferred, while an
                        // empty one clears the icon to the default.
                        setLargeIconURL(largeIconURL);

                        if(StringUtils.isNotEmpty(largeIconURL)) {
                            updateMediaSession = false;
                        }
                    }
                    updateNofication = true;

                }

                if(initializedMetaDataOnPlayPauseChange) {
                    updateNofication = true;
                }

                if(metaData.hasPlaylist){
                    updateNofication = true;
                }

                if(updateNofication){
                    boolean isPlaying = false;
                    boolean isSeekable = false;
                    boolean isLivestream = false;

                    // Live player state is used only if the caller says the service is bound and
                    // it still is; here loading, not buffering, counts as playing.
                    if (isServiceBound && Player.getInstance().isServiceBound()){
                        isPlaying = Player.getInstance().isPlaying() || Player.getInstance().isLoading();
                        isLivestream = Player.getInstance().isLiveStream();
                        isSeekable = Player.getInstance().canSeek();
                    } else {

                        if(notificationBuilder != null) {
                            Bundle extras = notificationBuilder.getExtras();

                            if(extras != null) {
                                isSeekable = extras.getBoolean("canSeek",false);
                                isLivestream = extras.getBoolean("isLive",false);
                                isPlaying = extras.getBoolean("isPlaying",false);
                            }

                        }

                    }

                    Notification notification = this.buildNotification( isPlaying,isSeekable ,isLivestream );

                    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(notificationId, notification);

                    Player.getInstance().updateNotificationBuilderToService(notificationBuilder);


                    // The session receives the current title, text, cover URL and bitmap, which
                    // may be the default icon if no cover was decoded.
                    if(updateMediaSession){

                        Bitmap largeImage = this.getLargeIcon();
                        Bitmap smallImage = BitmapFactory.decodeResource(context.getResources(), Application.getResourceHelper().getNotificationLargeIcon());

                        ExoPlayerService.MediaMetadata metaDataSession = new ExoPlayerService.MediaMetadata(getContentTitle(),
                            getContentText(), largeIconURL, largeImage,
                            smallImage, false);

                        if(Player.getInstance().isServiceBound()) {
                              Player.getInstance().updateMediaMetadataToService(metaDataSession);
                        } else {
                            Context context = this.context.getApplicationContext();
                            if(context != null) {
                                Intent intent = new Intent("com.pelrivo.mediasession.metadata.update");
                                intent.putExtra("metaTitle", metaDataSession.title);
                                intent.putExtra("metaArtist", metaDataSession.artist);
                                intent.putExtra("metaCover", metaDataSession.coverURL);
                                intent.setPackage(context.getPackageName());
                                context.sendBroadcast(intent);
                            }
                        }
                    }

                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * metaData must be non-null since its hasPlaylist is read. Extras are rewritten only for a
     * changed state on an existing builder. A paused, changed, playlist-less item takes the plain
     * update() path; otherwise isChanged is passed on as the isServiceBound argument of
     * updateMetaData.
     */
    public void updateNotificationWithMetadata(Player.MetaData metaData, boolean isPlaying, boolean isLiveStream, boolean isSeekable, boolean isChanged, boolean initializedMetaDataOnPlayPauseChange){
        if(notificationBuilder != null && isChanged) {

            Bundle extras = new Bundle();

            extras.putBoolean("canSeek",isSeekable);
            extras.putBoolean("isLive", isLiveStream);
            extras.putBoolean("isPlaying", isPlaying);

            notificationBuilder.setExtras(extras);
        }


        if(!isPlaying && isChanged && !metaData.hasPlaylist){
            this.update();
        } else {
            this.updateMetaData(metaData, isChanged, initializedMetaDataOnPlayPauseChange);
        }
    }

    /**
     * Same state selection and rebuild as show(), but it only posts the notification: the builder
     * is not handed back to the service, no metadata is sent and isShown is left unchanged.
     */
    public void updateNotificationFromService(){
        if (!Player.getInstance().isFullScreenVideo() && Player.getInstance().isPlayerSetupDone()){
            try{

                final Notification notification ;

                boolean isPlaying = false;
                boolean isSeekable = false;
                boolean isLivestream = false;


                if (Player.getInstance().isServiceBound()) {
                    isPlaying = Player.getInstance().isPlaying() || Player.getInstance().isBuffering();
                    isLivestream = Player.getInstance().isLiveStream();
                    isSeekable = Player.getInstance().canSeek();
                } else if(notificationBuilder!=null){

                    Bundle extras = notificationBuilder.getExtras();
                    if(extras != null) {
                        isPlaying = extras.getBoolean("isPlaying",false);
                        isSeekable = extras.getBoolean("canSeek",false);
                        isLivestream = extras.getBoolean("isLive",false);
                    }

                }



                notification = this.buildNotification( isPlaying, isSeekable ,isLivestream );

                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(notificationId, notification);

            } catch (Exception ex){
                ex.printStackTrace();
            }

        }
    }
}
