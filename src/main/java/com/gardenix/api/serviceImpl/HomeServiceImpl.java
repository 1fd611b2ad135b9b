/*
 * Loads home-page data from the server. The five list getters post an empty parameter map to their
 * own ConfigUrl endpoint and pass the reply string to Jackson.getList with the element type they
 * return. getGoodsList is the one call that sends parameters, turning its nine arguments into
 * string entries. No fields are kept, so every call is independent, and nothing here catches, so
 * any exception from HttpHelper or Jackson reaches the caller unchanged.
 */
package com.gardenix.api.serviceImpl;

import com.gardenix.api.model.Adv;
import com.gardenix.api.model.Article;
import com.gardenix.api.model.Banner;
import com.gardenix.api.model.Goods;
import com.gardenix.api.model.Jackson;
import com.gardenix.api.model.Organization;
import com.gardenix.api.service.HomeService;
import com.gardenix.http.HttpHelper;
import com.gardenix.util.ConfigUrl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页
 * 
 * @类描述：HomeServiceImpl
 */
public class HomeServiceImpl implements HomeService {

	/**
	 * 广告图
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<Banner> getBannerList() throws Exception {
		// An empty map is still passed because sendPost takes one; these endpoints are called with
		// no arguments.
		Map<String, String> params = new HashMap<String, String>();
		String jsonString = HttpHelper.sendPost(ConfigUrl.URL_BANNER, params);
		List<Banner> list = Jackson.getList(jsonString, Banner.class);
		return list;
	}

	/**
	 * 公告
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<Article> getArticleList() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		String jsonString = HttpHelper.sendPost(ConfigUrl.URL_GG, params);
		List<Article> list = Jackson.getList(jsonString, Article.class);
		return list;
	}

	/**
	 * 推荐库存
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<Goods> getTjkcList() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		String jsonString = HttpHelper.sendPost(ConfigUrl.URL_TJKC, params);
		List<Goods> list = Jackson.getList(jsonString, Goods.class);
		return list;
	}

	/**
	 * 合粉广告图
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<Adv> getAdvList() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		String jsonString = HttpHelper.sendPost(ConfigUrl.URL_ADVHF, params);
		List<Adv> list = Jackson.getList(jsonString, Adv.class);
		return list;
	}

	/**
	 * 合粉推荐企业
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<Organization> getTjjgList() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		String jsonString = HttpHelper.sendPost(ConfigUrl.URL_TJJG, params);
		List<Organization> list = Jackson.getList(jsonString,
				Organization.class);
		return list;
	}

	/**
	 * 搜索
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<Goods> getGoodsList(int curpage, int page, String gc_id,
			String store_id, String keyword, String key, String order,
			String x, String y) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// The int paging values are turned into strings because the map holds only strings; for
		// example, curpage 3 and page 10 go out as "3" and "10".
		params.put("curpage", String.valueOf(curpage));
		params.put("page", String.valueOf(page));
		// The string filters are put in as given, including null, since HashMap accepts null
		// values; what the request then contains for a null or empty filter is decided by
		// HttpHelper.sendPost.
		params.put("gc_id", gc_id);
		params.put("store_id", store_id);
		params.put("keyword", keyword);
		params.put("key", key);
		params.put("order", order);
		params.put("x", x);
		params.put("y", y);
		String jsonString = HttpHelper.sendPost(ConfigUrl.URL_GOODS_LIST, params);
		List<Goods> goodsList = Jackson.getList(jsonString, Goods.class);
		return goodsList;
	}

}
