/*
 * List adapter that shows, for each Test entry, the last path segment of its url as the row text.
 * Rows reuse convertView when one is offered. The list reference is kept as given rather than
 * copied, so changes to it appear after notifyDataSetChanged.
 */
package cn.synevik.nce2.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.synevik.nce2.R;
import cn.synevik.nce2.entity.Test;

import java.io.File;
import java.util.List;

/**
 * 缓存列表：每行显示文件名
 */
public class FragmentDownloadVoidAdapter extends BaseAdapter {

	private Context context;
	private List<Test> list;

	public FragmentDownloadVoidAdapter(Context context, List<Test> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_fragment_download_void_item, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.adapter_fragment_download_item_tv);
		// For example, a url of "/sdcard/x/lesson1.mp4" shows "lesson1.mp4". A null url makes new
		// File throw NullPointerException.
		tv.setText(new File(list.get(position).getUrl()).getName());
		return convertView;
	}
}
