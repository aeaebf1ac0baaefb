/*
 * Declares cache operations for channel data: clear a table, add one ChannelItem, update or delete
 * by selection with arguments, and read one row or many rows as column-to-string maps.
 */
package cdv.liangping.mobilestation.dao;

import android.content.ContentValues;

import cdv.liangping.mobilestation.data.ChannelItem;

import java.util.List;
import java.util.Map;

public interface ChannelDaoInface {

	public void clearFeedTable();

	public boolean addCache(ChannelItem channelItem);

	public boolean updateCache(ContentValues updateValues,String selection, String[] selectionArgs);

	public boolean deleteCache(String where, String[] whereValue);

	public Map<String, String> viewCache(String selection, String[] selectionArgs);

	public List<Map<String, String>> listCache(String where, String[] whereValue);


}
