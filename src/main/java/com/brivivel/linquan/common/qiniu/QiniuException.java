/*
 * Reports an upload failure with the HTTP status in code, or 0 for local errors, plus a message
 * and cause.
 */
package com.brivivel.linquan.common.qiniu;

/**
 * 上传失败：code 为 HTTP 状态码（未连上服务器或本地错误时为 0）
 */
public class QiniuException extends Exception {

	private static final long serialVersionUID = 1L;

	public final int code;

	public QiniuException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}
}
