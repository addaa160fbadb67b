/*
 * Runs each ad screen of the library under Robolectric and checks what it shows, what it tells the
 * ad's listener, what it reports and which links it opens outside the app. A test first fills an
 * ad instance's public fields. It then starts the screen with the string extras that name that
 * instance and drives the WebView clients, buttons and lifecycle by hand. The results are read
 * back from three places: the events list for listener calls, the ad's reports list, and the
 * application's queue of started intents. Time moves only when the main looper is idled, so
 * countdowns pass at once; only the video's progress is polled from another thread.
 */
package ly.persona.sdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.Ad;
import unnamed.AdError;
import unnamed.AppWallAd;
import unnamed.CampaignAd;
import unnamed.ContextProvider;
import unnamed.NativeAd;
import unnamed.OfferWallAd;
import unnamed.PlacementConfig;
import unnamed.PopupOfferAd;
import unnamed.SdkCore;
import unnamed.SdkState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {

	/**
	 * The one application all tests share; opened() reads the screens' started intents back from
	 * its shadow.
	 */
	static final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Keeps what the ad's listener is told.
	 */
	static class Events extends ArrayList<String> implements Ad.Listener {
		public void onLoading() { add("loading"); }
		public void onLoaded() { add("loaded"); }
		public void onContentShown() { add("shown"); }
		/**
		 * The code and message are joined with spaces, so an assertion compares one whole string
		 * such as "error 1 Use load() first before show()".
		 */
		public void onError(AdError error) { add("error " + error.code + " " + error.message); }
		public void onClosed() { add("closed"); }
	}

	/**
	 * JUnit makes a new test object for each test method, so each test starts with an empty list.
	 */
	final Events events = new Events();

	<T extends Ad> T ad(T ad, boolean loaded) {
		// loaded decides whether a screen accepts the ad or finishes with error 1. The fixed
		// tracking info "track" is why reports read like "impression track" or "click track".
		ad.loaded = loaded;
		ad.listener = events;
		ad.trackingInfo = "track";
		ad.contentUrl = "https://ads.test/page";
		ad.clickUrl = "https://ads.test/click";
		return ad;
	}

	/**
	 * The screen as the library starts it, by an intent with its extras (name, value, ...).
	 */
	static <T extends Activity> ActivityController<T> start(Class<T> screen, String... extras) {
		Intent intent = new Intent(app, screen);
		// Extras come as name/value pairs. An odd count reads past the end and throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		// setup() takes the activity through create, start, postCreate, resume and visible, so the
		// layout and the first content load are done when it returns.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/**
	 * Collects matches depth first, each parent before its children and children in index order,
	 * so get(0) is the first match in the tree.
	 */
	@SuppressWarnings("unchecked")
	static <T extends View> List<T> find(View view, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(view))
			found.add((T) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				found.addAll(find(((ViewGroup) view).getChildAt(i), type));
		return found;
	}

	static WebView web(Activity activity) {
		// get(0) throws IndexOutOfBoundsException when no WebView was added, for instance when the
		// screen finished in onCreate.
		return find(activity.getWindow().getDecorView(), WebView.class).get(0);
	}

	static String opened() {
		// Each call takes one intent off the queue, so two calls in a row read two opens in the
		// order they happened, and null means none are left.
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null)
			return null;
		// Screens open links with ACTION_VIEW, so any other action fails the test here.
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	static void idle(long millis) {
		// Moves the main looper's clock forward and runs everything that came due, so a 5 s
		// countdown passes at once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void appWall() {
		// An instance that is not loaded: the screen must finish during start and send error 1 to
		// the listener.
		ad(AppWallAd.getInstance("missing"), false);
		assertTrue(start(AppWallActivity.class, "AppWallAd", "missing").get().isFinishing());
		assertEquals(Arrays.asList("error 1 Use load() first before show()"), events);
		// Cleared so that the next checks see only the loaded ad's events.
		events.clear();

		AppWallAd ad = ad(AppWallAd.getInstance("wall"), true);
		AppWallActivity activity = start(AppWallActivity.class, "AppWallAd", "wall").get();
		WebView web = web(activity);
		// A loaded wall loads its contentUrl and shows the close button at once. It reports one
		// impression with the tracking info.
		assertEquals(ad.contentUrl, shadowOf(web).getLastLoadedUrl());
		assertTrue(closeButton(activity).isShown());
		assertEquals(Arrays.asList("impression track"), ad.reports);

		// Robolectric's WebView fetches nothing, so the client is called by hand: a finished page
		// gives loaded and a received error gives error 3.
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageFinished(web, ad.contentUrl);
		client.onReceivedError(web, -2, "offline", ad.contentUrl);
		assertEquals(Arrays.asList("loaded", "error 3 Error while loading"), events);
		// The https link stays in the WebView (false). The market link is taken over (true),
		// opened outside and kept as the ad's redirect URL.
		assertFalse(client.shouldOverrideUrlLoading(web, "https://ads.test/next"));
		assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=app"));
		assertEquals("market://details?id=app", opened());
		assertEquals("market://details?id=app", ad.getRedirectUrl());

		// The page hands its click as JSON. Text that isn't JSON and an ftp url both open nothing,
		// which the single null check below covers.
		activity.reportClick("not json");
		activity.reportClick("{\"clickId\": \"c1\", \"url\": \"ftp://ads.test\"}");
		assertNull(opened());
		// A valid click sends a postback with the clickId and the tracking info, then opens its
		// url.
		activity.reportClick("{\"clickId\": \"c1\", \"url\": \"https://shop.test/app\"}");
		assertTrue(ad.reports.contains("postback c1 track"));
		assertEquals("https://shop.test/app", opened());

		// A page that closes its window closes the screen, and closed is the last event.
		shadowOf(web).getWebChromeClient().onCloseWindow(web);
		assertTrue(activity.isFinishing());
		assertEquals("closed", events.get(events.size() - 1));
	}

	/**
	 * Takes the first ImageView in the tree. On the video screen the sound button comes first, so
	 * that test picks its buttons by index instead.
	 */
	static ImageView closeButton(Activity activity) {
		return find(activity.getWindow().getDecorView(), ImageView.class).get(0);
	}

	@Test
	public void playableCountsDownBeforeItCanBeClosed() {
		// A playable that isn't rewarded keeps its close button hidden for 5 s. It is still hidden
		// at 4 s and shown after one more second.
		ad(CampaignAd.getInstance("playable"), true);
		CampaignPlayableActivity activity = start(CampaignPlayableActivity.class, "CampaignAd", "playable").get();
		assertFalse(closeButton(activity).isShown());
		idle(4000);
		assertFalse(closeButton(activity).isShown());
		idle(1000);
		assertTrue(closeButton(activity).isShown());
		// Once the button shows, back closes the screen.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		// Rewarded: 30 s, and back does nothing while counting; reportFinished unlocks at once.
		CampaignAd rewarded = ad(CampaignAd.getInstance("rewarded"), true);
		rewarded.rewarded = true;
		activity = start(CampaignPlayableActivity.class, "CampaignAd", "rewarded").get();
		// 29 s is just short of the 30 s, so back must still be ignored.
		idle(29000);
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		// reportFinished is expected to add a "complete" report and show the close button before
		// the countdown ends.
		activity.reportFinished();
		assertTrue(closeButton(activity).isShown());
		assertTrue(rewarded.reports.contains("complete track"));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		// With the countdown disabled there is nothing to wait for, even on a rewarded ad.
		rewarded = ad(CampaignAd.getInstance("no countdown"), true);
		rewarded.rewarded = rewarded.countdownDisabled = true;
		activity = start(CampaignPlayableActivity.class, "CampaignAd", "no countdown").get();
		assertTrue(closeButton(activity).isShown());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void playableClickOpensTheClickThenTheRedirectUrl() {
		CampaignAd ad = ad(CampaignAd.getInstance("click"), true);
		// The extra "ort" with "landscape" selects the requested orientation.
		CampaignPlayableActivity activity = start(CampaignPlayableActivity.class, "CampaignAd", "click", "ort", "landscape").get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

		// With no redirect URL a click opens only the clickUrl; the null on the next read shows
		// that nothing else was started.
		activity.reportClick();
		assertEquals(ad.clickUrl, opened());
		assertNull(opened());
		// With a redirect URL set, a click opens the redirect first and then the clickUrl. Each
		// click is reported once, two in all.
		ad.redirectUrl = "market://details?id=app";
		activity.reportClick();
		assertEquals(ad.redirectUrl, opened());
		assertEquals(ad.clickUrl, opened());
		assertEquals(2, ad.reports.stream().filter(r -> r.startsWith("click")).count());
	}

	static void createSurface(Activity activity) {
		// Robolectric makes no real surface, so each callback registered on the fake holder gets
		// surfaceCreated by hand. The video screens are expected to start or fail playback from
		// there.
		SurfaceView surface = find(activity.getWindow().getDecorView(), SurfaceView.class).get(0);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(surface.getHolder());
	}

	/**
	 * The video's progress is polled on a background thread: waits for what it shows.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// Makes up to 200 tries 10 ms apart, about 2 s. The main looper is run each time so that
		// posts from the polling thread are handled. The last assert fails the test if the
		// condition never held.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void videoPlaysPausesFinishesAndReplays() throws Exception {
		CampaignAd ad = ad(CampaignAd.getInstance("video"), true);
		ad.skippable = true;
		ad.videoUri = Uri.parse("file:///ads/video.mp4");
		// Registers a 10 s video with no preparation delay under this URI, so the player can
		// prepare it at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ad.videoUri), new ShadowMediaPlayer.MediaInfo(10000, 0));
		// A one-element array lets the create listener hand out the player the screen builds.
		MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
		ActivityController<CampaignVideoActivity> controller = start(CampaignVideoActivity.class, "CampaignAd", "video");
		CampaignVideoActivity activity = controller.get();
		createSurface(activity);
		assertTrue(player[0].isPlaying());
		// As a device's player does, a call in the wrong state throws.
		shadowOf(player[0]).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		assertTrue(ad.reports.contains("impression track"));

		// The sound button is the first ImageView and the close button the second. Each click on
		// sound toggles the left volume between 0 and 1.
		List<ImageView> buttons = find(activity.getWindow().getDecorView(), ImageView.class);
		ImageView sound = buttons.get(0);
		ImageView close = buttons.get(1);
		sound.performClick();
		assertEquals(0, shadowOf(player[0]).getLeftVolume(), 0);
		sound.performClick();
		assertEquals(1, shadowOf(player[0]).getLeftVolume(), 0);

		// The video plays 3 s and is paused. It must stop, then resume 2 s later from the same
		// position, with the close button still hidden.
		idle(3000);
		controller.pause();
		int position = player[0].getCurrentPosition();
		assertFalse(player[0].isPlaying());
		idle(2000);
		controller.resume();
		assertTrue(player[0].isPlaying());
		assertEquals(position, player[0].getCurrentPosition());
		assertFalse(close.isShown());

		// 2.1 s more makes 5.1 s of play time. await then waits for the polling thread to bring up
		// the close button.
		idle(2100);
		await(close::isShown);

		// Skipped, then replayed to the end, then replayed again.
		close.performClick();
		assertFalse(player[0].isPlaying());
		activity.replay();
		// The looper is idled so that a posted replay has run before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player[0].isPlaying());
		// 10 s plays the whole 10 s video to its end. Two finished reports are expected by then.
		idle(10000);
		assertFalse(player[0].isPlaying());
		assertEquals(2, ad.reports.stream().filter(r -> r.startsWith("finished")).count());

		activity.replay();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player[0].isPlaying());
		// Tearing the screen down must release the player, which leaves it in the END state.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
	}

	/**
	 * A video of 240x480, the size a device's player would read from its file.
	 */
	public static class TallVideoActivity extends CampaignVideoActivity {
		/**
		 * The player reports a fixed 240x480 size. prepare() reads the media info the test
		 * registered for the ad's URI, and an IOException fails the test as an AssertionError.
		 */
		@Override
		protected MediaPlayer createPlayer(SurfaceHolder holder) {
			MediaPlayer player = new MediaPlayer() {
				@Override public int getVideoWidth() { return 240; }
				@Override public int getVideoHeight() { return 480; }
			};
			try {
				player.setDataSource(this, getCampaignAd().getVideoUri());
				player.prepare();
			} catch (IOException e) {
				throw new AssertionError(e);
			}
			return player;
		}
	}

	@Test
	public void videoIsSizedToItsOwnRatio() {
		CampaignAd ad = ad(CampaignAd.getInstance("tall"), true);
		ad.videoUri = Uri.parse("file:///ads/tall.mp4");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ad.videoUri), new ShadowMediaPlayer.MediaInfo(10000, 0));
		TallVideoActivity activity = start(TallVideoActivity.class, "CampaignAd", "tall").get();
		createSurface(activity);
		// The current configuration is fed back so that the screen sizes the surface with the
		// player's size known.
		activity.onConfigurationChanged(activity.getResources().getConfiguration());

		// A 320x470 portrait screen: the full height, and half of it as width.
		ViewGroup.LayoutParams size = find(activity.getWindow().getDecorView(), SurfaceView.class).get(0).getLayoutParams();
		// The ratio is 240/480 = 0.5. The height takes the full 470, and the width is 470 × 0.5 =
		// 235, which fits within 320.
		assertEquals(470, size.height);
		assertEquals(235, size.width);
	}

	@Test
	public void videoWithoutItsFileReportsErrorTwoAndCloses() {
		ad(CampaignAd.getInstance("no video"), true);
		CampaignVideoActivity activity = start(CampaignVideoActivity.class, "CampaignAd", "no video").get();
		// videoUri is left unset and no media info is registered, so starting the surface finds no
		// file: the screen finishes with error 2.
		createSurface(activity);

		assertTrue(activity.isFinishing());
		assertEquals(Arrays.asList("error 2 video file is missed"), events);
	}

	@Test
	public void nativeAd() {
		ad(NativeAd.create("missing"), false);
		// Native ads are named by the placementId extra. An unloaded one gives error 1 as its
		// first event.
		assertTrue(start(NativeAdActivity.class, "placementId", "missing").get().isFinishing());
		assertEquals("error 1 Use load() first before show()", events.get(0));

		NativeAd ad = ad(NativeAd.create("native"), true);
		// The screen loads the trackingUrl extra rather than contentUrl. When it starts, it
		// reports one click that carries appId=app1.
		NativeAdActivity activity = start(NativeAdActivity.class, "trackingUrl", "https://ads.test/track", "appId", "app1", "placementId", "native").get();
		WebView web = web(activity);
		assertEquals("https://ads.test/track", shadowOf(web).getLastLoadedUrl());
		assertEquals(Arrays.asList("click appId=app1 track"), ad.reports);
		// With an appId, a market link closes the screen and opens nothing outside.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=app");
		assertTrue(activity.isFinishing());
		assertNull(opened());

		// Without an appId nothing is sent, and the redirect is opened.
		activity = start(NativeAdActivity.class, "trackingUrl", "https://ads.test/track", "placementId", "native").get();
		// The count stays at the 1 report left by the first screen.
		assertEquals(1, ad.reports.size());
		web = web(activity);
		// An https link stays in the WebView and leaves the screen open. Only the market link is
		// opened and finishes the screen.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://ads.test/next"));
		assertFalse(activity.isFinishing());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=app");
		assertEquals("market://details?id=app", opened());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void offerWall() {
		ad(OfferWallAd.create("missing"), false);
		// An offer wall that isn't valid finishes with error 1, but with its own message about
		// setAppId().
		assertTrue(start(OfferWallActivity.class, "OfferWallAd", "missing").get().isFinishing());
		assertEquals(Arrays.asList("error 1 You need to setAppId() first"), events);
		events.clear();

		OfferWallAd ad = ad(OfferWallAd.create("offers"), true);
		OfferWallActivity activity = start(OfferWallActivity.class, "OfferWallAd", "offers").get();
		WebView web = web(activity);
		// The spinner shows while the page loads. Progress 50 leaves it up, and only 100 hides it.
		ProgressBar spinner = find(activity.getWindow().getDecorView(), ProgressBar.class).get(0);
		assertEquals(ad.contentUrl, shadowOf(web).getLastLoadedUrl());
		assertTrue(spinner.isShown());

		shadowOf(web).getWebViewClient().onPageFinished(web, ad.contentUrl);
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
		assertTrue(spinner.isShown());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertFalse(spinner.isShown());
		// The whole sequence is loading, loaded, shown, in that order.
		assertEquals(Arrays.asList("loading", "loaded", "shown"), events);

		// Market links are taken from the page (true) and opened outside.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=app"));
		assertEquals("market://details?id=app", opened());
	}

	@Test
	public void popupOffer() {
		PopupOfferAd ad = ad(PopupOfferAd.create("popup"), true);
		PopupOfferActivity activity = start(PopupOfferActivity.class, "PopupOfferAd", "popup").get();
		// The window is see-through: its decor background is a ColorDrawable of color 0, fully
		// transparent.
		assertEquals(0, ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
		assertEquals(Arrays.asList("impression track"), ad.reports);

		WebView web = web(activity);
		shadowOf(web).getWebViewClient().onPageFinished(web, ad.contentUrl);
		// A second page finish must not add a second loaded event.
		shadowOf(web).getWebViewClient().onPageFinished(web, ad.contentUrl);
		assertEquals(Arrays.asList("loaded"), events);

		// A click from the page reports "click track" after the impression, then opens the
		// clickUrl.
		activity.click();
		assertEquals("click track", ad.reports.get(1));
		assertEquals(ad.clickUrl, opened());
	}

	@Test
	public void alarmPreCachesTheVideoPlacementsSixTimes() {
		ContextProvider.setContext(app);
		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		// Before the SDK is initialized, starting the timer schedules nothing.
		CampaignAlarmReceiver.startTimer(true);
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());

		SdkState.setInitialized(true);
		List<PlacementConfig.Placement> placements = new ArrayList<>();
		// Ids are the type plus its index in the list: rewarded_video0, video_interstitial1,
		// banner2, video_interstitial3.
		for (String type : new String[]{"rewarded_video", "video_interstitial", "banner", "video_interstitial"})
			placements.add(new PlacementConfig.Placement(type + placements.size(), type));
		SdkCore.getInstance().setPlacements(placements);
		// Pre-caching is set on the first three only. So banner2 has it but isn't a video
		// placement, and video_interstitial3 is a video placement without it; neither may be
		// touched.
		for (int i = 0; i < 3; i++)
			CampaignAd.getInstance(placements.get(i).id).settings.preCache = true;

		// startTimer(false) schedules nothing. Two calls with true still leave a single alarm,
		// which repeats hourly with an immutable PendingIntent.
		CampaignAlarmReceiver.startTimer(false);
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		CampaignAlarmReceiver.startTimer(true);
		CampaignAlarmReceiver.startTimer(true);
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		assertEquals(AlarmManager.INTERVAL_HOUR, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());
		assertTrue(shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).isImmutable());

		// Six alarms with the right action each pre-cache the two eligible placements once. The
		// intent with another action does nothing.
		for (int i = 0; i < 6; i++)
			new CampaignAlarmReceiver().onReceive(app, new Intent("CAMPAIGN_ALARM_ACTION"));
		new CampaignAlarmReceiver().onReceive(app, new Intent("OTHER"));
		assertEquals(6, CampaignAd.getInstance("rewarded_video0").reports.size());
		assertEquals(6, CampaignAd.getInstance("video_interstitial1").reports.size());
		assertEquals(0, CampaignAd.getInstance("banner2").reports.size());
		assertEquals(0, CampaignAd.getInstance("video_interstitial3").reports.size());
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

		// A seventh alarm cancels the timer and pre-caches nothing more, so the count stays at 6.
		new CampaignAlarmReceiver().onReceive(app, new Intent("CAMPAIGN_ALARM_ACTION"));
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		assertEquals(6, CampaignAd.getInstance("rewarded_video0").reports.size());
	}
}
