/*
 * Fetches goods categories from the server. Each call builds a fresh parameter map, posts it to a
 * ConfigUrl endpoint through HttpHelper.sendPost, and turns the JSON reply into GoodsType objects
 * with Jackson.getList. The class has no fields, so calls share no state.
 */
package com.gardenix.api.serviceImpl;

import com.gardenix.api.model.GoodsType;
import com.gardenix.api.model.Jackson;
import com.gardenix.api.service.GoodsService;
import com.gardenix.http.HttpHelper;
import com.gardenix.util.ConfigUrl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 农资页面
 * 
 * @类描述：GoodsServiceImpl
 */
public class GoodsServiceImpl implements GoodsService {

	/**
	 * 获取农资类别
	 * 
	 * @param client
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<GoodsType> getCat(String client) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("client", client);
		String jsonString = HttpHelper.sendPost(ConfigUrl.URL_KCFL, params);
		List<GoodsType> list = Jackson.getList(jsonString, GoodsType.class);
		return list;
	}

	/**
	 * 获取农资品牌
	 * 
	 * @param client
	 * @param parent_id
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<GoodsType> getChildCat(String client, String parent_id)
			throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("client", client);
		// Compared with getCat, parent_id is added beside client, the child-category endpoint is
		// used, and the reply is parsed the same way.
		params.put("parent_id", parent_id);
		String jsonString = HttpHelper.sendPost(ConfigUrl.URL_KCFL_CHILD, params);
		List<GoodsType> list = Jackson.getList(jsonString, GoodsType.class);
		return list;
	}

}
