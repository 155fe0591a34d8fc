/*
 * Reuses BrowsePictureActivity's pager and layout but reads different extras and has no captions.
 */
package com.brivivel.linquan.ui.activity;

import com.brivivel.iquanlin.R;

import java.util.ArrayList;

import roboguice.inject.ContentView;

/**
 * 全屏浏览图片(无说明文字)：extras "allImagePaths" ArrayList&lt;String&gt;、"position" int
 */
@ContentView(R.layout.activity_browse_picture)
public class BrowseImageActivity extends BrowsePictureActivity {

	@Override
	protected void readExtras() {
		ArrayList<String> paths = getIntent().getStringArrayListExtra("allImagePaths");
		// A missing list leaves images null; the base initData then replaces it with an empty
		// array.
		images = paths == null ? null : paths.toArray(new String[paths.size()]);
		// An out-of-range position is reset to 0 by the base initData.
		index = getIntent().getIntExtra("position", 0);
	}
}
