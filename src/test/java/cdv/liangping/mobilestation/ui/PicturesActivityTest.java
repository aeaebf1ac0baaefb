/*
 * Opens the picture gallery the way the channel list does, then checks that paging the ViewPager
 * updates the caption and that a click record for the item reaches the backend. The item is first
 * fetched through Api from channel 11, so the intent carries backend data. The activity is built
 * from that intent, paged by the test, and the request log is polled at the end.
 */
package cdv.liangping.mobilestation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import cdv.liangping.mobilestation.Calls;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.api.Abs;
import cdv.liangping.mobilestation.api.Api;
import cdv.liangping.mobilestation.data.BehaviorRrcord;
import cdv.liangping.mobilestation.data.News;

@RunWith(RobolectricTestRunner.class)
public class PicturesActivityTest {

	@Before
	public void backend() throws Exception {
		Backend.start();
		Backend.reset();
		Calls.fresh();
	}

	/**
	 * Matches the click-record request for this id. The & on both sides stops id 10 from matching
	 * a logged contentid=101. The loop holds the log's lock while it iterates.
	 */
	private static boolean clicked(String id) {
		synchronized (Backend.LOG) {
			for (String line : Backend.LOG) {
				if (line.startsWith("/home/clickRecord?") && line.contains("&contentid=" + id + "&")) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void aPicturesItemPagesThroughItsPictures() throws Exception {
		// the pictures item as channel 11's list holds it
		Calls.Result<Abs<News>> list = new Calls.Result<>();
		Api.get().GetNewsList(11, 0, 100, list);
		News item = null;
		for (News n : list.get().data) {
			if ("pictures".equals(n.type)) {
				item = n;
				break;
			}
		}
		// Fails if channel 11 has no item of type pictures.
		assertNotNull(item);
		// what AbsListFragment's StartPicturesActivity puts
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicturesActivity.class);
		BehaviorRrcord record = new BehaviorRrcord();
		record.Id = item.id;
		record.title = item.title;
		Bundle bundle = new Bundle();
		bundle.putSerializable(PicturesActivity.CURRENT_NEWS, item);
		bundle.putSerializable("behaviorRrcord", record);
		intent.putExtras(bundle);
		PicturesActivity activity = Robolectric.buildActivity(PicturesActivity.class, intent).setup().get();

		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpage_imgs);
		TextView desc = (TextView) activity.findViewById(R.id.txt_picture_desc);
		// There is one page per picture, and the caption follows the current page.
		assertEquals(item.pictures.size(), pager.getAdapter().getCount());
		assertEquals(item.pictures.get(0).getDescription(), desc.getText().toString());
		pager.setCurrentItem(1);
		assertEquals(item.pictures.get(1).getDescription(), desc.getText().toString());
		pager.setCurrentItem(2);
		assertEquals(item.pictures.get(2).getDescription(), desc.getText().toString());
		// Polled, since the record may reach the log after the assertions above.
		Calls.until(() -> clicked(record.Id));
	}
}
