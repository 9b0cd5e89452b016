/*
 * Supplies the radio app's media-browsing channel tree, cover images, analytics forwarding and
 * player-event handling to the shared app library and the auto playback service. The tree has two
 * levels of fixed folders. The root is built by getStreamChannels and holds two folders, "Streams"
 * and "Podcasts". getSubChannels then routes on the opened channel: the Streams folder gets the
 * live stream from a local config document, the Podcasts folder gets podcasts from the local data
 * store, and a podcast tagged "podcasts_chn" gets its newest episodes from an HTTP request built
 * on baseUrl. baseUrl is loaded in onCreate and reloaded lazily if still empty. Channel listing
 * and bitmap lookup synchronize on this instance, so they never run at the same time. Analytics
 * calls are posted to the main looper rather than run on the caller's thread.
 */
package com.pelrivo.android.rbb.radio.radiob;

import delegates.AppConfigDelegate;
import delegates.PlayerEventDelegate;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.cloudant.sync.documentstore.Attachment;
import com.pelrivo.android.rbb.radio.radiob.utils.OrientationHelper;
import com.pelrivo.android.rbb.radio.radiob.utils.ResourceHelper;
import com.pelrivo.automotiveutils.interfaces.KonsoleAutoInterface;
import com.pelrivo.automotiveutils.interfaces.PlayerAnalyticsListener;
import com.pelrivo.automotiveutils.models.ChannelModel;
import com.pelrivo.automotiveutils.service.KonsoleAutoService;
import com.pelrivo.breakingpush.BreakingPush;

import de.pelrivo.analytics_atinternet.AnalyticsATInternetManager;
import de.pelrivo.chromecast.KonsoleCast;
import de.pelrivo.radiob.R;
import de.pelrivo.webapp.library.datasources.SyncDocumentStore;
import de.pelrivo.webapp.library.interfaces.tracking.ATInternetModuleInterface;
import de.pelrivo.webapp.library.utils.AnalyticsHelper;
import de.pelrivo.webapp.library.utils.Constants;
import de.pelrivo.webapp.library.utils.SettingsHelper;
import de.pelrivo.webapp.library.utils.UIHelper;
import de.pelrivo.webapp.library.utils.Utils;
import de.pelrivo.webapp.library.web.webbridge.commands.SubCommandInterface;
import de.pelrivo.webapp.library.web.webbridge.util.JSONUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.gotev.uploadservice.UploadServiceConfig;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;

public class Application extends de.pelrivo.webapp.library.Application implements ATInternetModuleInterface, KonsoleAutoInterface, PlayerAnalyticsListener
{
	private String className = getClass().getName();
	/**
	 * Prefix for episode requests, taken from the "getDataPcUrl" entry of the "baseCfg" document;
	 * an empty value means not yet known.
	 */
	private String baseUrl = "";
	/**
	 * Shared by all episode fetches. The connect, read and write phases each fail after 3 seconds,
	 * so a slow server ends in an empty episode list rather than a long stall.
	 */
	private OkHttpClient httpClient = new OkHttpClient.Builder()
			.connectTimeout(3000, TimeUnit.MILLISECONDS)
			.readTimeout(3000, TimeUnit.MILLISECONDS)
			.writeTimeout(3000, TimeUnit.MILLISECONDS)
			.build();

	/**
	 * Set once in onCreate; while it is empty, onPlayerStartEvent counts nothing.
	 */
	private String streamPublisherId = "";

	public Application()
	{
		super();
	}

	/**
	 * If "baseCfg" has entries but no "getDataPcUrl" key, baseUrl keeps its previous value; only a
	 * missing or empty document resets it to empty.
	 */
	private void loadBaseConfig(Context context)
	{
		File file = Utils.getCloudantStoreFile(context);
		SyncDocumentStore documentStore = new de.pelrivo.webapp.library.datasources.SyncDocumentStore(Constants.DATA_FILES_STORE_NAME, file);
		Map baseCfgDict = documentStore.getDoc("baseCfg");

		if (baseCfgDict != null && baseCfgDict.size() > 0) {
			if (baseCfgDict.containsKey("getDataPcUrl")) {
				this.baseUrl = SubCommandInterface.convertToString(baseCfgDict.get("getDataPcUrl"));
			}
		} else {
			this.baseUrl = "";
		}
	}

