/*
 * Binds VickeyTalkComments entries to rows that show the author's name, avatar, text and time.
 * resetData replaces the adapter's own copy of the data and triggers a rebind, and getView fills
 * each row through a ViewHolder kept in the row's tag. postPraise posts a feed id with the cached
 * auth value and reports a 200 reply to the handler field as message 1.
 */
package cn.synevik.nce2.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.synevik.library.MyListView;
import cn.synevik.library.NetWorkUtil;
import cn.synevik.nce2.NCE2;
import cn.synevik.nce2.R;
import cn.synevik.nce2.entity.VickeyTalkComments;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class VickeyTalkCommontsAdapter extends BaseAdapter {
	/**
	 * The adapter keeps its own copy; resetData clears it before refilling, so repeated resets do
	 * not pile up duplicates.
	 */
	private List<VickeyTalkComments> list = new ArrayList<>();
	private Context context;
	private VickeyTalkComments comment;
	String authId;
	MyListView listView;
	Handler handler;
	String code;
	
	
	public VickeyTalkCommontsAdapter(Context context, MyListView listView) {
		this.context = context;
		this.listView = listView;
		// Read once here and sent with every praise request.
		authId = NCE2.mCache.getAsString("USER_AUTH");
	}
	// 加载出ListView里的内容显示到界面上
	public void resetData(List<VickeyTalkComments> list2) {
		this.list.clear();
		this.list.addAll(list2);
		VickeyTalkCommontsAdapter.this.notifyDataSetChanged();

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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The layout is inflated and its views looked up only when no recycled row is given;
		// recycled rows reuse the holder from their tag.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_vickeytalk_commonts_adapter, null);
			holder = new ViewHolder();

			holder.item_commonts_avatar = (ImageView) convertView.findViewById(R.id.item_commonts_avatar);
			holder.item_commonts_userName_tv = (TextView) convertView.findViewById
					(R.id.item_commonts_userName_tv);
			holder.item_commonts_content_tv = (TextView) convertView.findViewById(R.id.item_commonts_content_tv);
			holder.item_commonts_time_tv = (TextView) convertView.findViewById(R.id.item_commonts_time_tv);
			holder.item_commonts_reply_tv = (TextView) convertView.findViewById(R.id.item_commonts_reply_tv);


			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// This shared field is overwritten on every bind and holds only the most recently bound
		// entry.
		comment = list.get(position);
		holder.item_commonts_userName_tv.setText(comment.username);
        // intoImageView 只把最后一次请求的图片放进复用的行
        Ion.with(context, comment.avatar).withBitmap().placeholder(R.drawable.bg_course).error(R.drawable.bg_course).intoImageView(holder.item_commonts_avatar);

        holder.item_commonts_content_tv.setText(comment.content);
		holder.item_commonts_time_tv.setText(comment.created);


		return convertView;
	}

	/**
	 * 提交点赞
	 *
	 * @param fid 条目id
	 */
	private void postPraise(String fid) {
		// Without a usable network nothing is sent and no callback runs.
		if (NetWorkUtil.networkCanUse(context)) {
			Ion.with(context, "https://api.app.example/nce3feed/praise")
			// 请求参数
			.setMultipartParameter("fid", fid)
			// 请求参数
					.setMultipartParameter("auth", authId)
					// 将其转成JsonObject
					.asJsonObject()
					// 请求完成后执行一个回调
					.setCallback(new FutureCallback<JsonObject>() {
						// 完成回调函数，如果没有异常，e将为空
						@Override
						public void onCompleted(Exception e, JsonObject result) {
							code = result.get("code").getAsString();
							// A 200 reply sends message what = 1 to the handler field, a 401 is
							// ignored, and any other code shows the server's msg as a long toast.
							if ("200".equals(code)) {
								// 创建一个消息对象
								Message m = new Message();
								// 设置消息值
								m.what = 1;
								handler.sendMessage(m);

							} else if ("401".equals(code)) {

							} else {
								Toast.makeText(context,
										result.get("msg").getAsString(), Toast.LENGTH_LONG)
										.show();
							}

						}

					});
		}

	}

	/**
	 * Caches a row's looked-up views so a recycled row skips findViewById.
	 */
	public class ViewHolder {
		TextView item_commonts_userName_tv;
		TextView item_commonts_reply_tv;
		TextView item_commonts_time_tv;
		TextView item_commonts_content_tv;
		ImageView item_commonts_avatar;

	}

}
