/*
 * Binds Message items into XListView rows showing the sender name, a formatted time, the content
 * text and a read or unread icon. resetData copies a new list in and triggers a redraw. getView
 * reuses a recycled row when one is given, and otherwise inflates and scales a new one and keeps
 * its children in a ViewHolder tag.
 */
package cn.synevik.nce2.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.synevik.library.DateUtil;
import cn.synevik.library.RelayoutViewTool;
import cn.synevik.library.xlistview.XListView;
import cn.synevik.nce2.NCE2;
import cn.synevik.nce2.R;
import cn.synevik.nce2.entity.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

	private List<Message> list = new ArrayList<Message>();
	private Context context;
	XListView listView;
	private Message message;
	
	public MessageAdapter(Context context, XListView listView) {
		this.context = context;
		this.listView = listView;
	}
	
	public void resetData(List<Message> dataList) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_massagelist , null);
			// Scaling runs only on newly inflated rows, so each view is scaled once; a recycled
			// row already carries its scaled layout.
			RelayoutViewTool.relayoutViewWithScale(convertView, NCE2.screenWidthScale);
			viewHolder = new ViewHolder();
			viewHolder.tv_adapter_message_name 		= (TextView) 	convertView.findViewById(R.id.tv_adapter_message_name);
			viewHolder.tv_adapter_message_time 		= (TextView) 	convertView.findViewById(R.id.tv_adapter_message_time);
			viewHolder.tv_adapter_message_content 	= (TextView) 	convertView.findViewById(R.id.tv_adapter_message_content);
			viewHolder.iv_adapter_message_photo 		= (ImageView) 	convertView.findViewById(R.id.iv_adapter_message_photo);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// message keeps only the row most recently bound and is replaced on each call.
		message = list.get(position);
		
		Log.e("message.status:", message.status + "");
		
		// Only statuses 1 and 0 set the icon; any other value keeps whichever icon the view showed
		// for its previous item.
		if (message.status == 1) {
			viewHolder.iv_adapter_message_photo.setImageResource(R.drawable.message_isread);
		}
		if (message.status == 0) {
			viewHolder.iv_adapter_message_photo.setImageResource(R.drawable.message_notread);
		}
		
		viewHolder.tv_adapter_message_name.setText(message.uname);
		// created goes through DateUtil.getTimeStr before display instead of being shown raw.
		viewHolder.tv_adapter_message_time.setText(DateUtil.getTimeStr(message.created));  //获取时间转换
		viewHolder.tv_adapter_message_content.setText(message.content);

		return convertView;
	}
	
	
	private class ViewHolder {
		TextView tv_adapter_message_name;
		TextView tv_adapter_message_time;
		TextView tv_adapter_message_content;
		ImageView iv_adapter_message_photo;
	}
}
