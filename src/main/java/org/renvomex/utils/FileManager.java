/*
 * Stores byte arrays as randomly named files in a "wsdata" directory, either on external storage
 * or in the app's private files directory, and returns each file's absolute path encoded as bytes.
 * Those path bytes are the handle that the update, delete and read methods take back in.
 * generalFile creates the directory and picks the name, insertFileData writes the data there, and
 * updateFileData deletes the old path before inserting again. The read methods load a whole file
 * into one buffer sized by available().
 */
package org.renvomex.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * @类描述： 文件管理器
 */
public class FileManager {
	/**
	 * 插入新的数据文件 规范文件操作的接口 利用本地的文件命名系统
	 */
	public static byte[] insertFileData(byte[] data, Context context, boolean isExistSDCard,
			String extname) {
		// A null data array returns null before generalFile runs, so no directory is created.
		if (data == null)
			return null;
		// 开始获取路径内容
		String mFileNamePathString = generalFile(context, isExistSDCard, extname);
		// 开始写入文件操作
		try {
			// 获取需要写入数据的文件
			File file = new File(mFileNamePathString);
			// 创建一个输出流
			FileOutputStream outputStream = new FileOutputStream(file);
			// 写入数据
			outputStream.write(data);
			// 关闭流
			outputStream.close();
		} catch (Exception e) {
			System.out.println("ERROR:insertFileData" + e);
			// The failed write may already have created the file, so it is deleted to leave no
			// empty or partial file behind.
			new File(mFileNamePathString).delete();
			return null;
		}
		// The path is returned only if the write above succeeded; otherwise any partial file is
		// removed and null is returned.
		return mFileNamePathString.getBytes();
	}

	/**
	 * 更新文件数据 删除旧文件后建立新文件
	 */
	public static byte[] updateFileData(byte[] oldfile, byte[] data, Context context,
			boolean isExistSDCard, String extname) {
		if (data == null)
			return null;
		// A null oldfile only skips the delete; the new data is still written.
		String moldfile = null;
		if (oldfile != null)
			moldfile = new String(oldfile);
		if (moldfile != null) {
			File file = new File(moldfile);
			if (file.delete())
				Log.w("文件删除成功", moldfile);
		}
		// The new file gets a fresh random name, so the returned path differs from the old one.
		// The old file is already gone even if this write fails.
		return insertFileData(data, context, isExistSDCard, extname);
	}

	// 删除文件
	public static void deleteFileData(byte[] oldfile) {
		String moldfile = null;
		if (oldfile != null)
			moldfile = new String(oldfile);
		if (moldfile != null) {
			File file = new File(moldfile);
			if (file.delete())
				Log.w("文件删除成功", moldfile);
		}
	}

	public static byte[] readtFileData(byte[] data, Context context, boolean isExistSDCard) {
		if (data == null)
			return null;
		byte[] buffer = null;
		// The path bytes are decoded with the default charset, the same one getBytes() used in
		// insertFileData.
		String filepath = new String(data);
		try {
			File file = new File(filepath);
			FileInputStream inputStream = new FileInputStream(file);
			int length = 0;
			try {
				// If available() throws, length stays 0 and an empty array is returned rather than
				// null.
				length = inputStream.available();
			} catch (Exception e) {
			}
			buffer = new byte[length];
			try {
				inputStream.read(buffer);
			} catch (Exception e) {
			}
			inputStream.close();
		} catch (Exception e) {
			// A file that cannot be opened leaves buffer null, so null means the open failed.
			System.out.println("ERROR:readtFileData" + e);
		}
		return buffer;
	}

	public static byte[] readVideoFileData(String filepath) {
		byte[] buffer = null;
		try {
			File file = new File(filepath);
			FileInputStream inputStream = new FileInputStream(file);
			int length = 0;
			try {
				length = inputStream.available();
			} catch (Exception e) {
			}
			buffer = new byte[length];
			try {
				inputStream.read(buffer);
			} catch (Exception e) {
			}
			inputStream.close();
		} catch (Exception e) {
			System.out.println("ERROR:readtFileData" + e);
		}
		return buffer;
	}

	public static String generalFile(Context context, boolean isExistSDCard, String extname) {
		String dir = null;
		// The flag alone picks the root; the storage state is not checked here.
		if (isExistSDCard)
			dir = Environment.getExternalStorageDirectory() + "/wsdata";
		else
			dir = context.getFilesDir() + "/wsdata";
		// 判断文件的路径是否存在
		File filedir = new File(dir);
		// The directory is made on first use, including any missing parent directories.
		if (!filedir.exists()) {
			filedir.mkdirs();
		}
		// 如果文件路径存在 则开始向该路径写入一个文件
		String fileNameString = generalFileName(extname);
		File file = new File(filedir, fileNameString);
		String mFileNamePathString = file.getAbsolutePath();
		return mFileNamePathString;
	}

	public static String generalFileName(String extname) {
		// With extname "jpg" the name is a 36-character random UUID, then ".jpg". A null extname
		// is appended as the text "null".
		return UUID.randomUUID().toString() + "." + extname;
	}
}
