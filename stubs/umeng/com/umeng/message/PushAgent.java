package com.umeng.message;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

/**
 * Stand-in for the Umeng push SDK, which can't be had: no messages arrive from a push service.
 * It keeps the click handler it is given, so that a message can be handed to it.
 */
public class PushAgent {

	private static PushAgent instance;

	private UmengNotificationClickHandler notificationClickHandler;

	private final TagManager tagManager = new TagManager();

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable() {
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		notificationClickHandler = handler;
	}

	public UmengNotificationClickHandler getNotificationClickHandler() {
		return notificationClickHandler;
	}

	public TagManager getTagManager() {
		return tagManager;
	}

	/** The device's push tags */
	public static class TagManager {

		private final List<String> tags = new ArrayList<String>();

		/**
		 * Always empty: nothing adds tags, unlike Umeng's server tag list.
		 */
		public List<String> list() throws Exception {
			return new ArrayList<String>(tags);
		}

		public void reset() throws Exception {
			tags.clear();
		}
	}
}
