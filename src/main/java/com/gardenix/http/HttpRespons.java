/*
 * Immutable holder for one response body string, as decoded by HttpRequester.
 */
package com.gardenix.http;

/**
 * 一次请求的应答：按请求的编码解出的正文
 */
public class HttpRespons {
	private String content;

	public HttpRespons(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