	/**
	 * Turns each entry of the local "podcast" data into a browsable folder and returns an empty
	 * list when the data or its "data" key is missing.
	 */
	private List loadPodcastChannels(Context context)
	{
		List subChannels = new ArrayList<ChannelModel>();
		File file = Utils.getCloudantStoreFile(context);
		SyncDocumentStore documentStore = new de.pelrivo.webapp.library.datasources.SyncDocumentStore(Constants.DATA_FILES_STORE_NAME, file);
		Map podcastListDict = documentStore.getData("podcast", 0, 0, null);

		if (podcastListDict != null && podcastListDict.containsKey("data")) {
			List data = (List)podcastListDict.get("data");
			if (data != null && data.size() > 0) {
				for (Object tmpObject : data) {
					Map tmpMap = (Map)tmpObject;
					ChannelModel channelModel = new ChannelModel();
					// The "id" value must be a String, or this cast throws and the whole listing
					// fails.
					channelModel.channelId = (String)tmpMap.get("id");
					channelModel.channelKey = (String)tmpMap.get("id");
					channelModel.name = SubCommandInterface.convertToString(tmpMap.get("title"));
					channelModel.isBrowsable = true;
					channelModel.fetchIcyMetadata = false;
					channelModel.streamType = ChannelModel.StreamType.PODCAST;
					// The tag, not the id, marks the folder as a podcast, so getSubChannels passes
					// this channel's id to fetchPodcastChannels when the folder is opened.
					channelModel.tag = "podcasts_chn";
					channelModel.shortDesc = SubCommandInterface.convertToString(tmpMap.get("description"));
					channelModel.coverUrl = SubCommandInterface.convertToString(tmpMap.get("imgSq"));
					// Starts empty; the episodes are loaded only when getSubChannels is called for
					// this folder.
					channelModel.subChannels = new ArrayList<ChannelModel>();

					subChannels.add(channelModel);
				}
			}
		}

		return subChannels;
	}

