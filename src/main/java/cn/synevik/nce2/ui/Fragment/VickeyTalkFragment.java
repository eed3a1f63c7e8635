/*
 * Shows a paged list of feed entries fetched over HTTP with Ion, and opens a detail activity when
 * an entry is tapped. initWidget wires the views and starts a short timer that loads page 1.
 * Pull-to-refresh and load-more both request pages through getData, whose callback clears the
 * loading indicators and passes the parsed entries to the adapter. The page counter and
 * vickeyTalkList are shared between the listener and that callback.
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
import cn.synevik.nce2.entity.VickeyTalkInfo;
import cn.synevik.nce2.ui.activity.VickeyTalkInfoActivity;
import cn.synevik.nce2.ui.adapter.VickeyTalkAdapter;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.lang.reflect.Type;
import java.util.List;

public class VickeyTalkFragment extends BaseFragment {

	XListView xListView;
	ProgressBar progressbar;
	/**
	 * vickeyTalkList holds the last non-empty page parsed in getData and stays null until one
	 * arrives; item clicks index into it.
	 */
	List<VickeyTalkInfo> vickeyTalkList;VickeyTalkAdapter adapter;
	/**
	 * Created in initWidget and cancelled in onDestroyView, so initWidget must have run before the
	 * view is destroyed.
	 */
	private CountDownTimer timer;
	
	public VickeyTalkFragment(NCE2 application, Activity activity,
			Context context) {
		super(application, activity, context);
	}

	public VickeyTalkFragment() {
	}
	
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_vickeytalk, container, false);

		initWidget(view);
		return view;
	}

	@Override
	public void onDestroyView() {
		timer.cancel();
		super.onDestroyView();
	}
	public void initWidget (View view) {
		progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
		// Shows the progress bar while ticking and loads the first page on the last tick
		timer=new CountDownTimer(900, 100) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				// With a 100 ms interval, the integer division is 1 only while 100–199 ms remain.
				// For example, 150/100 = 1 loads page "1", while 850/100 = 8 only keeps the
				// progress bar visible.
				if(millisUntilFinished/100 == 1){
					getData("1");
				}else{
					progressbar.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onFinish() {
			}
		};
		
		timer.start();
		
		
		xListView = (XListView) view.findViewById(R.id.xListView);
		xListView.setXListViewListener(xListViewListener);
		xListView.setPullLoadEnable(true);

		adapter = new VickeyTalkAdapter(getActivity(), xListView);
		xListView.setAdapter(adapter);
		xListView
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(getActivity(),
						VickeyTalkInfoActivity.class);
				// List positions are one ahead of vickeyTalkList, so position 1 opens the entry at
				// index 0.
				it.putExtra("FID", vickeyTalkList.get(position-1).id);
				startActivity(it);
			}
		});
	}
	
	/**
	 * Current page number, reset to 1 on refresh and advanced on load-more; getData's parameter of
	 * the same name shadows it.
	 */
	int page=1;
	private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			// When offline, the indicators are stopped and a toast is shown, but execution
			// continues; getData repeats the network check, so no request is sent.
			if (!NetWorkUtil.networkCanUse(getActivity())) {
				xListView.stopLoadMore();
				xListView.stopRefresh();
				if (isAdded()) {
					showToast(
							"网络连接失败，请检查您的网络连接。",
							Toast.LENGTH_LONG);
				}
			}
			page = 1;
			getData("1");

		}
		@Override
		public void onLoadMore() {
			if (!NetWorkUtil.networkCanUse(getActivity())) {
				xListView.stopLoadMore();
				xListView.stopRefresh();
				if (isAdded()) {
					showToast(
							"网络连接失败，请检查您的网络连接。",
							Toast.LENGTH_LONG);
				}
				return;
			}
			// Paging advances only after a page with entries has loaded; otherwise the footer
			// loading state is just stopped.
			if(vickeyTalkList != null){
				if(vickeyTalkList.size() != 0){
					page++;
					Log.e("", page+"");
					getData(page+"");
					// Each loaded page replaces the list rather than extending it, so the view
					// returns to the top.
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
			Ion.with(getActivity(), "https://api.app.example/nce3feed/list")
			.setBodyParameter("p",page)
			.setBodyParameter("auth", getAuth())
			.asJsonObject()
			.setCallback(
					new FutureCallback<JsonObject>() {
						@Override
						public void onCompleted(Exception e,
								JsonObject result) {
							Log.e("------------->\t", result+"");
							// Runs on success and failure alike, so the indicators and progress
							// bar are cleared before the result is inspected.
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
									Type listType = new TypeToken<List<VickeyTalkInfo>>() {}.getType();
									List<VickeyTalkInfo> lst = gson.fromJson(result.get("msg"), listType);
									// An empty or missing list keeps the previous entries, so
									// loading past the last page leaves the earlier page shown
									// even though page was incremented.
									if (lst != null && lst.size() > 0) {
										vickeyTalkList = lst;
									}
									if (vickeyTalkList != null) {
										if(vickeyTalkList.size() != 0){
										adapter.resetData(vickeyTalkList);
										}
									}else{
										Log.d("=======1=====>","NULL");
									}
								} else if ("401".equals(code)) {
									// 401 is ignored here
								} else if (isAdded()) {
										// Any other code shows the server's "msg" field as plain
										// text.
										Toast.makeText(
												getActivity(),
												result.get("msg")
														.getAsString(),
												Toast.LENGTH_LONG).show();

								}
							}
						}
					});
		}
	}

}
