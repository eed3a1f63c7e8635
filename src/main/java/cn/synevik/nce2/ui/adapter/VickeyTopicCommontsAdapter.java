/*
 * Binds VickeyTopicCommonts entries to rows that show a rounded avatar, the author's name,
 * HTML-formatted text, a time and a praise label with the current count. getView fills recycled
 * rows through a ViewHolder kept in each row's tag and attaches a tap listener to the label. A tap
 * builds a Handler for that row and passes it with the comment's cid to postPraise, which posts it
 * with the cached auth value. On a 200 reply the Handler raises the count in the list item and the
 * label, then makes the label no longer clickable.
 */
package cn.synevik.nce2.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.synevik.library.MyListView;
import cn.synevik.library.NetWorkUtil;
import cn.synevik.library.RoundedImageView;
import cn.synevik.library.StringUtil;
import cn.synevik.nce2.NCE2;
import cn.synevik.nce2.R;
import cn.synevik.nce2.entity.VickeyTopicCommonts;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class VickeyTopicCommontsAdapter extends BaseAdapter {
	/**
	 * The adapter keeps its own copy; resetData clears it before refilling, so a reset never
	 * appends duplicates.
	 */
	private List<VickeyTopicCommonts> list = new ArrayList<>();
    private Context context;
	private VickeyTopicCommonts comment;
	String authId;
	MyListView listView;
	Handler handler;
	String code;
	
	
	public VickeyTopicCommontsAdapter(Context context, MyListView listView) {
		this.context = context;
		this.listView = listView;
		authId = NCE2.mCache.getAsString("USER_AUTH");
	}
	// 加载出ListView里的内容显示到界面上
	public void resetData(List<VickeyTopicCommonts> list2) {
		this.list.clear();
		this.list.addAll(list2);
		VickeyTopicCommontsAdapter.this.notifyDataSetChanged();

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
		final ViewHolder holder;
		// The layout is inflated only when no recycled row is given; otherwise the holder stored
		// in the row's tag is reused.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_vickeytopic_commonts_adapter, null);
			holder = new ViewHolder();

			holder.item_commonts_avatar = (RoundedImageView) convertView.findViewById(R.id.item_commonts_avatar);
			holder.item_commonts_userName_tv = (TextView) convertView.findViewById
					(R.id.item_commonts_userName_tv);
            holder.item_commonts_content_tv = (TextView) convertView.findViewById(R.id.item_commonts_content_tv);
            holder.item_commonts_time_tv = (TextView) convertView.findViewById(R.id.item_commonts_time_tv);
			holder.item_commonts_reply_tv = (TextView) convertView.findViewById(R.id.item_commonts_reply_tv);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        comment = list.get(position);

        // Logs the name and avatar of every bound row, printing null for a missing value.
        Log.e("Name:",comment.username+"");
        Log.e("av:",comment.avatar+"");
        holder.item_commonts_userName_tv.setText(comment.username);
        // intoImageView 只把最后一次请求的图片放进复用的行
        Ion.with(context, comment.avatar).withBitmap().placeholder(R.drawable.bg_course).error(R.drawable.bg_course).intoImageView(holder.item_commonts_avatar);

		// Content is parsed as HTML so its markup shows as styled text. Empty content explicitly
		// clears the field so a recycled row does not keep the previous comment's text.
		if(!StringUtil.isEmpty(comment.content)){
			holder.item_commonts_content_tv.setText(Html.fromHtml(comment.content));
		}else{
			holder.item_commonts_content_tv.setText("");
		}


		holder.item_commonts_time_tv.setText(comment.created);

		holder.item_commonts_reply_tv.setText("赞("+comment.pcount+")");
		// A fresh listener replaces the previous one on each bind and captures this call's
		// position and holder.
		holder.item_commonts_reply_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Created inside onClick on the UI thread, so handleMessage runs there and can
				// update the label directly.
				handler=new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if(msg.what==1){
							// For example, pcount "3" turns the label 赞(3) into 赞(4) and stores
							// "4" in the list item, so a later rebind shows the same count. A
							// non-integer pcount makes parseInt throw.
							String pcount = list.get(position).pcount;
							int counts = Integer.parseInt(pcount);
							counts =counts+1;
							list.get(position).pcount = counts + "";
							holder.item_commonts_reply_tv.setText("赞("+counts+")");
							holder.item_commonts_reply_tv.setClickable(false);

						}
					}
				};
				postPraise(list.get(position).cid, handler);
			}
		});

		return convertView;
	}

	/**
	 * 提交评论点赞
	 *
	 * @param cid 评论id
	 * @param handler 点赞成功后更新这一行
	 */
	private void postPraise(String cid, final Handler handler) {
		// With no usable network nothing is sent and the tap has no visible effect.
		if (NetWorkUtil.networkCanUse(context)) {
			Ion.with(context, "https://api.app.example/nce3topic/praise")
			// 请求参数
			.setMultipartParameter("cid", cid)
			// 请求参数
					.setMultipartParameter("auth", authId)
					// 将其转成JsonObject
					.asJsonObject()
					// 请求完成后执行一个回调
					.setCallback(new FutureCallback<JsonObject>() {
						// 完成回调函数，如果没有异常，e将为空
						@Override
						public void onCompleted(Exception e, JsonObject result) {
							// Logs the raw reply before parsing, or null when the request returned
							// none.
							Log.e("nce3topic/praise:",result+"");
							// A null result or a reply without code is caught here and leaves code
							// null, so neither the 200 nor the 401 branch matches.
							try {
					code = result.get("code").getAsString();
							}catch (Exception e2){
								code = null;
								Log.e("e2",e2+"");
							}
							// A 200 reply triggers the label update through the Handler, a 401 is
							// ignored, and any other reply shows the server's msg as a long toast;
							// with no result nothing is shown.
							if ("200".equals(code)) {
								// 创建一个消息对象
								Message m = new Message();
								// 设置消息值
								m.what = 1;
								handler.sendMessage(m);

								
							} else if ("401".equals(code)) {

							} else if (result != null) {
								Toast.makeText(context, result.get("msg").getAsString(), Toast.LENGTH_LONG).show();
							}

						}

					});
		}

	}

	public class ViewHolder {
		TextView item_commonts_userName_tv;
		TextView item_commonts_reply_tv;
		TextView item_commonts_time_tv;
		TextView item_commonts_content_tv;
		RoundedImageView item_commonts_avatar;

	}

}
