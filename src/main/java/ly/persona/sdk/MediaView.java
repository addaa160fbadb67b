/*
 * Shows a native ad's precached media as an image or as a looping or one-shot video, with a sound
 * button and a full-area click view that both toggle mute. setData picks the creative type from
 * the player options and the ad's media type and must run before show, which resets any earlier
 * video and builds the image or video branch. For video, sizing waits for a layout pass, then
 * startPlaying sets the URI and the prepared callback applies the stored mute and auto-play
 * options. The MediaPlayer is taken from VideoView callbacks because muting needs it, and
 * VideoListener hears of completion once per reset.
 */
package ly.persona.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import unnamed.AdError;
import unnamed.AdListeners;
import unnamed.AdMedia;
import unnamed.MediaUtils;
import unnamed.NativeAds;
import unnamed.PlayerOptions;
import unnamed.R;

public final class MediaView extends FrameLayout {

	private AdMedia data;
	private ImageView imageView;
	private VideoView videoView;
	private View videoContainer;

	private ImageView soundButton;
	private View videoClickView;

	/**
	 * Default options apply until setData replaces them with the caller's object, which then also
	 * records the mute state.
	 */
	private PlayerOptions playerOptions = new PlayerOptions();

	private VideoListener videoListener;
	/**
	 * Taken from VideoView's prepared, completion and error callbacks; until one of them fires it
	 * is null and mute taps do nothing.
	 */
	private MediaPlayer mediaPlayer;

	/**
	 * Set on the first completion after a reset, so the listener is notified once per show even
	 * while looping.
	 */
	private boolean completed;

