/*
 * Fills a GridView with SecondCourse items, each cell showing a title, a cover image and a center
 * icon chosen by the item's status. resetData copies a new list in and redraws. getView reuses a
 * recycled cell's ViewHolder or inflates a new cell, then picks the icon and image from status
 * before setting the title.
 */
package cn.synevik.nce2.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.synevik.nce2.R;
import cn.synevik.nce2.entity.SecondCourse;

import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class SecondCourseAdapter extends BaseAdapter {

	private List<SecondCourse> list = new ArrayList<SecondCourse>();
	private Context context;
	/**
	 * Holds the item bound most recently, replaced on each getView call.
	 */
	private SecondCourse secondCourseItem;
	GridView listView;

	
	public SecondCourseAdapter(Context context, GridView listView) {
		this.context = context;
		this.listView = listView;
	}
	
	public void resetData(List<SecondCourse> dataList) {
		this.list.clear();
		list.addAll(dataList);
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

		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_course_grid, null);

			viewHolder = new ViewHolder();
			viewHolder.item_course_tv = (TextView) convertView.findViewById(R.id.item_course_tv);
			viewHolder.item_course_iv = (ImageView) convertView.findViewById(R.id.item_course_iv);
			viewHolder.item_course_center_icon = (ImageView) convertView.findViewById(R.id.item_course_center_icon);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

			secondCourseItem = list.get(position);
			
			// Status 0 gives a lock icon and status 1 a starting icon, both over the fixed
			// bg_course image; only status 2 loads the item's own img through Ion, with a playing
			// icon. Any other status leaves both images as the reused cell last had them.
			switch (secondCourseItem.status) {
			case 0:
				viewHolder.item_course_center_icon.setImageResource(R.drawable.icon_course_playing_lock);
				// Setting the cover again here resets a recycled cell that earlier showed a
				// downloaded image for a status-2 item.
				viewHolder.item_course_iv.setImageResource(R.drawable.bg_course);
				break;
			case 1:
				viewHolder.item_course_center_icon.setImageResource(R.drawable.icon_course_starting);
				viewHolder.item_course_iv.setImageResource(R.drawable.bg_course);
				break;
			case 2:
				Ion.with(context, secondCourseItem.img).withBitmap().placeholder(R.drawable.bg_course).error(R.drawable.bg_course).intoImageView(viewHolder.item_course_iv);
				viewHolder.item_course_center_icon.setImageResource(R.drawable.icon_course_playing);
				break;
			
			default:
				break;
			}

			viewHolder.item_course_tv.setText(secondCourseItem.title);

		return convertView;
	}

	private class ViewHolder {
		TextView item_course_tv;
		ImageView item_course_iv, item_course_center_icon;
	}
}
