package com.gardenix.api.model;

import org.json.JSONObject;

/**
 * JSONBuilder抽象类,所有JSON构造器的基类
 * 
 * @param <T>返回类型
 */
public abstract class JSONBuilder<T>
{
	protected String root="";
	public void setRoot(String root)
	{
		this.root=root;
	}
	
	
	/**
	 * 转换至JAVA Bean
	 * 
	 * @param obj 被转换的对象
	 * @return JAVA Bean
	 */
	public abstract T build(JSONObject obj) throws Exception;
}
