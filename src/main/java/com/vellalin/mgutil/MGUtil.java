/*
 * Helpers for login data and local files. Login results are packed into Bundles under the
 * mg_prefix_ keys, or written to the user database through DatabaseUtil. Random passwords and user
 * ids are generated here. The remaining methods create the SDK's external-storage folders and
 * delete files or folder trees recursively.
 */
package com.vellalin.mgutil;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.vellalin.db.DatabaseUtil;
import com.vellalin.to.ResponseTo;
import com.vellalin.to.UserTO;

import java.io.File;
import java.security.SecureRandom;

public class MGUtil {
	/** 根目录  */
	public static final String ROOT_PATH = "/mogu/";
	/** 缓存目录  */
	public static final String CACHE_PATH = "/mogu/cache/";
	/** APK文件类型  */
	public static final String APK_SUFFIX = ".apk";
	
	private static final SecureRandom RANDOM = new SecureRandom();
	
	/**
	 * 将登录信息保存到Bundle
	 * @param response
	 * @param gid
	 * @param sig
	 */
	public static Bundle saveInfoToBundle(ResponseTo response, String gid, String sig) {
		// Uses the same six keys as the overload below, so callers can read either result the same
		// way.
		Bundle bundle = new Bundle();
		
		bundle.putString("mg_prefix_gameid", gid);
		bundle.putString("mg_prefix_mid", response.mid);
		bundle.putString("mg_prefix_nickname", response.nickname);
		bundle.putString("mg_prefix_username", response.username);
		bundle.putString("mg_prefix_submitapps", response.submitapps);
		bundle.putString("mg_prefix_sig", sig);
		
		return bundle;
	}
	
	/**
	 * 保存登录信息到Bundle
	 */
	public static Bundle saveInfoToBundle(String appid, String mid, String nickName, String userName, String submitapps, String sig) {
		Bundle bundle = new Bundle();
		
		bundle.putString("mg_prefix_gameid", appid);
		bundle.putString("mg_prefix_mid", mid);
		bundle.putString("mg_prefix_nickname", nickName);
		bundle.putString("mg_prefix_username", userName);
		bundle.putString("mg_prefix_submitapps", submitapps);
		bundle.putString("mg_prefix_sig", sig);
		
		return bundle;
	}
	
	/**
	 * 存储数据至user数据库
	 * @param response
	 */
	public static void saveInfoToDB(Context context, ResponseTo response, String sig) {
		UserTO userTO = new UserTO();
		// Long.parseLong throws NumberFormatException if mid is null or not numeric, and then
		// nothing is written.
		userTO.mid = Long.parseLong(response.mid);
		userTO.userName = response.username;
		// The sig is stored in the password column.
		userTO.password = sig;
		userTO.nickName = response.nickname;
		userTO.lastLoginTime = System.currentTimeMillis(); 
		
		DatabaseUtil.getInstance(context).inserUser(userTO);
	}
	
	/**
	 * 更新或者插入user数据库数据
	 * @param response
	 * @param sig
	 */
	public static void updateOrInsertDB(Context context, ResponseTo response, String sig) {
		UserTO userTO = new UserTO();
		userTO.mid = Long.parseLong(response.mid);
		userTO.userName = response.username;
		userTO.password = sig;
		userTO.nickName = response.nickname;
		userTO.lastLoginTime = System.currentTimeMillis(); 
		
		// Builds the same record as saveInfoToDB, but lets DatabaseUtil choose between updating
		// and inserting it.
		DatabaseUtil.getInstance(context).updateOrInsert(userTO);
	}
	
	/**
	 * 更新user数据库数据
	 * @param context
	 * @param responseTo
	 */
	public static void updateInfoToDB(Context context, ResponseTo responseTo) {
		UserTO userTO = new UserTO();
		// Only mid and lastLoginTime are set, so the update is keyed by mid and refreshes the
		// login time.
		userTO.mid = Long.parseLong(responseTo.mid);
		userTO.lastLoginTime = System.currentTimeMillis();
		DatabaseUtil.getInstance(context).updateUser(userTO);
	}
	
	public static void updateInfoToDB(Context context, ContentValues value) {
		DatabaseUtil.getInstance(context).updateUser(value);
	}
	
