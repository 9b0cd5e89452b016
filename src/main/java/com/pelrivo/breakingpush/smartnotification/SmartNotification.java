/*
 * Builds, posts and updates one Android push notification from a server data map, and is the base
 * for the concrete notification styles that supply the big view, the details check and the type.
 * The constructor assigns or reuses a numeric id, stores the payload in preferences, picks a
 * notification channel and resolves the alert sound, which may be streamed before the notification
 * appears. putNotification then assembles a NotificationCompat.Builder from the cached small view,
 * the subclass big view and PendingIntents that carry the id in their action. Background image
 * downloads patch the RemoteViews and re-notify through SmartNotificationManager. performAction
 * receives user events back and maps them to deep links, console push states and interaction
 * listeners.
 */
package com.pelrivo.breakingpush.smartnotification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.pelrivo.breakingpush.BreakingPush;
import com.pelrivo.breakingpush.ConfigurationManager;
import com.pelrivo.breakingpush.NotificationType;
import com.pelrivo.breakingpush.R;
import com.pelrivo.breakingpush.console.ConsoleManager;
import com.pelrivo.breakingpush.console.PushState;
import com.pelrivo.breakingpush.console.UserActivityManager;
import com.pelrivo.breakingpush.mediaplayer.NotificationPlayerNew;
import com.pelrivo.breakingpush.smartnotification.action.NotificationAction;
import com.pelrivo.breakingpush.smartnotification.action.provider.NotificationActionProvider;
import com.pelrivo.breakingpush.utils.NotificationChannel;
import com.pelrivo.breakingpush.utils.PreferencesHelper;
import com.pelrivo.breakingpush.utils.PushLog;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.StringUtils;

/**
 * Smart Notification Base Class
 *
 * Any new Notification Style should extend the SmartNotification class
 */
public abstract class SmartNotification {

	/**
	 * Joins an event name and the notification id into an intent action, for example "DELETE" and
	 * 7 give "DELETE.7", so each notification's PendingIntents carry a distinct action.
	 */
	static final String ACTION_SEPARATOR = ".";
	protected static final String TAG = SmartNotification.class.getSimpleName();
	/**
	 * Shared by every instance in the process, so ids for new notifications are handed out in
	 * sequence. recoverCounter reloads it from preferences, and saveNotification writes it back.
	 */
	private static final AtomicInteger counter = new AtomicInteger();
	protected static final int MAX_RETRY_COUNT = 3;
	/**
	 * Counts image downloads still running for this notification. canNotify reports true only when
	 * it is zero, and it is guarded by this object's monitor.
	 */
	private int runningTasks;
	/**
	 * Starts true so the first getNotification reports the receive state. A notification rebuilt
	 * from an existing id starts with it false, so the receive state is not reported again.
	 */
	private boolean firstNotify = true;
	/**
	 * JSON of the data map taken at the start of construction, before saveNotification adds its
	 * "payload" entry. It is passed to listeners, broadcasts and intents.
	 */
	private String payloadData = null;
	private String imageUrlForSystemStyle = null;

	protected boolean isPlaying = false;
	protected String serverID;
	protected String deepLink;
	protected String iconURL;
	protected String title;
	protected String message;
	protected String referenceData;
	
	protected NotificationCompat.Builder notificationBuilder;	
	
	protected NotificationChannel notificationChannel;
	protected String alertSound;
	
  
  	protected String customSmallViewLayout;
  	protected String customBigViewLayout;  	
  	protected int id; 
  	protected Context context;
  	protected String time;
  	
  	RemoteViews mSmallView;
  	RemoteViews mBigView;
  	
  	boolean showTime;
  	boolean showImageButton;
  	protected String imageButtonResource;
  	protected String imageButtonData;  	
  	
	boolean toggleDetails;
	boolean showDetails;	

	protected String btn1Text = null;
	protected String btn1Ref = null;
	
	protected String btn2Text = null;
	protected String btn2Ref = null;
  	

