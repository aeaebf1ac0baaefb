/*
 * Uploads input streams to an FTP server whose host and login come from the static link, username
 * and password fields, so those must be set before either method runs. Each call opens its own
 * FTPClient, logs in, switches to binary passive transfer, stores files named from the uid and the
 * current time, and always disconnects in the finally block. A failed login or store yields null
 * (or a null array entry); an IOException is rethrown unchecked. Text uploads are also routed into
 * a log directory with a per-day subfolder.
 */
package cdv.liangping.mobilestation.upload;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FTPUpload {
	/**
	 * Host passed to connect on the default FTP port; read on every upload call, not cached in the
	 * client.
	 */
	public static String link = null;
	public static String username = null;
	public static String password = null;


	 public enum Type{
	     IMAGE,VOICE,TXT;
     }
	 private static DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * 上传文件本地文件到ftp服务器
	 * @param uid 唯一id
	 * @param type 文件类型
	 * @param in 输入文件流
	 * @return 上传成功后，返回FTP文件路径（如/upload/sjftp/rainbowfm/xxx.png）；如果上传失败，返回null
	 * 
	 */
	 public static String ftpUpload(String uid,Type type,InputStream in){
		 FTPClient ftpClient=new FTPClient();

		 // Example: uid "42" with IMAGE at millis 123 gives "42_123.png"; VOICE would give
		 // "42_123.mp3".
		 String name = uid+"_"+System.currentTimeMillis();
		 if(type == Type.IMAGE){
	 			name = name+".png";
			}else if(type == Type.VOICE){
				name = name+".mp3";
			}else if(type == Type.TXT){
				// Text uploads drop the timestamp, so two uploads with the same uid target the
				// same file name in the same day's folder.
				name = uid;
			}
		 
		 String url = null; 
		 try {
			ftpClient.connect(link,FTP.DEFAULT_PORT);
			boolean flag = ftpClient.login(username, password);
			// The reply code is the one from the login command; both it and the login result must
			// indicate success, otherwise url stays null and null is returned without an
			// exception.
			int reply = ftpClient.getReplyCode(); 
			//登入成功且反馈码为成功
	        if (flag && FTPReply.isPositiveCompletion(reply)){
	        	ftpClient.setFileType(FTP.BINARY_FILE_TYPE); 
	        	ftpClient.setControlEncoding("UTF-8");//设置UFT8字符集
	        	// Passive mode is set before storeFile because the data connection for the
	        	// transfer is opened from the client side.
	        	ftpClient.enterLocalPassiveMode(); 
				String ftpPath = "";
				//日志文件存到错误日志目录，目录已存在时再按当前日期分文件夹
				if(type == Type.TXT){
					ftpPath = "/home/www/html/yii/apps/cms/upload/sjftp/rainbowfm/CountyAppErrorLog";
					// When the log directory cannot be entered it is created and entered without a
					// date subfolder; only when it already exists is a yyyy-MM-dd subfolder made
					// and entered.
					if(!ftpClient.changeWorkingDirectory(ftpPath)){//判断文件夹是否存在
						if(ftpClient.makeDirectory(ftpPath)!=false){//不存在,新建文件夹
							ftpClient.changeWorkingDirectory(ftpPath);
						}
					}else{
						String path = formatter.format(new Date());
						ftpPath = ftpPath+"/"+path;
						if(ftpClient.makeDirectory(ftpPath)!=false){//不存在,新建文件夹
							ftpClient.changeWorkingDirectory(ftpPath);
						}else{
							// makeDirectory returns false when the dated folder already exists, so
							// either branch ends in that folder.
							ftpClient.changeWorkingDirectory(ftpPath);
						}
					}
				}

	            // For IMAGE and VOICE no directory is changed, so the file lands in the login's
	            // starting directory.
	            boolean stored = ftpClient.storeFile(name,in);
	            ftpClient.noop();  
	            ftpClient.logout();
	            
	            // The returned path is the fixed prefix plus the file name and does not include
	            // the working directory chosen above.
	            url = stored ? "/upload/sjftp/rainbowfm/"+name : null;
	            
	        }
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException( "FTP客户端出错！", e);  
		} finally {  
            // Disconnect errors are only printed, so they never replace the returned url or the
            // exception already being thrown.
            if (ftpClient.isConnected()) {  
                try {  
                    ftpClient.disconnect();  
                } catch (IOException e) {  
                    e.printStackTrace();  
                }  
            }  
        }  
		 return url;
	 }
	 
	 /**
	  * 上传本地文件到ftp服务器
	  * @param uid 唯一id
	  * @param type 文件类型
	  * @param in 输入文件流
	  * @return 上传成功后，返回各文件的FTP路径（如/upload/sjftp/rainbowfm/xxx.png）；未上传的项为null
	  */
	 public static String[] ftpUploadMore(String uid,Type[] type,InputStream[] in){
		 
		 FTPClient ftpClient=new FTPClient();

		 // Arrays are sized by in.length, so type needs at least that many entries. Example: uid
		 // "7", i=1, IMAGE gives "7_<millis>_1.png"; VOICE gets ".aac" here and TXT gets no
		 // extension.
		 String[] name = new String[in.length];
		 
		 for (int i = 0; i < in.length; i++) {
			 //带上序号，避免同一毫秒内生成的文件名重复
			 name[i] = uid+"_"+System.currentTimeMillis()+"_"+i;
			 if(type[i] == Type.IMAGE){
				 	name[i] = name[i]+".png";
				}else if(type[i] == Type.VOICE){
					name[i] = name[i]+".aac";
				}
		}
		 
		 // Entries stay null when login fails or the matching storeFile returns false.
		 String[] url = new String[in.length];
		 try {
			ftpClient.connect(link, FTP.DEFAULT_PORT);
			boolean flag = ftpClient.login(username, password);
			int reply = ftpClient.getReplyCode(); 
			//登入成功且反馈码为成功
			if (flag && FTPReply.isPositiveCompletion(reply)){
	        	ftpClient.setFileType(FTP.BINARY_FILE_TYPE); 
	            ftpClient.setControlEncoding("UTF-8");//设置UFT8字符集
	 	        ftpClient.enterLocalPassiveMode(); 
	            
	            // All streams go through one login, each stored in order into the starting
	            // directory.
	            for (int i = 0; i < in.length; i++) {
	            	boolean stored = ftpClient.storeFile(name[i],in[i]);  
		            ftpClient.noop();
	            	url[i] = stored ? "/upload/sjftp/rainbowfm/"+name[i] : null;
				}
	        }
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException( "FTP客户端出错！", e);  
		} finally {  
            if (ftpClient.isConnected()) {  
                try {  
                    ftpClient.disconnect();  
                } catch (IOException e) {  
                    e.printStackTrace();  
                }  
            }  
        }  
		 return url;
	 }
}
