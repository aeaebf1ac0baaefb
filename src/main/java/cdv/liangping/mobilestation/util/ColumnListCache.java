/*
 * Holds app-wide static caches of the home page columns and their content lists. updateNetWork
 * fetches the column catalog into netWorkFirstCatalog; saveToDb2 then merges it with the user and
 * other columns saved in the database, rewrites them, and calls gotoLitener; getCacheData finally
 * starts per-column requests that fill recommendMap and newsListMap as responses arrive.
 * Everything is static and mutated from Retrofit callbacks, so the catalog must be loaded before
 * saveToDb2 or saveToDb, and userChannelList must hold the columns before the per-column methods
 * index into it by position.
 */
package cdv.liangping.mobilestation.util;

import cdv.liangping.mobilestation.MyApplication;
import cdv.liangping.mobilestation.MyConfiguration;
import cdv.liangping.mobilestation.api.Abs;
import cdv.liangping.mobilestation.api.Api;
import cdv.liangping.mobilestation.data.ChannelItem;
import cdv.liangping.mobilestation.data.News;
import cdv.liangping.mobilestation.data.NewsFirstCatalog;
import cdv.liangping.mobilestation.data.RecommendResult;
import cdv.liangping.mobilestation.listener.GotoLitener;
import cdv.liangping.mobilestation.manage.ChannelManage;
import cdv.liangping.mobilestation.ui.HomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ColumnListCache {
	/**
	 * Keyed by column id as a string; only filled for columns with groups "1" whose recommendation
	 * response is successful and non-empty.
	 */
	public static Map<String,List> recommendMap = new HashMap<String,List>();
	/**
	 * Same key space as recommendMap: live columns get the live list, all other columns the first
	 * 15 news items.
	 */
	public static Map<String,List> newsListMap = new HashMap<String,List>();
	public static List<NewsFirstCatalog> netWorkFirstCatalog = new ArrayList<NewsFirstCatalog>();//网络请求到的首页标题栏
	public static List<ChannelItem> otherChannelList = new ArrayList<ChannelItem>();//其他栏目
	public static List<ChannelItem> userChannelList = new ArrayList<ChannelItem>();//用户频道，包括固定频道和自己选的栏目
	public static Map<String, String> otherList = new HashMap<String, String>();
	public static GotoLitener gotoLitener;
	//更新网络请求缓存（用户和其他，再原有基础上又做了一层判断）
		public static void updateNetWork(){
			// Failures are ignored, so the caches keep whatever they held before.
			Api.get().GetNewsTitle(MyConfiguration.clientType, HomeActivity.id, new Callback<Abs<NewsFirstCatalog>>() {
				@Override
				public void success(Abs<NewsFirstCatalog> result, Response response) {
					if(result.isSuccess())
					{
						netWorkFirstCatalog = result.data;
						saveToDb2();
						getCacheData();
					}
		        }
				@Override
				public void failure(RetrofitError error) {
				}
			});
		}
		
		//更新数据库
		public static void saveToDb2(){
			int l;
			List<ChannelItem> latestChannelList = new ArrayList<ChannelItem>();
			for (l = 0; l < netWorkFirstCatalog.size(); l++) {
				// Each column gets its catalog position as order and 1 as the last argument;
				// Integer.valueOf throws NumberFormatException on a non-numeric id.
				latestChannelList.add(new ChannelItem(Integer.valueOf(netWorkFirstCatalog.get(l).id),netWorkFirstCatalog.get(l).name,netWorkFirstCatalog.get(l).type,netWorkFirstCatalog.get(l).groups,l,1));
			}
			
			//读取数据库中保存的其他栏目
			otherChannelList= ChannelManage.getManage(MyApplication.getApp().getSQLHelper()).getOtherChannel();
			// An empty saved list is turned into null so later branches treat "none saved" and "no
			// list" the same way.
			if(otherChannelList!=null&&otherChannelList.size() == 0){
				otherChannelList = null;
			}
			//只保留仍存在于最新栏目中的其他栏目，顺序与手机里保存的一致
			if(otherChannelList!=null){
				List<ChannelItem> finalOtherChannelList = new ArrayList<ChannelItem>();
				// Keeps saved order and drops columns gone from the catalog. Example: saved other
				// ids [5,9], catalog ids [3,5,7] gives [5].
				for (ChannelItem otherItem : otherChannelList) {
					for (ChannelItem latestItem : latestChannelList) {
						if (otherItem.id.equals(latestItem.id)) {
							finalOtherChannelList.add(otherItem);
							break;
						}
					}
				}
				otherChannelList = finalOtherChannelList;
			}
			
			//保存用户频道
			userChannelList= ChannelManage.getManage(MyApplication.getApp().getSQLHelper()).getUserChannel();
			// With no saved user columns, the whole catalog becomes the user list in catalog
			// order, and the other list is not rewritten on this path.
			if(userChannelList!=null&&userChannelList.size() == 0){
				userChannelList = latestChannelList;
				ChannelManage.getManage(MyApplication.getApp().getSQLHelper()).saveUserChannel(userChannelList);
			}else{
				List<ChannelItem> finalChannelList = new ArrayList<ChannelItem>();
				// Other columns are removed from the catalog copy (by ChannelItem equality) so
				// they cannot be re-added to the user list below.
				if(otherChannelList!=null)latestChannelList.removeAll(otherChannelList);
				for (ChannelItem Useritem : userChannelList) {
					for (ChannelItem latestItem : latestChannelList) {
						if (Useritem.id.equals(latestItem.id)) {
							finalChannelList.add(Useritem);
							break;
						}
					}
				}
				// Catalog columns that are neither kept user columns nor other columns are
				// appended at the end. Example with items equal by id: catalog [3,5,7,8], other
				// [5], saved user [7,3] gives user [7,3,8].
				latestChannelList.removeAll(finalChannelList);
				if(latestChannelList!=null)finalChannelList.addAll(latestChannelList);
				userChannelList = finalChannelList;
				// All rows are deleted before both lists are saved again, so the database mirrors
				// the merged lists.
				ChannelManage.getManage(MyApplication.getApp().getSQLHelper()).deleteAllChannel();
				ChannelManage.getManage(MyApplication.getApp().getSQLHelper()).saveUserChannel(userChannelList);
				if(otherChannelList!=null)ChannelManage.getManage(MyApplication.getApp().getSQLHelper()).saveOtherChannel(otherChannelList);
			}
			
			// Called only after the database is rewritten, so the listener sees the merged lists.
			if(gotoLitener!=null)gotoLitener.goOn();
		}
		
		//更新数据库
		public static void saveToDb(){
			
			// Unlike saveToDb2, this rebuilds the user list in catalog order, discarding the saved
			// user order.
			otherChannelList= ChannelManage.getManage(MyApplication.getApp().getSQLHelper()).getOtherChannel();
			if(otherChannelList!=null&&otherChannelList.size() == 0){
				otherChannelList = null;
			}
			
			// The list is cleared in place and refilled with one entry per catalog column.
			if(userChannelList!=null)userChannelList.clear();
			ChannelManage.getManage(MyApplication.getApp().getSQLHelper()).deleteAllChannel();
			for (int l = 0; l < netWorkFirstCatalog.size(); l++) {
				userChannelList.add(new ChannelItem(Integer.valueOf(netWorkFirstCatalog.get(l).id),netWorkFirstCatalog.get(l).name,netWorkFirstCatalog.get(l).type,netWorkFirstCatalog.get(l).groups,l,1));
			}
			//比较之后
			if(otherChannelList!=null){
				Iterator<ChannelItem> itUser = null;
				for (int j = 0;j<otherChannelList.size();j++) {
					int i = 0;
					
					// On a match the column is removed from the user list; when the last catalog
					// index is reached without a match, the other entry is removed and j steps
					// back so the next entry is not skipped. Example: other [5,9], catalog [3,5]
					// removes 5 from the user list and 9 from the other list. An empty catalog
					// runs no inner loop and keeps every other entry.
					for (i = 0;i < netWorkFirstCatalog.size();i++) {
						Integer id = Integer.valueOf(netWorkFirstCatalog.get(i).id);
						if(otherChannelList.get(j).id.equals(id)){
							itUser = userChannelList.iterator();
							while (itUser.hasNext()) {
								ChannelItem element = itUser.next();
								if(element.id.equals(id)){
									itUser.remove();
								}
							}
							break;
						}else if(i == netWorkFirstCatalog.size()-1){
							otherChannelList.remove(j);
							j--;
						}
					}
				}
				ChannelManage.getManage(MyApplication.getApp().getSQLHelper()).saveUserChannel(userChannelList);
				ChannelManage.getManage(MyApplication.getApp().getSQLHelper()).saveOtherChannel(otherChannelList);
			}else{
				ChannelManage.getManage(MyApplication.getApp().getSQLHelper()).saveUserChannel(userChannelList);
			}
			// gotoLitener must have been set through setListener before this method runs.
			gotoLitener.goOn();
		}
		
		public static void setListener(GotoLitener listener) {
			gotoLitener = listener;
		}

		//缓存各栏目的推荐、直播和新闻列表数据
		public static void getCacheData(){
			userChannelList= ChannelManage.getManage(MyApplication.getApp().getSQLHelper()).getUserChannel();
			// The callback here does not store the catalog response; it only loops over
			// userChannelList as it stands when the response arrives.
			if(userChannelList.size() == 0){
				Api.get().GetNewsTitle(MyConfiguration.clientType, HomeActivity.id, new Callback<Abs<NewsFirstCatalog>>() {
					@Override
					public void success(Abs<NewsFirstCatalog> result, Response response) {
						if(!result.isSuccess())
						{
							return;
						}else if(userChannelList != null){
							for (int i = 0;i < userChannelList.size();i++) {
								getRecommendInfo(i);
								getLiveListCache(i);
								getNewsList(i);
							}
						}
						
					}
					@Override
					public void failure(RetrofitError error) {
						
					}
				});
				
			}else{
				//逐个栏目缓存数据
				for (int i = 0;i < userChannelList.size();i++) {
					getRecommendInfo(i);
					getLiveListCache(i);
					getNewsList(i);
				}
			}
			
		}
		
		private static void getRecommendInfo(final int sort){
			if (userChannelList.get(sort).groups.equals("1")) {
				Api.get().GetRecommendInfo(Integer.valueOf(userChannelList.get(sort).id),new Callback<Abs<RecommendResult>>() {
					@Override
					public void success(Abs<RecommendResult> result, Response response) {
						if (result.isSuccess()) {
							if (result.data.size() > 0&&userChannelList != null) {
								recommendMap.put(String.valueOf(userChannelList.get(sort).id), (ArrayList<RecommendResult>) result.data);
							}
						}
					}

					@Override
					public void failure(RetrofitError error) {
					}
				});
			}
		}
		
		public static void getLiveListCache(final int sort){
			if(userChannelList.get(sort).type.equals("live")){
				Api.get().GetLiveList(new Callback<Abs<News>>() {
					@Override
					public void success(Abs<News> result, Response response) {
						// The key is taken from the column at index sort when the response
						// arrives.
						newsListMap.put(String.valueOf(userChannelList.get(sort).id),result.data);
					}
					@Override
					public void failure(RetrofitError error) {
					}
				});
			}
		}
		
		public static void getNewsList(final int sort) {
			//直播栏目的列表由getLiveListCache缓存
			if(userChannelList.get(sort).type.equals("live"))return;
			int id = Integer.valueOf(userChannelList.get(sort).id);
			//刷新方式
			int refreshtype = 0;
			//请求条数
			int counttype = 15;
			Api.get().GetNewsList(id, refreshtype, counttype, new Callback<Abs<News>>() {
				@Override
				public void success(Abs<News> result, Response response) {
					newsListMap.put(String.valueOf(userChannelList.get(sort).id),result.data);
					
				}
				@Override
				public void failure(RetrofitError error) {
				}
			});
		}
		
		
}
