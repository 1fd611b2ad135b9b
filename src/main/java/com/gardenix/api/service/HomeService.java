package com.gardenix.api.service;

import com.gardenix.api.model.Adv;
import com.gardenix.api.model.Article;
import com.gardenix.api.model.Banner;
import com.gardenix.api.model.Goods;
import com.gardenix.api.model.Organization;

import java.util.List;

/**
 * 首页
 * 
 * @类描述：HomeService
 */
public interface HomeService {

	/**
	 * 广告图
	 * 
	 * @return
	 * @throws Exception
	 */
	List<Banner> getBannerList() throws Exception;

	/**
	 * 公告
	 * 
	 * @return
	 * @throws Exception
	 */
	List<Article> getArticleList() throws Exception;

	/**
	 * 推荐库存
	 * 
	 * @return
	 * @throws Exception
	 */
	List<Goods> getTjkcList() throws Exception;

	/**
	 * 合粉广告图
	 * 
	 * @return
	 * @throws Exception
	 */
	List<Adv> getAdvList() throws Exception;

	/**
	 * 合粉推荐企业
	 * 
	 * @return
	 * @throws Exception
	 */
	List<Organization> getTjjgList() throws Exception;

	/**
	 * 搜索
	 * 
	 * @return
	 * @throws Exception
	 */
	List<Goods> getGoodsList(int curpage, int page, String gc_id,
			String store_id, String keyword, String key, String order,
			String x, String y) throws Exception;

}
