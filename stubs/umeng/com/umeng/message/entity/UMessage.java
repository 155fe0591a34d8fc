package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng push SDK's message: the custom key/value pairs of a push.
 */
public class UMessage {

	public Map<String, String> extra = new HashMap<String, String>();
}