	boolean putNotificationOnAlertStart = false;
	/**
	 * Sound handed to the builder. It stays null for silent mode, and it also stays null for a
	 * streamed alert unless the stream fails.
	 */
	Uri pushAudio;
	/**
	 * 2 selects the silent channel and no sound. Any other value, or a missing key, leaves the
	 * normal channel and sound in place.
	 */
	private int alert_mode;
	/**
	 * FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent, and FLAG_IMMUTABLE
	 * keeps receivers from altering it.
	 */
	protected final int pendingIntentFlags;
	 
	  
	/**
	 * Instantiates a new smart notification
	 * 
	 * @param context Application's Context 
	 * @param id Notification ID if notification already exists (otherwise pass -1)
	 * @param data Notification Data 
	 */
	public SmartNotification(Context context, int id, Map<String,String> data) {  		
		this.context = context;
		this.pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		payloadData = new Gson().toJson(data);
		
		// A non-negative id reuses an existing notification, so nothing is saved again and no
		// receive state is sent. A negative id allocates a new id and persists the data.
		if(id >= 0) {
			this.id = id;
			this.firstNotify = false;
		}
		else {
			// Wraps to 0 before the increment would overflow. getAndIncrement then returns the
			// current value and leaves the next one stored, for example counter 4 gives id 4 and
			// stores 5.
			if(counter.get() == Integer.MAX_VALUE) {
				counter.set(0);
			}			
			this.id = counter.getAndIncrement();
			
			saveNotification(data);
		}
		
		serverID = data.get(NotificationConstants.DATA_KEY_SERVER_ID);
		alertSound = data.get(NotificationConstants.DATA_KEY_ALERT_SOUND);

		String channelId = data.get(NotificationConstants.DATA_KEY_ALERT_SOUND);

		// If channelID is .mp3 (ugly but for compatibility) then remove the ending and take the channelID.
		if(StringUtils.isNotEmpty(channelId) && channelId.endsWith(".mp3")){
			channelId = channelId.replace(".mp3","");
		}

		// The first channel whose checkId accepts the sound name wins. If none matches, the first
		// configured channel is used.
		for (NotificationChannel item : BreakingPush.getInstance().getNotificationChannels()) {
			if (item.checkId(channelId)) {
				notificationChannel = item;
				break;
			}
		}
		if(notificationChannel == null){
			if(BreakingPush.getInstance().getNotificationChannels() != null && BreakingPush.getInstance().getNotificationChannels().size() > 0) {
				notificationChannel = BreakingPush.getInstance().getNotificationChannels().get(0);
				PushLog.d(TAG, " notification channel " + channelId + " not found -> use first notification channel set in notification channel config");
			}else{
				PushLog.d(TAG," notification channel == null");
				// With no channels configured, construction stops here, so every later field keeps
				// its default. putNotification then returns early because notificationChannel is
				// null.
				return;
			}
		}

		if(data.containsKey(NotificationConstants.DATA_KEY_ALERT_MODE)){
			// Integer.parseInt throws NumberFormatException for a non-numeric value, and nothing
			// here catches it.
			alert_mode = Integer.parseInt(data.get(NotificationConstants.DATA_KEY_ALERT_MODE));
		}else{
			alert_mode = 0;
		}


		// The silent channel replaces the chosen one only if a channel with that id exists.
		// Otherwise the earlier choice stays.
		if(alert_mode == 2){
			// No sound and vibration
			for (NotificationChannel item : BreakingPush.getInstance().getNotificationChannels()) {
				if (item.checkId("silent")) {
					notificationChannel = item;
					break;
				}
			}
		}
		deepLink = data.get(NotificationConstants.DATA_KEY_DEEP_LINK);
		referenceData = data.get(NotificationConstants.DATA_KEY_REFERENCE);
		iconURL = data.get(NotificationConstants.DATA_KEY_ICON);
		imageUrlForSystemStyle = data.get(NotificationConstants.DATA_KEY_IMAGE_URL);		
		title = data.get(NotificationConstants.DATA_KEY_TITLE);
		message = data.get(NotificationConstants.DATA_KEY_MESSAGE);
		
		customSmallViewLayout = data.get(NotificationConstants.DATA_KEY_CUSTOM_SMALL_VIEW_LAYOUT);
		customBigViewLayout = data.get(NotificationConstants.DATA_KEY_CUSTOM_BIG_VIEW_LAYOUT);
		
		showTime = true;
		if(data.containsKey(NotificationConstants.DATA_KEY_SHOW_TIME)) {
			// Only the string "0", in any case, hides the time. Any other value, including an
			// empty one, keeps it shown.
			showTime = !StringUtils.equalsIgnoreCase(data.get(NotificationConstants.DATA_KEY_SHOW_TIME), "0");
		}
		
		if(showTime) {
			// The time is captured once, at construction, in 24-hour form such as "14:05". A
			// notification rebuilt from an id shows the time of that rebuild.
			this.time = new SimpleDateFormat("HH:mm", Locale.GERMAN).format(Calendar.getInstance().getTime());
		}
		
		
		if(data.containsKey(NotificationConstants.DATA_KEY_SHOW_IMAGE_BUTTON)) {
			this.showImageButton = StringUtils.equalsIgnoreCase(data.get(NotificationConstants.DATA_KEY_SHOW_IMAGE_BUTTON), "1");
		}
		
		if(showImageButton) {
			imageButtonResource = data.get(NotificationConstants.DATA_KEY_IMAGE_BUTTON_RESOURCE);
			imageButtonData = data.get(NotificationConstants.DATA_KEY_IMAGE_BUTTON_DATA);
		}
		
		if(data.containsKey(NotificationConstants.DATA_KEY_TOGGLE_DETAILS)) {
			this.toggleDetails = StringUtils.equalsIgnoreCase(data.get(NotificationConstants.DATA_KEY_TOGGLE_DETAILS), "1");
		}
		
		if(data.containsKey(NotificationConstants.DATA_KEY_SHOW_DETAILS)) {
			// When toggling is off the details are always shown. With toggling on, the stored
			// value decides, for example "true" gives true and "false" or "abc" gives false.
			this.showDetails = !toggleDetails || Boolean.parseBoolean(data.get(NotificationConstants.DATA_KEY_SHOW_DETAILS));
		}
		
		// The reference is read only when the text key exists. hasNotificationButtons still
		// requires both the text and the reference to be non-empty.
		if(data.containsKey(NotificationConstants.DATA_KEY_FIRST_BUTTON_TEXT)){
			btn1Text = data.get(NotificationConstants.DATA_KEY_FIRST_BUTTON_TEXT);
			btn1Ref = data.get(NotificationConstants.DATA_KEY_FIRST_BUTTON_REF);
		}

		if(data.containsKey(NotificationConstants.DATA_KEY_SECOND_BUTTON_TEXT)){
			btn2Text = data.get(NotificationConstants.DATA_KEY_SECOND_BUTTON_TEXT);
			btn2Ref = data.get(NotificationConstants.DATA_KEY_SECOND_BUTTON_REF);
		}



		// A sound value starting with "http" is streamed by the player instead of being attached
		// to the notification. The channel switches to silent so the system does not also play the
		// channel sound.
		if(StringUtils.isNotEmpty(this.alertSound) && this.alertSound.startsWith("http")){
			putNotificationOnAlertStart =  true;
			for (NotificationChannel item : BreakingPush.getInstance().getNotificationChannels()) {
				if (item.checkId("silent")) {
					notificationChannel = item;
					break;
				}
			}

			// The player is started on the main looper, so its callbacks run there rather than on
			// the thread that built this object.
			Handler handler = new Handler(Looper.getMainLooper());

			handler.post(new Runnable(){
				@Override
				public void run() {
					NotificationPlayerNew.getInstance(context).play(alertSound, new NotificationPlayerNew.PlayerListener() {
						@Override
						public void onStreamStart() {
							PushLog.d(TAG,"onStreamStart - Notification Alert");
							// Here id is the constructor argument, not the field. Only a
							// notification constructed with -1 is posted from the stream
							// callbacks, and one rebuilt from an existing id is not.
							if(id == -1)
								if(putNotificationOnAlertStart) {
									putNotification();
								}
						}

						@Override
						public void onStreamStop() {
							PushLog.d(TAG,"onStreamStop - Notification Alert");
							// putNotificationOnAlertStart is not cleared after the start callback,
							// so the stop callback posts the same notification again.
							// setOnlyAlertOnce keeps that repost from alerting a second time.
							if(id == -1)
								if(putNotificationOnAlertStart) {
									putNotification();
								}
							NotificationPlayerNew.getInstance(context).restoreVolume();
						}

						@Override
						public void onStreamBuffering() {
							PushLog.d(TAG,"onStreamBuffering - Notification Alert");
						}

						@Override
						public void onStreamPause() {
							PushLog.d(TAG,"onStreamPause - Notification Alert");
						}

						@Override
						public void onStreamError(Exception e) {
							PushLog.d(TAG,"onStreamError - Notification Alert");
							NotificationPlayerNew.getInstance(context).restoreVolume();
							// When streaming fails, the default system notification sound is
							// attached instead. The notification is posted even for a reused id.
							pushAudio = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
							putNotification();

						}

						@Override
						public void onAudioTrackCreated(AudioTrack track) {

						}

						@Override
						public void onStreamComplete() {
							PushLog.d(TAG,"onStreamComplete - Notification Alert");
							NotificationPlayerNew.getInstance(context).restoreVolume();
						}

						@Override
						public void onMetaDataUpdate(String key, String value) {

						}
					},true);

				}
			});

		}else{
			// The starting sound is the channel's own alert. It is replaced below only when a raw
			// resource with the sound name exists in the app package.
			pushAudio = notificationChannel.getAlertUri();
			if(StringUtils.isNotEmpty(this.alertSound)) {
				String sound = this.alertSound;
				if(sound.endsWith(".mp3")){
					sound = sound.replace(".mp3","");
				}
				// .mp3 has to be excluded to find the raw resource
				Uri notificationSound = Uri.parse("android.resource://" + BreakingPush.getInstance().getContext().getPackageName()+ "/" + BreakingPush.getInstance().getContext().getResources().getIdentifier(sound, "raw", BreakingPush.getInstance().getContext().getPackageName()));
				int resourceId = BreakingPush.getInstance().getContext().getResources().getIdentifier(sound, "raw", BreakingPush.getInstance().getContext().getPackageName());
				// getIdentifier returns 0 when no raw resource has that name. In that case the URI
				// built above is discarded and the channel alert stays.
				if(resourceId != 0) {
					pushAudio = notificationSound;
				}
			}
			// Silent mode overrides any sound chosen above, including a matching raw resource.
			if(alert_mode == 2){
				pushAudio = null;
			}
		}
	}