	/**
	 * Runs a synchronous OkHttp execute, which blocks the calling thread for up to the client
	 * timeouts. Each failure path returns the same empty list, never null: an empty id, no base
	 * URL, an unparsable URL, a non-success status, an empty body or any exception.
	 */
	private List fetchPodcastChannels(Context context, String channelId)
	{
		String threadName = Thread.currentThread().getName();
		int episodesMax = 30;
		List<ChannelModel> subChannels = new ArrayList<ChannelModel>();

		if (StringUtils.isEmpty(channelId)) {
			return subChannels;
		}
		if (StringUtils.isEmpty(this.baseUrl)) {
			// The retry covers the case where "baseCfg" was not yet in the store when onCreate
			// ran.
			this.loadBaseConfig(context.getApplicationContext());
		}
		if (StringUtils.isEmpty(this.baseUrl)) {
			return subChannels;
		}

		// The id is appended as plain text. For example, a base ending in "/podcast/" with id "42"
		// becomes path ".../podcast/42" with query limit=30 and the sort JSON URL-encoded. A base
		// that is not an absolute http(s) URL makes parse return null, and the method returns the
		// empty list.
		HttpUrl httpUrl = HttpUrl.parse(this.baseUrl + channelId);
		if (httpUrl != null) {
			HttpUrl.Builder builder = httpUrl.newBuilder();
			builder.addQueryParameter("limit", String.valueOf(episodesMax));
			builder.addQueryParameter("sort", "{\"ts\": \"desc\"}");

			HttpUrl targetUrl = builder.build();

			Request request = new Request.Builder().url(targetUrl.url()).build();
			Map responseMap;
			try
			{
				Response response = this.httpClient.newCall(request).execute();
				// Any status outside 200–299, such as 404 or 500, returns the empty list without
				// reading the body.
				if (! response.isSuccessful()) {
					return subChannels;
				}

				ResponseBody body = response.body();
				String strResponse = (body != null) ? body.string() : "";

				if (StringUtils.isEmpty(strResponse)) {
					return subChannels;
				}
				responseMap = JSONUtils.JSONToMap(strResponse);
			}
			catch (Exception e) {
				// Any exception, including a JSON parse failure or a timeout, leaves responseMap
				// null, which falls through to the empty list.
				e.printStackTrace();
				responseMap = null;
			}

			if (responseMap != null && responseMap.containsKey("data")) {
				List data = (List)responseMap.get("data");
				if (data != null && data.size() > 0) {
					int cnt = 0;
					for (Object tmpObject : data) {
						// This caps the result even if the server ignores the limit parameter: 45
						// returned items keep only the first 30, in server order.
						if (cnt >= episodesMax) {
							break;
						}

						Map tmpMap = (Map)tmpObject;
						ChannelModel channelModel = new ChannelModel();
						channelModel.channelId = (String)tmpMap.get("id");
						// Episodes are playable leaves. Here channelKey takes the item's "typ"
						// field instead of an id.
						channelModel.isBrowsable = false;
						channelModel.name = SubCommandInterface.convertToString(tmpMap.get("title"));
						channelModel.streamUrl = SubCommandInterface.convertToString(tmpMap.get("url"));
						channelModel.shortDesc = SubCommandInterface.convertToString(tmpMap.get("description"));
						channelModel.channelKey = SubCommandInterface.convertToString(tmpMap.get("typ"));
						channelModel.coverUrl = SubCommandInterface.convertToString(tmpMap.get("img"));
						channelModel.streamType = ChannelModel.StreamType.PODCAST;
						channelModel.fetchIcyMetadata = false;

						subChannels.add(channelModel);
						cnt++;
					}
				}
			}
		}

		return subChannels;
	}

	/**
	 * Returns a list of zero or one channel, so the Streams folder is empty when the selected
	 * config document lacks "v".
	 */
	private List getLiveStreamChannels(Context context)
	{
		ArrayList<ChannelModel> channelModels = new ArrayList<ChannelModel>();
		File file = Utils.getCloudantStoreFile(context);
		SyncDocumentStore documentStore = new de.pelrivo.webapp.library.datasources.SyncDocumentStore(Constants.DATA_FILES_STORE_NAME, file);

		// Any state other than WiFi, including no connection at all, picks the low-quality config
		// document.
		String configName = (! de.pelrivo.webapp.library.utils.NetworkConnectionHelper.isConnectedViaWiFi(context)) ?
				"cfg_liveStreamLQ" : "cfg_liveStreamHQ";

		Map configDict = documentStore.getDoc(configName);

		if (configDict != null && configDict.containsKey("v")) {
			ChannelModel channelModel = new ChannelModel();
			channelModel.name = "rbb88.8";
			channelModel.isBrowsable = false;
			channelModel.fetchIcyMetadata = false;
			// "k" becomes the channel id and "v" the stream URL. Only "v" is checked, so a missing
			// "k" just gives a null-converted id.
			channelModel.channelId = SubCommandInterface.convertToString(configDict.get("k"));
			channelModel.shortDesc = "Livestream";
			channelModel.channelKey = "livestream";
			channelModel.streamType = ChannelModel.StreamType.LIVE;
			channelModel.streamUrl = SubCommandInterface.convertToString(configDict.get("v"));
			channelModel.coverUrl = getString(R.string.cast_default_cover);

			channelModels.add(channelModel);
		}

		return channelModels;
	}

