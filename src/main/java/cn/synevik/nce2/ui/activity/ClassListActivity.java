/*
 * Shows the sections of one course in a pull-to-refresh grid and lets the user open each section
 * according to its status. onCreate reads the cached auth and coin balance, wires the header and
 * grid in initHeader, then starts getData; when offline it fills the grid from the local Db copy
 * instead. A successful list fetch stores the list under a key built from the course id, then
 * posts message 1040 to the handler, which calls getCoin to refresh the balance. Buying a section
 * calls getOpen and then onRefresh, which after a delay reloads the list and balance, or falls
 * back to the cache when offline.
 */
package cn.synevik.nce2.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.synevik.library.CustomClipLoading;
import cn.synevik.library.Db;
import cn.synevik.library.NetWorkUtil;
import cn.synevik.library.UIHelper;
import cn.synevik.nce2.NCE2;
import cn.synevik.nce2.R;
import cn.synevik.nce2.entity.Nce3User;
import cn.synevik.nce2.entity.SecondCourse;
import cn.synevik.nce2.ui.adapter.SecondCourseAdapter;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 类列表
 */
public class ClassListActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener
{
    public static final int FRAGMENT_LOGIN = 0x1;
    /**
     * Sent as the "fragment" extra to MainCourseActivity when the user chooses to top up after a
     * coin shortfall.
     */
    public static final int FRAGMENT_RECHAR = 0x6;
    public Fragment fragment;

    /** Progress Bar */
    ProgressDialog MyDialog;
    /** course_id */
    String strId;
    /**
     * Course title from the "TITLE" extra; shown in the header and passed on to the video screen
     * as "UTITLE".
     */
    String strTitle;
    /**
     * status, coin and id are copied from the clicked section in the grid's click handler, so the
     * dialog listeners and getOpen can read them after the click handler has returned.
     */
    private int status;
    private int id;
    private int coin;
    /**
     * Balance shown in and checked by the purchase dialog; it starts from the cached USER_COIN in
     * onCreate and is overwritten by each getCoin reply.
     */
    private int userCoin;
    /**
     * Set to the same value as userCoin by getCoin; here it is only logged.
     */
    private int allCoin;
    private String course_id;
    /**
     * Intent extra key for the course id that initHeader reads into strId; that id is also part of
     * the cache key.
     */
    public static final String LIST_ID = "ID";
    /**
     * Shared by every dialog on this screen; each builder call replaces it, and each button
     * listener dismisses whichever dialog is current.
     */
    private Dialog dialog;

    /**
     * Replaced on each network refresh; getData's callback reads this field when the response
     * arrives, so it fills whichever adapter is current at that time.
     */
    SecondCourseAdapter adapter;
    
    /**
     * Cached auth sent by getCoin and getOpen; getData sends getAuth() instead.
     */
    String authId;

