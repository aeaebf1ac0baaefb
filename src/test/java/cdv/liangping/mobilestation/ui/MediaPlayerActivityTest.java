/*
 * Tests MediaPlayerActivity on Robolectric's ShadowMediaPlayer. Each MediaPlayer the host creates
 * is appended to players through a create listener. media() registers the duration the shadow
 * player reports for a source. videoSize() fires the size callback that the host never sends.
 * vodIntent fetches a vod item's detail for channel 12 and packs it as the item list would, and
 * the download test reuses it together with media(). The tests move the main looper's clock with
 * idleFor to check position, labels, the seek bar, the advert on pause, praise counting, swipe
 * seeking, and sharing while a held proxy socket keeps the request waiting.
 */
package cdv.liangping.mobilestation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import cdv.liangping.mobilestation.Calls;
import cdv.liangping.mobilestation.MyApplication;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.api.AbsObject;
import cdv.liangping.mobilestation.api.Api;
import cdv.liangping.mobilestation.data.BehaviorRrcord;
import cdv.liangping.mobilestation.data.VideoDetailResult;
import cdv.liangping.mobilestation.manage.PraiseManage;
import cdv.liangping.mobilestation.view.NewVideoView;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerActivityTest {

	/** The host's players, newest last. */
	static final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void backend() throws Exception {
		Backend.start();
		Backend.reset();
		Calls.fresh();
		players.clear();
		// The listener is set again on every test, so each new player is appended to the freshly
		// cleared list.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/** The intent AbsListFragment's StartMediaPlayerActivity builds for a tapped vod item of channel 12. */
	static Intent vodIntent(String id, String title) throws Exception {
		Calls.Result<AbsObject<VideoDetailResult>> detail = new Calls.Result<>();
		// The detail comes from the backend's vod endpoint for channel "12". The test intent then
		// carries the type "vod" and a behaviour record with the id and title.
		Api.get().GetVodDetail("12", id, detail);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class);
		intent.putExtra("type", "vod");
		BehaviorRrcord record = new BehaviorRrcord();
		record.Id = id;
		record.title = title;
		Bundle bundle = new Bundle();
		bundle.putSerializable("newsResult", detail.get());
		bundle.putSerializable("behaviorRrcord", record);
		intent.putExtras(bundle);
		return intent;
	}

	/** The host's MediaPlayer plays what it is told it holds. */
	static void media(String url, int durationMs) {
		// The second MediaInfo argument is the preparation delay. At 0, preparing a registered
		// source completes without extra looper time.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
	}

	/** What a device's player reports once it knows the picture's size (the host's never does). */
	static void videoSize(int width, int height) {
		// Takes the newest player, which throws if none was created. It reads the framework's
		// private listener field by reflection and calls it with the given size, as a device
		// would.
		MediaPlayer player = players.get(players.size() - 1);
		MediaPlayer.OnVideoSizeChangedListener listener = ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
		listener.onVideoSizeChanged(player, width, height);
	}

	@Test
	public void aVodItemPlaysPausesAndSeeks() throws Exception {
		media("http://vod.example/vod/2002.mp4", 90000);
		MediaPlayerActivity activity = Robolectric.buildActivity(MediaPlayerActivity.class,
				vodIntent("2002", "乡村大舞台")).setup().get();
		final NewVideoView video = (NewVideoView) activity.findViewById(R.id.course_custom_videoplay);
		final TextView start = (TextView) activity.findViewById(R.id.course_textView_time_start);
		TextView end = (TextView) activity.findViewById(R.id.course_textView_time_end);
		SeekBar bar = (SeekBar) activity.findViewById(R.id.course_skbProgress);
		Calls.until(() -> video.isPlaying());
		videoSize(640, 360);
		assertEquals("乡村大舞台", ((TextView) activity.findViewById(R.id.course_textView_time_coursename)).getText().toString());
		final TextView praise = (TextView) activity.findViewById(R.id.txt_praisecount);
		Calls.until(() -> "(1)".equals(praise.getText().toString()));

		// Moving the clock 3.5 s gives a start label of 00:03, since only whole seconds show. The
		// bar's maximum equals the 90000 ms duration.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals("00:03", start.getText().toString());
		assertEquals(90000, bar.getMax());

		final ImageView advert = (ImageView) activity.findViewById(R.id.adimage);
		// The advert image must be loaded before pausing, because the pause is expected to show
		// the advert panel.
		Calls.until(() -> advert.getDrawable() != null);
		activity.findViewById(R.id.course_surfaceview_button_start).performClick();
		assertFalse(video.isPlaying());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adv_relative).getVisibility());
		// While paused, two seconds of clock time must leave the position unchanged.
		int paused = video.getCurrentPosition();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(paused, video.getCurrentPosition());

		// dragging the seek bar to 1:00
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 60000, true);
		activity.findViewById(R.id.course_surfaceview_button_start).performClick();
		assertTrue(video.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		// Playing resumes from 60000, so 2500 ms later the position is 62500.
		assertEquals(62500, video.getCurrentPosition());
		// the bar and the time follow once a second
		assertTrue(bar.getProgress() > 61000 && bar.getProgress() <= 62500);
		assertEquals(bar.getProgress() < 62000 ? "01:01" : "01:02", start.getText().toString());
		// The end label is the 90000 ms duration as minutes and seconds, 01:30.
		assertEquals("01:30", end.getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.adv_relative).getVisibility());

		// a praise is counted, and the local praise table keeps the count after it
		activity.findViewById(R.id.play_controller_vodpraise).performClick();
		Calls.until(() -> "(2)".equals(praise.getText().toString()));
		// The local praise table must hold two for item 2002 after the praise, the same as the
		// label.
		assertEquals(2, PraiseManage.getPraiseManage(MyApplication.getApp().getSQLHelper()).queryPraiseCount("2002"));
	}

	/** A finger sliding right over the picture seeks on from where the video is. */
	@Test
	public void aSwipeSeeksOnFromWhereTheVideoIs() throws Exception {
		media("http://vod.example/vod/2002.mp4", 90000);
		MediaPlayerActivity activity = Robolectric.buildActivity(MediaPlayerActivity.class,
				vodIntent("2002", "乡村大舞台")).setup().get();
		final NewVideoView video = (NewVideoView) activity.findViewById(R.id.course_custom_videoplay);
		Calls.until(() -> video.isPlaying());
		videoSize(640, 360);
		// Thirty seconds of clock time puts the position at or past 30000 ms before the swipe.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		int before = video.getCurrentPosition();
		assertTrue(before >= 30000);

		View root = activity.findViewById(R.id.course_surfaceview_layout__md);
		View.OnTouchListener touch = shadowOf(root).getOnTouchListener();
		long t = android.os.SystemClock.uptimeMillis();
		// Seven events go to the layout's touch listener: a down at x 100, five moves and an up at
		// x 280. They step 30 px right every 20 ms at a fixed y, which is a 180 px rightward swipe
		// over 120 ms.
		for (int i = 0; i <= 6; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN
					: i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100 + i * 30, 100, 0);
			touch.onTouch(root, e);
			e.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		int after = video.getCurrentPosition();
		// The seek must go forward from the position before the swipe and by no more than 12
		// seconds.
		assertTrue("seeked to " + after + " from " + before, after > before && after <= before + 12000);
	}

	/** Share fetches the picture off the UI thread: the screen goes on while the network is slow. */
	@Test
	public void shareWaitsForThePictureOffTheUiThread() throws Exception {
		media("http://vod.example/vod/2002.mp4", 90000);
		MediaPlayerActivity activity = Robolectric.buildActivity(MediaPlayerActivity.class,
				vodIntent("2002", "乡村大舞台")).setup().get();
		final NewVideoView video = (NewVideoView) activity.findViewById(R.id.course_custom_videoplay);
		Calls.until(() -> video.isPlaying());

		// a network that takes the request and does not answer until it is let go
		try (ServerSocket slow = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
			final List<Socket> held = new ArrayList<>();
			Thread taker = new Thread(() -> {
				try {
					while (true) {
						Socket s = slow.accept();
						synchronized (held) {
							held.add(s);
						}
					}
				} catch (Exception ignored) {
				}
			});
			taker.start();
			// Points the HTTP proxy port at the held socket, so a request that uses the http.proxy
			// properties stalls there.
			System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
			long clicked = System.currentTimeMillis();
			activity.findViewById(R.id.play_controller_share).performClick();
			// The click must return within two seconds even though the request cannot finish, and
			// no chooser may have started yet.
			assertTrue(System.currentTimeMillis() - clicked < 2000);
			assertEquals(null, shadowOf(activity).getNextStartedActivity());
			// Waits up to five seconds for the stalled request to reach the held socket.
			long end = System.currentTimeMillis() + 5000;
			while (held.isEmpty() && System.currentTimeMillis() < end) {
				Thread.sleep(10);
			}
			// the network comes back and the stalled request is cut
			Backend.start();
			slow.close();
			synchronized (held) {
				// Exactly one connection must have been held, and closing it cuts the stalled
				// request.
				assertEquals(1, held.size());
				for (Socket s : held) {
					s.close();
				}
			}
		}
		final Intent[] chooser = new Intent[1];
		// Once the request is cut, the share goes on in the background and the chooser intent
		// appears later.
		Calls.until(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("乡村大舞台", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text is the title with the vod marker, a newline, then the item's share page
		// link.
		assertEquals("乡村大舞台（点播）\nhttp://client.example:8089/share/2002.html", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
