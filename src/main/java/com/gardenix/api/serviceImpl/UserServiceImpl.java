/*
 * Sends account, profile and address requests to the server. Each method builds a new map from its
 * arguments. Some methods pass the map straight to HttpHelper.sendPost, while the password change,
 * nickname update, photo, profile, city and area calls serialize it with JSONObject and use
 * HttpHelper.sendJson. Most methods return the reply string unparsed for the caller to interpret.
 * Only the province, city and area lookups read the status field and turn the datas array into
 * City objects, throwing when the status is not "1". The class holds no state and enforces no call
 * order.
 */
package com.gardenix.api.serviceImpl;

import com.gardenix.api.model.City;
import com.gardenix.api.model.Jackson;
import com.gardenix.api.service.UserService;
import com.gardenix.http.HttpHelper;
import com.gardenix.util.ConfigUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录/注册/个人信息
 * 
 * @类描述：UserServiceImpl
 */
public class UserServiceImpl implements UserService {

	/**
	 * 登录
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public String login(String username, String password, String cid,
			String client) throws Exception {
		// The password is put into the map exactly as given; this method does no hashing or
		// encoding.
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		params.put("cid", cid);
		params.put("client", client);
		// The raw reply is returned, and login success is not checked here, so the caller must
		// parse the status itself.
		String jsonString = HttpHelper.sendPost(ConfigUrl.URL_LOGIN, params);
		return jsonString;
	}

	/**
	 * 发送注册验证码
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public String getRegCode(String _p) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// _p is the only field sent; getResetCode builds the same request but sends it to a
		// different endpoint.
		params.put("_p", _p);
		String jsonString = HttpHelper.sendPost(ConfigUrl.URL_REGCODE, params);
		return jsonString;
	}

	/**
	 * 发送找回密码验证码
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public String getResetCode(String _p) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("_p", _p);
		String jsonString = HttpHelper.sendPost(ConfigUrl.URL_RESETCODE, params);
		return jsonString;
	}

	/**
	 * 注册
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public String register(String username, String codeapp, String password,
			String password_confirm, String cid, String client)
			throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("codeapp", codeapp);
		params.put("password", password);
		// password and password_confirm are both forwarded, and this method does not compare them.
		params.put("password_confirm", password_confirm);
		params.put("cid", cid);
		params.put("client", client);
		String jsonString = HttpHelper.sendPost(ConfigUrl.URL_REGISTER, params);
		return jsonString;
	}

	/**
	 * 重置密码
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public String resetPwd(String _p, String _c) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// This sends the same _p key as getResetCode, plus _c.
		params.put("_p", _p);
		params.put("_c", _c);
		String jsonString = HttpHelper.sendPost(ConfigUrl.URL_RESETPWD, params);
		return jsonString;
	}

	/**
	 * 修改密码
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public String modifyPwd(String userid, String client, String password,
			String token) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		params.put("client", client);
		params.put("password", password);
		params.put("token", token);
		// The map is turned into a JSON object string and sent with sendJson rather than sendPost,
		// so this endpoint receives one JSON text instead of the map.
		String jsonString = HttpHelper.sendJson(ConfigUrl.URL_MODIFYPWD,
				new JSONObject(params).toString());
		return jsonString;
	}

	/**
	 * 版本更新
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public String getVersion(String client) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("client", client);
		// Only client is sent, and the reply comes back as text, so any version comparison is left
		// to the caller.
		String jsonString = HttpHelper
				.sendPost(ConfigUrl.URL_VERSION, params);
		return jsonString;
	}

	/**
	 * 获取昵称信息
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public String getNi(String client, String token) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("client", client);
		params.put("token", token);
		// getNi reads through sendPost while updateNi writes through sendJson, so reading and
		// updating the nickname go through different HttpHelper methods.
		String jsonString = HttpHelper.sendPost(ConfigUrl.URL_GETNI, params);
		return jsonString;
	}

	/**
	 * 修改昵称信息
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public String updateNi(String userid, String userni, String client)
			throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// updateNi identifies the user by userid and sends no token, whereas getNi sends a token
		// and no userid.
		params.put("userid", userid);
		params.put("userni", userni);
		params.put("client", client);
		String jsonString = HttpHelper.sendJson(ConfigUrl.URL_UPDATENI,
				new JSONObject(params).toString());
		return jsonString;
	}

	/**
	 * 修改头像
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public String updatePhoto(String client, String streamData, String token)
			throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("client", client);
		// streamData is a String, so the photo content must already be text when it reaches this
		// method; it becomes one value in the JSON object.
		params.put("streamData", streamData);
		params.put("token", token);
		String jsonString = HttpHelper.sendJson(ConfigUrl.URL_UPDATEPHOTO,
				new JSONObject(params).toString());
		return jsonString;
	}

	/**
	 * 读取个人资料
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public String getMember(String client, String token) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("client", client);
		params.put("token", token);
		String jsonString = HttpHelper.sendJson(ConfigUrl.URL_GETMEMBER,
				new JSONObject(params).toString());
		return jsonString;
	}

	/**
	 * 修改个人资料
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public String updateMember(String client, String token,
			String membertruename, String membersex, String memberbirthday,
			String memberxue, String memberbaba, String membermama,
			String provinceid, String cityid, String areaid, String memberaddress)
			throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("client", client);
		params.put("token", token);
		// All ten profile values plus client and token go into one JSON object, so each call puts
		// every profile field in the request.
		params.put("membertruename", membertruename);
		params.put("membersex", membersex);
		params.put("memberbirthday", memberbirthday);
		params.put("memberxue", memberxue);
		params.put("memberbaba", memberbaba);
		params.put("membermama", membermama);
		params.put("provinceid", provinceid);
		params.put("cityid", cityid);
		params.put("areaid", areaid);
		params.put("memberaddress", memberaddress);
		String jsonString = HttpHelper.sendJson(ConfigUrl.URL_UPDATEEMEMBER,
				new JSONObject(params).toString());
		return jsonString;
	}

	/**
	 * 获取省份列表
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<City> getProvince() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// getProvince posts an empty map, while getCity and getArea send a JSON body holding the
		// parent name.
		String jsonString = HttpHelper
				.sendPost(ConfigUrl.URL_PROVINCE, params);
		List<City> list = new ArrayList<City>();
		JSONObject obj = new JSONObject(jsonString);
		// A missing status throws a JSONException. Status "1" yields the datas array parsed as
		// City objects, "-1" throws a not-logged-in exception, and any other value throws a
		// data-retrieval error.
		String status = obj.getString("status");
		if ("1".equals(status)) {
			list = Jackson.getList(obj.getJSONArray("datas"), City.class);
		} else if ("-1".equals(status)) {
			throw new Exception("您还未登录");
		} else {
			throw new Exception("数据获取错误");
		}
		return list;
	}

	/**
	 * 获取市区列表
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<City> getCity(String provincename) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// The lookup key is the province name under provincename, and getArea uses cityname the
		// same way, so these lookups chain by name rather than by the provinceid or cityid that
		// updateMember sends.
		params.put("provincename", provincename);
		String jsonString = HttpHelper.sendJson(ConfigUrl.URL_CITY,
				new JSONObject(params).toString());
		List<City> list = new ArrayList<City>();
		JSONObject object = new JSONObject(jsonString);
		// Status is handled the same way as in getProvince: only "1" returns data, and "-1" or any
		// other value throws.
		String status = object.getString("status");
		if ("1".equals(status)) {
			list = Jackson.getList(object.getJSONArray("datas"), City.class);
		} else if ("-1".equals(status)) {
			throw new Exception("您还未登录");
		} else {
			throw new Exception("数据获取错误");
		}
		return list;
	}

	/**
	 * 获取区域列表
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<City> getArea(String cityname) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cityname", cityname);
		String jsonString = HttpHelper.sendJson(ConfigUrl.URL_AREA,
				new JSONObject(params).toString());
		List<City> list = new ArrayList<City>();
		JSONObject object = new JSONObject(jsonString);
		// As in getCity, a reply with status "0" ends in the generic error exception, and a
		// missing datas array makes getJSONArray throw.
		String status = object.getString("status");
		if ("1".equals(status)) {
			list = Jackson.getList(object.getJSONArray("datas"), City.class);
		} else if ("-1".equals(status)) {
			throw new Exception("您还未登录");
		} else {
			throw new Exception("数据获取错误");
		}
		return list;
	}
}
