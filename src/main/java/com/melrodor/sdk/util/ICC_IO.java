/*
 * Static file helpers that never throw. Failures come back as 0, an empty string or false, along
 * with a warning to ICC_Logger. The write and append helpers share the same
 * create-parent-then-open steps and differ only in the append flag given to FileOutputStream.
 */
package com.melrodor.sdk.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ICC_IO {

	/**
	 * Returns 0 when the path is missing, 1 for a regular file and 2 for a directory.
	 */
	public static int fileExists(String filepath){
		File file = new File(filepath);
		
		int type = 0;
		if (file.exists()) {
			if (file.isDirectory()) {
				type = 2;
			} else {
				type = 1;
			}
		} 
		
		return type;
	}
	
	public static String getFiles(String path){
		File fileDir = new File(path);
		
		if (!fileDir.exists()){
			ICC_Logger.warn(String.format("ICC_IO.getFiles(%s) not exists.", path));
			return "";
		}
		
		if (!fileDir.isDirectory()){
			ICC_Logger.warn(String.format("ICC_IO.getFiles(%s) is not directory.", path));
			return "";
		}
		
		// listFiles gives null when the directory cannot be read.
		File[] files = fileDir.listFiles();
		if (files == null) {
			return "";
		}

		// Absolute paths are joined by newlines, so an empty directory yields an empty string,
		// just like the failure cases.
		List<String> fileList = new ArrayList<String>();
		for (File file : files){
			fileList.add(file.getAbsolutePath());
		}
		
		return TextUtils.join("\n", fileList);
	}

	public static String readFile(String path){
		File file = new File(path);
		
		if (!file.exists()){
			ICC_Logger.warn(String.format("ICC_IO.readFile(%s) not exists.", path));
			return "";
		}
		
		try (FileInputStream fis = new FileInputStream(path)) {
			// The buffer is sized from the channel's byte length, and the bytes are decoded with
			// the platform default charset.
			byte[] data = new byte[(int) fis.getChannel().size()];
			fis.read(data);
			
			return new String(data);
		} catch (Exception e) {
			ICC_Logger.warn(String.format("ICC_IO.readFile(%s) read error. %s", path, e.getMessage()));
			return "";
		}
	}
	
	public static boolean writeFile(String path, String data){
		try {
			File file = new File(path);
			// Missing parent directories are created before createNewFile, so a path inside a new
			// folder can be written; the stream below then truncates any existing content.
			if (!file.exists()) {
				File dir = file.getParentFile();
				if (!dir.exists()) {
					dir.mkdirs();
				}

				file.createNewFile();
			}
	
			try (FileOutputStream os = new FileOutputStream(path, false)) {
				os.write(data.getBytes());
				os.flush();
			}
			
			return true;
		} catch (Exception e) {
			ICC_Logger.warn(String.format("ICC_IO.writeFile(%s, String) write error. %s", path, e.getMessage()));
		}
		return false;
	}

	public static boolean appendFile(String path, String data) {
		try {
			File file = new File(path);
			if (!file.exists()) {
				File dir = file.getParentFile();
				if (!dir.exists()) {
					dir.mkdirs();
				}

				file.createNewFile();
			}

			// The true flag keeps the existing content and adds the bytes at the end.
			try (FileOutputStream os = new FileOutputStream(path, true)) {
				os.write(data.getBytes());
				os.flush();
			}

			return true;
		} catch (Exception e) {
			ICC_Logger.warn(String.format("ICC_IO.appendFile(%s, String) write error. %s", path, e.getMessage()));
		}

		return false;
	}
	
	public static boolean deleteFile(String path){
		try {
			File file = new File(path);
			// A missing file counts as already deleted, so repeated calls return true; otherwise
			// File.delete decides, and it returns false for a non-empty directory.
			if (!file.exists()) {
				return true;
			}
			return file.delete();
		} catch (Exception e) {
			ICC_Logger.warn(String.format("ICC_IO.deleteFile(%s) delete error. %s", path, e.getMessage()));
		}
		return false;
	}
}
