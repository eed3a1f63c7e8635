/*
 * Feeds a ListView with LiveLesson rows, each showing a title, a created time, a coin count and an
 * image loaded with Ion. resetData copies a new list in and triggers a redraw. getView inflates a
 * row once, keeps its child views in a ViewHolder stored as the row's tag, and rebinds them for
 * each position the list shows.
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
import cn.synevik.nce2.entity.LiveLesson;

import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class LiveLessonAdapter extends BaseAdapter {

	/**
	 * The adapter's own copy of the items. resetData swaps its contents, so adding to or removing
	 * from the list a caller passed in has no effect until the next reset.
	 */
	private List<LiveLesson> list = new ArrayList<LiveLesson>();
	private Context context;
	/**
	 * Scratch slot for the item being bound, overwritten on every getView call.
	 */
	private LiveLesson lesson;
	ListView listView;

	
	public LiveLessonAdapter(Context context, ListView listView) {
		this.context = context;
		this.listView = listView;
	}
	
	public void resetData(List<LiveLesson> dataList) {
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

		// A null convertView means no recycled row is available, so a new row is inflated and its
		// holder stored as the tag that the else branch reads back.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_livelesson, null);

			viewHolder = new ViewHolder();
			viewHolder.item_course_title = (TextView) convertView.findViewById(R.id.item_course_title);
			viewHolder.item_course_time = (TextView) convertView.findViewById(R.id.item_course_time);
			viewHolder.item_course_coin = (TextView) convertView.findViewById(R.id.item_course_coin);
			viewHolder.item_course_iv= (ImageView) convertView.findViewById(R.id.item_course_iv);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

			lesson = list.get(position);
			
		  Ion.with(context, lesson.img).withBitmap().placeholder(R.drawable.bg_course).error(R.drawable.bg_course).intoImageView(viewHolder.item_course_iv);
		  
		  viewHolder.item_course_title.setText(lesson.title);
		  viewHolder.item_course_time.setText("时间："+ lesson.created);
		  viewHolder.item_course_coin.setText("需要："+ lesson.coin + "金币");

		return convertView;
	}

	private class ViewHolder {
		TextView item_course_title;
		TextView item_course_time;
		TextView item_course_coin;
		ImageView item_course_iv;
	}
}
