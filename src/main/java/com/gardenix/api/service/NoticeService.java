package com.gardenix.api.service;

import com.gardenix.api.model.notice.Notice;

import java.util.List;

/**
 * 消息数据接口
 * 
 * 
 * @ClassName: NoticeService
 */
public interface NoticeService {

	/**
	 * 获得通知列表
	 * 
	 * @return
	 * @throws Exception
	 */
	List<Notice> getList(int curpage, int page, String userid, String client,
			String token) throws Exception;

	/**
	 * 删除通知
	 * 
	 * @return
	 * @throws Exception
	 */
	String deleteMsg(String message_id, String userid, String client,
			String token) throws Exception;

	/**
	 * 获取未读消息数量
	 * 
	 * @return
	 * @throws Exception
	 */
	String getUnreadMsg(String userid, String client, String token)
			throws Exception;

}
