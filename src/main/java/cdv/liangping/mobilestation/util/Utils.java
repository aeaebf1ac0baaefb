/*
 * Treats a click as a repeat when it comes under 1000 ms after the last accepted click;
 * synchronized so all callers share one timestamp.
 */
package cdv.liangping.mobilestation.util;

/**
*判断点击时间间隙的工具类，判断用户的短时间重复或连续点击事件。
**/
public class Utils
{
    private static long lastClickTime;
    
    public synchronized static boolean isFastClick()
    {
        long time = System.currentTimeMillis();   
        if ( time - lastClickTime < 1000)
        {   
            return true;   
        }   
        // Only accepted clicks update the timestamp, so rapid repeats do not extend the blocked
        // window.
        lastClickTime = time;   
        return false;   
    }
}
