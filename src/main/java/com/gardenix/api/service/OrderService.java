package com.gardenix.api.service;

import com.gardenix.api.model.order.Order;

import java.util.List;

/**
 * 我的订单页面
 * 
 * @类描述：OrderService
 */
public interface OrderService {

	/**
	 * 获取收藏列表
	 * 
	 * @return
	 * @throws Exception
	 */
	List<Order> getFavorites(int curpage, int page, String userid,
			String client, String token) throws Exception;

	/**
	 * 删除收藏
	 * 
	 * @return
	 * @throws Exception
	 */
	String deleteFav(String fav_id, String userid, String client, String token)
			throws Exception;

	/**
	 * 获取收藏数、未读消息数、营养午餐状态
	 * 
	 * @return
	 * @throws Exception
	 */
	String getMine(String userid, String client, String token) throws Exception;

	/**
	 * 获得订单列表
	 * 
	 * @return
	 * @throws Exception
	 */
	List<Order> getOrderList(int curpage, int page, String state_type,
			String token) throws Exception;

	/**
	 * 更新订单状态
	 * 
	 * @return
	 * @throws Exception
	 */
	String updateOrder(String token, String state_type, String order_id)
			throws Exception;

}
