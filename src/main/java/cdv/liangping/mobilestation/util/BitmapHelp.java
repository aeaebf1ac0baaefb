/*
 * Lazily creates one shared BitmapUtils from the application context and returns that same
 * instance on later calls.
 */
package cdv.liangping.mobilestation.util;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

public class BitmapHelp {

	private static BitmapUtils bitmapUtils;
	
	private BitmapHelp(){
		
	}
	
	/**
	 * 用于加载bitmap时使用单例工具包
	 * @param appContext
	 */
	public static BitmapUtils getBitmapUtils(Context appContext){
        
        if (bitmapUtils == null) {
        	// The application context is used so the shared instance does not keep the caller's
        	// context alive.
        	bitmapUtils = new BitmapUtils(appContext.getApplicationContext());
        }
        return bitmapUtils;
    }
	
}
