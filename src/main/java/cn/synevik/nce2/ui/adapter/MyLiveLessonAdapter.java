/*
 * Lists MyLiveLesson items in a ListView, each row showing a title, a created time and an image
 * loaded with Ion, with bg_course as the placeholder and as the fallback when the load fails.
 * resetData copies a new list in and asks the view to redraw. getView inflates a row only when no
 * recycled view is supplied and keeps its children in a ViewHolder tag for reuse.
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
import cn.synevik.nce2.entity.MyLiveLesson;

import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class MyLiveLessonAdapter extends BaseAdapter {

	private List<MyLiveLesson> list = new ArrayList<MyLiveLesson>();
	private Context context;
	private MyLiveLesson lesson;
	ListView listView;

	public MyLiveLessonAdapter(Context context, ListView listView) {
		this.context = context;
		this.listView = listView;
	}

	public void resetData(List<MyLiveLesson> dataList) {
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
		// The id is simply the position, so it changes when items are inserted or removed and does
		// not follow a particular lesson.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_mylivelesson, null);

			viewHolder = new ViewHolder();
			viewHolder.adapter_tv_title_id = (TextView) convertView.findViewById(R.id.adapter_tv_title_id);
			viewHolder.adapter_tv_time_id = (TextView) convertView.findViewById(R.id.adapter_tv_time_id);
			viewHolder.adapter_iv_img_id= (ImageView) convertView.findViewById(R.id.adapter_iv_img_id);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		lesson = list.get(position);

		  Ion.with(context, lesson.img).withBitmap().placeholder(R.drawable.bg_course).error(R.drawable.bg_course).intoImageView(viewHolder.adapter_iv_img_id);
		  
		  viewHolder.adapter_tv_title_id.setText(lesson.title);
		  // created is appended as is after a fixed label, with no date formatting.
		  viewHolder.adapter_tv_time_id.setText("时间："+ lesson.created);

		return convertView;
	}

	private class ViewHolder {
		TextView adapter_tv_title_id;
		TextView adapter_tv_time_id;
		ImageView adapter_iv_img_id;
	}
}
