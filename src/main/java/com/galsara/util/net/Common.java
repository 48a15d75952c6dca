/*
 * Static helpers for the app's HTTP traffic, plus a few device and dialog utilities. requestApi
 * serves GET responses from a private file cache keyed by the MD5 hex of the url. Unless forced,
 * it returns a stored body directly. Otherwise it sends If-None-Match with the stored ETag, falls
 * back to the cached body on 304, and writes a fresh body and ETag back through writeCache. The
 * POST helpers build form or multipart bodies from alternating name/value varargs and add session
 * and client fields. Most failures are caught and turn into a null result.
 */
package com.galsara.util.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.galsara.R;
import com.galsara.bean.CookiesData;
import com.galsara.util.SharedPreferenceUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;

public class Common {
	/**
	 * Prefix for the file holding a url's ETag; the body file is named by the bare MD5 key, and
	 * the ETag file by this prefix plus the same key.
	 */
	public final static String ETAG = "etag";
	
	/**
	 * Returns the body as one string with its line breaks dropped, or null on any failure,
	 * including an HTTP error status, which makes getInputStream throw.
	 */
	public static String requestApi(String url,boolean forceRequestFromNet,Context context) {
		// 如果不强制请求网络,则先看有没有本地缓存 
		if(!forceRequestFromNet) {
			String cacheContent = readCacheDirectly(url,context);
			if(cacheContent != null)
				return cacheContent;
		}
		// 开始实际的网络交易过程 
		BufferedReader br = null;
		InputStreamReader isr = null;
		GZIPInputStream gin = null;
		InputStream in = null;
		HttpURLConnection con = null;
		try {
			// 强制启用gzip压缩传 (only on the request; the caches stay keyed by the url as asked)
			String gzipUrl = url;
			// Only .aspx urls get the gzip flag: 'x.aspx?id=1' becomes 'x.aspx?id=1&gzip=true',
			// 'x.aspx' becomes 'x.aspx?gzip=true', and any other url is sent unchanged.
			if(url.contains(".aspx?")) {
				gzipUrl += "&gzip=true";
			} else if(url.contains(".aspx")) {
				gzipUrl += "?gzip=true";
			}
			URL uri = new URL(gzipUrl);
			con = (HttpURLConnection)uri.openConnection();
			// 连接超时时间15秒， 
			con.setConnectTimeout(15000);
			con.setReadTimeout(15000); //接收数据超时 
			con.setRequestProperty("Accept-Encoding", "gzip,deflate");
			con.setRequestMethod("GET");
			con.setDoInput(true);
			// 比对Etag头 
			HttpEtagCache hec = readCacheWithETag(url,context);
			// A stored ETag is used only when both its file and the body file have a first line;
			// otherwise the request goes out unconditionally.
			if(hec != null) {
				// 如果Etag数据有的话  
				con.setRequestProperty("If-None-Match", hec.eTag);
				// 获取回执 ，返回304表示没变化，可以直接返回本地 
				con.connect();
				// On 304 the cached body is returned and the cache files are left as they were;
				// any other status falls through to read a new body.
				if(con.getResponseCode() == 304) {
					return hec.cacheContent;
				}
			} else {
				con.connect();
			}
			in = con.getInputStream();
			String contentEnCoding = con.getContentEncoding();
			StringBuffer sb = null;
			// Only a gzip Content-Encoding is unwrapped and decoded as UTF-8; any other body,
			// deflate included, is read raw with the platform default charset.
			if(contentEnCoding != null && contentEnCoding.equals("gzip")) {
				gin = new GZIPInputStream(in);
				isr = new InputStreamReader(gin,"UTF-8");
			} else {
				isr = new InputStreamReader(in);
			}
			// 缓冲10k 
			br = new BufferedReader(isr,10240);
			sb = new StringBuffer();
			// Lines are appended without separators, so 'a\nb' is stored as 'ab'. This keeps the
			// cached body on one line, which matters because the cache readers read only the first
			// line.
			String s = br.readLine();
			while(s != null) {
				sb.append(s);
				s = br.readLine();
			}
			// 开始写入缓存 
			writeCache(url,sb.toString(),con.getHeaderField("ETag"),context);
			return sb.toString();
		} catch(Exception ex) {
			return null;
		} finally {
			// Closed from the outermost reader inward, skipping any that were never opened; one
			// close that throws skips the closes after it.
			try {
				if(br != null)
					br.close();
				if(isr != null)
				    isr.close();
				if(gin != null)
					gin.close();
				if(in != null)
					in.close();
				if(con != null)
					con.disconnect();
			} catch(Exception ex1) {}
		}
	}
	/**
	 * 上传缩放后的图片进行识别，返回服务器响应 
	 * @param url
	 * @param card
	 * @param context
	 * @return
	 */
	public static String requestImageRecognitionApi(String url,Bitmap card,Context context) {
		DataOutputStream ds = null;
        StringBuffer sb = null;
        HttpURLConnection con = null;
        try{
        	URL connectUrl = new URL(url);
            con = (HttpURLConnection)connectUrl.openConnection();
 
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setConnectTimeout(20000);
			con.setReadTimeout(20000); //接收数据超时 
            con.setRequestProperty("Connection","Keep-Alive");
            con.setRequestProperty("Charset","UTF-8");
            // The boundary is the fixed text *****, and the delimiters written below must match
            // it: each part opens with --***** and the body ends with --*****--.
            con.setRequestProperty("Content-Type","multipart/form-data;boundary=*****");
 
            ds = new DataOutputStream(con.getOutputStream());
 
             ds.writeBytes("--" + "*****" + "\r\n");
             ds.writeBytes("Content-Disposition: form-data; name=\"file1\";filename=\""
                      + "picture" +"\""+ "\r\n");
             ds.writeBytes("\r\n");
 
             //缩放图片并转为字节流
             Bitmap card2 = zoomImg(card, 109, 144);
             
             ByteArrayOutputStream bao=new ByteArrayOutputStream();
             // PNG is lossless, so the quality value 100 has no effect; the encoded image is held
             // in memory and then copied to the request in 1 KB chunks.
             card2.compress(Bitmap.CompressFormat.PNG, 100, bao);
             InputStream fStream   = new ByteArrayInputStream(bao.toByteArray());
             int bufferSize=1*1024;
             byte[] buffer = new byte[bufferSize];
             int length = -1;
             while((length = fStream.read(buffer)) != -1)
             {
                  ds.write(buffer, 0, length);
             }
              ds.writeBytes("\r\n");
              ds.writeBytes("--" + "*****" + "--" + "\r\n");
              ds.flush();
 
              fStream.close();
              // Reading the response completes the request; a failing status makes getInputStream
              // throw before sb is created.
              InputStream is = con.getInputStream();
              InputStreamReader isr = new InputStreamReader(is);
              BufferedReader reader = new BufferedReader(isr);  
              sb = new StringBuffer();
 
              String ch = "";     
               
              while ((ch = reader.readLine()) != null)     
              {     
              sb.append(ch);     
              } 
 
              reader.close();
              ds.close();
        }catch(Exception e){
            System.out.println(e);
        }finally{
            // The request stream and the connection are released whether the upload ends or fails.
            try{ if(ds!=null) ds.close(); }catch(IOException e){}
            if(con!=null) con.disconnect();
        }
		// Null when anything failed before the response was read; a failure partway through
		// reading returns the lines read so far.
		return sb == null ? null : sb.toString();
	}
	/**
	 * Scales to newWidth by newHeight without keeping the aspect ratio: a 218x288 image gets
	 * factors 0.5 and 0.5 and becomes 109x144, while a 300x300 one is stretched unevenly.
	 */
	public static  Bitmap  zoomImg(Bitmap bm, int newWidth ,int newHeight){
        // 得到图片的宽，高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
     // 得到新的图片
    	Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,  true);
     return newbm;
    }
	/**
	 * 写入缓存 
	 * @param url
	 * @param content
	 * @param eTag
	 * @param context
	 */
	public static void writeCache(String url,String content,String eTag,
			Context context) {
		FileOutputStream fosContent = null;
		FileOutputStream fosETag = null;
		try {
		    // The body goes to a private file named by the url's MD5 hex, and the ETag goes to a
		    // second file with the etag prefix; MODE_PRIVATE replaces the earlier contents of
		    // both.
		    String key = getMD5(url);
			fosContent =  context.openFileOutput(key, Context.MODE_PRIVATE);
			fosContent.write(content.getBytes("UTF-8"));
			fosContent.flush();	
			fosETag = context.openFileOutput(ETAG+key, Context.MODE_PRIVATE);
			// A null eTag throws here after the body is saved. The exception is swallowed, so the
			// ETag file stays empty and readCacheWithETag then returns null for this url.
			fosETag.write(eTag.getBytes("UTF-8"));
			fosETag.flush();
		} catch(Exception ex) {
			// 有异常不理会 
		} finally {
			try {
				if(fosContent != null)
					fosContent.close();
				if(fosETag != null)
					fosETag.close();
			} catch(Exception ex1) {}
		}
	}
	/**
	 * 直接读取缓存 ，不管有效期 
	 * @param url 
	 * @param context
	 * @return
	 */
	public static String readCacheDirectly(String url,Context context) {
		// Rebuilds the path that openFileOutput used in writeCache: the app's files directory plus
		// the MD5 key.
		String k = getMD5(url);		
		String contentfileName = context.getFilesDir() + File.separator + k;
		String cacheContent = null;
		BufferedReader br = null;
		try {
			// 试图获取一下看有没有 
			File contentFile = new File(contentfileName);
			if(contentFile.exists()) {
				br = new BufferedReader(new FileReader(contentFile),10240);
				// Only the first line is read; bodies stored by requestApi have no line breaks, so
				// this is the whole body. An empty file yields null, the same as having no cache.
				cacheContent = br.readLine();
			} else {
				return null;
			}
		} catch(Exception ex) {
			cacheContent = null;
		} finally {
			try {
				if(br != null)
					br.close();
			} catch(Exception ex1) {}
		}
		return cacheContent;
	}
	
	
	/**
	 * 读取文件，同时返回ETag，用于比较 
	 * @param url
	 * @param context
	 * @return
	 */
	public static HttpEtagCache readCacheWithETag(String url,Context context) {
		// Returns an HttpEtagCache only when both files exist and each has a first line; a missing
		// file, an empty file or a read error gives null.
		String k = getMD5(url);
		HttpEtagCache hec = null; 
		String contentfileName = context.getFilesDir() + File.separator + k;
		String etagFileName = context.getFilesDir() + File.separator + ETAG+k;
		BufferedReader brETag = null;
		BufferedReader brContentCache = null;
		try {
			// 试图获取一下看有没有 
			File etagFile = new File(etagFileName);
			if(etagFile.exists()) {
				File contentFile = new File(contentfileName);
				if(contentFile.exists()) {
					brETag = new BufferedReader(new FileReader(etagFile),10240);
					String eTag = brETag.readLine();
					brContentCache = new BufferedReader(new FileReader(contentFile),10240);
					String contentCache = brContentCache.readLine();
					if(eTag != null && contentCache != null) {
						hec = new HttpEtagCache();
						hec.eTag = eTag;
						hec.cacheContent = contentCache;
					}
				} else {
					return null;
				}
			} else {
				return null;
			}
		} catch(Exception ex) {
			hec = null;
		} finally {
			try {
				if(brETag != null)
					brETag.close();
				if(brContentCache != null)
					brContentCache.close();
			} catch(Exception ex1) {}
		}
		return hec;
	}
	
	/**
	 * URL-encodes as UTF-8, so 'a b&c' becomes 'a+b%26c'; if encoding throws, an empty string is
	 * returned.
	 */
	public static String encode(String toEncode) {
		String encoded = "";
		try {
			encoded = URLEncoder.encode(toEncode,"UTF-8");
		} catch(Exception ex) {}
		return encoded;
	}

	public static final String getMD5(String toEncode) {
		return GetMD5Code(toEncode);
	}

	private static String byteToString(byte[] bByte) {
		StringBuffer sBuffer = new StringBuffer();
		for (int i = 0; i < bByte.length; i++) {
			sBuffer.append(byteToArrayString(bByte[i]));
		}
		return sBuffer.toString();
	}

	/**
	 * 计算字符串的MD5值 
	 */
	public static String GetMD5Code(String strObj) {
		// Starts as a copy of the input, so if MD5 is unavailable the input string itself is
		// returned rather than a hash.
		String resultString = null;
		try {
			resultString = new String(strObj);
			MessageDigest md = MessageDigest.getInstance("MD5");
			// md.digest() 该函数返回值为存放哈希值结果的byte数组
			resultString = byteToString(md.digest(strObj.getBytes()));
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		}
		return resultString;
	}

	private static String byteToArrayString(byte bByte) {
		// Maps a signed byte to two hex digits: -1 becomes 255, which splits into 15 and 15,
		// giving 'ff'; 10 splits into 0 and 10, giving '0a'.
		int iRet = bByte;
		if (iRet < 0) {
			iRet += 256;
		}
		int iD1 = iRet / 16;
		int iD2 = iRet % 16;
		return strDigits[iD1] + strDigits[iD2];
	}
	
	//0,1,2,3,4,5,6,7,8,9,a,b,c,d,e,f
	private static final  String[] strDigits = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

	/**
	 * The confirm button finishes the activity and then kills the whole process; the cancel button
	 * only dismisses the dialog. Any error while building or showing it is ignored.
	 */
	static public void alertDialog(final Activity context,String title,String message){
        try{
        	AlertDialog.Builder builder=new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton(context.getString(R.string.quit), 
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    context.finish() ; 
                    android.os.Process.killProcess(android.os.Process.myPid());    //结束当前进程 
                }
            });
            builder.setNegativeButton(context.getString(R.string.cancel), null);
            builder.show();  
            }catch(Exception e){
                
            }
    }
	
	public static String getDeviceId(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
        //IMEI（International Mobile Equipment Identity，国际移动设备身份码）  
        String deviceId = tm.getDeviceId();
        return  deviceId;
    }
	/**
	 * True only when there is an active network that reports both available and connected; with no
	 * active network the info is null and the result is false.
	 */
	public static boolean isNetAvailable(Activity activity) {
		ConnectivityManager mConnectivity = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		return (info != null && info.isAvailable()&& info.isConnected());   
	}
	
	//向服务器请求，返回JSON
	public static String requestApiByPost(Context context, String url,String... arrays){  
	    //创建代表请求的对象,参数是访问的服务器地址  
	    HttpClient httpclient = new DefaultHttpClient();
	    try {
	        
	        HttpPost request = new HttpPost(url);
	      //对post请求设置Content-Type 
	        request.setHeader("Content-Type","application/x-www-form-urlencoded;charset=utf-8");
	        //设置请求参数
	        List<NameValuePair> nvps = new ArrayList<NameValuePair>();  
	        
	        if (arrays!=null) {
		        // arrays holds alternating names and values, so ('page','1','size','20') adds
		        // page=1 and size=20; an odd count throws on the missing value and the method
		        // returns null.
		        for (int i=0;i<arrays.length;i+=2) {  
		            nvps.add(new BasicNameValuePair(arrays[i], arrays[i+1]));
		        }  
	        }
	        
	        String session_id = SharedPreferenceUtils. getSessionId(context);
            // 登录和注册请求不带session_id
            if ("https://www.service-host.example/admin/index.php?c=api_member&m=login".equals(url) ||
                	"https://www.service-host.example/admin/index.php?c=api_member&m=register".equals(url)) {
            } else {
            	// Added for every url other than login and register, with whatever value is stored
            	// in preferences.
            	nvps.add(new BasicNameValuePair("session_id",session_id));  
            }

            nvps.add(new BasicNameValuePair("dataType","jsonMessage"));
            nvps.add(new BasicNameValuePair("dataFrom","mobile"));
           //post请求参数设置
            request.setEntity(new UrlEncodedFormEntity(nvps,"UTF-8"));
	        //发送POST请求  
	        String response = httpclient.execute(request, new BasicResponseHandler());
	        // BasicResponseHandler throws for any status of 300 or above, so such responses end in
	        // the catch and return null. After a login or register call, each cookie the client
	        // collected is passed to CookiesData.
	        if ("https://www.service-host.example/admin/index.php?c=api_member&m=login".equals(url) ||
	                		"https://www.service-host.example/admin/index.php?c=api_member&m=register".equals(url)) {
	        	Log.i("xiaoming","login");
                //登录或者注册时保存cookies
                List<Cookie> cookies = ((AbstractHttpClient) httpclient).getCookieStore().getCookies();
                if (!cookies.isEmpty()) {
                	for (int i=0;i<cookies.size();i++) {
                		CookiesData.getInstance().setCookies(cookies.get(i));
                	}
                }
            } 
            Log.i("response_json", "response=" + response);
	        return response;  
	    } catch (Exception e) {  
	    	e.printStackTrace();
	        return null;  
	    } finally {
	    	// Each call makes its own client, so its connections are closed when the call ends.
	    	httpclient.getConnectionManager().shutdown();
	    }
	}  
	//上传图片
	public static String uploadFile(Context context, String url,String... arrays){
		// Sends one file plus form fields. arrays[0] is the file field name, arrays[1] its path,
		// and from index 2 on come name/value pairs, such as ('avatar','/x/a.jpg','nick','Li').
		// Only IOException is caught; other failures, such as an odd number of trailing strings,
		// reach the caller.
		HttpClient httpClient = new DefaultHttpClient();
        //创建post请求
        HttpPost httpPost = new HttpPost(url);
        try {
        	//httpClient对象设置请求等待响应的超时时间 
        	//设置连接时间 
        	httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,30000); 
        	//设置请求超时 
        	httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
            //创建一个MultipartEntity对象，用于接收传递的数据
            MultipartEntity  entity = new MultipartEntity();
            if (arrays!=null) {
            	//获文件
            	File uploadfile = new File(arrays[1]);
                //根据文件创建传送对象 ，文件类型
                FileBody fileBody = new FileBody(uploadfile,"image/jpeg");
                //文件参数，name为arrays[0]
                entity.addPart(arrays[0], fileBody);
                
                for (int i=2;i<arrays.length;i+=2) {
                	//普通String，用utf-8编码
                	entity.addPart(arrays[i], new StringBody(arrays[i+1], Charset.forName("utf-8")));
                }
            }
            
            String session_id = SharedPreferenceUtils. getSessionId(context);
            // session_id, dataType and dataFrom are added on every call, also when arrays is null.
            entity.addPart("session_id",new StringBody(session_id));
            entity.addPart("dataType", new StringBody("jsonMessage"));
            entity.addPart("dataFrom", new StringBody("mobile"));
            // This is an ordinary text field of the form; the request's own Content-Type header
            // comes from the multipart entity.
            entity.addPart("Content-Type", new StringBody("multipart/form-data"));
            httpPost.setEntity(entity);
            //发送POST请求  
	        String response = httpClient.execute(httpPost, new BasicResponseHandler());
	        Log.i("response_json", "uploadFile.response=" + response);
	        return response;
        } catch (IOException e) {
            e.printStackTrace();
            return null;  
        }
	} 
	//上传图片
	public static String uploadFile(Context context,int picCount, String url,String... arrays){
		// Like the single-file variant, but the first picCount pairs of arrays are files. With
		// picCount 2, arrays[0]/arrays[1] and arrays[2]/arrays[3] are field name and path, and
		// text pairs start at index 4. A picCount larger than arrays allows throws an index error
		// that is not caught.
		HttpClient httpClient = new DefaultHttpClient();
	    //创建post请求
	    HttpPost httpPost = new HttpPost(url);
	    try {
	    	//httpClient对象设置请求等待响应的超时时间 
	    	//设置连接时间 
	    	httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,30000); 
	    	//设置请求超时 
	    	httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);  
	        //创建一个MultipartEntity对象，用于接收传递的数据
	    	MultipartEntity entity= new MultipartEntity();
	        if (arrays!=null) {
	        	//多张图片
	        	for (int i=0;i<picCount;i++) {
	        		//获文件
	                File uploadfile = new File(arrays[2*i+1]);
	                FileBody pic = new FileBody(uploadfile,"image/jpeg");
	                entity.addPart(arrays[2*i], pic);
	        	}
	         
	            for (int i=2*picCount;i<arrays.length;i+=2) {
	            	//普通String，用utf-8编码
	            	Charset utf8 = Charset.forName("utf-8");
	            	StringBody sb = new StringBody(arrays[i+1], utf8);
		            entity.addPart(arrays[i],sb);
	            }
	        }
	        
        	entity.addPart("dataType", new StringBody("jsonMessage"));
            entity.addPart("dataFrom", new StringBody("mobile"));
            // Like the other uploads, this is a form field rather than the request header.
            entity.addPart("Content-Type", new StringBody("multipart/form-data;charset=gbk")); 
            
            String session_id = SharedPreferenceUtils. getSessionId(context);
            entity.addPart("session_id",new StringBody(session_id));
	        httpPost.setEntity(entity);
             //发送POST请求 
	        String response = httpClient.execute(httpPost, new BasicResponseHandler());
	        Log.i("response_json", "uploadFile.response=" + response);
	        return response;
	    } catch (IOException e) {
	        e.printStackTrace();
	        return null;  
	    }
	}
}
