/*
 * Plays a campaign's video full screen on a SurfaceView through a MediaPlayer, then hides the
 * video layer and reveals the inherited content view once playback ends or is skipped. The player
 * is built in the surface callback that onCreateLayout registers, and playbackState moves through
 * the integer constants from loading to playing, paused and finished. Each start of the player
 * launches a ProgressTask that polls every 250 ms and drives updateProgress on the main thread.
 * The completion, skip and error paths share playbackState and pausedTime so the finish is
 * reported once and recovery resumes at the saved position.
 */
package ly.persona.sdk;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import unnamed.AdError;
import unnamed.R;
import unnamed.ScreenUtils;
import unnamed.SdkCore;
import unnamed.SdkLog;

public class CampaignVideoActivity extends CampaignPlayableActivity {

	/**
	 * Playback states held in playbackState; the code only tests them for equality, never by
	 * order.
	 */
	private final int stateLoading = 1;
	private final int statePreparing = 2;
	private final int statePlaying = 3;
	private final int statePaused = 4;
	private final int stateFinished = 5;

	private RelativeLayout videoLayout;

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;

	private ImageView soundButton;

	private MediaPlayer mediaPlayer;
	private int playbackState;
	/**
	 * Position in milliseconds saved by onPause; surfaceCreated and the error listener seek to it,
	 * and 0 marks a first start.
	 */
	private int pausedTime;
	/**
	 * Starts true to match the sound_on image set in addVideoViews.
	 */
	private boolean soundOn = true;

	@Override
	public void onCreateLayout(final RelativeLayout layout, final Bundle bundle) {
		// The views must exist before addSurfaceCallback reads surfaceView's holder; the player
		// itself only appears later, in surfaceCreated.
		initSizes();

		playbackState = stateLoading;

		addVideoViews(layout);
		hideContent(layout);

		addSurfaceCallback();

		getCampaignAd().onShown();
	}

