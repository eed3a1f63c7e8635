/*
 * Lists topics page by page in an XListView and opens a topic's detail screen when a row is
 * tapped. initWidget starts a short CountDownTimer whose late tick loads page 1. Pull-to-refresh
 * resets page to 1 and load-more increments it, and both go through getData. getData posts the
 * page number and, on success, hands the returned list to the adapter. vickeyTopicList is the
 * shared list that item clicks read from.
 */
package cn.synevik.nce2.ui.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.synevik.library.NetWorkUtil;
import cn.synevik.library.xlistview.XListView;
import cn.synevik.nce2.NCE2;
import cn.synevik.nce2.R;
import cn.synevik.nce2.entity.Topic;
import cn.synevik.nce2.ui.activity.VickeyTopicInfoActivity;
import cn.synevik.nce2.ui.adapter.TopicAdapter;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.lang.reflect.Type;
import java.util.List;

public class TopicFragment extends BaseFragment {
	private CountDownTimer timer;
	ProgressBar progressbar;
	XListView xListView;
	TopicAdapter adapter;
	List<Topic> vickeyTopicList;
	/**
	 * Page counter sent as p; starts at 1, reset by onRefresh and advanced by onLoadMore.
	 */
	int page = 1;

	public TopicFragment(NCE2 application, Activity activity, Context context) {
		super(application, activity, context);
	}

	public TopicFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_topic, container, false);
		
		initWidget(view);
		return view;
	}

	@Override
	public void onDestroyView() {
		// timer is created and started in initWidget before the view is returned, so it is
		// non-null here.
		timer.cancel();
		super.onDestroyView();
	}

	public void onResume() {
		super.onResume();
	}
	public void initWidget(View view) {		
		progressbar=(ProgressBar)view.findViewById(R.id.progressbar);
		timer  = new CountDownTimer(900, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Only the tick with 100 to 199 ms left loads page 1, e.g. 150 / 100 = 1; earlier
                // ticks show the progress bar.
                if (millisUntilFinished / 100 == 1) {
                    getData("1");
                }else{
                	progressbar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {
            }
        };
        // Started regardless of network; getData itself makes no request when offline.
        timer.start();
		xListView = (XListView) view.findViewById(R.id.xListView);
		xListView.setXListViewListener(xListViewListener);
		xListView.setPullLoadEnable(true);
		adapter = new TopicAdapter(getActivity(), xListView);
		
		xListView.setAdapter(adapter);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent it = new Intent(getActivity(),VickeyTopicInfoActivity.class);
				Bundle bundle = new Bundle();
				// The row id arg3 is the index here, so this relies on the adapter's item ids
				// matching positions in vickeyTopicList.
				bundle.putSerializable("TopicSerializable", vickeyTopicList.get((int) arg3));//传递列表对象
				it.putExtras(bundle);
				startActivity(it);
			}
		});
	}
	private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			// When offline this stops both indicators and warns but does not return; getData then
			// makes no request because it checks the network too.
			if (!NetWorkUtil.networkCanUse(getActivity())) {
				xListView.stopLoadMore();
				xListView.stopRefresh();
				if (isAdded()) {
					showToast("网络连接失败，请检查您的网络连接。", Toast.LENGTH_LONG);
				}
			}
			page = 1;
			getData(page + "");
		}

		@Override
		public void onLoadMore() {
			if (!NetWorkUtil.networkCanUse(getActivity())) {
				xListView.stopLoadMore();
				xListView.stopRefresh();
				if (isAdded()) {
					showToast("网络连接失败，请检查您的网络连接。", Toast.LENGTH_LONG);
				}
				return;
			}
			// page only advances once a non-empty list has been loaded; otherwise the load-more
			// footer is just closed.
			if (null != vickeyTopicList){
				if (0!=vickeyTopicList.size()){
					page++;
					Log.e("", page+"");
					getData(page+"");
					// Scrolls to the top because each loaded page is passed whole to resetData.
					xListView.setSelection(0);
				}else{
					xListView.stopLoadMore();
				}
			}else{
				xListView.stopLoadMore();
			}
		}
	};
	private void getData(String page) {
		if (NetWorkUtil.networkCanUse(getActivity())) {
			Ion.with(getActivity(), "https://api.lessonpay.example/nce3topic/list")
					.setBodyParameter("p", page)
					.setBodyParameter("auth", getAuth())
					.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
				@Override
				public void onCompleted(Exception e, JsonObject result) {
					// Both list indicators and the progress bar are reset first so they stop on
					// every outcome.
					xListView.stopLoadMore();
					xListView.stopRefresh();
					progressbar.setVisibility(View.GONE);
					if (e != null) {
						if (isAdded()) {
							showToast(R.string.tips_ion_exception, Toast.LENGTH_SHORT);
						}
					} else {
						String code = result.get("code").getAsString();
						if ("200".equals(code)) {
							Log.e("", "200");
							
							xListView.setVisibility(View.VISIBLE);
							
							Type type = new TypeToken<List<Topic>>() {
							}.getType();
							List<Topic> list = gson.fromJson(result.get("msg"), type);
							// An empty or null page keeps the previous vickeyTopicList, so the
							// rows shown and the click targets stay as they were, e.g. if page 3
							// comes back empty, page 2 remains displayed.
							if (null != list && list.size() > 0) {
								vickeyTopicList = list;
							}	
							
							if (null != vickeyTopicList){
								if (0!=vickeyTopicList.size()){
									adapter.resetData(vickeyTopicList);
								}
							}else{
								Log.d("=======1=====>", "NULL");
							}
						} else if("401".equals(code)){
						}else if (isAdded()) {
							Toast.makeText(getActivity(),result.get("msg").getAsString(), Toast.LENGTH_LONG).show();
						}
					}
				}
			});
		}
	}
}