	/**
	 * Reports whether at least one activity accepts the intent with MATCH_DEFAULT_ONLY. A null
	 * intent or a null result list both count as not resolvable.
	 */
	private boolean canResolveActivityIntent(@NonNull PackageManager packageManager, Intent intent) {
		boolean canResolve = false;
		if (intent == null) {
			return false;
		}

		List<ResolveInfo> resolvedActivities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (resolvedActivities == null) {
			return canResolve;
		}


		PushLog.d(TAG, "Resolvable Intent Activities :: " + resolvedActivities.size());

		if (resolvedActivities.size() > 0) {
			canResolve = true;
		}
		return canResolve;
	}

	/**
	 * Recovers last saved counter for new notification
	 * 
	 * @param context Application's Context
	 */
	static void recoverCounter(Context context) {
		// Restores the id sequence saved by saveNotification, defaulting to 0, so ids continue
		// across process restarts.
		int currentCount = PreferencesHelper.with(context).getInt("counter_key", 0);		
		counter.set(currentCount);
	}

	/**
	 * Stores the newest notification as one pipe-separated line in the order id|title|message|long
	 * text|receive seconds|image|content id|payload. Each field that is empty or the literal
	 * "null" becomes "-", for example "5|Hi|Text|-|<seconds>|-|-|{...}".
	 */
	private void saveLastReceivedNotificationForApp(Map<String, String> data) {

		String pId = String.valueOf(getId());
		String pTitle = data.get(NotificationConstants.DATA_KEY_TITLE);
		if (StringUtils.isEmpty(pTitle) || "null".equalsIgnoreCase(pTitle))
			pTitle = "-";

		String pMessage = data.get(NotificationConstants.DATA_KEY_MESSAGE);
		if (StringUtils.isEmpty(pMessage) || "null".equalsIgnoreCase(pMessage))
			pMessage = "-";

		String pMessageLong = data.get(NotificationConstants.DATA_KEY_TEXT_LONG);
		if (StringUtils.isEmpty(pMessageLong) || "null".equalsIgnoreCase(pMessageLong))
			pMessageLong = "-";

		String pImageUrl = data.get(NotificationConstants.DATA_KEY_IMAGE_URL);
		if (StringUtils.isEmpty(pImageUrl) || "null".equalsIgnoreCase(pImageUrl))
			pImageUrl = "-";


		String pUniqueId = data.get(NotificationConstants.DATA_KEY_CONTENT_ID);
		if (StringUtils.isEmpty(pUniqueId)|| StringUtils.equalsIgnoreCase("null", pUniqueId))
			pUniqueId = "-";

		String pPayload = data.get("payload");
		if (StringUtils.isEmpty(pPayload) || StringUtils.equalsIgnoreCase("null", pPayload))
			pPayload = "-";

		// id,title,message,long message,received timestamp,image,uniqueContentId,payload
		String strOut = pId + "|" + pTitle + "|" + pMessage + "|" + pMessageLong + "|" + String.valueOf(System.currentTimeMillis() / 1000) + "|" + pImageUrl + "|" + pUniqueId + "|" + pPayload;
		PushLog.v(TAG, "Recent Notification Data :: " + strOut);
		PreferencesHelper.with(context).putString("last_notification_data", strOut);
	}
	