	@Override
	public void hideContent(final RelativeLayout layout) {
		super.hideContent(layout);
		// INVISIBLE rather than GONE keeps the content measured and laid out behind the video
		// until it is revealed.
		contentView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void startContent() {
		playContent();
	}

	private void addVideoViews(final RelativeLayout layout) {
		videoLayout = new RelativeLayout(getApplicationContext());
		final RelativeLayout.LayoutParams videoLayoutParams =
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
		videoLayout.setLayoutParams(videoLayoutParams);

		surfaceView = new SurfaceView(getApplicationContext());
		final RelativeLayout.LayoutParams surfaceViewParams =
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

		// Height wraps content at first; resizeVideo later sets exact dimensions that keep the
		// video's aspect ratio.
		surfaceViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		videoLayout.addView(surfaceView, surfaceViewParams);

		soundButton = new ImageView(getApplicationContext());
		final RelativeLayout.LayoutParams soundButtonParams =
				new RelativeLayout.LayoutParams(progressWidth, progressHeight);
		soundButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		soundButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		soundButtonParams.setMargins(0, 0, 20, 20);
		soundButton.setImageResource(R.drawable.sound_on);
		soundButton.setOnClickListener(soundClickListener);
		videoLayout.addView(soundButton, soundButtonParams);

		buildOverlay(videoLayout);

		// For skippable ads, updateProgress enables the close button once playback passes
		// skipSeconds.
		setCloseButtonEnabled(false);

		layout.addView(videoLayout);
	}

	private void addSurfaceCallback() {
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceCreated(final SurfaceHolder holder) {
				try {
					SdkLog.d("surfaceCreated");

					surfaceHolder = holder;

					if (getCampaignAd().getVideoUri() != null) {
						// The paused player already exists, so only its listeners and screen-on
						// flag are attached again. The actual resume happens in onResume through
						// resumePlayback.
						if (playbackState == statePaused
								&& mediaPlayer != null) {

							mediaPlayer.setOnCompletionListener(completionListener);
							mediaPlayer.setOnErrorListener(errorListener);
							mediaPlayer.setScreenOnWhilePlaying(true);
						} else if (playbackState == stateFinished) {
							videoLayout.setVisibility(View.GONE);
							contentView.setVisibility(View.VISIBLE);
						} else if (mediaPlayer == null) {
							// MediaPlayer.create returns null when it cannot prepare the URI; then
							// nothing else happens here and the state stays at loading.
							mediaPlayer = createPlayer(surfaceHolder);

							if (mediaPlayer != null) {
								mediaPlayer.setOnErrorListener(errorListener);
								mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);

								SdkLog.d("media player " + mediaPlayer);

								mediaPlayer.setOnCompletionListener(completionListener);
								mediaPlayer.start();
								// seekTo(pausedTime) continues from the saved position; with
								// pausedTime 0 playback begins at the start.
								mediaPlayer.seekTo(pausedTime);

								// A skippable ad's bar counts whole seconds down to the skip
								// point, a non-skippable one counts the full duration in
								// milliseconds; either bar starts full.
								if (getCampaignAd().isSkippable()) {
									progressView.setMaxProgress(skipSeconds);
								} else {
									progressView.setMaxProgress(mediaPlayer.getDuration());
								}

								progressView.setProgress(progressView.getMaxProgress());
								playbackState = statePlaying;

								resetTimer();

								// beginPlayback runs only for a fresh start, not when the player
								// is rebuilt with a saved position.
								if (pausedTime == 0) {
									beginPlayback();
								}
							}
						}
					} else {
						getCampaignAd().onError(AdError.withMessage(2, "video file is missed"));
						finish();
					}
				} catch (final Throwable t) {
					getCampaignAd().onError(AdError.withCause(2, t));
					finish();
				}
			}

			@Override
			public void surfaceChanged(final SurfaceHolder holder, final int format,
			                           final int width, final int height) {
				surfaceHolder = holder;

				if (mediaPlayer != null) {
					// Rebinding keeps the player drawing into the holder after a size or format
					// change.
					mediaPlayer.setDisplay(surfaceHolder);
				}

				SdkLog.d("surfaceChanged!");
			}

			@Override
			public void surfaceDestroyed(final SurfaceHolder holder) {
				if (mediaPlayer != null) {
					// Detaching stops rendering into a surface that no longer exists; the player
					// object itself survives until onDestroy.
					mediaPlayer.setDisplay(null);
				}

				SdkLog.d("surfaceDestroyed");
			}
		});
	}

	/**
	 * Builds a player for the campaign's video URI bound to the given holder; every caller checks
	 * for a null result.
	 */
	protected MediaPlayer createPlayer(final SurfaceHolder surfaceHolder) {
		return MediaPlayer.create(this,
				getCampaignAd().getVideoUri(), surfaceHolder);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// keeping the video ratio
		resizeVideo();
	}

	/**
	 * Fits the surface inside the screen at the video's ratio. Same orientation, a 1920x1080
	 * landscape screen (1.78) with a 640x480 video (1.33): the ratio is smaller, so height 1080
	 * and width 1.33*1080=1440. Different orientation, a 1080x1920 portrait screen (0.56) with a
	 * 1920x1080 video (1.78): the ratio is larger, so width 1080 and height 1080/1.78=607.
	 */
	private void resizeVideo() {
		if (mediaPlayer != null) {
			final int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			final int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
			final float scaleOfScreenView = (float) screenWidth / screenHeight;

			final int videoWidth = mediaPlayer.getVideoWidth();
			final int videoHeight = mediaPlayer.getVideoHeight();
			final float scaleOfVideo = (float) videoWidth / videoHeight;

			final int deviceOrientation = ScreenUtils.getOrientation(this);

			final int videoOrientation;

			// A square video counts as landscape.
			if (videoHeight > videoWidth) {
				videoOrientation = Configuration.ORIENTATION_PORTRAIT;
			} else {
				videoOrientation = Configuration.ORIENTATION_LANDSCAPE;
			}

			final ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();

			if (deviceOrientation == videoOrientation) {
				if (scaleOfVideo < scaleOfScreenView) {
					layoutParams.height = screenHeight;
					layoutParams.width = (int) (scaleOfVideo * layoutParams.height);
				} else {
					layoutParams.width = screenWidth;
					layoutParams.height = (int) (layoutParams.width / scaleOfVideo);
				}
			} else {
				if (scaleOfVideo > scaleOfScreenView) {
					layoutParams.width = screenWidth;
					layoutParams.height = (int) (screenWidth / scaleOfVideo);
				} else {
					layoutParams.width = (int) (scaleOfVideo * screenHeight);
					layoutParams.height = screenHeight;
				}
			}
			surfaceView.setLayoutParams(layoutParams);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		try {
			// Only a playing player is paused and its position saved; a loading or finished video
			// keeps its state.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				pausedTime = mediaPlayer.getCurrentPosition();

				SdkLog.d("onPause pausedTime: " + pausedTime);

				playbackState = statePaused;
			}
		} catch (final Throwable ex) {
			SdkCore.getInstance().errorReporter.report(ex, "Error on media player pausing");
			getCampaignAd().onError(AdError.withCause(2, ex));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only a pause recorded in onPause is resumed, so a finished video does not restart when
		// the activity returns.
		if (mediaPlayer != null && playbackState == statePaused) {
			try {
				resumePlayback();
			} catch (final Throwable ex) {
				SdkCore.getInstance().errorReporter.report(ex, "Error on media player resuming");
				getCampaignAd().onError(AdError.withCause(2, ex));
			}
		}
	}

	protected void resumePlayback() {
		// Shows the video layer again and restarts the player where the pause left it; resetTimer
		// starts a new ProgressTask because the previous one ended when playback stopped.
		videoLayout.setVisibility(View.VISIBLE);
		if (contentView != null) {
			contentView.setVisibility(View.GONE);
		}
		if (mediaPlayer != null) {
			mediaPlayer.start();
			playbackState = statePlaying;

			resetTimer();

			SdkLog.d("onResume pausedTime: " + pausedTime);
			updateProgress();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Nulling the field makes the later null checks in listeners and lifecycle methods treat
		// the player as gone.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through the skip path only while the close button is visible during playback
		// or pause, and finishes the activity only once the video is done; in any other state it
		// does nothing.
		if (closeButton.getVisibility() == View.VISIBLE && (playbackState == statePlaying
				|| playbackState == statePaused)) {
			onCloseClicked();
		} else if (playbackState == stateFinished) {
			finish();
		}
	}

	@Override
	protected void onCloseClicked() {
		// Closing only acts while the video is playing. Setting the state to finished first lets
		// the completion listener skip a second report. A paused player, unlike a stopped one, can
		// be started again by replay.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();

			SdkLog.d("SKIP!  state =" + playbackState);

			videoLayout.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
			playbackState = stateFinished;
			reportFinished();
		}
	}

	private final MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {
			resizeVideo();
		}
	};

	private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(final MediaPlayer mp) {
			SdkLog.d("Completion!  state =" + playbackState);

			videoLayout.setVisibility(View.GONE);
			if (contentView != null) {
				contentView.setVisibility(View.VISIBLE);
			}

			// report only once, a skip may already have reported it
			if (playbackState != stateFinished) {
				reportFinished();
			}

			playbackState = stateFinished;
		}
	};

	private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(final MediaPlayer mp, final int what, final int extra) {
			try {
				SdkLog.d(String.format("Media player Type(%s%s)", what, extra));

				// Returning true below marks the error as handled, so MediaPlayer does not also
				// call the completion listener. The player is then released, rebuilt and resumed
				// at pausedTime.
				mediaPlayer.release();

				SdkLog.d("media player " + mp);

				videoLayout.setVisibility(View.VISIBLE);

				if (contentView != null) {
					contentView.setVisibility(View.GONE);
				}

				mediaPlayer = createPlayer(surfaceHolder);

				if (mediaPlayer != null) {
					mediaPlayer.setOnCompletionListener(completionListener);
					mediaPlayer.setOnErrorListener(errorListener);
					mediaPlayer.start();
					mediaPlayer.seekTo(pausedTime);
					playbackState = statePlaying;

					resetTimer();

					SdkLog.d("Resuming media player at:" + pausedTime);

					updateProgress();
				}
			} catch (final Throwable ex) {
				ex.printStackTrace();
				getCampaignAd().onError(AdError.withCause(2, ex));
				finish();
			}
			return true;
		}
	};

	private final View.OnClickListener soundClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Taps are ignored unless the video is playing; the volume (0 muted, 1 full), soundOn
			// and the icon change together.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				if (soundOn) {
					mediaPlayer.setVolume(0, 0);
					soundOn = false;
					soundButton.setImageResource(R.drawable.sound_off);
				} else {
					mediaPlayer.setVolume(1, 1);
					soundOn = true;
					soundButton.setImageResource(R.drawable.sound_on);
				}
			}
		}
	};

	@Override
	@JavascriptInterface
	public void replay() {
		// JavascriptInterface methods are called on a WebView background thread, so the restart is
		// posted to a Handler created with the activity on the main thread; the message code is
		// not inspected.
		replayHandler.sendEmptyMessage(1);
	}

	private final Handler replayHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			// The video layer is shown in every case, but playback restarts only from the finished
			// state, at 1 ms.
			contentView.setVisibility(View.GONE);
			videoLayout.setVisibility(View.VISIBLE);
			if (mediaPlayer != null && playbackState == stateFinished) {
				try {
					mediaPlayer.start();
					mediaPlayer.seekTo(1);
					resetTimer();
					playbackState = statePlaying;
				} catch (final Throwable ex) {
					SdkCore.getInstance().errorReporter.report(ex, "Error with media player");
					getCampaignAd().onError(AdError.withCause(2, ex));
				}
			}
		}
	};

	@Override
	@JavascriptInterface
	public void reportFinished() {
		// Called by the skip path and the completion listener, which use stateFinished to report
		// only once between them, and also exposed to JavaScript.
		getCampaignAd().onFinished(getCampaignAd().getFinishData());
	}

	// timer
	protected void resetTimer() {
		// Each call starts a new polling task; it has to follow every start of the player, because
		// a task exits as soon as playback is not running.
		new ProgressTask().execute();
	}

	class ProgressTask extends AsyncTask<String, String, String> {

		private ProgressTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// For skippable ads each timer start disables the close button again until the skip
			// point is reached.
			if (getCampaignAd().isSkippable()) {
				setCloseButtonEnabled(false);
			}
			countdownText.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(final String... strings) {
			// The loop checks isPlaying on each pass, so pausing or completing ends the task, a
			// null player ends it and exceptions from a released one are caught; publishProgress
			// hands each tick to onProgressUpdate on the main thread.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				try {
					while (mediaPlayer != null && mediaPlayer.getCurrentPosition() <= mediaPlayer.getDuration()
							&& mediaPlayer.isPlaying()) {
						publishProgress();
						Thread.sleep(250);
					}
				} catch (final Throwable ex) {
					ex.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(final String... values) {
			super.onProgressUpdate(values);
			try {
				updateProgress();
			} catch (final Throwable ex) {
				SdkCore.getInstance().errorReporter.report(ex, "Error with timer of video");
			}
		}
	}

	/**
	 * Needs a non-null mediaPlayer; every caller checks first. Skippable with skipSeconds 5: at 3
	 * s the countdown and bar show 2 and the close button stays off; at 5 s
	 * setCloseButtonEnabled(true) is called, the countdown hides and shows 0; past 5 s the bar no
	 * longer changes.
	 */
	private void updateProgress() {
		if (mediaPlayer.isPlaying()) {
			final int duration = mediaPlayer.getDuration() / 1000;
			final int current = mediaPlayer.getCurrentPosition() / 1000;

			if (getCampaignAd().isSkippable()) {
				// the close button becomes available after 5 seconds
				if (current >= skipSeconds && closeButton.getVisibility() == View.GONE) {
					setCloseButtonEnabled(true);
					countdownText.setVisibility(View.GONE);
				} else if (current < skipSeconds && closeButton.getVisibility() == View.VISIBLE) {
					setCloseButtonEnabled(false);
					countdownText.setVisibility(View.VISIBLE);
				}

				if (current <= skipSeconds) {
					final int countdown = skipSeconds - current;
					countdownText.setText(String.valueOf(countdown));

					progressView.setProgress(countdown);
				}
			} else {
				// Shows the remaining whole seconds, e.g. 18 for a 30 s video at 12 s, while the
				// bar drops in milliseconds from the full duration set in surfaceCreated.
				countdownText.setText(String.valueOf(duration - current));

				progressView.setProgress(progressView.getMaxProgress() -
						mediaPlayer.getCurrentPosition());

			}
		}
	}
}
