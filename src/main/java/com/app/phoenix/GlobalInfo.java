/*
 * Holds app-wide mutable state as static fields: login flag, user profile and credentials, device
 * and version strings, and fixed request settings, all readable and writable from anywhere.
 * initValue clears the user-related fields back to empty strings and the flags to false.
 */
package com.app.phoenix;

import java.util.ArrayList;

public class GlobalInfo 
{
	//基本信息
	public static boolean isLogin = false;
	
	/**
	 * These stay null until initValue runs; after that they hold empty strings.
	 */
	public static String userId;
	public static String nickName;
	public static String sex;
	public static String age;
	public static String phone;
	public static String pwd;
	
	/**
	 * Kept separate from phone and pwd, and cleared together with them by initValue.
	 */
	public static String phone_temp;
	public static String pwd_temp;
	
	public static String head_img_url;
	public static boolean needResetHeadIcon;
	
	public static String robot_tips = "";
	
	public static final String baseUrl = "http://api.example:8090/";
	public static final int timeout = 60;
	public static String imei = "";
	public static String os_version = "";
	public static String app_version = "1.0.0";
	public static final String os = "Android";
	public static final String channelId = "01";
	
	public static boolean reflashContent = false;
	
	public static boolean isfirst = true;
	/**
	 * A fixed list of fourteen entries built by an anonymous-subclass initializer. final only
	 * stops reassignment; the list itself can still be changed.
	 */
	public static final ArrayList<String> illArray = new ArrayList<String>()
			{{
				add("发烧");
				add("感冒");
				add("高血压");
				add("高血脂");
				add("骨质疏松");
				add("口腔溃疡");
				add("慢性咽炎");
				add("青春痘");
				add("痛经");
				add("胃疼");
				add("小儿腹泻");
				add("小儿湿疹");
				add("月经不调");
				add("中耳炎");
			}}; 
	
	/**
	 * Leaves needResetHeadIcon, isfirst, imei, os_version and app_version as they were.
	 */
	public static void initValue()
	{
		isLogin = false;
		
		reflashContent = false;
		
		userId = "";
		nickName = "";
		sex = "";
		age = "";
		phone = "";
		pwd = "";
		
		phone_temp = "";
		pwd_temp = "";
		
		head_img_url = "";
		
		robot_tips = "";
	}
}
