/*
 * Calls the favorites, personal-summary and order endpoints. Each method copies its arguments into
 * a new string map and posts it with HttpHelper.sendPost. getFavorites gives the whole reply to
 * Jackson.getList. getOrderList first reads a status field and parses the datas array only when
 * that status is "1". deleteFav, getMine and updateOrder return the reply text unparsed. Favorites
 * and orders both come back as Order objects.
 */
package com.gardenix.api.serviceImpl;

import com.gardenix.api.model.Jackson;
import com.gardenix.api.model.order.Order;
import com.gardenix.api.service.OrderService;
import com.gardenix.http.HttpHelper;
import com.gardenix.util.ConfigUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的订单页面
 * 
 * @类描述：OrderServiceImpl
 */
public class OrderServiceImpl implements OrderService {

	/**
	 * 获取收藏列表
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<Order> getFavorites(int curpage, int page, String userid,
			String client, String token) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("curpage", String.valueOf(curpage));
		params.put("page", String.valueOf(page));
		params.put("userid", userid);
		params.put("client", client);
		params.put("token", token);
		String jsonString = HttpHelper.sendPost(ConfigUrl.URL_MY_FAVORITE, params);
		// Unlike getOrderList, this method gives the entire reply string to Jackson.getList and
		// checks no status first.
		List<Order> list = Jackson.getList(jsonString, Order.class);
		return list;
	}

	/**
	 * 删除收藏
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public String deleteFav(String fav_id, String userid, String client,
			String token) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("fav_id", fav_id);
		params.put("userid", userid);
		params.put("client", client);
		params.put("token", token);
		String jsonString = HttpHelper.sendPost(ConfigUrl.URL_MY_FAVORITE_DEL, params);
		return jsonString;
	}

	/**
	 * 获取收藏数、未读消息数、营养午餐状态
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public String getMine(String userid, String client, String token)
			throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		params.put("client", client);
		params.put("token", token);
		String jsonString = HttpHelper.sendPost(ConfigUrl.URL_MINE, params);
		return jsonString;
	}

	/**
	 * 获得订单列表
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<Order> getOrderList(int curpage, int page, String state_type,
			String token) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("curpage", String.valueOf(curpage));
		params.put("page", String.valueOf(page));
		// Only the paging values, state_type and token are sent; there is no userid or client as
		// in the favorites calls.
		params.put("state_type", state_type);
		params.put("token", token);
		String jsonString = HttpHelper.sendPost(ConfigUrl.URL_ORDER_LIST, params);
		List<Order> list = new ArrayList<Order>();
		JSONObject obj = new JSONObject(jsonString);
		// getString throws a JSONException when the reply has no status key, so a malformed reply
		// ends in an exception before any branch is reached.
		String status = obj.getString("status");
		// Status "1" returns the parsed datas array, and getJSONArray throws if datas is absent or
		// not an array. "-1" throws an exception saying the user is not logged in. Any other
		// value, such as "0", throws a generic data-retrieval error.
		if ("1".equals(status)) {
			list = Jackson.getList(obj.getJSONArray("datas"), Order.class);
		} else if ("-1".equals(status)) {
			throw new Exception("您还未登录");
		} else {
			throw new Exception("数据获取错误");
		}
		return list;
	}

	/**
	 * 更新订单状态
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public String updateOrder(String token, String state_type, String order_id)
			throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("state_type", state_type);
		params.put("order_id", order_id);
		String jsonString = HttpHelper.sendPost(ConfigUrl.URL_ORDER_UPDATE, params);
		return jsonString;
	}
}