	/**
	 * 6位随机密码，允许 1-9,a-z,A-Z
	 */
	public static String randomPsd() {
		String x = "123456789poiuytrewqasdfghjklmnbvcxzQWERTYUIPLKJHGFDSAZXCVBNM";
		
		int length=6;

		StringBuffer temBuffer = new StringBuffer();
		for (int i = 0; i < length; i++) {
			// Each character is chosen independently by SecureRandom.nextInt over the whole
			// alphabet string.
			temBuffer.append(x.charAt(RANDOM.nextInt(x.length())));
		}
		
		return temBuffer.toString();
	}
	
	/**
	 * 随机生成uid，不超过10位，字符以(1-9,a-z,A-Z)组成，但首字符不能为1-9数字
	 */
	public static String randomUId() {
		//由数字和字母组成的随机数
		StringBuffer temBuffer = new StringBuffer();
		
		String xindex = "poiuytrewqasdfghjklmnbvcxzQWERTYUIPLKJHGFDSAZXCVBNM";
		// The first character comes from a letters-only alphabet, so the id never starts with a
		// digit.
		temBuffer.append(xindex.charAt((int) (Math.ceil(Math.random()*100000000)%xindex.length())));
		
		String xremain = "123456789poiuytrewqasdfghjklmnbvcxzQWERTYUIPLKJHGFDSAZXCVBNM";
		// Math.random()*4+5 falls in [5,9), and the cast gives 5 to 8 more characters, so the
		// whole id is 6 to 9 characters long.
		int length = (int)(Math.random() * 4 + 5);
		
		for (int i = 0; i < length; i++)
			temBuffer.append(xremain.charAt((int) (Math.ceil(Math.random()*100000000)%xremain.length())));
		
		return temBuffer.toString();
	}
	
	/**
	 * 创建文件目录
	 */
	public static boolean isCreateDir() {
		boolean isCreate = false;
		// Returns true whenever external storage is mounted; the results of mkdirs do not change
		// the return value.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			String ROOT = Environment.getExternalStorageDirectory().getPath();
			File file = new File(ROOT + ROOT_PATH);
			// mkdirs also creates missing parent folders, and the cache folder sits inside the
			// root folder.
			if(!file.exists()) {
				file.mkdirs();
			}
			
			file = new File(ROOT + CACHE_PATH);
			if(!file.exists())
				file.mkdirs();

			isCreate = true;
		}
		
		return isCreate;
		
	}
	
	/**
	 * 删除文件或者文件夹
	 * @param pathString
	 */
	public static boolean delete(String pathString) {
		File file = new File(pathString);
		if(!file.exists())
			return false;
		
		// Regular files are deleted directly; anything else that exists is handled as a directory.
		if(file.isFile())
			return deleteFile(pathString);
		
		return deleteDirectory(pathString);
	}
	
	/**
	 * 删除文件
	 * @param fileName
	 */
	public static boolean deleteFile(String fileName) {
		File file = new File(fileName);
		if(file.isFile() && file.exists()) {
			return file.delete();
		}
		
		return false;
	}
	
	/**
	 * 删除文件
	 * @param file
	 */
	public static boolean deleteFile(File file) {
		if(file.isFile() && file.exists()) {
			return file.delete();
		}
		
		return false;
	}
	
	/**
	 * 删除文件夹
	 * @param dir
	 */
	public static boolean deleteDirectory(String dir) {
		// Adds a trailing separator so the path always names the directory itself.
		if(!dir.endsWith(File.separator))
			dir = dir + File.separator;
		File file = new File(dir);
		if(!file.exists() || !file.isDirectory())
			return false;
		
		boolean flag = true;
		File[] files = file.listFiles();
		
		// Recurses into subfolders and stops at the first failure, leaving any remaining entries
		// undeleted.
		for(int i = 0; i < files.length; i++) {
			if(files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if(!flag)
					break;
			} else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if(!flag)
					break;
			}
		}
		
		if(!flag)
			return false;
		
		// The folder is removed last, once its contents are gone, because File.delete fails on a
		// non-empty directory.
		if(file.delete())
			return true;
		
		return false;
	}

}
