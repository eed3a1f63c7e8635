/*
 * Shows coin recharge packages and a one-key bundle offer, then pays for the chosen one through
 * the AliPay SDK. onCreateView builds the views and, if the network is usable, starts a short
 * CountDownTimer whose late tick fetches the offer, the package list and the user's coin balance.
 * A grid tap stores the package id in price, and recharge_btn passes it to buyCourse
 * (btn_oneKeyOpen passes "99"), which asks the server for an order. goPay pays that order on a
 * worker thread and posts the result to alipayHandler. For code 9000, alipayHandler calls
 * checkPayResult, which confirms the order with the server and refreshes the balance.
 */
package cn.synevik.nce2.ui.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.synevik.library.NetWorkUtil;
import cn.synevik.library.alipay.Order;
import cn.synevik.library.alipay.Result;
import cn.synevik.nce2.NCE2;
import cn.synevik.nce2.R;
import cn.synevik.nce2.entity.Nce3User;
import cn.synevik.nce2.entity.OrderInfo;
import cn.synevik.nce2.entity.Recharge;
import cn.synevik.nce2.ui.adapter.RechargeAdapter;

import com.alipay.android.app.sdk.AliPay;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeFragment extends BaseFragment {
	private GridView recharge_gridview;
	private TextView o_price_tv,user_coin_tv,tv_01,tv_02,promotion_price_tv;
	private Button recharge_btn,btn_oneKeyOpen;
	private RechargeAdapter adapter;
	private LinearLayout oneKeyOpenSuccessLinear;
	/**
	 * Despite its name, holds the id of the selected Recharge package and is sent as cid by
	 * buyCourse; it is set to the first package's id when the list loads and replaced on each grid
	 * tap.
	 */
	private int price;
	private Dialog dialog;
	private CountDownTimer timer;
	ProgressBar progressbar;
	/**
	 * Package list filled by getOneKeyRechargeInfo; grid positions index straight into it, so it
	 * has to stay in the order given to the adapter.
	 */
	List<Recharge> reList;
	public RechargeFragment(NCE2 application, Activity activity, Context context) {
		super(application, activity, context);
	}

	public RechargeFragment() {
	}

	@Override
	public void onDestroyView() {
		// timer is always created in onCreateView, even when it is never started, so it is
		// non-null here; cancelling keeps a pending tick from touching the destroyed views.
		timer.cancel();
		super.onDestroyView();
	}

	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recharge, container, false);
		reList = new ArrayList<>();
		initWidget(view);

		timer = new CountDownTimer(900, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				// millisUntilFinished / 100 equals 1 only with 100 to 199 ms left, e.g. 150 / 100
				// = 1 but 850 / 100 = 8, so the loads run near the end of the countdown while
				// earlier ticks only show the progress bar.
				if (millisUntilFinished / 100 == 1) {
					// The request completes asynchronously, so the adapter created just below is
					// already set when the callback calls adapter.resetData and fills reList.
					getOneKeyRechargeInfo();

					adapter = new RechargeAdapter(getActivity(),recharge_gridview);
					recharge_gridview.setAdapter(adapter);
					adapter.setSelectedPosition(0);

					getRechargeInfo();
				}else{
					progressbar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFinish() {
			}
		};
		if (NetWorkUtil.networkCanUse(getApplicationContext())) {
			timer.start();
		}
		
		recharge_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				adapter.setSelectedPosition(arg2);
				adapter.notifyDataSetInvalidated();
				Log.e("arg2:", arg2+"");
				// The grid position indexes reList directly; the stored id becomes the cid of the
				// next buyCourse call.
				price = reList.get(arg2).id;
			}
		});
		if(NetWorkUtil.networkCanUse(getApplicationContext())){
			

		}
		return view;
	}

	public void initWidget(View view) {
		progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
		tv_01 = (TextView) view.findViewById(R.id.tv_01);
		tv_02 = (TextView) view.findViewById(R.id.tv_02);
		o_price_tv = (TextView) view.findViewById(R.id.o_price_tv);
		promotion_price_tv = (TextView) view.findViewById(R.id.promotion_price_tv);
		recharge_gridview = (GridView) view.findViewById(R.id.recharge_gridview);
		oneKeyOpenSuccessLinear = (LinearLayout) view.findViewById(R.id.oneKeyOpenSuccessLinear);
		recharge_btn = (Button) view.findViewById(R.id.recharge_btn);
		btn_oneKeyOpen = (Button) view.findViewById(R.id.btn_oneKeyOpen);
		user_coin_tv = (TextView) view.findViewById(R.id.user_coin_tv);
		
		recharge_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.e("price:", price+"");
				buyCourse(price+"");
			}
		});
		
		btn_oneKeyOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sends the fixed id "99" as cid instead of the grid selection.
				buyCourse("99");
			}
		});
	}
	
	/**
	 * Posts auth, device id, channel and the package id as cid to get an order; isAdded is checked
	 * before toasting because the fragment may be detached when the callback runs.
	 */
	private void buyCourse(String sid) {
		Ion.with(getApplicationContext(), "https://api.lessonpay.example/nce3pay/getorder")
				.setBodyParameter("auth", getAuth())
				.setBodyParameter("device_id", getDeviceId())
				.setBodyParameter("channel", NCE2.umeng_channel)
				.setBodyParameter("cid", sid)
				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception e, JsonObject result) {
				if (e != null) {
					e.printStackTrace();
					if (isAdded()) {
						showToast(R.string.tips_ion_exception, Toast.LENGTH_SHORT);
					}
				} else {
					// 200 parses msg into an OrderInfo and starts payment; 401 calls forceLogin
					// and then, like any other code, falls through to the error toast.
					int code = result.get("code").getAsInt();
					switch (code) {
						case 200:
							OrderInfo orderInfo = gson.fromJson(result.get("msg"), OrderInfo.class);
							goPay(orderInfo);
							return;
						case 401:
							forceLogin();
							break;
					}
					if (isAdded()) {
						showToast(R.string.tips_ion_exception, Toast.LENGTH_SHORT);
					}
				}
			}
		});
	}
	
	private void goPay(final OrderInfo orderInfo) {
		// pay returns the SDK's result string only when the payment flow ends, so it runs off the
		// UI thread; the result is sent back through alipayHandler with what = 1040.
		new Thread() {
			@Override
			public void run() {
				String orderInfoString = Order.buildOrder(orderInfo.out_trade_no, orderInfo.subject, orderInfo.body, orderInfo.total_fee);
				AliPay alipay = new AliPay(getActivity(), alipayHandler);
				String retVal = alipay.pay(orderInfoString);
				// Pairs the trade number with the raw result so the handler can check that same
				// order on the server.
				Result aliResult = new Result(orderInfo.out_trade_no, retVal);

				Message msg = new Message();
				msg.what = 1040;
				msg.obj = aliResult;
				alipayHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Created along with the fragment, so handleMessage runs on that thread and not on the payment
	 * thread, which lets it show toasts and start requests.
	 */
	Handler alipayHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1040: {
					Result res = (Result) msg.obj;
					// Any result code other than 9000 only shows the SDK's status text, and the
					// server check is skipped.
					if (res.getResultCode() != 9000) {
						showToast(res.getResultStatus(), Toast.LENGTH_LONG);
						return;
					}
					checkPayResult(res.getOutTradeNo());
					break;
				}
			}
		}

		;
	};

	private void checkPayResult(String billId) {
		startProgressBar("检查订单支付状态", new Thread(), true);
		Ion.with(getApplicationContext(), "https://api.lessonpay.example/nce3pay/checkorder")
				.setBodyParameter("auth", getAuth())
				.setBodyParameter("device_id", getDeviceId())
				.setBodyParameter("bill_id", billId)
				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception e, JsonObject result) {
				// Closed before any branch so the dialog goes away on failure as well as on
				// success.
				closeProgressBar();
				if (e != null) {
					e.printStackTrace();
					if (isAdded()) {
						showToast(R.string.tips_ion_exception, Toast.LENGTH_SHORT);
					}
				} else {
					int code = result.get("code").getAsInt();
					switch (code) {
						case 200:
							showToast("金币充值成功", Toast.LENGTH_SHORT);
							// Success refreshes the shown balance and hides the one-key offer;
							// other codes show the server's msg, with 401 forcing login first.
							getRechargeInfo();
							oneKeyOpenSuccessLinear.setVisibility(View.GONE);
							return;
						case 401:
							forceLogin();
							break;
					}
					showToast(result.get("msg").getAsString(), Toast.LENGTH_SHORT);
				}
			}
		});
	}
	/**
	 * 取得用户金币信息
	 */
	private void getRechargeInfo() {
		if (NetWorkUtil.networkCanUse(getActivity())) {
			Ion.with(getActivity(), "https://api.lessonpay.example/nce3user/info")
					.setBodyParameter("auth",getAuth())
					.setBodyParameter("device_id",getDeviceId())
					.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
				@Override
				public void onCompleted(Exception e,final JsonObject result) {
					if (e == null) {
						// code is compared as a string here; 401 and request errors are dropped
						// without any message.
						String code = result.get("code").getAsString();
						if ("200".equals(code)) {
							Nce3User u = gson.fromJson(result.get("msg"),Nce3User.class);
							user_coin_tv.setText(u.coin+"");
							Log.e("", "u.coin:"+u.coin);
							// 60 * 60 * 48 = 172800 seconds, the two days the comment gives.
							NCE2.mCache.put("USER_COIN", String.valueOf(u.coin), 60 * 60* 48);// 缓存两天
						} else if("401".equals(code)){
						}else {
							Toast.makeText(getActivity(),result.get("msg").getAsString(), Toast.LENGTH_LONG).show();
						}
					} else {
					}
				}
			});
		}
	}
	/**
	 * 一键开通。
	 */
	private void getOneKeyRechargeInfo() {
		if (NetWorkUtil.networkCanUse(getActivity())) {
			Ion.with(getActivity(), "https://api.lessonpay.example/nce3coin/info1")
					.setBodyParameter("auth", getAuth())
					.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
				@Override
				public void onCompleted(Exception e, final JsonObject result) {
					if (e == null) {
						String code = result.get("code").getAsString();
						if ("200".equals(code)) {
							// Shown first; the inner catch hides it again if binfo is missing or
							// its prices fail to parse as floats.
							oneKeyOpenSuccessLinear.setVisibility(View.VISIBLE);
							try {
								// Gson's JsonObject is re-parsed through toString so the org.json
								// opt getters can be used.
								JSONObject joRoot = new JSONObject(result.toString());

								JSONObject joMsg = joRoot.optJSONObject("msg");
								try {
									JSONObject ob = joMsg.optJSONObject("binfo");
									String promotionPrice = ob.optString("p");
									promotion_price_tv.setText("促销价：￥"+promotionPrice);
									String originalPrice = ob.optString("op");
									o_price_tv.setText(originalPrice);
									o_price_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

									tv_01.setText("一次性购买剩余" + ob.optString("s") + "单元,");

									float f = Float.parseFloat(originalPrice);//原价
									float t = Float.parseFloat(promotionPrice);//促销价
									// Saving is original minus promotion, e.g. op "30" and p
									// "19.9" give 10.1.
									float a = f - t;
									// With the ".00" pattern 10.1 prints as 10.10, and a saving of
									// 0.5 prints as .50 with no leading zero.
									DecimalFormat decimalFormat=new DecimalFormat(".00");
									String c = decimalFormat.format(a);//差价
									tv_02.setText("立省" + ob.optString("coin") + "金币" + "(" + "￥" + c+")");
								} catch (Exception e1) {
									Log.e("BENG:", e1 + "");
									oneKeyOpenSuccessLinear.setVisibility(View.GONE);
								}
								JSONArray jCoins = joMsg.optJSONArray("coin");
								// Each coin entry becomes a Recharge; missing fields fall back to
								// the opt defaults, 0 or an empty string.
								for (int i = 0; i < jCoins.length(); i++) {
									JSONObject joCoin = jCoins
											.optJSONObject(i);
									Recharge recharge = new Recharge();
									recharge.id = joCoin.optInt("id");
									recharge.num = joCoin.optInt("num");
									recharge.origin_price = joCoin.optString("origin_price");
									recharge.price = joCoin.optString("price");

									reList.add(recharge);
								}
								adapter.resetData(reList);
								// Preselects the first package so recharge_btn works without a
								// tap, matching adapter.setSelectedPosition(0) in onCreateView.
								price = reList.get(0).id;//默认数据
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							
							// The progress bar is hidden only on this 200 path.
							progressbar.setVisibility(View.GONE);
						} else if ("401".equals(code)) {

						} else {
							Toast.makeText(getActivity(),
									result.get("msg").getAsString(), Toast.LENGTH_LONG).show();
						}
					} else {
					}
				}
			});
		}
	}
	private void saveToDb(List<Recharge> sections) {
		if (null != reList && 0<reList.size()) {
			for (Recharge tmpSection : sections) {
				Recharge oldSection = NCE2.db.findById(tmpSection.id,Recharge.class);
				if (null == oldSection) {
					NCE2.db.save(tmpSection);
				}else{
					NCE2.db.update(tmpSection);
				}
			}
		}
	}
	public void onResume(){
		Log.i("onResumeRecharge", "onResume");
		super.onResume();
	}
	public void onPause() {
		Log.i("onPauseRecharge", "onPause");
		super.onPause();
	}
}