	@Override
	public void atinternetStartTrackAudio(String audioName, Integer audioDuration)
	{
		// Posting to the main looper lets player or service threads call this. The tracking call
		// runs later, in posting order, after this method has returned.
		Handler mainHandler = new Handler(getApplicationContext().getMainLooper());
		mainHandler.post(() -> AnalyticsATInternetManager.getInstance().startTrackAudio(audioName, audioDuration));
	}

	@Override
	public void atinternetStartTrackVideo(String videoName, Integer videoDuration)
	{
		Handler mainHandler = new Handler(getApplicationContext().getMainLooper());
		mainHandler.post(() -> AnalyticsATInternetManager.getInstance().startTrackVideo(videoName, videoDuration));
	}

	@Override
	public void atinternetStopTrackAudio()
	{
		Handler mainHandler = new Handler(getApplicationContext().getMainLooper());
		mainHandler.post(() -> AnalyticsATInternetManager.getInstance().stopTrackAudio());
	}

	@Override
	public void atinternetStopTrackVideo()
	{
		Handler mainHandler = new Handler(getApplicationContext().getMainLooper());
		mainHandler.post(() -> AnalyticsATInternetManager.getInstance().stopTrackVideo());
	}

	@Override
	public void atinternetTrackView(String pageName, String screenName, String appName, String screenPath, HashMap<Integer, String> params)
	{
		Handler mainHandler = new Handler(getApplicationContext().getMainLooper());
		mainHandler.post(() -> AnalyticsATInternetManager.getInstance().track(pageName, screenName, appName, screenPath, params));
	}

	@Override
	public Map customMetadata(String streamUrl, ChannelModel currentChannel)
	{
		return AppConfigDelegate.customMetadata(this, streamUrl, currentChannel);
	}

	@Override
	public String customUserAgent()
	{
		return AppConfigDelegate.customUserAgent(this);
	}

	/**
	 * The preference flag limits this to the first start after the app data is created. On that
	 * start it subscribes to push topic "DEF" and turns tracking on.
	 */
	@Override
	protected void firstAppStartSettings()
	{
		// SETTINGS
		if (! SettingsHelper.contains(getApplicationContext(), "pref_key_first_start")) {
			BreakingPush.getInstance().subscribe("DEF");
			SettingsHelper.set(getApplicationContext(), "pref_key_first_start", true);
			AnalyticsHelper.setDoNotTrack(false, this, getApplicationContext());
		}
	}

	@Override
	public String getApplicationID()
	{
		return "de.pelrivo.radiob";
	}

