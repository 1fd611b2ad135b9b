/*
 * Wraps three notice endpoints. Each method puts its arguments under keys named after its
 * parameters and posts them with HttpHelper.sendPost. Only getList parses the reply into Notice
 * objects; deleteMsg and getUnreadMsg return the raw response string, so the caller has to read
 * its status and data.
 */
package com.gardenix.api.serviceImpl;

import com.gardenix.api.model.Jackson;
import com.gardenix.api.model.notice.Notice;
import com.gardenix.api.service.NoticeService;
import com.gardenix.http.HttpHelper;
import com.gardenix.util.ConfigUrl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息数据接口
 * 
 * 
 * @ClassName: NoticeServiceImpl
 */
public class NoticeServiceImpl implements NoticeService {

	/**
	 * 获得通知列表
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<Notice> getList(int curpage, int page, String userid,
			String client, String token) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// Paging ints become decimal strings; for example, curpage 1 with page 20 are sent as "1"
		// and "20".
		params.put("curpage", String.valueOf(curpage));
		params.put("page", String.valueOf(page));
		params.put("userid", userid);
		params.put("client", client);
		params.put("token", token);
		String jsonString = HttpHelper.sendPost(ConfigUrl.URL_INFORM, params);
		List<Notice> list = Jackson.getList(jsonString, Notice.class);
		return list;
	}

	/**
	 * 删除通知
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public String deleteMsg(String message_id, String userid, String client,
			String token) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("message_id", message_id);
		params.put("userid", userid);
		params.put("client", client);
		params.put("token", token);
		String jsonString = HttpHelper.sendPost(ConfigUrl.URL_INFORM_DELETE, params);
		// The reply is returned unparsed, so a refused deletion raises no exception here and the
		// caller has to inspect the returned text.
		return jsonString;
	}

	/**
	 * 获取未读消息数量
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public String getUnreadMsg(String userid, String client, String token)
			throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		params.put("client", client);
		params.put("token", token);
		String jsonString = HttpHelper.sendPost(ConfigUrl.URL_INFORM_UNREAD, params);
		return jsonString;
	}

}
