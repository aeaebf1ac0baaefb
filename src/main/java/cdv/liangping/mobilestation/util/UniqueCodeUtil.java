/*
 * Derives a device code by joining the IMEI, the Wi-Fi MAC address and ANDROID_ID, hashing the
 * result with MD5 and storing it as uppercase hex in the static m_szUniqueID. calculate must run
 * before getM_szUniqueID returns anything but null, and the parts are kept in static fields shared
 * by all callers.
 */
package cdv.liangping.mobilestation.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import cdv.liangping.mobilestation.MyApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 唯一标识码(android部分)
 *
获得该唯一标识码：
    1.调用TelephonyManager.getDeviceId()方法（要求获得IMEI）
		  注意， 不能应用到非手机设备，否则方法返回null
    2.获得无线网卡Mac地址
    3.获得ANDROID_ID（无电话功能、Mac地址为占位值的设备也各不相同）
	4. 拼接后得到MD5格式码（大写十六进制）
 */

@SuppressLint("DefaultLocale")
public class UniqueCodeUtil {
	 /**
	  * Filled by getIMEI; on devices without telephony the device id is null.
	  */
	 static String m_szImei;
	 static String m_szAndroidID;
	 static String m_szDevIDShort;
	 static String m_szWLANMAC; 
	 static String m_szBTMAC;            
	 static String m_szUniqueID;

	 Context mContext;

	 public static String getM_szUniqueID() {
		return m_szUniqueID;
	}

	public static void setM_szUniqueID(String m_szUniqueID) {
		UniqueCodeUtil.m_szUniqueID = m_szUniqueID;
	}

	@SuppressLint("DefaultLocale")
	public static void calculate(){
		 
		getIMEI();
		getMac();
		m_szAndroidID = Settings.Secure.getString(MyApplication.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
		// Java string concatenation turns any null part into the text "null", so the hash still
		// has input when a part is missing.
		String m_szLongID = m_szImei + m_szWLANMAC + m_szAndroidID;
		// compute md5
         MessageDigest md5 = null;
        try 
        { 
                 md5 = MessageDigest.getInstance("MD5"); 
        } catch (NoSuchAlgorithmException e)
        {
                  e.printStackTrace();
        } 
          // The byte count passed is the character count, which matches getBytes() only when every
          // character encodes to one byte.
          md5.update(m_szLongID.getBytes(), 0, m_szLongID.length());
          // get md5 bytes 
          byte p_md5Data[] = md5.digest();
                    // create a hex string 
          m_szUniqueID = new String();
          for (int i=0;i<p_md5Data.length;i++)
          {
                    // Masking maps the signed byte to 0..255, so -1 becomes 255 ("ff") and 10
                    // becomes "0a" after padding; 16 bytes give 32 hex digits.
                    int b =  (0xFF & p_md5Data[i]); 
                    // if it is a single digit, make sure it have 0 in front (proper padding)
                    if (b <= 0xF) 
                    		m_szUniqueID+="0"; 
                    // add number to string
                    m_szUniqueID+=Integer.toHexString(b); 
          }   // hex string to uppercase 
         // Uppercasing fixes the letter case of the digits, so the same input always yields the
         // same 32-character code.
         m_szUniqueID = m_szUniqueID.toUpperCase();
        Log.v("m_szLongID:",m_szLongID);
	}

	 private static void getMac() {
	        // for wlan mac
	        //无线网络mac地址,需添加权限
	        WifiManager wm = (WifiManager) MyApplication.getApp().getSystemService(Context.WIFI_SERVICE);
	        m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
	    }  
	 private static void getIMEI(){
		 TelephonyManager tm =  (TelephonyManager)MyApplication.getApp()
		                            .getSystemService(Context.TELEPHONY_SERVICE);
		        m_szImei = tm.getDeviceId();
	 }
}
