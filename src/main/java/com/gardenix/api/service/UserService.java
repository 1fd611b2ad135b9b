package com.gardenix.api.service;

import com.gardenix.api.model.City;

import java.util.List;

/**
 * 登录/注册/个人信息
 * 
 * @类描述：UserService
 */
public interface UserService {

	/**
	 * 登录
	 * 
	 * @return
	 * @throws Exception
	 */
	String login(String username, String password, String cid, String client)
			throws Exception;

	/**
	 * 发送注册验证码
	 * 
	 * @return
	 * @throws Exception
	 */
	String getRegCode(String _p) throws Exception;

	/**
	 * 发送找回密码验证码
	 * 
	 * @return
	 * @throws Exception
	 */
	String getResetCode(String _p) throws Exception;

	/**
	 * 注册
	 * 
	 * @return
	 * @throws Exception
	 */
	String register(String username, String codeapp, String password,
			String password_confirm, String cid, String client)
			throws Exception;

	/**
	 * 重置密码
	 * 
	 * @return
	 * @throws Exception
	 */
	String resetPwd(String _p, String _c) throws Exception;

	/**
	 * 修改密码
	 * 
	 * @return
	 * @throws Exception
	 */
	String modifyPwd(String userid, String client, String password, String token)
			throws Exception;

	/**
	 * 版本更新
	 * 
	 * @return
	 * @throws Exception
	 */
	String getVersion(String client) throws Exception;

	/**
	 * 获取昵称信息
	 * 
	 * @return
	 * @throws Exception
	 */
	String getNi(String client, String token) throws Exception;

	/**
	 * 修改昵称信息
	 * 
	 * @return
	 * @throws Exception
	 */
	String updateNi(String userid, String userni, String client)
			throws Exception;

	/**
	 * 修改头像
	 * 
	 * @return
	 * @throws Exception
	 */
	String updatePhoto(String client, String streamData, String token)
			throws Exception;

	/**
	 * 读取个人资料
	 * 
	 * @return
	 * @throws Exception
	 */
	String getMember(String client, String token) throws Exception;

	/**
	 * 修改个人资料
	 * 
	 * @return
	 * @throws Exception
	 */
	String updateMember(String client, String token, String membertruename,
			String membersex, String memberbirthday, String memberxue,
			String memberbaba, String membermama, String provinceid,
			String cityid, String areaid, String memberaddress)
			throws Exception;

	/**
	 * 获取省份列表
	 * 
	 * @return
	 * @throws Exception
	 */
	List<City> getProvince() throws Exception;

	/**
	 * 获取市区列表
	 * 
	 * @return
	 * @throws Exception
	 */
	List<City> getCity(String provincename) throws Exception;

	/**
	 * 获取区域列表
	 * 
	 * @return
	 * @throws Exception
	 */
	List<City> getArea(String cityname) throws Exception;

}
