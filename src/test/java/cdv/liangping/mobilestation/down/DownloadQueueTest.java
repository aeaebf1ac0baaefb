/*
 * Checks the download manager's lifecycle for one video. Adding the video records it by id. The
 * transfer ends with exactly the bytes the backend serves and the recorded length. Removing it
 * drops both the record and the file.
 */
package cdv.liangping.mobilestation.down;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import backend.Backend;
import cdv.liangping.mobilestation.Calls;

@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {

	@Test
	public void aQueuedVideoIsRecordedDownloadedAndRemoved() throws Exception {
		Backend.start();
		File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "7.mp4");
		final DownloadManager manager = DownloadService.getDownloadManager(RuntimeEnvironment.getApplication());
		assertFalse(manager.isHasInfo(7L));
		manager.addNewDownload(7L, "http://client.example:8089/vod/7.mp4", "/t.jpg", "新闻七", target.getPath(), true, false,
				null);
		assertTrue(manager.isHasInfo(7L));
		// The new entry is taken as the last one in the manager's list.
		final DownloadInfo info = manager.getDownloadInfo(manager.getDownloadInfoListCount() - 1);
		// Waits for either final state, so a failure ends the wait and the next assertion reports
		// it instead of a timeout.
		Calls.until(() -> info.getState() == DownloadInfo.State.SUCCESS || info.getState() == DownloadInfo.State.FAILURE);

		assertEquals(DownloadInfo.State.SUCCESS, info.getState());
		byte[] served = backend.Station.streamBytes("/vod/7.mp4");
		assertArrayEquals(served, Files.readAllBytes(target.toPath()));
		assertEquals(served.length, info.getFileLength());

		manager.removeDownload(manager.getDownloadInfoListCount() - 1);
		assertFalse(manager.isHasInfo(7L));
		// Removing the entry also deletes the downloaded file from the cache directory.
		assertFalse(target.exists());
	}
}
