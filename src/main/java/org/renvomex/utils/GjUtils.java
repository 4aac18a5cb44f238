/*
 * Cuts '$'-separated chat message strings into fields, and converts ArrayLists to and from byte
 * arrays with Java object serialization. Each getter reaches its field by repeatedly cutting the
 * text after the next '$'. Middle fields stop at the following '$', and the last field keeps all
 * remaining text. Any exception, such as a null message or a missing '$', is swallowed and leaves
 * the empty string. Three layouts appear: title$subtitle$link, longitude$latitude$title$address,
 * and authorId$link$price$userId$paidFlag.
 */
package org.renvomex.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class GjUtils {
    
	//解析聊天的http
	public static String get_chathttptitle(String msgtext){
		String chathttptitle = "";
		String menufenge = "$";
		try {
			int k = msgtext.indexOf(menufenge);
			String msg = msgtext.substring(0, k);
			chathttptitle = msg;
		} catch (Exception e) {
		}
		return chathttptitle;
	}
	
	//解析聊天的http
	public static String get_chathttpsubtitle(String msgtext){
		String chathttpsubtitle = "";
		String menufenge = "$";
		try {
			int k = msgtext.indexOf(menufenge);
			String msg = msgtext.substring(k+1);
			k = msg.indexOf(menufenge);
			String subtitle = msg.substring(0, k);
			chathttpsubtitle = subtitle;
		} catch (Exception e) {
		}
		return chathttpsubtitle;
	}
	
	//解析聊天的http
	public static String get_moreKB_http(String msgtext){
		String moreKB_http = "";
		String menufenge = "$";
		try {
			int k = msgtext.indexOf(menufenge);
			String msg = msgtext.substring(k+1);
			k = msg.indexOf(menufenge);
			// If the second '$' is missing, k is -1 and substring(0) returns the whole remainder
			// instead of "". For example, "a$b" yields "b".
			String subtitle = msg.substring(k+1);
			moreKB_http = subtitle;
		} catch (Exception e) {
		}
		return moreKB_http;
	}
	
	//解析聊天的地图
	public static String get_Longitude(String msgtext){
		String Longitude = "";
		String fenge = "$";
		try {
			int k = msgtext.indexOf(fenge);
			String msg = msgtext.substring(0, k);
			Longitude = msg;
		} catch (Exception e) {
		}
		return Longitude;
	}
	
	//解析聊天的地图
	public static String get_Latitude(String msgtext){
		String Latitude = "";
		String fenge = "$";
		try {
			int k = msgtext.indexOf(fenge);
			String msg1 = msgtext.substring(k+1);
			k = msg1.indexOf(fenge);
			// For "116.4$39.9$Home$Street 1" this gives "39.9".
			String msg = msg1.substring(0, k);
			Latitude = msg;
		} catch (Exception e) {
		}
		return Latitude;
	}
	
	public static String get_title(String msgtext){
		String title = "";
		String fenge = "$";
		try {
			int k = msgtext.indexOf(fenge);
			String msg1 = msgtext.substring(k+1);
			k = msg1.indexOf(fenge);
			String msg2 = msg1.substring(k+1);
			k = msg2.indexOf(fenge);
			// For "116.4$39.9$Home$Street 1" the third cut leaves "Home$Street 1" and the result
			// is "Home".
			String msg = msg2.substring(0, k);
			title = msg;
		} catch (Exception e) {
		}
		return title;
	}
	
	public static String get_addressName(String msgtext){
		String addressName = "";
		String fenge = "$";
		try {
			int k = msgtext.indexOf(fenge);
			String msg1 = msgtext.substring(k+1);
			k = msg1.indexOf(fenge);
			String msg2 = msg1.substring(k+1);
			k = msg2.indexOf(fenge);
			// The result is everything after the third '$', so any further '$' stay inside the
			// address.
			String msg = msg2.substring(k+1);
			addressName = msg;
		} catch (Exception e) {
		}
		return addressName;
	}
	
	//作者id
	public static String get_zuozheid(String msgtext){
		String zuozheid = "";
		String fenge = "$";
		try {
			int k = msgtext.indexOf(fenge);
			// This is the first field of the paid layout, split the same way as get_chathttptitle.
			String msg = msgtext.substring(0, k);
			zuozheid = msg;
		} catch (Exception e) {
		}
		return zuozheid;
	}
	
	//付费收藏
	public static String get_chathttppiclinkpaid(String msgtext){
		String chathttppiclinkpaid = "";
		String fenge = "$";
		try {
			int k = msgtext.indexOf(fenge);
			String msg1 = msgtext.substring(k+1);
			k = msg1.indexOf(fenge);
			String msg = msg1.substring(0, k);
			chathttppiclinkpaid = msg;
		} catch (Exception e) {
		}
		return chathttppiclinkpaid;
	}
	
	//付费收藏
	public static String get_chathttppiclinkprice(String msgtext){
		String chathttppiclinkprice = "";
		String fenge = "$";
		try {
			int k = msgtext.indexOf(fenge);
			String msg1 = msgtext.substring(k+1);
			k = msg1.indexOf(fenge);
			String msg2 = msg1.substring(k+1);
			k = msg2.indexOf(fenge);
			// This is the third field: for "7$pic$9.9$42$1" it is "9.9".
			String msg = msg2.substring(0, k);
			chathttppiclinkprice = msg;
		} catch (Exception e) {
		}
		return chathttppiclinkprice;
	}
	
	public static String get_userid(String msgtext){
		String userid = "";
		String fenge = "$";
		try {
			int k = msgtext.indexOf(fenge);
			String msg1 = msgtext.substring(k+1);
			k = msg1.indexOf(fenge);
			String msg2 = msg1.substring(k+1);
			k = msg2.indexOf(fenge);
			String msg3 = msg2.substring(k+1);
			k = msg3.indexOf(fenge);
			// This is the fourth field: for "7$pic$9.9$42$1" it is "42".
			String msg = msg3.substring(0, k);
			userid = msg;
		} catch (Exception e) {
		}
		return userid;
	}
	
	public static String get_ispaid(String msgtext){
		String ispaid = "";
		String fenge = "$";
		try {
			int k = msgtext.indexOf(fenge);
			String msg1 = msgtext.substring(k+1);
			k = msg1.indexOf(fenge);
			String msg2 = msg1.substring(k+1);
			k = msg2.indexOf(fenge);
			String msg3 = msg2.substring(k+1);
			k = msg3.indexOf(fenge);
			// This is everything after the fourth '$': for "7$pic$9.9$42$1" it is "1".
			String msg = msg3.substring(k+1);
			ispaid = msg;
		} catch (Exception e) {
		}
		return ispaid;
	}
    
    /**
     * 将List<T> 对象通过序列化 转换为 byte[] 数组
     */
    public static <T> byte[] getInfoBytesFromObject(ArrayList<T> list){
    	byte[] data = null;
    	ByteArrayOutputStream bout = new ByteArrayOutputStream();
    	try {
    		// Every element must be Serializable; otherwise writeObject throws, and the catch
    		// returns null.
    		ObjectOutputStream oout = new ObjectOutputStream(bout);
    		oout.writeObject(list);
    		oout.flush();
    		// The bytes are taken after flush() so the buffered stream header and object data are
    		// in the array.
    		data = bout.toByteArray();
    		oout.close();
    		bout.close();
    	} catch (Exception e) {
    	    e.printStackTrace();
    	    data = null;
    	}
    	return data;
    }
    
    /**
     * 将byte[]数组 反序列化 转换为List<T>对象
     */
    public static <T> ArrayList<T> getInfoListFromBytes(byte[] data){
    	ArrayList<T> userL = null;
    	// The stream is built before the try, so a null array throws to the caller instead of
    	// returning null.
    	ByteArrayInputStream bin = new ByteArrayInputStream(data);
    	try {
    		ObjectInputStream oin = new ObjectInputStream(bin);
    		// The cast is unchecked, so a wrong element type only shows up later, when elements
    		// are used as T.
    		userL = (ArrayList<T>) oin.readObject();
    		oin.close();
    		bin.close();	
    	} catch (Exception e) {
    		e.printStackTrace();
    		userL = null;
    	}
    	return userL;
    }

}
