package com.brivivel.linquan.common.qiniu;

import org.json.JSONObject;

/**
 * 上传回调，均在主线程执行
 */
public abstract class JSONObjectRet {

	/** 已发送 current 字节，共 total 字节 */
	public abstract void onProcess(long current, long total);

	/** 服务器的应答，如 {"key":K,"hash":K} */
	public abstract void onSuccess(JSONObject resp);

	/**
	 * ex.code is the HTTP status, or 0 for local errors such as an unreadable file.
	 */
	public abstract void onFailure(QiniuException ex);
}