	/**
	 * Persists the new notification: it saves the next counter value, adds the id to the "ids"
	 * list that putNotification checks, and stores the whole map under "BPN_"+id. The caller's map
	 * is modified in place.
	 */
	private void saveNotification(Map<String,String> data) {
		PreferencesHelper.with(context).putInt("counter_key", counter.get());	
		if(!data.containsKey(NotificationConstants.DATA_KEY_SHOW_DETAILS)) {
			data.put(NotificationConstants.DATA_KEY_SHOW_DETAILS, String.valueOf(this.showDetails));
		}
		// The payload entry is JSON of the map at this point, which already includes the
		// show-details entry added above.
		data.put("payload", new Gson().toJson(data)); //Backup notification payload for later reference.
		PreferencesHelper.with(context).addToListInt("ids", getId());		
		PreferencesHelper.with(context).putStringMap("BPN_" + getId(), data);

		if (ConfigurationManager.shouldSaveLastReceivedNotificationData())
			saveLastReceivedNotificationForApp(data);
	}
	
  protected Pair<String, String> getButton1Data(){
  	  return new Pair<String,String>(btn1Text,btn1Ref);  
  }
  
  protected Pair<String, String> getButton2Data(){
  	  return new Pair<String,String>(btn2Text,btn2Ref);  
  }
  
  	/**
  	 * Asks the host app's action provider for the button's PendingIntent. When no provider is set,
  	 * or it returns no action, the button opens the notification's content intent instead.
  	 */
  	protected PendingIntent getPendingIntentForButtonRef(String buttonReference) {
		NotificationActionProvider actionProvider = BreakingPush.getInstance().getNotificationActionProvider();
		if(actionProvider == null) {
			return createNotificationContentPendingIntent();
		}
		
		NotificationAction action = actionProvider.getActionForButtonReference(context, id, buttonReference, payloadData);
		if(action == null) {
			return createNotificationContentPendingIntent();
		}
		
		return action.getPendingIntent();
	}

