/*
 * Binds Topic items into XListView rows showing the avatar, user name, created time, title,
 * content, view count and reply count. resetData copies a new list in and redraws. getView
 * inflates a row only when none is recycled, stores its child views in a ViewHolder tag, and fills
 * them from the topic at that position, with fixed fallbacks for an empty user name or avatar.
 */
package cn.synevik.nce2.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.synevik.library.xlistview.XListView;
import cn.synevik.nce2.R;
import cn.synevik.nce2.entity.Topic;

import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends BaseAdapter {

	private List<Topic> list = new ArrayList<Topic>();
	private Context context;
	XListView listView;
	private Topic topic;
	
	public TopicAdapter(Context context, XListView listView) {
		this.context = context;
		this.listView = listView;
	}
	
	public void resetData(List<Topic> dataList) {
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
			convertView = View.inflate(context, R.layout.item_topic_adapter , null);

			viewHolder = new ViewHolder();
			viewHolder.item_topic_avatar 	= (ImageView) 	convertView.findViewById(R.id.item_topic_avatar);
			viewHolder.item_topic_userName_tv 		 	= (TextView) 	convertView.findViewById(R.id.item_topic_userName_tv);
			viewHolder.item_topic_time_tv 			 	= (TextView) 	convertView.findViewById(R.id.item_topic_time_tv);
			viewHolder.item_topic_titile_tv 			= (TextView) 	convertView.findViewById(R.id.item_topic_titile_tv);
			viewHolder.item_topic_content_tv 			= (TextView) 	convertView.findViewById(R.id.item_topic_content_tv);
			viewHolder.item_topic_views_tv 		 		= (TextView) 	convertView.findViewById(R.id.item_topic_views_tv);
			viewHolder.item_topic_ccount 		 		= (TextView) 	convertView.findViewById(R.id.item_topic_ccount);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		topic = list.get(position);
		
		Log.e("adapterID:", topic.id+""); 
		
		// replaceAll treats its first argument as a regex matching a carriage return followed by a
		// line feed, so a\r\nb becomes ab while a lone line feed is kept; a null content throws
		// NullPointerException here.
		String content = topic.content.replaceAll("\r\n", "");  
		
		viewHolder.item_topic_content_tv.setText(content);
		
		// An empty username is replaced by a fixed display name; a null one makes equals throw
		// NullPointerException.
		if (topic.username.equals("")) {
			viewHolder.item_topic_userName_tv.setText("Lumen新概念官方");
		}else {
			viewHolder.item_topic_userName_tv.setText(topic.username);
		}
		
		// With no avatar a bundled logo is shown and no download starts; otherwise Ion loads the
		// avatar string.
		if (topic.avatar.equals("")) {
			viewHolder.item_topic_avatar.setImageResource(R.drawable.vickey_logo);
		}else {
				
	    // intoImageView puts only the latest request's image into a reused row, and shows the
	    // placeholder meanwhile and the fallback on a failed download.
	    Ion.with(context, topic.avatar).withBitmap().placeholder(R.drawable.bg_course).error(R.drawable.bg_course).intoImageView(viewHolder.item_topic_avatar);
		}
		
		viewHolder.item_topic_titile_tv.setText(topic.title);
		
		viewHolder.item_topic_time_tv.setText(topic.created);
		
		// Concatenating with an empty string turns the count into a String before setText.
		viewHolder.item_topic_views_tv.setText(topic.views + "");
		
		viewHolder.item_topic_ccount.setText(topic.reply + "");

		return convertView;
	}
	
	
	   /**
	    * Holds a row's child views so that rebinding a recycled row skips the findViewById
	    * lookups.
	    */
	   public class ViewHolder {
		TextView item_topic_userName_tv;
		TextView item_topic_time_tv;
		TextView item_topic_titile_tv;
		TextView item_topic_content_tv;
		TextView item_topic_views_tv;
		TextView item_topic_ccount;
		ImageView item_topic_avatar;
	}
}
