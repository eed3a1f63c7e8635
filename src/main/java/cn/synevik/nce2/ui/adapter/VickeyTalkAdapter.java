/*
 * Binds a list of VickeyTalkInfo entries to rows that show text, an optional image, a time and two
 * counters, and lets the user praise a row. resetData replaces the adapter's own copy of the data,
 * and getView fills recycled rows through a ViewHolder kept in each row's tag. A tap on the pcount
 * counter builds a Handler for that row and passes it to postPraise, which posts the entry id with
 * the cached auth value. On a 200 reply the Handler plays the add-one animation, raises the count
 * in both the list item and the row, and stops further taps on that counter.
 */
package cn.synevik.nce2.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.synevik.library.NetWorkUtil;
import cn.synevik.nce2.NCE2;
import cn.synevik.nce2.R;
import cn.synevik.nce2.entity.VickeyTalkInfo;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class VickeyTalkAdapter extends BaseAdapter {
	/**
	 * The adapter keeps its own copy, so the caller's list can change without affecting what is
	 * shown until the next resetData.
	 */
	private List<VickeyTalkInfo> list = new ArrayList<>();
	private Context context;
	private VickeyTalkInfo vickeyTalk;
	/**
	 * Read once when the adapter is built and sent with every praise request.
	 */
	String authId;
	ListView listView;
	Handler handler;
	String code;
	private Animation animation;
	TelephonyManager tm;
	
	public VickeyTalkAdapter(Context context, ListView listView) {
		this.context = context;
		this.listView = listView;
		authId = NCE2.mCache.getAsString("USER_AUTH");
		tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	// 加载出ListView里的内容显示到界面上
	public void resetData(List<VickeyTalkInfo> list2) {
		// Clearing before addAll stops a second reset from appending duplicates, and
		// notifyDataSetChanged makes the ListView rebind the visible rows.
		this.list.clear();
		this.list.addAll(list2);
		VickeyTalkAdapter.this.notifyDataSetChanged();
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
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// views are looked up once; later binds reuse them through the tag.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_vickeytalk_adapter, null);
			holder = new ViewHolder();
			holder.item_vickeytalk_tv = (TextView) convertView
					.findViewById(R.id.item_vickeytalk_tv);
			holder.item_vickeytalk_iv = (ImageView) convertView
					.findViewById(R.id.item_vickeytalk_iv);
			holder.item_vickeytalk_time = (TextView) convertView
					.findViewById(R.id.item_vickeytalk_time);
			holder.item_vickeytalk_pcount = (TextView) convertView
					.findViewById(R.id.item_vickeytalk_pcount);
			holder.item_vickeytalk_ccount = (TextView) convertView
					.findViewById(R.id.item_vickeytalk_ccount);
			holder.item_add_one_tv = (TextView) convertView.findViewById(R.id.item_add_one_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// This shared field is overwritten on every bind, so the click code below reads
		// list.get(position) instead.
		vickeyTalk = list.get(position);
		holder.item_vickeytalk_tv.setText(vickeyTalk.content);
		
		// An img equal to exactly this URL means the entry has no picture, so the view is hidden
		// and no load is started.
		if(vickeyTalk.img.equals("http://img.app.example/")){
			holder.item_vickeytalk_iv.setVisibility(View.GONE);		}else{
				// 复用的条目可能之前被隐藏
				holder.item_vickeytalk_iv.setVisibility(View.VISIBLE);
				Ion.with(context, vickeyTalk.img).withBitmap()
				// 以bg_course为占位图
				.placeholder(R.drawable.bg_course)
				// 加载过程中出现错误，也显示bg_course
				.error(R.drawable.bg_course)
				// 加载新的图片，然后直接设置到ImageView里
				.intoImageView(holder.item_vickeytalk_iv);
		}

		holder.item_vickeytalk_time.setText(vickeyTalk.created);
		// Appending an empty string hands setText a CharSequence, and a null field shows as the
		// text null.
		holder.item_vickeytalk_pcount.setText(vickeyTalk.pcount + "");
		holder.item_vickeytalk_ccount.setText(vickeyTalk.ccount + "");

		holder.item_vickeytalk_pcount
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						notifyDataSetChanged();

						// Created inside onClick on the UI thread, so handleMessage also runs
						// there and may touch this row's views.
						handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);

								if (msg.what == 1) {
									// 加载动画
									animation = AnimationUtils.loadAnimation(
											context, R.anim.add_one);
									holder.item_add_one_tv
											.setVisibility(View.VISIBLE);
									holder.item_add_one_tv
											.startAnimation(animation);
									Handler handler = new Handler();
									Runnable runnable = new Runnable() {
										@Override
										public void run() {
											holder.item_add_one_tv
													.setVisibility(View.GONE);
										}
									};
									handler.postDelayed(runnable, 1000);

									// 点赞状态下，+1
									String pcount = list.get(position).pcount;
									int counts = Integer.parseInt(pcount);
									counts = counts + 1;
									list.get(position).pcount = counts + "";
									holder.item_vickeytalk_pcount.setText(counts + "");
									holder.item_vickeytalk_pcount.setClickable(false);
								}

							}
						};
						postPraise(list.get(position).id, handler);
					}
				});

		return convertView;
	}

	/**
	 * 提交点赞
	 * 
	 * @param fid 条目id
	 * @param handler 点赞成功后更新这一行
	 */
	private void postPraise(String fid, final Handler handler) {
		// With no usable network the method returns without sending, so the tap has no visible
		// effect.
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
							// A null result or a reply without code throws here, and the catch
							// turns that into a null code so the 200 and 401 branches do not
							// match.
							try {
								code = result.get("code").getAsString();
							} catch (Exception e2) {
								code = null;
								Log.e("", "" + e2);
							}

							// A 200 reply triggers the row update, a 401 is ignored, and any other
							// reply shows the server's msg as a long toast; with no result nothing
							// is shown.
							if ("200".equals(code)) {
								// 创建一个消息对象
								Message m = new Message();
								// 设置消息值
								m.what = 1;
								handler.sendMessage(m);
							} else if ("401".equals(code)) {

							} else if (result != null) {
								Toast.makeText(context,
										result.get("msg").getAsString(), Toast.LENGTH_LONG)
										.show();
							}

						}

					});
		}

	}

	public class ViewHolder {
		TextView item_vickeytalk_tv, item_vickeytalk_time,
				item_vickeytalk_pcount, item_vickeytalk_ccount, item_add_one_tv;
		ImageView item_vickeytalk_iv;
		
	}
}
