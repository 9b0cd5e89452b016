/*
 * Records microphone audio to the one file path given at construction and plays that file back,
 * keeping a single state (None, Recording or Playing), start timestamps and the last recording
 * duration, and telling registered listeners about each start and stop. Recorder start and stop
 * share one lock, playback does not. Static helpers create timestamped files under a music folder,
 * format milliseconds as seconds and give a test path in the external cache. Size and deletion of
 * the file are only allowed while the state is None.
 */
package de.pelrivo.webapp.library.media.helper;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class AudioRecordHelper implements MediaPlayer.OnCompletionListener,
		MediaRecorder.OnErrorListener {
	private static final String TAG = "AudioRecordHelper";
	public static final String DateFormat = "yyyyMMdd_HHmmss";
	private static final String FileExtension = ".mpg4";
	/**
	 * Shared by startRecording and stopRecording so the recorder field is not replaced while it is
	 * being stopped.
	 */
	private final Object synchronizedRecord = new Object();
	private final List<AudioRecordListener> listeners = new ArrayList<>();
	private final String mFileName;
	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;
	private AudioState mAudioState = AudioState.None;
	/**
	 * A value of -1 in these start times means not running, and getPlayingTime and
	 * getRecordingTime then return -1.
	 */
	private long playerStartTime = -1;
	private long recoderStartTime = -1;
	/**
	 * Stays -1 until the first recording stops, then holds that recording's length in
	 * milliseconds.
	 */
	private long duration = -1;

	public AudioRecordHelper(String mFileName) {
		this.mFileName = mFileName;
	}

	/**
	 * The name is prefix plus "_" plus the yyyyMMdd_HHmmss time, or the time alone when prefix is
	 * null or empty; createTempFile appends its own random digits and ".mpg4", so prefix "memo"
	 * gives a name starting "memo_" then the time. Any exception during creation returns null.
	 */
	public static File createAudioFileName(String folder, String prefix) {
		String timeStamp = new SimpleDateFormat(DateFormat).format(new Date());
		String tmp = prefix;
		if (prefix == null || prefix.isEmpty()) {
			tmp = "";
		} else {
			tmp += "_";
		}
		tmp += timeStamp;

		File file = null;
		File audioDir = getAudioDir(folder);
		if (audioDir != null) {
			try {
				file = File.createTempFile(tmp, FileExtension, audioDir);
				String curMediaPath = file.getAbsolutePath();
			} catch (Exception e) {
				String tmpFile = tmp + FileExtension + "/"
						+ audioDir.toString();
				file = null;
			}
		}
		return file;
	}

	private static File getAudioDir(String folder) {
		File audioDir = null;
		String state = Environment.getExternalStorageState();
		// With external storage mounted the folder goes under the public Music directory,
		// otherwise under the data directory; if mkdirs cannot create it, createTempFile throws
		// and the caller returns null.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			audioDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
		} else {
			audioDir = Environment.getDataDirectory().getAbsoluteFile();
		}
		File f = new File(audioDir.getAbsolutePath() + "/" + folder);
		f.mkdirs();
		audioDir = f;
		return audioDir;
	}

	public static String getFormattedTime(long timeinms) {
		// Negative input, such as the -1 not-running value, shows as "00 Sek"; otherwise seconds
		// are truncated, so 65500 ms gives "65 Sek" and %02d only pads values below ten.
		if (timeinms < 0) {
			return "00 Sek";
		} else {
			return String.format("%02d Sek",
					TimeUnit.MILLISECONDS.toSeconds(timeinms));
		}
	}

	public static String getTestAudioFileName(Context context) {
		String mFileName = "";
		File externalCacheDir = context.getExternalCacheDir();
		if (externalCacheDir != null)
			mFileName = externalCacheDir.getAbsolutePath() + "/audiorecordtest.3gp";
		return mFileName;
	}

	/**
	 * Serves both natural completion and stopPlaying, resetting time and state before listeners
	 * run so they observe None.
	 */
	private void playerStopped() {
		playerStartTime = -1;
		mAudioState = AudioState.None;
		// a copy: a listener may remove itself when told
		for (AudioRecordListener listener : new ArrayList<>(this.listeners)) {
			listener.onPlayerStopped();
		}
	}

	public void addListener(AudioRecordListener listener) {
		if (listener != null)
			listeners.add(listener);
	}

	public boolean deleteFile() {
		// Only while neither recording nor playing, so a file in use is not removed; otherwise, or
		// with no name, returns false.
		if (mAudioState == AudioState.None && StringUtils.isNotEmpty(mFileName)) {
			File file = new File(mFileName);
			return file.delete();
		}
		return false;
	}

	public long getAudioDuration() {
		return duration;
	}

	public AudioState getAudioState() {
		return mAudioState;
	}

	public String getFileName() {
		return mFileName;
	}

	public long getFileSize() {
		if (mAudioState == AudioState.None && StringUtils.isNotEmpty(mFileName)) {
			File file = new File(mFileName);
			return file.length();
		}
		// -1 means the file is busy or no name is set.
		return -1;
	}

	public long getPlayingTime() {
		if (playerStartTime == -1) {
			return -1;
		}
		return System.currentTimeMillis() - playerStartTime;
	}

	public long getRecordingTime() {
		if (recoderStartTime == -1) {
			return -1;
		}
		return System.currentTimeMillis() - recoderStartTime;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		playerStopped();
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		// A recorder error ends the recording like a normal stop, so listeners still get
		// onRecorderStopped.
		stopRecording();
	}

	public void removeListener(AudioRecordListener listener) {
		if (listener == null) {
			return;
		}
		listeners.remove(listener);
	}

	public void removeListeners() {
		listeners.clear();
	}

	public void startPlaying() {
		if (StringUtils.isEmpty(mFileName)) {
			return;
		}
		// Any previous player is stopped and released first so only one player exists.
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			mPlayer.release();
			mPlayer = null;
		}

		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(this);
		try {
			mPlayer.setDataSource(mFileName);
			mPlayer.prepare();
		} catch (IOException e) {
			mPlayer.release();
			mPlayer = null;
			return;
		}
		mPlayer.setOnCompletionListener(this);

		mPlayer.start();
		playerStartTime = System.currentTimeMillis();
		mAudioState = AudioState.Playing;

		for (AudioRecordListener listener : this.listeners) {
			listener.onPlayerStarted();
		}
	}

	public void startRecording() {
		synchronized (synchronizedRecord) {
			if (StringUtils.isEmpty(mFileName)) {
				return;
			}
			mRecorder = new MediaRecorder();
			mRecorder.setOnErrorListener(this);
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			// AAC at 96 kbit/s and 44.1 kHz inside an MPEG-4 container.
			mRecorder.setAudioEncodingBitRate(96000);
			mRecorder.setAudioSamplingRate(44100);
			mRecorder.setOutputFile(mFileName);
			// If prepare throws IOException the recorder is released and the state stays
			// unchanged.
			try {
				mRecorder.prepare();
				mRecorder.start();
				recoderStartTime = System.currentTimeMillis();
				mAudioState = AudioState.Recording;

				for (AudioRecordListener listener : this.listeners) {
					listener.onRecorderStarted();
				}
			} catch (IOException e) {
				mRecorder.release();
				mRecorder = null;
			}
		}
	}

	public void stopPlaying() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
			playerStopped();
		}
	}

	public long stopRecording() {

		synchronized (synchronizedRecord) {
			if (mRecorder != null) {
				try {
					// Exceptions from stop are only printed so the recorder is still released and
					// listeners are still told.
					mRecorder.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
				long endTime = System.currentTimeMillis();
				mRecorder.release();
				mRecorder = null;
				mAudioState = AudioState.None;
				// Measured from start to this moment, e.g. start at 1000 ms and end at 6500 ms
				// gives 5500.
				duration = endTime - recoderStartTime;
				recoderStartTime = -1;
				for (AudioRecordListener listener : this.listeners) {
					listener.onRecorderStopped(this.duration);
				}
				return duration;
			} else {
				// Returns 0, not -1, when nothing was recording.
				return 0;
			}
		}
	}

	public enum AudioState {
		None, Recording, Playing
	}

}
