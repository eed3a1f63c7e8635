/*
 * List adapter for the home course levels; each row shows a HomeItem's image resource and title.
 * resetData replaces the contents of the adapter's own list and notifies the view. getView
 * recycles rows through a ViewHolder kept in the view's tag, so the child views are looked up only
 * once per inflated row.
 */
package cn.synevik.nce2.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.synevik.nce2.R;
import cn.synevik.nce2.entity.HomeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页课程级别：封面（drawable）与标题
 */
public class HomeAdapter extends BaseAdapter {

	/**
	 * Owned by the adapter: resetData copies entries in, so later changes to the caller's list are
	 * not seen until the next reset.
	 */
	private List<HomeItem> list = new ArrayList<HomeItem>();
	private Context context;
	ListView listView;

	public HomeAdapter(Context context, ListView listView) {
		this.context = context;
		this.listView = listView;
	}

	public void resetData(List<HomeItem> dataList) {
		this.list.clear();
		list.addAll(dataList);
		// Needed so the ListView redraws with the new rows.
		notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_home, null);
			viewHolder = new ViewHolder();
			viewHolder.home_iv_id = (ImageView) convertView.findViewById(R.id.home_iv_id);
			viewHolder.home_tv_id = (TextView) convertView.findViewById(R.id.home_tv_id);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HomeItem item = list.get(position);
		// getImg must return a drawable resource id, since it is passed to setImageResource.
		viewHolder.home_iv_id.setImageResource(item.getImg());
		viewHolder.home_tv_id.setText(item.getTitle());
		return convertView;
	}

	private class ViewHolder {
		ImageView home_iv_id;
		TextView home_tv_id;
	}
}
