/*
 * Drives one vod item from the player's download button through to its local file. The player
 * queues item 2004 with the application's DownloadManager. The download list then shows the
 * finished row, and the saved file's bytes equal the backend's stream bytes. The row's play button
 * starts a local playback of that file. Its remove button drops both the manager's record and the
 * file.
 */
package cdv.liangping.mobilestation.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import backend.Backend;
import backend.Station;
import cdv.liangping.mobilestation.Calls;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.down.DownloadInfo;
import cdv.liangping.mobilestation.down.DownloadManager;
import cdv.liangping.mobilestation.down.DownloadService;
import cdv.liangping.mobilestation.view.NewVideoView;

@RunWith(RobolectricTestRunner.class)
public class DownLoadActivityTest {

	/**
	 * Each test starts a backend and resets it, so data and requests left by an earlier test
	 * cannot change what this one sees.
	 */
	@Before
	public void backend() throws Exception {
		Backend.start();
		Backend.reset();
		Calls.fresh();
	}

	/**
	 * Reads the text of the view with this id inside a list row. The cast throws if that view is
	 * not a TextView, and a missing id gives a null view, so getText throws.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void aVideoQueuedFromThePlayerDownloadsIsListedAndPlaysFromItsFile() throws Exception {
		// ShadowMediaPlayer plays only sources registered this way, so the URL the player will ask
		// for is given a 60000 ms duration first.
		MediaPlayerActivityTest.media("http://vod.example/vod/2004.mp4", 60000);
		MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class,
				MediaPlayerActivityTest.vodIntent("2004", "百姓故事")).setup().get();
		player.findViewById(R.id.play_controller_down).performClick();
		final DownloadManager manager = DownloadService.getDownloadManager(RuntimeEnvironment.getApplication());
		// Queueing is asynchronous, so the test polls until the manager holds a record for id 2004
		// before it opens the list.
		Calls.until(() -> manager.isHasInfo(2004L));

		// More's "down" button
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownLoadActivity.class);
		intent.putExtra("name", "离线下载");
		DownLoadActivity downloads = Robolectric.buildActivity(DownLoadActivity.class, intent).setup().get();
		ListView list = (ListView) downloads.findViewById(R.id.download_list);
		// The test expects the newly queued download to be the adapter's last item.
		int index = list.getAdapter().getCount() - 1;
		final DownloadInfo info = (DownloadInfo) list.getAdapter().getItem(index);
		assertEquals(2004L, info.getId());
		// The download runs off the test thread, so the test waits for either end state and then
		// runs the main looper's pending work so the row shows the final state.
		Calls.until(() -> info.getState() == DownloadInfo.State.SUCCESS || info.getState() == DownloadInfo.State.FAILURE);
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt takes an index among the visible children, not an adapter position. For
		// example, item 3 with first visible position 1 is child 2.
		View row = list.getChildAt(index - list.getFirstVisiblePosition());
		assertEquals("百姓故事", text(row, R.id.download_label));
		assertEquals("已完成", text(row, R.id.download_state));
		assertEquals("100%", text(row, R.id.download_percentage));
		File file = new File(info.getFileSavePath());
		// The whole saved file must equal what the backend serves for the same path, not just its
		// size.
		assertArrayEquals(Station.streamBytes("/vod/2004.mp4"), Files.readAllBytes(file.toPath()));

		row.findViewById(R.id.download_play_btn).performClick();
		// getNextStartedActivity pops the intent the play button started, which is then used to
		// build the local player.
		Intent play = shadowOf(downloads).getNextStartedActivity();
		assertEquals("local", play.getStringExtra("type"));
		// The second player opens the file path, so that path must be registered with the shadow
		// player as well.
		MediaPlayerActivityTest.media(file.getPath(), 60000);
		MediaPlayerActivity local = Robolectric.buildActivity(MediaPlayerActivity.class, play).setup().get();
		final NewVideoView video = (NewVideoView) local.findViewById(R.id.course_custom_videoplay);
		Calls.until(() -> video.isPlaying());
		assertEquals("百姓故事", ((TextView) local.findViewById(R.id.course_textView_time_coursename)).getText().toString());

		// Removing must delete both the manager's record for 2004 and the file on disk.
		row.findViewById(R.id.download_remove_btn).performClick();
		assertFalse(manager.isHasInfo(2004L));
		assertFalse(file.exists());
	}
}
