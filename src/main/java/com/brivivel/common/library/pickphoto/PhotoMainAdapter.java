/*
 * Feeds the publish screen's photo grid from a list of chosen paths, adding a trailing add cell
 * while fewer than four are chosen. Each cell shows either a cached thumbnail or the platform add
 * icon. Every bind resets the cell's progress overlay, so a caller showing upload progress must
 * set it again after the grid rebinds.
 */
package com.brivivel.common.library.pickphoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brivivel.iquanlin.R;

import java.util.List;

/**
 * 发布界面的图片格子：已选图片，不足 4 张时最后一格是“添加”
 */
public class PhotoMainAdapter extends BaseAdapter {

	private static final int MAX = 4;

	private final Context context;
	private final List<String> paths;

	public PhotoMainAdapter(Context context, List<String> paths) {
		this.context = context;
		this.paths = paths;
	}

	@Override
	public int getCount() {
		// Example: 2 paths give 3 cells, the third being the add cell. 4 paths give 4 cells and no
		// add cell.
		return paths.size() < MAX ? paths.size() + 1 : paths.size();
	}

	/** 图片路径；“添加”格为 null */
	@Override
	public String getItem(int position) {
		return position < paths.size() ? paths.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled cells keep their holder in the view tag, so findViewById runs only once per
		// inflated cell.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.pickphoto_main_item, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.pickphoto_image);
			holder.sinkingView = (SinkingView) convertView.findViewById(R.id.pickphoto_sinking);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String path = getItem(position);
		if (path != null) {
			// The scale type is set on every bind because a recycled view may last have shown the
			// other kind of cell.
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			PhotoStore.showThumb(holder.imageView, path);
		} else {
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
			holder.imageView.setImageResource(android.R.drawable.ic_menu_add);
		}
		// Clears any progress left over from the cell this view showed before.
		holder.sinkingView.clear();
		return convertView;
	}

	/** 每个格子根 View 的 tag */
	public static class ViewHolder {
		public ImageView imageView;
		public SinkingView sinkingView;
	}
}
