/*
 * Holds the extra form fields that post copies into each upload request.
 */
package com.brivivel.linquan.common.qiniu;

import java.util.HashMap;

/**
 * 上传时附加的表单字段（随 token、key、file 一起提交）
 */
public class PutExtra {

	public HashMap<String, String> params = new HashMap<String, String>();
}
