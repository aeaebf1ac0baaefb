/*
 * Saves user channels and other channels through one ChannelManage, then reads them back through a
 * second one built on a fresh SQLHelper. It checks that each list keeps only its own rows, in the
 * order they were saved, with their fields intact, and that deleteAllChannel then empties both
 * lists.
 */
package cdv.liangping.mobilestation.manage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cdv.liangping.mobilestation.data.ChannelItem;
import cdv.liangping.mobilestation.db.SQLHelper;

@RunWith(RobolectricTestRunner.class)
public class ChannelManageTest {

	/**
	 * Reduces channels to their ids in list order, so a whole list can be compared with one
	 * assertEquals.
	 */
	private static List<Integer> ids(List<ChannelItem> items) {
		List<Integer> ids = new ArrayList<>();
		for (ChannelItem c : items) {
			ids.add(c.id);
		}
		return ids;
	}

	@Test
	public void userAndOtherChannelsStayApartAndInOrderAcrossAReload() {
		ChannelManage manage = ChannelManage.getManage(new SQLHelper(RuntimeEnvironment.getApplication()));
		manage.deleteAllChannel();
		manage.saveUserChannel(Arrays.asList(new ChannelItem(30, "本地", "news", "1", 9, 1),
				new ChannelItem(10, "直播", "live", "0", 9, 1), new ChannelItem(20, "视频", "vod", "0", 9, 1)));
		manage.saveOtherChannel(Arrays.asList(new ChannelItem(50, "生活", "news", "0", 0, 0),
				new ChannelItem(40, "旅游", "news", "0", 0, 0)));

		// Built on a new SQLHelper, so the reads below go through a helper that never saw the
		// saved lists.
		ChannelManage reloaded = ChannelManage.getManage(new SQLHelper(RuntimeEnvironment.getApplication()));
		ArrayList<ChannelItem> user = reloaded.getUserChannel();
		assertEquals(Arrays.asList(30, 10, 20), ids(user));
		assertEquals("live", user.get(1).type);
		assertEquals("1", user.get(0).groups);
		assertEquals(Arrays.asList(50, 40), ids(reloaded.getOtherChannel()));

		reloaded.deleteAllChannel();
		assertEquals(0, reloaded.getUserChannel().size());
		assertEquals(0, reloaded.getOtherChannel().size());
	}
}
