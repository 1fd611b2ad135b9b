/*
 * Query-string fragments naming an act and, for some, an op. HttpHelper.send appends each one to
 * Config.baseURL, which already ends in "?", to form the request URL.
 */
package com.gardenix.util;

/**
 * Constants only. A new endpoint is a plain "act=...&op=..." string with no leading "?" or "&",
 * because it is concatenated directly after the base URL.
 */
public class ConfigUrl {
	//广告
	public static final String URL_BANNER =  "act=index&op=advbanner";
	//广告右上
	public static final String URL_ADVHF =  "act=index&op=advhf";
	//广告中间
	public static final String URL_GG =  "act=index&op=gg";
	//抢购课程
	public static final String URL_TJKC =  "act=index&op=kc";
	//推荐机构
	public static final String URL_TJJG =  "act=index&op=jg";
	//课程分类
	public static final String URL_KCFL =  "act=getCat";
	//课程分类子分类
	public static final String URL_KCFL_CHILD =  "act=getChildCat";
	//课程结果列表
	public static final String URL_GOODS_LIST =  "act=getSearch";
	//我的（订单状态统计）
	public static final String URL_MINE =  "act=getMine";
	//订单列表
	public static final String URL_ORDER_LIST =  "act=order";
	//订单修改
	public static final String URL_ORDER_UPDATE =  "act=updateorder";
	//我的收藏
	public static final String URL_MY_FAVORITE =  "act=getFavorites";
	//我的收藏删除课程
	public static final String URL_MY_FAVORITE_DEL =  "act=delFavorites";
	//省
	public static final String URL_PROVINCE =  "act=area&op=getprovince";
	//市
	public static final String URL_CITY =  "act=area&op=getcity";
	//县
	public static final String URL_AREA =  "act=area&op=getarea";
	//会员信息
	public static final String URL_GETMEMBER =  "act=getmember";
	//更新会员信息
	public static final String URL_UPDATEEMEMBER =  "act=updatemember";
	//获取扫描信息
	public static final String URL_GETNI =  "act=getni";
	//更新扫描信息
	public static final String URL_UPDATENI =  "act=updateni";
	//更新头像
	public static final String URL_UPDATEPHOTO =  "act=upload";
	//版本号
	public static final String URL_VERSION =  "act=upgrade";
	//未读消息个数
	public static final String URL_INFORM_UNREAD =  "act=messageunread";
	//消息
	public static final String URL_INFORM =  "act=message";
	//删除消息通知
	public static final String URL_INFORM_DELETE =  "act=delmessage";
	//登录
	public static final String URL_LOGIN =  "act=login";
	//注册
	public static final String URL_REGISTER =  "act=register";
	//注册验证码
	public static final String URL_REGCODE =  "act=user&op=sendRegCode";
	//重置密码
	public static final String URL_RESETPWD =  "act=user&op=findPwd";
	//重置验证码
	public static final String URL_RESETCODE =  "act=user&op=sendResetCode";
	//修改密码
	public static final String URL_MODIFYPWD =  "act=resetpwd&op=updatepwd";
}
