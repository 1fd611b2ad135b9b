/*
 * Server addresses and temp image folders. The system property gardenix.baseURL can override
 * baseURL, and the folders sit under the external storage root.
 */
package com.gardenix.util;

public class Config {
	public static final String client = "android";
	public static final String baseURL = System.getProperty("gardenix.baseURL", "http://api.xuetang.example/index.php?");
	public static final String staticsBaseURL = "http://api.xuetang.example/index.php?";
	
	public static String X = "";
	public static String Y = "";

	/**
	 * When storage is not mounted the root is null, and concatenation yields paths starting with
	 * "null".
	 */
	public static final String pic_dir = Utils.getSDCardAbsolutePath() + "xuetang/temp/";
	public static final String download_pic_dir = pic_dir + "IMG_TEMP/downloading/";
	public static final String upload_pic_dir = pic_dir + "IMG_TEMP/uploading/";
	
}
