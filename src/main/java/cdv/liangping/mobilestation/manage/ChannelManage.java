/*
 * Keeps channels in the database through a ChannelDao and splits them by the selected column: 1
 * marks the user's own channels and 0 the other channels. Reads turn each string map returned by
 * the DAO into a ChannelItem. Saves first set each item's orderId and selected flag and then hand
 * it to the DAO. One shared instance is created by the first getManage call, using the helper
 * passed to that call.
 */
package cdv.liangping.mobilestation.manage;

import cdv.liangping.mobilestation.dao.ChannelDao;
import cdv.liangping.mobilestation.data.ChannelItem;
import cdv.liangping.mobilestation.db.SQLHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 栏目管理：用户栏目 selected=1，其他栏目 selected=0，按orderId排序
 */
public class ChannelManage {
	private static ChannelManage channelManage;
	private ChannelDao channelDao;

	private ChannelManage(SQLHelper helper) {
		channelDao = new ChannelDao(helper);
	}

	/**
	 * Only the first helper passed here is used; later calls get the existing instance and ignore
	 * their argument.
	 */
	public static synchronized ChannelManage getManage(SQLHelper helper) {
		if (channelManage == null) {
			channelManage = new ChannelManage(helper);
		}
		return channelManage;
	}

	public void deleteAllChannel() {
		channelDao.clearFeedTable();
	}

	public ArrayList<ChannelItem> getUserChannel() {
		return getChannel(1);
	}

	public ArrayList<ChannelItem> getOtherChannel() {
		return getChannel(0);
	}

	public void saveUserChannel(List<ChannelItem> userList) {
		saveChannel(userList, 1);
	}

	public void saveOtherChannel(List<ChannelItem> otherList) {
		saveChannel(otherList, 0);
	}

	/**
	 * Every numeric column is parsed, so a row with a missing or non-numeric id, orderId or
	 * selected value throws NumberFormatException. Rows come back in whatever order listCache
	 * gives them.
	 */
	private ArrayList<ChannelItem> getChannel(int selected) {
		List<Map<String, String>> maps = channelDao.listCache(SQLHelper.SELECTED + "=?",
				new String[] { String.valueOf(selected) });
		ArrayList<ChannelItem> list = new ArrayList<ChannelItem>();
		for (Map<String, String> map : maps) {
			list.add(new ChannelItem(Integer.valueOf(map.get(SQLHelper.ID)),
					map.get(SQLHelper.NAME), map.get(SQLHelper.TYPE),
					map.get(SQLHelper.GROUPS),
					Integer.parseInt(map.get(SQLHelper.ORDERID)),
					Integer.parseInt(map.get(SQLHelper.SELECTED))));
		}
		return list;
	}

	// 以在列表中的位置作为orderId保存
	private void saveChannel(List<ChannelItem> list, int selected) {
		// Each item is changed in place before it is stored. For example, saving three user
		// channels gives them orderId 0, 1 and 2 and selected 1.
		for (int i = 0; i < list.size(); i++) {
			ChannelItem item = list.get(i);
			item.orderId = i;
			item.selected = selected;
			channelDao.addCache(item);
		}
	}
}
