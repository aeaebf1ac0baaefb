/*
 * Keeps one process-wide PraiseDao wrapper through which callers look up, insert, adjust and count
 * click records by click id. The helper passed to the first getPraiseManage call supplies the
 * context, and later calls ignore their argument.
 */
package cdv.liangping.mobilestation.manage;

import android.database.SQLException;

import cdv.liangping.mobilestation.dao.PraiseDao;
import cdv.liangping.mobilestation.db.SQLHelper;

public class PraiseManage {
	private PraiseDao praiseDao;
	public static PraiseManage praiseManage = null;

	private PraiseManage(SQLHelper sqlHelper)throws SQLException {
		if(praiseDao == null){
			praiseDao = new PraiseDao(sqlHelper.getContext());
		}
	}
	
	public static PraiseManage getPraiseManage(SQLHelper dbhelper)
			throws SQLException {
		if (praiseManage == null) {
			praiseManage = new PraiseManage(dbhelper);
		}

		return praiseManage;
	}
	
	public boolean isHasInfors(String clickId){
		
		// A DAO result of -1 means no record for this click id, and any other value, including 0,
		// counts as present.
		return praiseDao.isHasInfors(clickId) != -1 ? true : false;	
	}
	
	public void insert(String clickId , int clickCount){
		praiseDao.insert(clickId, clickCount);
	}
	
	public synchronized void update(int Id , boolean isAdd){
		praiseDao.update(Id, isAdd);
	}
	public synchronized void updateTable(int Id , int count , int nativeClick){
		praiseDao.updateTable(Id, count,  nativeClick);
	}
	public synchronized int queryPraiseCount(String id){
		// The DAO lookup first turns the click id into a row id, and that id is then passed on as
		// a string, so an unknown click id queries with "-1".
		return praiseDao.queryPraiseCount(String.valueOf(praiseDao.isHasInfors(id)));
	}
}