    SwipeRefreshLayout swipe;

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_course_grid);
        Log.e("onCreate+getAuth():", NCE2.mCache.getAsString("USER_AUTH")+"");
        // The cached USER_COIN must be a decimal integer string, because Integer.parseInt throws
        // on null or on any other text.
        String coin=NCE2.mCache.getAsString("USER_COIN");
        userCoin=Integer.parseInt(coin);
        Log.e("2015用户当前金币啊：", userCoin+"");
        authId=NCE2.mCache.getAsString("USER_AUTH");
        // initHeader must run before getData, because it looks up the loading view and reads
        // strId, which getData sends as course_id.
        initHeader();
        getData();

        // The adapter is built after getData has started; the request is asynchronous, so its
        // callback finds this adapter in the field.
        adapter = new SecondCourseAdapter(this, classListActivity_gridview);
        classListActivity_gridview.setAdapter(adapter);
        // Offline, getData does nothing, so the grid is filled from the stored copy and the
        // loading view is hidden here.
        if (!NetWorkUtil.networkCanUse(getApplicationContext())) {
            getCache();
            loading.setVisibility(View.GONE);
        }
    }

    /** header */
    LinearLayout ll_ivTitleBtnLeft;
    ImageView ivTitleBtnLeft;
    TextView ivTitleName;

    GridView classListActivity_gridview;
    CustomClipLoading loading;

    @Override
    public void onClick(View arg0)
    {
        // Both the back arrow image and the layout around it close the screen.
        switch (arg0.getId()) {
        case R.id.ll_ivTitleBtnLeft:
            finish();
            break;
        case R.id.ivTitleBtnLeft:
            finish();
            break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Returning from a request with code 100 calls onResume directly to re-run the screen's
        // resume work.
        if (requestCode == 100) {
            onResume();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initHeader()
    {
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipe.setOnRefreshListener(this);
        swipe.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_blue_bright, android.R.color.holo_orange_light);

        ll_ivTitleBtnLeft = (LinearLayout) findViewById(R.id.ll_ivTitleBtnLeft);
        ll_ivTitleBtnLeft.setOnClickListener(this);

        ivTitleBtnLeft = (ImageView) findViewById(R.id.ivTitleBtnLeft);
        ivTitleBtnLeft.setImageResource(R.drawable.title_bar_goback);
        ivTitleBtnLeft.setOnClickListener(this);

        ivTitleName = (TextView) findViewById(R.id.ivTitleName);

        loading = (CustomClipLoading) findViewById(R.id.loading);
        strId = getIntent().getStringExtra(LIST_ID);
        strTitle = getIntent().getStringExtra("TITLE");
        ivTitleName.setText(strTitle);
        classListActivity_gridview = (GridView) findViewById(R.id.classListActivity_gridview);
        classListActivity_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3)
            {
                // The clicked position indexes sections directly; this works because the adapter
                // was reset with that same list.
                status = sections.get(arg2).status;
                coin = sections.get(arg2).coin;
                id = sections.get(arg2).id;
                Log.i("allCoin", id + "");
                // Status 0 only shows the tips message, 1 goes through the purchase flow, 2 opens
                // the video screen, and any other value does nothing.
                if (status == 0) {
                    dialog = UIHelper.buildAlert(ClassListActivity.this, "", getString(R.string.tips_message), "确定", new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                        }
                    });
                } else if (status == 1) {
                    // 付费
                    if(NetWorkUtil.networkCanUse(getApplicationContext())){
                    	// The prompt shows the balance known at click time, which getCoin
                    	// refreshes after each successful list load.
                    	dialog = UIHelper.buildToPay(ClassListActivity.this, "当前金币：" + userCoin + ",开启本关需要" + coin + "金币", getString(R.string.tab_to_pay_yes),
                                getString(R.string.tab_to_pay_no), new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        // With userCoin 30 and coin 50 the shortfall is 20, and a
                                        // second dialog offers the top-up screen; with userCoin 50
                                        // or more the section is opened instead.
                                        if (userCoin < coin) {
                                        	int person_coin = coin - userCoin;
                                        	Log.i("person_coin", person_coin + "");
                                            dialog = UIHelper.buildToPay(ClassListActivity.this,
                                                    "您的金币不足，需要" + person_coin + "金币", getString(R.string.tab_to_pay_yes),
                                                    getString(R.string.tab_to_pay_no), new View.OnClickListener() {

                                                        @Override
                                                        public void onClick(View arg0) {
                                                            dialog.dismiss();
                                                            Intent intent = new Intent();
                                                            intent.putExtra("fragment", FRAGMENT_RECHAR);
                                                            intent.setClass(ClassListActivity.this, MainCourseActivity.class);
                                                            startActivity(intent);
                                                        }
                                                    }, new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View arg0) {
                                                            dialog.dismiss();
                                                        }
                                                    });

                                        } else {
                                            // The balance is not reduced locally; onRefresh waits
                                            // 1500 ms and then re-fetches the list and balance, so
                                            // both come from the server after the open request has
                                            // been sent.
                                            getOpen();
                                            onRefresh();
                                        }
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                    }else {
                    	// Offline, the user is offered the Wi-Fi settings screen instead of the
                    	// purchase prompt.
                    	dialog = UIHelper.buildConfirm(ClassListActivity.this, "网络中断中，是否开启网络", "确定", "取消", new View.OnClickListener() 
                    	{
                            @Override
                            public void onClick(View v) 
                            {
                            dialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS); 
                            startActivity(intent);
                            }
                        }, new View.OnClickListener() 
                    	{
                            @Override
                            public void onClick(View v) 
                        {
                        dialog.dismiss();
                        }
                    });
                    	
                    }
                } else if (status == 2) {
                    // 已开启，播放视频
                    Intent it = new Intent(ClassListActivity.this, NceThreeVideoPlaying.class);
                    // Id and title are passed as String extras, so the video screen must read
                    // "ListId" as a string.
                    it.putExtra("ListId", sections.get(arg2).id + "");
                    it.putExtra("ListTitle", sections.get(arg2).title + "");
                    it.putExtra("UTITLE", strTitle);
                    startActivity(it);
                }
            }
        });
    }

    @Override
    public void initWidget()
    {
    }

    @Override
    public void setWidgetState()
    {
    }

    private List<SecondCourse> sections;

    /**
     * 获取数据
     */
    private void getData()
    {
        // Without a network the method returns at once and the loading view is never shown.
        if(NetWorkUtil.networkCanUse(this)){
                loading.setVisibility(View.VISIBLE);
                    Ion.with(ClassListActivity.this, "https://api.courses.example/nce3/slist")//
                        .setMultipartParameter("auth", getAuth())//
                        .setMultipartParameter("course_id", strId)
                        .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            Log.e("auth:", result + "");
                            loading.setVisibility(View.GONE);
                            if (e != null) {
                                Toast.makeText(ClassListActivity.this, "服务器返回异常，请重试", Toast.LENGTH_LONG).show();
                            } else {
                                // The code field is read as a string and compared with "200" and
                                // "401"; any other code shows the server's msg text as a toast.
                                String code = result.get("code").getAsString();
                                if ("200".equals(code)) {
                                    Type type = new TypeToken<List<SecondCourse>>() {
                                    }.getType();
                                    // On success, msg holds the section array, which is
                                    // deserialised into SecondCourse objects.
                                    sections = gson.fromJson(result.get("msg"), type);
                                    Log.i("sections_info", result + "");
                                    adapter.resetData(sections);
                                    adapter.notifyDataSetChanged();
                                    // The list is stored under a fixed prefix plus the course id,
                                    // the same key getCache reads when offline.
                                    Db.put("vickeynce-courseliseviewadapter-move" + strId, sections);
                                    // Message 1040 makes the handler call getCoin, so the balance
                                    // is re-fetched only after a successful list load.
                                    Message message = new Message();
                                    message.what = 1040;
                                    handler.sendMessage(message);
                                } else if ("401".equals(code)){
                                    // A 401 reply asks whether to log in again: confirming opens
                                    // LoginActivity, cancelling does not, and both buttons close
                                    // this screen.
                                    dialog = UIHelper.buildToPay(ClassListActivity.this, result.get("msg").getAsString() + "是否重新登录", getString(R.string.tab_to_login_yes),
                                            getString(R.string.tab_to_pay_no), new View.OnClickListener() {

                                                @Override
                                                public void onClick(View arg0) {
                                                    dialog.dismiss();
                                                    Intent intent = new Intent(ClassListActivity.this, LoginActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            }, new View.OnClickListener() {
                                                public void onClick(View arg0) {
                                                    dialog.dismiss();
                                                    finish();
                                                }
                                            });
                                }else{
                                    Toast.makeText(ClassListActivity.this, result.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
        }
    }

    // 取得金币数
    private void getCoin() {
        // Offline the balance is not fetched and userCoin keeps its previous value.
        if(NetWorkUtil.networkCanUse(this)){
        Ion.with(ClassListActivity.this, "https://api.courses.example/nce3user/info")//
            .setBodyParameter("auth", authId)
            .asJsonObject()//
            .setCallback(new FutureCallback<JsonObject>()//
                {
                @Override
                public void onCompleted(Exception e, JsonObject result)
                {
                    if (e != null) {
                        Toast.makeText(ClassListActivity.this, "服务器返回异常，请重试", Toast.LENGTH_LONG).show();
                    } else {
                        String code = result.get("code").getAsString();
                        if ("200".equals(code)) {
                            Nce3User u = gson.fromJson(result.get("msg"), Nce3User.class);
                            // Both balance fields take the server's coin value; the purchase
                            // dialog reads userCoin.
                            allCoin = userCoin = u.coin;
                            Log.e("allCoin", allCoin + "");
                        } else if ("401".equals(code)) {
                                Toast.makeText(ClassListActivity.this, result.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                        }
                        else
                        	Toast.makeText(ClassListActivity.this, result.get("msg").getAsString(), Toast.LENGTH_LONG).show();

                        }

                    }

                });
        }
    }

    // 开启进行单独的付费和收费
    private void getOpen() {
    	if(NetWorkUtil.networkCanUse(this)){
        // Asks the server to open section id for this auth and device; id is the section clicked
        // last.
        Ion.with(ClassListActivity.this, "https://api.courses.example/nce3/open").setBodyParameter("auth", authId).setBodyParameter("device_id", getDeviceId_2())
                .setBodyParameter("section_id", id + "")//
                .asJsonObject()//
                .setCallback(new FutureCallback<JsonObject>() {

                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A failed request shows no message, a 200 reply is only logged, a 401
                        // reply is ignored, and any other code shows msg as a toast.
                        if (e == null) {
                        	 String code = result.get("code").getAsString();
                             if ("200".equals(code)) {
                            	 Log.i("useropen",result + "");
                            	 
                            	 }
                             else if ("401".equals(code)){
                             } 
                           	 else
                               Toast.makeText(ClassListActivity.this, result.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    	}

    }
    // 无网络时读取缓存数据
    
    private void getCache()
    {
    	// Reads the list that getData saved for this course; a missing or empty entry leaves
    	// sections and the grid unchanged.
    	List<SecondCourse> tmp =  (List<SecondCourse>) Db.get("vickeynce-courseliseviewadapter-move" + strId);
		if (tmp != null && tmp.size() > 0) {
			sections = tmp;
			adapter.resetData(sections);
		}
    }

    // 获取下拉刷新的数据
    @Override
    public void onRefresh() {
       
        // The work runs 1500 ms later on this thread's looper, and the spinner is stopped first so
        // it never stays on.
        new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {

				swipe.setRefreshing(false);
				 if(NetWorkUtil.networkCanUse(getApplicationContext())){
					 // A network refresh re-fetches both the list and the balance, and the getData
					 // callback fills the new adapter assigned just below.
					 getData();
					 getCoin();
					 adapter = new SecondCourseAdapter(ClassListActivity.this, classListActivity_gridview);
					 classListActivity_gridview.setAdapter(adapter);
		                }else{
		                    // Offline, the refresh only shows the cached list, if there is one,
		                    // and hides the loading view.
		                    getCache();
		                    loading.setVisibility(View.GONE);
		                }
			}
		}, 1500);
    }

    /**
     * Created while the activity is built, so handleMessage runs on that thread; 1040 is the only
     * message it acts on.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1040: {
                	getCoin();
                    break;
                }
            }
        }
    };
}