	@Override
	public Bitmap getBitmapForChannel(Context context, ChannelModel channelModel)
	{
		// Shares the instance lock with channel listing, so a cover lookup waits for any listing
		// in progress, including a network episode fetch.
		synchronized (this) {
			// There are three cases. A non-empty cover that does not start with "http" is treated
			// as an attachment id in the image store. Otherwise, a non-browsable channel gets the
			// bundled fallback cover, and a browsable one gets null. For example, an episode with
			// an http cover gets the fallback bitmap here, while getIconUriForChannel returns its
			// URL.
			if (StringUtils.isNotEmpty(channelModel.coverUrl) && ! channelModel.coverUrl.startsWith("http")) {
				File file = Utils.getCloudantStoreFile(context);
				SyncDocumentStore documentStore = new de.pelrivo.webapp.library.datasources.SyncDocumentStore(Constants.IMAGES_STORE_NAME, file);
				Attachment attachment = documentStore.getAttachmentFromDoc(channelModel.coverUrl);

				if (attachment != null) {
					try {
						// decodeStream gives null when the attachment is not a decodable image. A
						// missing attachment also ends in null, through the final return.
						return BitmapFactory.decodeStream(attachment.getInputStream());
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
				}
			} else if (! channelModel.isBrowsable) {
				return BitmapFactory.decodeResource(context.getResources(), R.drawable.fallback_cover);
			} else {
				return null;
			}
		}
		return null;
	}

	@Override
	public List getChannels(Context context)
	{
		return AppConfigDelegate.getChannels(this, context);
	}

	@Override
	public boolean getDoNotTrack(Context context)
	{
		return AnalyticsATInternetManager.getInstance().getDoNotTrack(context);
	}

	@Override
	public Uri getIconUriForChannel(Context context, ChannelModel channelModel)
	{
		// Only covers beginning with "http" become URIs. Attachment ids, empty and null covers
		// give Uri.EMPTY and are served as bitmaps by getBitmapForChannel instead.
		if (channelModel == null) {
			return Uri.EMPTY;
		}

		if (StringUtils.isNotEmpty(channelModel.coverUrl) && channelModel.coverUrl.startsWith("http")) {
			return Uri.parse(channelModel.coverUrl);
		}

		return Uri.EMPTY;
	}

	@Override
	public String getMetadataArtistKey()
	{
		return AppConfigDelegate.getMetadataArtistKey(this);
	}

	@Override
	public String getMetadataCoverKey()
	{
		return AppConfigDelegate.getMetadataCoverKey(this);
	}

	@Override
	public String getMetadataTitleKey()
	{
		return AppConfigDelegate.getMetadataTitleKey(this);
	}

	@Override
	public long getPositionOfEpisode(ChannelModel channelModel)
	{
		return AppConfigDelegate.getPositionOfEpisode(this, channelModel);
	}

	@Override
	public String getSongInfoURLWithQueryParams(Context context, Map<String, String> queryParams)
	{
		String channelKey = queryParams.get("channelKey");

		// Only a channel key equal to "livestream", ignoring case, gets a song-info URL; every
		// other key, or a missing one, gives null.
		if (StringUtils.equalsIgnoreCase(channelKey, "livestream")) {
			return getString(R.string.livestream_song_info_url);
		}

		return null;
	}

	@Override
	public List<ChannelModel> getStreamChannels(Context context)
	{
		// Builds two fixed folders on every call. Their channelId values are exactly what
		// getSubChannels matches against.
		synchronized (this) {
			List<ChannelModel> channelModels = new ArrayList<ChannelModel>();

			ChannelModel streamModule = new ChannelModel();
			streamModule.name = "Streams";
			streamModule.isBrowsable = true;
			streamModule.fetchIcyMetadata = false;
			streamModule.channelId = "streams_chn";
			streamModule.channelKey = "streams_chn";
			streamModule.coverUrl = null;
			streamModule.subChannels = new ArrayList<ChannelModel>();
			channelModels.add(streamModule);

			ChannelModel podcastModule = new ChannelModel();
			podcastModule.name = "Podcasts";
			podcastModule.isBrowsable = true;
			podcastModule.fetchIcyMetadata = false;
			podcastModule.channelId = "podcasts_chn";
			podcastModule.channelKey = "podcasts_chn";
			podcastModule.coverUrl = null;
			podcastModule.subChannels = new ArrayList<ChannelModel>();
			channelModels.add(podcastModule);

			return channelModels;
		}
	}

	@Override
	public List<ChannelModel> getSubChannels(Context context, ChannelModel currentChannel)
	{
		if (currentChannel == null) {
			// A null channel means the root of the tree.
			return this.getStreamChannels(context);
		}

		// The order of checks matters. Folder ids are tested before the podcast tag, and a channel
		// matching none of them returns null, not an empty list. The monitor is reentrant, so the
		// nested getStreamChannels-style locking on this instance does not deadlock.
		synchronized (this) {
			List subChannels = null;

			if (StringUtils.equalsIgnoreCase(currentChannel.channelId, "streams_chn")) {
				subChannels = this.getLiveStreamChannels(context);
			} else if (StringUtils.equalsIgnoreCase(currentChannel.channelId, "podcasts_chn")) {
				subChannels = this.loadPodcastChannels(context);
			} else if (currentChannel.tag != null && StringUtils.equalsIgnoreCase((String)currentChannel.tag, "podcasts_chn")) {
				subChannels = this.fetchPodcastChannels(context, currentChannel.channelId);
			}

			return subChannels;
		}
	}

	@Override
	protected UIHelper getUiHelperInternal()
	{
		return new OrientationHelper();
	}

	@Override
	public String getVersionName()
	{
		return "3.2.0";
	}

	@Override
	public void initATInternetModule()
	{
		Bundle params = new Bundle();

		try
		{
			// Reads the manifest meta-data of this package and copies only the entries that carry
			// a value into the bundle for the analytics manager.
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;

			// Without meta data the module is not initialized
			if (metaData == null) {
				// This path returns without posting any initialization. A name lookup failure
				// below still posts init, with an empty or partial bundle.
				return;
			}

			if (StringUtils.isNotEmpty(metaData.getString("atinternet.subdomain"))) {
				params.putString("atinternet.subdomain", metaData.getString("atinternet.subdomain"));
			}
			if (StringUtils.isNotEmpty(metaData.getString("atinternet.subdomain.secure"))) {
				params.putString("atinternet.subdomain.secure", metaData.getString("atinternet.subdomain.secure"));
			}
			// getInt yields 0 for a missing key, so this copies the string "0" when the entry is
			// absent.
			if (StringUtils.isNotEmpty(String.valueOf(metaData.getInt("atinternet.siteid")))) {
				params.putString("atinternet.siteid", String.valueOf(metaData.getInt("atinternet.siteid")));
			}
			if (StringUtils.isNotEmpty(metaData.getString("atinternet.pixelpagedate"))) {
				params.putString("atinternet.pixelpagedate", metaData.getString("atinternet.pixelpagedate"));
			}
			if (StringUtils.isNotEmpty(String.valueOf(metaData.getInt("atinternet.level2")))) {
				params.putString("atinternet.level2", String.valueOf(metaData.getInt("atinternet.level2")));
			}
			if (StringUtils.isNotEmpty(metaData.getString("atinternet.chapter.prefix"))) {
				params.putString("atinternet.chapter.prefix", metaData.getString("atinternet.chapter.prefix"));
			}
			// The boolean is copied only when the key is present and left out of the bundle
			// otherwise.
			if (metaData.containsKey("atinternet.subdomain.useSecureConnection")) {
				params.putBoolean("atinternet.subdomain.useSecureConnection", metaData.getBoolean("atinternet.subdomain.useSecureConnection"));
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		Handler mainHandler = new Handler(getApplicationContext().getMainLooper());
		// Initialization runs later on the main thread, so isATInternetInitialized can still
		// report false right after this returns.
		mainHandler.post(() -> AnalyticsATInternetManager.getInstance().initATInternetModule(params));
	}

	@Override
	protected void initUploadService()
	{
		UploadServiceConfig.initialize(this, "10003", false);
	}

	@Override
	public boolean interceptStreamMetadataResponse()
	{
		return AppConfigDelegate.interceptStreamMetadataResponse(this);
	}

	@Override
	public boolean isATInternetInitialized()
	{
		return AnalyticsATInternetManager.getInstance().isInitialized();
	}

	@Override
	public void onCreate()
	{
		// Library setup in the parent runs first, before the auto service config and base config
		// below.
		super.onCreate();

		// Auto service config
		KonsoleAutoService.setConfig(new KonsoleAutoService.KonsoleAutoConfig.Builder()
			.setRetryCount(20)
			.setShouldRememberState(true)
			.setRetryDelay(3000)
			.setRetryWhenNetworkRestored(true)
			.setPlayerAnalyticsListener(this)
			.build());

		// Load base config
		this.loadBaseConfig(getApplicationContext());

		// Cast
		if (Utils.isPlayServicesAvailable(getApplicationContext())) {
			KonsoleCast.enableCastFeature(true);
		}

		// The publisher id is read only here, so a later change takes effect on the next process
		// start.
		this.streamPublisherId = Application.getInstance().getRbbOffboarding().getStreamPublisherId(this);
	}

	@Override
	public void onPlayerBufferEvent(String streamUrl, Bundle params)
	{
		// Each player callback passes the application instance with the unchanged event data to
		// PlayerEventDelegate.
		PlayerEventDelegate.onPlayerBufferEvent(this, streamUrl, params);
	}

	@Override
	public void onPlayerEndedEvent(String streamUrl, Bundle params)
	{
		PlayerEventDelegate.onPlayerEndedEvent(this, streamUrl, params);
	}

	@Override
	public void onPlayerErrorEvent(String streamUrl, String errorMessage, Bundle params)
	{
		PlayerEventDelegate.onPlayerErrorEvent(this, streamUrl, errorMessage, params);
	}

	@Override
	public void onPlayerMetadataEvent(String streamUrl, Pair metadataPair, Bundle params)
	{
		PlayerEventDelegate.onPlayerMetadataEvent(this, streamUrl, metadataPair, params);
	}

	@Override
	public void onPlayerPauseEvent(String streamUrl, Bundle params)
	{
		PlayerEventDelegate.onPlayerPauseEvent(this, streamUrl, params);
	}

	@Override
	public void onPlayerSeekEvent(String streamUrl, long seekTo, Bundle params)
	{
		PlayerEventDelegate.onPlayerSeekEvent(this, streamUrl, seekTo, params);
	}

	@Override
	public void onPlayerSeekForward(String streamUrl, Bundle params)
	{
		PlayerEventDelegate.onPlayerSeekForward(this, streamUrl, params);
	}

	@Override
	public void onPlayerSeekRewind(String streamUrl, Bundle params)
	{
		PlayerEventDelegate.onPlayerSeekRewind(this, streamUrl, params);
	}

	@Override
	public void onPlayerSkipToNext(String streamUrl, Bundle params)
	{
		PlayerEventDelegate.onPlayerSkipToNext(this, streamUrl, params);
	}

	@Override
	public void onPlayerSkipToPrevious(String streamUrl, Bundle params)
	{
		PlayerEventDelegate.onPlayerSkipToPrevious(this, streamUrl, params);
	}

	@Override
	public void onPlayerStartEvent(String streamUrl, @NonNull Bundle params)
	{
		// Only for main livestream
		if (StringUtils.equals(streamUrl, "livestream") && StringUtils.isNotEmpty(this.streamPublisherId)) {
			Application.getInstance().getRbbOffboarding().incrementPublisherStationById(this, this.streamPublisherId);
		}
	}

	@Override
	public void onPlayerStopEvent(String streamUrl, Bundle params)
	{
		PlayerEventDelegate.onPlayerStopEvent(this, streamUrl, params);
	}

	@Override
	public void setDoNotTrack(Context context, boolean shouldTrack)
	{
		// Posted to the main thread like the other analytics calls; it uses the caller's context,
		// not the application context.
		Handler mainHandler = new Handler(getApplicationContext().getMainLooper());
		mainHandler.post(() -> AnalyticsATInternetManager.getInstance().setDoNotTrack(context, shouldTrack));
	}

	@Override
	public void setPositionPlaybackState(Bundle positions)
	{
		AppConfigDelegate.setPositionPlaybackState(this, positions);
	}

	@Override
	protected ResourceHelper getResourceHelperInternal()
	{
		return new ResourceHelper();
	}

	@Override
	public List<ChannelModel> getChannelsFromResponse(String responseData)
	{
		// This does no response parsing. The channel tree in this class is built by
		// getStreamChannels and getSubChannels.
		return null;
	}

	@Override
	public String getUrlForStreamChannels(Context context)
	{
		return null;
	}

	@Override
	public int getVersionCode()
	{
		return 37;
	}

	@Override
	public boolean needCustomSerializationForChannels()
	{
		return false;
	}
}