	private OnClickListener muteClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			setVideoMuted(!playerOptions.isMuted());
		}
	};

	public MediaView(final Context context) {
		this(context, null);
	}

	public MediaView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MediaView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		initViews();
	}

	private void initViews() {
		final View rootView = LayoutInflater.from(getContext()).inflate(R.layout.pn_media_layout, this, true);

		imageView = rootView.findViewById(R.id.pn_media_image_view);
		videoView = rootView.findViewById(R.id.pn_media_video_view);
		videoContainer = rootView.findViewById(R.id.pn_video_container);
		soundButton = rootView.findViewById(R.id.pn_media_sound_button);
		videoClickView = rootView.findViewById(R.id.pn_video_click_view);

		soundButton.setOnClickListener(muteClickListener);
		videoClickView.setOnClickListener(muteClickListener);
	}

	@SuppressLint("WrongConstant")
	public void setData(final AdMedia data, final PlayerOptions options) {
		// Any type other than video or image in any letter case becomes video; then the exact
		// lowercase type yields to the ad's media type when that names the other kind. Options
		// image with an ad media type video gives video; an unrecognized option with an image ad
		// becomes video, then image.
		final String creativeType = options.getCreativeType();

		if (creativeType.equalsIgnoreCase("video")
				|| creativeType.equalsIgnoreCase("image")) {

			/** already set. nothing to do.*/
		} else {
			options.setCreativeType("video");
		}

		final String playerOptionMediaType = options.getCreativeType();
		final String dataMediaType = data.getMediaType();

		switch (playerOptionMediaType) {
		case "image":
			if (!TextUtils.isEmpty(dataMediaType) && dataMediaType.equalsIgnoreCase("video")) {
				options.setCreativeType("video");
			}
			break;
		case "video":
			if (!TextUtils.isEmpty(dataMediaType) && dataMediaType.equalsIgnoreCase("image")) {
				options.setCreativeType("image");
			}
			break;
		}

		this.data = data;
		this.playerOptions = options;

		log("setData setCreativeType: " + playerOptions.getCreativeType());
	}

	public void show() {
		// Data that is not a NativeAds.Entry is ignored without notice; an Entry that is not
		// precached reports an error through the ad's listeners instead of showing.
		if (data != null && data instanceof NativeAds.Entry) {
			if (data.isPrecached()) {
				log("showView");

				// Resetting first keeps an earlier run's completion flag, image and pending
				// prepare callback from carrying over.
				resetVideo();

				final String creativeType = playerOptions.getCreativeType();

				switch (creativeType) {
				case "image":
					setupImage();
					break;
				case "video":
					setupVideo();
					break;
				}
			} else {
				AdListeners.get(data.getAdId())
						.onError(AdError.withMessage(2,
								"data set is not precached for MediaView, please precache it before showing the ad"));
			}
		}
	}

	public ImageView getImageView() {
		return imageView;
	}

	public VideoView getVideoView() {
		return videoView;
	}

	private void setupImage() {
		final String imagePath = data.getImageFilePath();

		log("setupImage() data.getImageFilePath(): " + imagePath);

		// Without a cached file path nothing is shown and both views keep their previous
		// visibility.
		if (TextUtils.isEmpty(imagePath)) {
			return;
		}

		imageView.setVisibility(View.VISIBLE);
		videoContainer.setVisibility(View.GONE);

		MediaUtils.loadImage(imageView, MediaView.this, imagePath);

		log("setupImage");
	}

	private void setupVideo() {
		final String videoPath = data.getVideoFilePath();

		log("setupVideo() data.getVideoFilePath(): " + videoPath);

		if (TextUtils.isEmpty(videoPath)) {
			return;
		}

		imageView.setVisibility(View.GONE);
		videoContainer.setVisibility(View.VISIBLE);

		// Sizing needs a laid-out view, so it runs in a global layout callback, with dimensions
		// read from the file's metadata and fitted by MediaUtils.fitVideoSize. If reading or
		// parsing fails both sizes stay 0, playback does not start and the listener stays
		// registered to retry on the next layout pass.
		videoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int viewHeight = 0;
				int viewWidth = 0;
				try {
					final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					final Uri uri = Uri.parse(videoPath);
					retriever.setDataSource(getContext(), uri);
					final String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
					final String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
					retriever.release();

					final int videoHeight = Integer.parseInt(height);
					final int videoWidth = Integer.parseInt(width);

					final int sizes[] = MediaUtils.fitVideoSize(MediaView.this, videoWidth, videoHeight);
					viewWidth = sizes[0];
					viewHeight = sizes[1];

					log("setupVideo() viewHeight: " + viewHeight + " viewWidth: " + viewWidth);

					final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					videoView.setLayoutParams(layoutParams);
					videoView.requestLayout();
					soundButton.requestLayout();
					requestLayout();
				} catch (final Throwable t) {
					t.printStackTrace();
				}

				if (viewWidth != 0 && viewHeight != 0) {
					// view's measures are successfully applied.
					// now start video.
					startPlaying();

					// removeOnGlobalLayoutListener exists only from API 16; older releases use the
					// deprecated name.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
						videoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						//noinspection deprecation
						videoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				}
			}
		});

		videoView.setZOrderMediaOverlay(true);

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(final MediaPlayer mp) {
				log("setOnCompletionListener");

				mediaPlayer = mp;

				if (!completed) {
					completed = true;

					if (videoListener != null) {
						videoListener.onVideoCompleted();
					}
				}

				// Looping restarts from 0 without another report, since completed stays true until
				// the next reset; otherwise the video is paused back at the start.
				if (playerOptions.isLooping()) {
					if (!mp.isPlaying()) {
						mp.start();
					}
					mp.seekTo(0);
				} else {
					resetVideo();
				}
			}
		});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(final MediaPlayer mp, final int what, final int extra) {
				log("setOnErrorListener");

				mediaPlayer = mp;

				// Returning false makes MediaPlayer call the completion listener next, so an error
				// follows the same path as the end of the video.
				return false;
			}
		});

		log("setupVideo");
	}

	private void resetVideo() {
		log("reset");

		completed = false;

		imageView.setImageDrawable(null);

		// Clearing the prepared listener keeps a pending preparation from auto-starting;
		// startPlaying installs a new one.
		videoView.setOnPreparedListener(null);
		videoView.seekTo(0);
		videoView.pause();
	}

	private void startPlaying() {
		if (data == null) {
			return;
		}

		try {
			videoView.requestFocus();

			final String filePath = data.getVideoFilePath();
			log("startPlaying() data.getVideoFilePath(): " + filePath);

			final Uri uri = Uri.parse(filePath);
			// Preparation is asynchronous; mute and auto-play take effect only once onPrepared
			// supplies the player.
			videoView.setVideoURI(uri);

			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(final MediaPlayer mp) {

					if (mp != null) {
						mediaPlayer = mp;
					}

					setVideoMuted(playerOptions.isMuted());

					if (playerOptions.isAutoPlay()) {
						videoView.start();
					}
				}
			});
		} catch (final Throwable ex) {
			ex.printStackTrace();
		}
	}

	private void setVideoMuted(final boolean muted) {
		// Without a captured player nothing happens and playerOptions keeps its old mute value, so
		// the stored preference only changes together with the volume and icon.
		if (mediaPlayer != null) {
			try {
				if (muted) {
					mediaPlayer.setVolume(0, 0);
					playerOptions.setMuted(true);
					soundButton.setImageResource(R.drawable.sound_off);
				} else {
					mediaPlayer.setVolume(1, 1);
					playerOptions.setMuted(false);
					soundButton.setImageResource(R.drawable.sound_on);
				}
			} catch (final Throwable ex) {
				ex.printStackTrace();
			}
		}
	}

	public final void setVideoListener(final VideoListener listener) {
		this.videoListener = listener;
	}

	public interface VideoListener {
		void onVideoCompleted();
	}

	// logging is disabled
	private final void log(final String message) {
	}
}
