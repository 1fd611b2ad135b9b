package com.gardenix.api.service;

import com.gardenix.api.model.GoodsType;

import java.util.List;

/**
 * 农资页面
 * 
 * @类描述：GoodsService
 */
public interface GoodsService {

	/**
	 * 获取农资类别
	 * 
	 * @param client
	 * @return
	 * @throws Exception
	 */
	List<GoodsType> getCat(String client) throws Exception;

	/**
	 * 获取农资品牌
	 * 
	 * @param client
	 * @param parent_id
	 * @return
	 * @throws Exception
	 */
	List<GoodsType> getChildCat(String client, String parent_id)
			throws Exception;

}