	/**
	 * Sends the payload as an explicit broadcast to the first receiver in this app's own package
	 * that handles the payload action. Any exception is printed and swallowed.
	 */
	public void broadcastPayload(Context context) {
		PackageManager pm = context.getPackageManager();
		String appPackageName = context.getPackageName();
		try {
			Intent broadcastIntent = new Intent("com.pelrivo.breakingpush.RECEIVE_PAYLOAD");
			List<ResolveInfo> receivers = pm.queryBroadcastReceivers(broadcastIntent, 0);
			if (receivers != null && receivers.size() > 0) {
				for (ResolveInfo pkg : receivers) {
					if (pkg.activityInfo != null) {
						if (StringUtils.equalsIgnoreCase(appPackageName, pkg.activityInfo.packageName)) {
							broadcastIntent.setClassName(context, pkg.activityInfo.name);
							broadcastIntent.putExtra("payload", payloadData);
							context.sendBroadcast(broadcastIntent);

							// Send the payload to the first matching receiver only
							break;
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

  	/**
  	 * True when at least one of the two buttons has both a non-empty text and a non-empty
  	 * reference.
  	 */
  	protected boolean hasNotificationButtons() {
		return (StringUtils.isNotEmpty(btn1Text) && StringUtils.isNotEmpty(btn1Ref))
			   || 
			   (StringUtils.isNotEmpty(btn2Text) && StringUtils.isNotEmpty(btn2Ref))
			   ;
	}
  	
  	
  public int getId() {
	return this.id;
  }
  
  /**
   * Requires putNotification to have created the builder first. The receive state goes to the
   * console only on the first call for a newly created notification.
   */
  public Notification getNotification() {
	if(firstNotify) {
		ConsoleManager.getInstance().sendPushState(this.serverID, PushState.RECV.name(), null);
	}
	firstNotify = false;
	return notificationBuilder.build();
  }
  
  protected String getPayloadData() {
	return payloadData;
  }
	
  /**
   * Returns a request code from 1 to 99. PendingIntents stay distinct mainly through their
   * id-bearing actions, not through this code.
   */
  public int getRandomRequestCode() {
	return new Random().nextInt(99) + 1;
 }

 
  public String getReference() {
	return referenceData;
  }

  /**
   * Builds the collapsed view once and caches it in mSmallView. Later changes go through the
   * cached object, such as the detail arrow and image bitmaps set by the download tasks.
   */
  RemoteViews getSmallView() {
	  if(mSmallView == null) {
			int resource = R.layout.smart_notification_small; 
		  
			if(StringUtils.isNotEmpty(customSmallViewLayout)) { 		 	
		 		PushLog.v(TAG,"Custom small view layout set : "+customSmallViewLayout);
		 		// getIdentifier returns 0 for an unknown layout name, which falls back to the
		 		// default small layout.
		 		resource = context.getResources().getIdentifier(customSmallViewLayout, "layout", context.getPackageName());
		 		if(resource <= 0) {
		 			PushLog.w(TAG,"Could not find big view custom layout. Using default layout for");
		 			resource = R.layout.smart_notification_small;
		 		}
			}
		 		
			mSmallView = new RemoteViews(context.getPackageName(), resource);			
			
			if(StringUtils.isNotEmpty(iconURL)) {
				if(iconURL.startsWith("http")) {
					// The count is raised before the task starts, so canNotify reports false until
					// putIconTask finishes and decrements it.
					increamentRunningTasks();
					new putIconTask().execute();
				}
				else {
					// A non-URL icon value is treated as a drawable name in the app package. An
					// unknown name leaves the layout's default icon.
					int idResource = context.getResources().getIdentifier(iconURL, "drawable", context.getPackageName());
					if(idResource > 0) {						
						mSmallView.setImageViewResource(R.id.notification_icon, idResource);
					}
				}
			}
			
			if(StringUtils.isNotEmpty(title)) {			
				mSmallView.setTextViewText(R.id.notification_title, title);
			}else{
				mSmallView.setViewVisibility(R.id.notification_title, View.GONE);
			}
			
			mSmallView.setTextViewText(R.id.notification_message, message);
			
			
			if(showTime) {
				mSmallView.setViewVisibility(R.id.notification_time, View.VISIBLE);
				mSmallView.setTextViewText(R.id.notification_time, time);
			}
			else {
				mSmallView.setViewVisibility(R.id.notification_time, View.GONE);
			}
			
			if(showImageButton) {
				if(StringUtils.isNotEmpty(imageButtonResource)) {
					if(imageButtonResource.startsWith("http")) {
						increamentRunningTasks();
						new putImageButton().execute();
					}
					else {
						resource = context.getResources().getIdentifier(imageButtonResource, "drawable", context.getPackageName());
						if(resource > 0) {						
							mSmallView.setImageViewResource(R.id.image_button, resource);
						}
					}
				}
				
				// The click goes to SmartNotificationActionReceiver with an action such as
				// "IMAGE_BUTTON_CLICK.7" and carries imageButtonData and the id.
				Intent imageButtonIntent = new Intent(context, SmartNotificationActionReceiver.class);				
				imageButtonIntent.setAction(NotificationEventInternal.IMAGE_BUTTON_CLICK.name()+ACTION_SEPARATOR+id);
		        imageButtonIntent.putExtra("action_data", imageButtonData);
		        imageButtonIntent.putExtra("id", this.id);	    
		        PendingIntent imageButtonPendingIntent = PendingIntent.getBroadcast(context, getRandomRequestCode(), imageButtonIntent, pendingIntentFlags);
		        mSmallView.setOnClickPendingIntent(R.id.image_button, imageButtonPendingIntent);
			}
			else {
				mSmallView.setViewVisibility(R.id.image_button, View.GONE);
			}
			
			// The toggle arrow appears only when toggling is enabled and the subclass reports
			// details to show. Otherwise it is hidden.
			if(toggleDetails && hasDetails()) {
				mSmallView.setViewVisibility(R.id.notification_detail_toggle, View.VISIBLE);
				
		        Intent showDetailsIntent = new Intent(context, SmartNotificationActionReceiver.class);	        
		        showDetailsIntent.setAction(NotificationEventInternal.SHOW_DETAILS.name()+ACTION_SEPARATOR+id);
		        showDetailsIntent.putExtra("id", this.id);	    
		        PendingIntent showDetailsPendingIntent = PendingIntent.getBroadcast(context, getRandomRequestCode(), showDetailsIntent, pendingIntentFlags);
		        mSmallView.setOnClickPendingIntent(R.id.notification_detail_toggle, showDetailsPendingIntent);	 
		        
		        // Only the expanded arrow is set here. The collapsed arrow is presumably the
		        // layout default, and hideDetails sets it explicitly.
		        if(showDetails) {
		        	mSmallView.setImageViewResource(R.id.notification_detail_toggle, R.drawable.ic_arrow_expand);
		        }
			}
			else {
				mSmallView.setViewVisibility(R.id.notification_detail_toggle, View.GONE);
			}
	  }
	  
	  return mSmallView;
  }
  
  /**
   * Supplied by each style. It is called from putNotification, showDetails, hideDetails and
   * updateNotificationBigContentView, and it reads showDetails to decide its content.
   */
  abstract RemoteViews getBigView();

  /**
   * Requires putNotification to have run, since it uses the cached small view and the builder. It
   * rebuilds the big view, re-posts, and persists the flag under "BPN_"+id so a rebuild from that
   * map keeps the collapsed state.
   */
  public void hideDetails() {
	this.showDetails = false;
	mSmallView.setImageViewResource(R.id.notification_detail_toggle, R.drawable.ic_arrow_down);
	
	notificationBuilder.setCustomBigContentView(getBigView());
	
	SmartNotificationManager.getInstance(context).notify(context, this);
	PreferencesHelper.with(context).updateStringMap("BPN_"+getId(), NotificationConstants.DATA_KEY_SHOW_DETAILS, String.valueOf(this.showDetails));
  }

  /**
   * The counterpart of hideDetails, with the same precondition. It stores "true" in the saved map.
   */
  public void showDetails() {
	this.showDetails = true;
	mSmallView.setImageViewResource(R.id.notification_detail_toggle, R.drawable.ic_arrow_expand);
	
	notificationBuilder.setCustomBigContentView(getBigView());
	
	SmartNotificationManager.getInstance(context).notify(context, this);
	PreferencesHelper.with(context).updateStringMap("BPN_"+getId(), NotificationConstants.DATA_KEY_SHOW_DETAILS, String.valueOf(this.showDetails));
  }
   
  abstract boolean hasDetails();
  
  protected synchronized void increamentRunningTasks() {
	runningTasks++;
  }

  protected synchronized void decreamentRunningTasks() {
	// The count never drops below zero, even if a task finishes more than once.
	if(runningTasks > 0) {
		runningTasks--;
	}
  }

  synchronized boolean canNotify() {
	return runningTasks == 0;
  }

  public abstract NotificationType getType();
   
  /**
   * Dispatches a user event for this notification. It handles detail toggles, a click with a deep
   * link, and deletion directly. Every other event goes to the interaction listeners first, and
   * the app is opened when no listener handles it or the event is a click.
   */
  void performAction(NotificationEventInternal action, String actionData) {
  		Intent intent;
		PushLog.v(SmartNotificationManager.TAG, "performAction - Notification ID: "+id+" reference: " + referenceData + " action: " + action + " actionData: "+actionData);
		if(action == NotificationEventInternal.SHOW_DETAILS) {
			showDetails();
		}
		else if(action == NotificationEventInternal.HIDE_DETAILS) {
			hideDetails();
		}
		else if(action == NotificationEventInternal.NOTIFICATION_CLICK &&
				StringUtils.isNotEmpty(deepLink)) {	
				// The deep link opens with FLAG_ACTIVITY_NEW_TASK because the context may not be
				// an activity. The notification is removed only when the activity starts, whereas
				// the fallback path launches the app and leaves it.
				try{
				intent = new Intent(Intent.ACTION_VIEW);
				intent.putExtra(BreakingPush.EXTRA_KEY_PUSH_ID, this.serverID);
				intent.putExtra(BreakingPush.EXTRA_KEY_TITLE, this.title);
				intent.putExtra(BreakingPush.EXTRA_KEY_MESSAGE, this.message);
				intent.putExtra("payload", this.payloadData);
				intent.setData(Uri.parse(deepLink));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				if (BreakingPush.getInstance().isSendUserActivityEnabled())
					UserActivityManager.getInstance().onApplicationOpenedByDeepLink(this.serverID);
				SmartNotificationManager.getInstance(context).remove(context, id);	
				}catch(ActivityNotFoundException ex){
					PushLog.e(SmartNotificationManager.TAG,"Malformed DeepLink found - deepLink:" + deepLink + " Error:" + ex.getMessage());
					Intent appIntent  = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
					appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(appIntent);
				}
				finally{
					// The finally block reports the open state whether the deep link or the launch
					// fallback ran.
					ConsoleManager.getInstance().sendPushState(this.serverID, PushState.OPEN.name(), null);
				}
			 
		}  
		else if(action == NotificationEventInternal.DELETE) {
			SmartNotificationManager.getInstance(context).remove(context, id);		
			ConsoleManager.getInstance().sendPushState(this.serverID, PushState.DEL.name(), null);
			
			InteractionManager.getInstance().notifyListeners(getType(), action, referenceData, actionData, payloadData);
		}
		else {
			// The return value records whether a listener handled the event, and it decides below
			// whether the app is opened.
			boolean notifyListeners = InteractionManager.getInstance().notifyListeners(getType(), action, referenceData, actionData, payloadData);
			
			PushLog.d(TAG, "No Show/Hide Details Event & no valid Deeplink on Notification Click found - action: " + action);
				
				if(action == NotificationEventInternal.NOTIFICATION_CLICK){
					PushLog.d(TAG, "Click on Notification - open Appliocation & Close Notification");
					ConsoleManager.getInstance().sendPushState(this.serverID, PushState.OPEN.name(), null);
					SmartNotificationManager.getInstance(context).remove(context, id);
				}
				else if(action == NotificationEventInternal.BUTTON_ONE_CLICK) {
					ConsoleManager.getInstance().sendPushState(this.serverID, PushState.BTN1.name(), null);
				}
				else if(action == NotificationEventInternal.BUTTON_TWO_CLICK) {
					ConsoleManager.getInstance().sendPushState(this.serverID, PushState.BTN2.name(), null);
				}
				else if(action == NotificationEventInternal.BUTTON_THREE_CLICK) {
					ConsoleManager.getInstance().sendPushState(this.serverID, PushState.BTN3.name(), null);
				}
				else if(action == NotificationEventInternal.IMAGE_BUTTON_CLICK) {
					ConsoleManager.getInstance().sendPushState(this.serverID, PushState.IMG_BTN.name(), null);
				}
				else {
					// Events without a console state are marked as handled, so they never open the
					// app.
					notifyListeners = true;
				}

				// A click always opens the app here, and a button event does so only if no
				// listener handled it. The URI carries just the app ID as its scheme, so the app's
				// activity for that scheme receives the reference, type, action and payload
				// extras.
				if(!notifyListeners || action == NotificationEventInternal.NOTIFICATION_CLICK) {
					 String scheme = ConfigurationManager.getAppID();					 

					 Uri uri = new Uri.Builder().scheme(scheme).build();	  
					 try{
							intent = new Intent(Intent.ACTION_VIEW);
							intent.putExtra(NotificationConstants.DATA_KEY_REFERENCE, referenceData);
							intent.putExtra("type", getType().name());
							intent.putExtra("action", action.name());
							intent.putExtra("action_data", actionData);
							intent.putExtra("payload", this.payloadData);
							intent.setData(uri);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
					 }catch(ActivityNotFoundException ex){
						PushLog.v(SmartNotificationManager.TAG,"Application has not implemented DeepLink for action handling action deep link:" + uri + " Error:" + ex.getMessage()); 
						Intent appIntent  = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
						appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(appIntent);

					}
				}
				 
			
		}
		
  }
  
  /**
   * The content intent that runs when the notification body is tapped.
   */
  protected PendingIntent createNotificationContentPendingIntent() {
		PendingIntent contentPendingIntent;
             
    // On Android 12 and later, apps targeting API 31 may not start activities from a receiver
    // fired by a notification tap. This branch therefore targets the activity directly, and older
    // setups route through the broadcast receiver.
    if (Build.VERSION.SDK_INT >= 31 && BreakingPush.getInstance().getAppTargetSdk() >= 31) {
      Intent activityIntent = null;
      activityIntent = new Intent(Intent.ACTION_VIEW);
      if (StringUtils.isNotEmpty(deepLink)) {
        PushLog.w(TAG, "No deepLink in Notification Payload, try setting BreakingPush default push deeplink");
        activityIntent.setData(Uri.parse(deepLink));
      } else {
        String scheme = ConfigurationManager.getAppID();
        Uri uri = new Uri.Builder().scheme(scheme).build();

        PushLog.w(TAG, "Using Default BreakingPush DeepLink :: " + uri.toString());
        activityIntent.setData(uri);
      }

      // If neither the payload deep link nor the app-ID scheme resolves, the app's launch intent
      // is used, and it receives the same extras.
      if (!canResolveActivityIntent(context.getPackageManager(), activityIntent)) {
        PushLog.w(TAG, "Unable to resolve Payload DeepLink or Default Push DeepLinks. Using App's Launch Intent");

        activityIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      activityIntent.putExtra(BreakingPush.EXTRA_KEY_PUSH_ID, serverID);
      activityIntent.putExtra(BreakingPush.EXTRA_KEY_TITLE, title);
      activityIntent.putExtra(BreakingPush.EXTRA_KEY_MESSAGE, message);
      activityIntent.putExtra("payload", payloadData);
      activityIntent.putExtra(NotificationConstants.DATA_KEY_REFERENCE, referenceData);
      activityIntent.putExtra("type", getType().name());
      activityIntent.putExtra("action", NotificationEventInternal.NOTIFICATION_CLICK.name());
      activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      // The notification id serves as the request code, so each notification keeps its own
      // activity PendingIntent while FLAG_UPDATE_CURRENT refreshes its extras.
      contentPendingIntent = PendingIntent.getActivity(context, id, activityIntent, pendingIntentFlags);
    }else {
      Intent contentReceiverIntent = new Intent(context, SmartNotificationActionReceiver.class);
      contentReceiverIntent.setAction(NotificationEventInternal.NOTIFICATION_CLICK.name() + ACTION_SEPARATOR + id);
      contentReceiverIntent.putExtra("id", this.id);
      contentPendingIntent = PendingIntent.getBroadcast(context, getRandomRequestCode(), contentReceiverIntent, pendingIntentFlags);
    }
		return contentPendingIntent;
	}

	/**
	 * Assembles the builder and posts it through SmartNotificationManager. A fresh builder is
	 * created on every call, and any exception is printed and swallowed.
	 */
	public void putNotification() {
		try{
			// Posts only ids recorded by saveNotification. An id that was removed from the "ids"
			// list is silently skipped.
			if(!PreferencesHelper.with(context).getListInt("ids").contains(id))
				return;

			if(notificationChannel == null){
				PushLog.d(TAG,"putNotification: notificationChannel == null");
				return;
			}
			notificationBuilder = new NotificationCompat.Builder(context,notificationChannel.getId());

			Intent deleteIntent = new Intent(context, SmartNotificationActionReceiver.class);
			deleteIntent.setAction(NotificationEventInternal.DELETE.name()+ACTION_SEPARATOR+id);
			deleteIntent.putExtra("id", this.id);

			PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, getRandomRequestCode(), deleteIntent, pendingIntentFlags);

			// CUSTOM1 uses the decorated style, which keeps the system header around the custom
			// small view.
			if(getType() == NotificationType.CUSTOM1){
				notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
				notificationBuilder.setCustomContentView(getSmallView());
			}
			notificationBuilder.setContent(getSmallView());
			notificationBuilder.setCustomBigContentView(getBigView());
			notificationBuilder.setTicker(message)
					.setSmallIcon(R.drawable.ic_notification)
					.setContentTitle(title)
					.setContentText(message)
					.setContentIntent(createNotificationContentPendingIntent())
					.setDeleteIntent(deletePendingIntent)
					.setColor(ContextCompat.getColor(this.context,R.color.notification_color))
					.setLights(ContextCompat.getColor(context,R.color.notification_color), context.getResources().getInteger(R.integer.notification_light_on), context.getResources().getInteger(R.integer.notification_light_off))
					.setOngoing(false)
					.setOnlyAlertOnce(true);

			if(ConfigurationManager.isCustomNotificationGroupingEnabled()) {
				// Newer notifications get smaller keys, and the keys keep the same digit count, so
				// string order matches numeric order. For example, times 100 and 200 give
				// ...775707 and ...775607, and the later one sorts first.
				long sortIndex = Long.MAX_VALUE - System.currentTimeMillis() / 1000;
				notificationBuilder.setSortKey(String.valueOf(sortIndex));
			}

			if (Build.VERSION.SDK_INT >= 24 && ConfigurationManager.isCustomNotificationGroupingEnabled()) {
				notificationBuilder.setGroup(ConfigurationManager.getAppID());
			}


			if(Build.VERSION.SDK_INT >= 31 && BreakingPush.getInstance().getAppTargetSdk() >= 31){
				notificationBuilder.setAutoCancel(true);
			}

			// A null pushAudio asks for no sound on the builder. On Android 8 and later, the
			// channel's own settings govern sound.
			notificationBuilder.setSound(pushAudio,AudioManager.STREAM_NOTIFICATION);
	        if(getType() == NotificationType.SYSTEM) {
	        	NotificationActionProvider actionProvider = BreakingPush.getInstance().getNotificationActionProvider();

	        	// Buttons are added only for the system style and only when an action provider
	        	// exists. clearActions prevents duplicates when the builder is reused.
	        	if(hasNotificationButtons() && actionProvider != null) {
					notificationBuilder.clearActions();
		        	Pair<String, String> btn1Data = getButton1Data();
					if (StringUtils.isNotEmpty(btn1Data.first) && StringUtils.isNotEmpty(btn1Data.second)) {
						notificationBuilder.addAction(0, btn1Text, getPendingIntentForButtonRef(btn1Ref));
					}

					Pair<String, String> btn2Data = getButton2Data();
					if (StringUtils.isNotEmpty(btn2Data.first) && StringUtils.isNotEmpty(btn2Data.second)) {
						notificationBuilder.addAction(0, btn2Text, getPendingIntentForButtonRef(btn2Ref));
					}
				}

				// A drawable icon name found locally is used as the large icon.
				if(StringUtils.isNotEmpty(iconURL)) {
					int idResource = context.getResources().getIdentifier(iconURL, "drawable", context.getPackageName());
					if(idResource > 0) {
						Bitmap bitmap =
								BitmapFactory.decodeResource(context.getResources(),
										idResource);

						notificationBuilder.setLargeIcon(bitmap);
					}
				}

				// A remote image is loaded asynchronously and applied as a big picture later.
				// Without an image, a non-empty message is shown with big text.
				if(StringUtils.isNotEmpty(imageUrlForSystemStyle)) {
					new SystemNotificationImageTask().execute(imageUrlForSystemStyle);

				}
				else if (StringUtils.isNotEmpty(message)){
                    	notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
				}
			}

			SmartNotificationManager.getInstance(context).notify(context, this);
			// The CREATED event reaches listeners after every successful post, including reposts
			// from the stream callbacks.
			InteractionManager.getInstance().notifyListeners(getType(), NotificationEventInternal.CREATED, referenceData, null, payloadData);

		} catch (Exception e) {
			e.printStackTrace();
			}
	}

  /**
   * Downloads the system-style image off the main thread. In onPostExecute it applies the image
   * only for SystemNotification instances, and it does not touch runningTasks, so canNotify
   * ignores it.
   */
  private class SystemNotificationImageTask extends AsyncTask<String, Void, Bitmap> {	 
	   
	  @Override  
		protected Bitmap doInBackground(String... urls) {	  	  
		    Bitmap bitmap = null;	    
		  
			String image = null;
		    
		    if(urls != null && urls.length > 0) {
		    	image = urls[0];
		    }
		    else {
		    	return null;
		    }
		    
			try{
				// Picasso's get() loads synchronously, which AsyncTask's background thread allows.
				// An IOException leaves the result null and nothing is applied.
				bitmap = Picasso.get().load(image).get();			
			}catch(IOException e){
				e.printStackTrace();
			}
		    
			return bitmap;			
	  }
	   
	  @Override
	  protected void onPostExecute(Bitmap result) {
		  if(result != null && notificationBuilder != null && SmartNotification.this instanceof SystemNotification) {

			  notificationBuilder.setLargeIcon(result);
	          // The picture becomes the big picture, and passing null to bigLargeIcon drops the
	          // large icon while the notification is expanded.
	          notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(result).bigLargeIcon((Bitmap) null));
	          SmartNotificationManager.getInstance(context).notify(context, SmartNotification.this);
		  }
	  }
  }
  
  /**
   * Downloads iconURL, ignoring any execute arguments, then sets the bitmap on both views,
   * decrements the task count and re-posts. A failed download still decrements the count and sets
   * a null bitmap.
   */
  protected class putIconTask extends AsyncTask<String, Void, Bitmap> {
	 @Override  
		protected Bitmap doInBackground(String... urls) {
		  
		  Bitmap bitmap=null;
		 
		    try{
		      bitmap = Picasso.get().load(iconURL).get();
		     
		    }catch(IOException e){
		      e.printStackTrace();
		    }
		     	    
		    return bitmap;			
	  }
	    
	  @Override
	  protected void onPostExecute(Bitmap result) {	  			  
		 mSmallView.setImageViewBitmap(R.id.notification_icon, result);
		 
		 if(mBigView != null) {
			 mBigView.setImageViewBitmap(R.id.notification_icon, result);
		 }
		 
		 decreamentRunningTasks();
		 SmartNotificationManager.getInstance(context).notify(context, SmartNotification.this);
	  }
  }
  
 /**
  * Same pattern as putIconTask, for imageButtonResource and the image_button view.
  */
 protected class putImageButton extends AsyncTask<String, Void, Bitmap> {
		 @Override  
			protected Bitmap doInBackground(String... urls) {
			  
			  Bitmap bitmap=null;
			 
			    try{
			      bitmap = Picasso.get().load(imageButtonResource).get();
			     
			    }catch(IOException e){
			      e.printStackTrace();
			    }
			     	    
			    return bitmap;			
		  }
		    
		  @Override
		  protected void onPostExecute(Bitmap result) {	  			  
			 mSmallView.setImageViewBitmap(R.id.image_button, result);
			 
			 if(mBigView != null) {
				 mBigView.setImageViewBitmap(R.id.image_button, result);
			 }
			 
			 decreamentRunningTasks();
			 SmartNotificationManager.getInstance(context).notify(context, SmartNotification.this); 
		  }
  }

  /**
   * Does nothing until putNotification has created the builder. A later putNotification rebuilds
   * the builder anyway.
   */
  protected void updateNotificationSmallContentView() {
  	if(notificationBuilder != null) {
  		notificationBuilder.setCustomContentView(getSmallView());
	}
  }

	/**
	 * Rebuilds the big view from the subclass's current state. Like the small-view update, it does
	 * nothing before putNotification.
	 */
	protected void updateNotificationBigContentView() {
		if(notificationBuilder != null) {
			notificationBuilder.setCustomBigContentView(getBigView());
		}
	}
 }
