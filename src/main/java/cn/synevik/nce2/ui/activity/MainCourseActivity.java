/*
 * Hosts the app's main screen: a sliding side menu whose header shows the user's profile, coins
 * and a daily check-in button, and a content frame that swaps among fragments chosen from the menu
 * list. onCreate builds the views in a fixed order (behind view, sliding menu, content layout,
 * menu header, list, listeners, title bar), then loads the user from the launching intent or the
 * local Db cache and starts the push service. Menu clicks and new intents both route through
 * switchContent, which tracks the visible fragment in mContent and closes the menu. getLeftInfo
 * and checkin call the remote user API with the auth token and write the results into the header
 * views. A one-second timer resets the check-in button at midnight, and a second timer drives the
 * double-press back exit.
 */
package cn.synevik.nce2.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.synevik.library.DateUtil;
import cn.synevik.library.Db;
import cn.synevik.library.NetWorkUtil;
import cn.synevik.library.PreferencesUtil;
import cn.synevik.library.RelayoutViewTool;
import cn.synevik.library.StringUtil;
import cn.synevik.library.baidupush.Utils;
import cn.synevik.library.slidingmenu.SlidingMenu;
import cn.synevik.nce2.NCE2;
import cn.synevik.nce2.R;
import cn.synevik.nce2.entity.Nce3User;
import cn.synevik.nce2.entity.UserInfo;
import cn.synevik.nce2.ui.Fragment.DownloadVideoFragment;
import cn.synevik.nce2.ui.Fragment.HomeFragment;
import cn.synevik.nce2.ui.Fragment.LiveLessonFragment;
import cn.synevik.nce2.ui.Fragment.MessageFragment;
import cn.synevik.nce2.ui.Fragment.RechargeFragment;
import cn.synevik.nce2.ui.Fragment.SettingFragment;
import cn.synevik.nce2.ui.Fragment.TopicFragment;
import cn.synevik.nce2.ui.Fragment.VickeyTalkFragment;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.JsonObject;
import cn.synevik.library.slidingmenu.app.SlidingFragmentActivity;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click listener for the check-in button and the two title-bar controls, and as
 * the sliding menu's open listener.
 */
public class MainCourseActivity extends SlidingFragmentActivity implements SlidingMenu.OnOpenListener, View.OnClickListener {

	private SlidingMenu mSlidingMenu;

	private ListView mElvMenu;

	private View mVMenuHead;

	/**
	 * Fragment currently visible in the content frame; switchContent compares against it to skip
	 * redundant transactions and to know which fragment to hide. It starts as homeFragment, set in
	 * initContent.
	 */
	private Fragment mContent;
	/**
	 * homeFragment is created eagerly in initContent; the other screen fragments are created on
	 * their first menu selection and then reused, so each keeps its instance when the user
	 * switches away.
	 */
	private HomeFragment homeFragment;
	private DownloadVideoFragment downloadVideoFragment;
	private SettingFragment settingFragment;
	private TopicFragment topicFragment;
	private LiveLessonFragment liveFragment;
	private RechargeFragment rechargeFragment;
	private VickeyTalkFragment vickeyTalkFragment;
	private MessageFragment messageFragment;

	private ImageView ivTitleBtnLeft, ivHead;
	private LinearLayout ll_ivTitleBtnLeft;
	private TextView ivTitleName, vickeyCodeTextView, toolbox_title_buffer;
	private TextView tvNickname, snumber_tv, star_tv, isVisibility_tv;
	private Button btn_checkin;
	private TextView tv_main_title_TitleBtnRigh, tv_main_title_TitleBtnRigh_calloff;

	FragmentTransaction transaction;
	MenuAdapter adapter;

	private NCE2 mApplication;
	/**
	 * 记录返回键的按下次数
	 */
	private int backPressCount = 0;
	/**
	 * Created on the first back press to count elapsed seconds into time; cancelled in onDestroy
	 * and when the exit window has expired.
	 */
	private Timer timer;
	/**
	 * Seconds since the first back press, incremented on the timer's thread and read on the main
	 * thread in onKeyDown.
	 */
	private int time = 0;

	/**
	 * Recreated each time a logged-in user presses the check-in button; checkin's success callback
	 * posts what == 1 to it.
	 */
	Handler handler;
	
	int id = -1;
	public UserInfo userInfo;

	/**
	 * Intent extra key for the serialized UserInfo read in onCreate.
	 */
	public static final String USERINFO = "userinfo";
	/**
	 * Intent extra key read in onNewIntent; a positive value selects a screen.
	 */
	public static final String FRAGMENT = "fragment";
	protected static final int UPDATE_TEXT = 0;
	/**
	 * Values 1 to 7 are also used as ListView positions in the menu click switch, where position 0
	 * is the header, so FRAGMENT_DOWNLOAD (2) is simply the second menu entry.
	 */
	public static final int FRAGMENT_COURSE = 1;
	public static final int FRAGMENT_DOWNLOAD = 2;
	public static final int FRAGMENT_SETTING = 3;
	public static final int FRAGMENT_FEEDBACK = 4;
	public static final int FRAGMENT_SHARE = 5;
	public static final int FRAGMENT_RECHAR = 6;
	public static final int FRAGMENT_LIVELESSON = 7;
	public static final int FRAGMENT_LOGIN = 9;
	/**
	 * Last positive FRAGMENT extra received; defaults to FRAGMENT_COURSE.
	 */
	private int fragment = 1;
	
	/**
	 * Check-in flag from the info API; getLeftInfo acts only on "1" and "0".
	 */
	private String checked;
	public View view;
	/**
	 * Ticks every second to post UPDATE_TEXT to mHandler; cancelled in onDestroy.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;
	private Handler mHandler;
	private String DeviceId;
	private int width;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 获取应用
		mApplication = (NCE2) getApplication();
		
		DeviceId = getDeviceId_2();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		
		setBehindContentView(R.layout.behind_slidingmenu);
		initSlidingMenu();
		
		// The layout is scaled by the app's width ratio before being attached, so sizes match the
		// current screen.
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_course, null);
		
		RelayoutViewTool.relayoutViewWithScale(view, NCE2.screenWidthScale);
		
		setContentView(view);
		// The menu header is inflated and its views found here, before init(), because initMenu
		// adds it as the ListView header and setListener attaches its click handler.
		mVMenuHead = LayoutInflater.from(this).inflate(R.layout.slidingmenu_menu_head, null);
		tvNickname = (TextView) mVMenuHead.findViewById(R.id.tv_main_left_nickname);
		snumber_tv = (TextView) mVMenuHead.findViewById(R.id.snumber_tv);
		star_tv = (TextView) mVMenuHead.findViewById(R.id.star_tv);
		btn_checkin = (Button) mVMenuHead.findViewById(R.id.btn_checkin);
		btn_checkin.setOnClickListener(this);
		isVisibility_tv = (TextView) mVMenuHead.findViewById(R.id.isVisibility_tv);
		ivHead = (ImageView) mVMenuHead.findViewById(R.id.iv_main_left_head1);
		vickeyCodeTextView = (TextView) mVMenuHead.findViewById(R.id.vickeyCodeTextView);
		
		RelayoutViewTool.relayoutViewWithScale(mVMenuHead,  NCE2.screenWidthScale);
		
		// Must run before init(), which uses mElvMenu.
		findViewById();

		init();
		setListener();
		
		// Looks up the title-bar views, including ivTitleBtnLeft, which the sliding menu's opened
		// and closed callbacks animate.
		initView();
		
		// The intent's user takes priority; the user cached under this Db key is the fallback, and
		// both may be null.
		userInfo = (UserInfo) getIntent().getSerializableExtra(USERINFO);
		if (userInfo == null) {
			userInfo = (UserInfo) Db.get("cachekey-userinfo-1");
		}
		// 以 api key 方式启动推送
		 PushManager.startWork(getApplicationContext(),
				 0,
				 Utils.getMetaValue(getApplicationContext(),
				 "api_key"));
		// An empty auth token means no logged-in session: the header stats stay hidden and no info
		// request is made.
		String auth = getAuth();
		if (StringUtil.isEmpty(auth)) {
			isVisibility_tv.setVisibility(View.GONE);
		} else {
			isVisibility_tv.setVisibility(View.VISIBLE);
			getLeftInfo();
		}
		
		// These IDs resolve to the same views initView already found in the content layout.
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		tv_main_title_TitleBtnRigh_calloff = (TextView) findViewById(R.id.tv_main_title_TitleBtnRigh_calloff);
		ivTitleName.setText(R.string.left_name_course);
		tv_main_title_TitleBtnRigh = (TextView) findViewById(R.id.tv_main_title_TitleBtnRigh);
		
		mTimer = new Timer();
		// Created on the main thread, so its messages run there and may touch views; the TimerTask
		// runs on the timer's own thread and only posts messages.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATE_TEXT:

					Date curDate = new Date(System.currentTimeMillis());
					String str = DateUtil.getStringTime(curDate);

					// 零点时重置签到按钮
					if (str.equals("00:00:00")) {
						btn_checkin.setBackgroundResource(R.drawable.btn_red);
						btn_checkin.setText("签到");
					}

					break;

				default:
					break;
				}
			}
		};
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(UPDATE_TEXT);
			}
		};
		// First tick after 1000 ms, then every 1000 ms until onDestroy cancels mTimer.
		mTimer.schedule(mTimerTask, 1000, 1000);
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes later getIntent() calls return this new intent instead of the one that
		// started the activity.
		setIntent(intent);
		// A missing extra reads as 0 and leaves the screen unchanged.
		int tmpFragment = intent.getIntExtra(FRAGMENT, 0);
		if (tmpFragment > 0) {
			// Stored in preferences so onKeyDown can read the last requested screen.
			PreferencesUtil.put("cachekey-main_fragment", tmpFragment);
			fragment = tmpFragment;
			switch (fragment) {
			// Both handled values open the recharge screen, creating its fragment on first use.
			case FRAGMENT_RECHAR:
				ivTitleName.setText("充值");
				if (rechargeFragment == null) {
					rechargeFragment = new RechargeFragment(mApplication, this, this);
				}
				switchContent(rechargeFragment);
				break;
			case FRAGMENT_LIVELESSON:
				ivTitleName.setText("充值");
				if (rechargeFragment == null) {
					rechargeFragment = new RechargeFragment(mApplication, this, this);
				}
				switchContent(rechargeFragment);
				break;
			}
			// Runs for any positive value, so a previously created recharge fragment is shown for
			// other values too; when it is already current, switchContent only closes the menu.
			if (rechargeFragment != null) {
				switchContent(rechargeFragment);
			}
		}

		super.onNewIntent(intent);
	}

	private void initView() {

		ivTitleBtnLeft = (ImageView) findViewById(R.id.ivTitleBtnLeft);
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		tv_main_title_TitleBtnRigh = (TextView) findViewById(R.id.tv_main_title_TitleBtnRigh);
		ll_ivTitleBtnLeft = (LinearLayout) findViewById(R.id.ll_ivTitleBtnLeft);

		// Both the title icon and its wrapping layout route to onClick, which opens the menu.
		ll_ivTitleBtnLeft.setOnClickListener(this);
		ivTitleBtnLeft.setOnClickListener(this);

		SettingTitle();
	}
	
	/**
	 * Requires findViewById() and the menu header inflation to have run first.
	 */
	private void init() {
		initContent();
		initMenu();
	}

	private void initMenu() {
		// Eight labels map to list positions 1 through 8, since the header takes position 0;
		// MenuAdapter indexes them 0 through 7.
		String[] array = { "课程", "直播课", "Mira说", "讨论组", "缓存", "消息", "充值", "设置" };
		// Added before setAdapter because older platform versions reject addHeaderView once an
		// adapter is set.
		mElvMenu.addHeaderView(mVMenuHead);
		adapter = new MenuAdapter(array);
		mElvMenu.setAdapter(adapter);
	}

	private void initContent() {
		// The home fragment is added, not replaced, as the first content; mContent is set here so
		// the first switchContent can hide or replace it.
		homeFragment = new HomeFragment(mApplication, this, this);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.content_frame, homeFragment);
		mContent = homeFragment;
		transaction.commit();
	}

	private void setListener() {
		mSlidingMenu.setOnOpenListener(this);
		// Tapping the header opens the login screen only when no user is logged in; for a
		// logged-in user the tap does nothing.
		mVMenuHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			
				UserInfo userInfo = getUserInfo();// 获取用户信息
				if (userInfo == null) {// 用户没有登录
					Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
				}
			}
		});

		// Positions count the header as 0, so each case sets the adapter's selection to position -
		// 1; for example, tapping the first label at position 1 highlights adapter row 0.
		mElvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				
				// position 0 为菜单头部
				switch (position) {
				case FRAGMENT_COURSE:
					/* 课程的点击事件 */
					ivTitleName.setText("课程");
					tv_main_title_TitleBtnRigh.setVisibility(View.GONE);
					adapter.setSelectedPosition(position - 1);
					adapter.notifyDataSetInvalidated();
					if (homeFragment == null) {
						homeFragment = new HomeFragment(mApplication, MainCourseActivity.this, MainCourseActivity.this);
					}
					switchContent(homeFragment);
					break;
					
				case FRAGMENT_DOWNLOAD:
					/*直播课的点击事件*/
					if(checkDownloadLogin()){
						ivTitleName.setText("直播课");
						tv_main_title_TitleBtnRigh.setVisibility(View.GONE);
						adapter.setSelectedPosition(position - 1);
						adapter.notifyDataSetInvalidated();
						adapter.setSelectedPosition(position - 1);
						if (liveFragment == null) {
							liveFragment = new LiveLessonFragment(mApplication, MainCourseActivity.this, MainCourseActivity.this);
						}
						switchContent(liveFragment);
					}
					
					break;
					
				case FRAGMENT_SETTING:
					/*点击左界面，Talk栏目*/
					if (checkDownloadLogin()) {
						ivTitleName.setText("Mira说");
						tv_main_title_TitleBtnRigh.setVisibility(View.GONE);
						adapter.setSelectedPosition(position - 1);
						adapter.notifyDataSetInvalidated();
						if (vickeyTalkFragment == null) {
							vickeyTalkFragment = new VickeyTalkFragment(mApplication, MainCourseActivity.this, MainCourseActivity.this);
						}
						switchContent(vickeyTalkFragment);
					}
					break;
					
				case FRAGMENT_FEEDBACK: 
					/*点击，讨论组*/
					if (checkDownloadLogin()) {
						ivTitleName.setText("讨论组");
						tv_main_title_TitleBtnRigh.setVisibility(View.GONE);
						adapter.setSelectedPosition(position - 1);
						adapter.notifyDataSetInvalidated();
						if (topicFragment == null) {
							topicFragment = new TopicFragment(mApplication, MainCourseActivity.this, MainCourseActivity.this);
						}
						switchContent(topicFragment);
					}
					break;
					
				case FRAGMENT_SHARE:
					/*点击左界面，缓存*/
					if (checkDownloadLogin()) {
						adapter.setSelectedPosition(position - 1);
						adapter.notifyDataSetInvalidated();
						ivTitleName.setText(R.string.left_name_cache);
						if (downloadVideoFragment == null) {
							downloadVideoFragment = new DownloadVideoFragment(mApplication, MainCourseActivity.this, MainCourseActivity.this);
						}
						switchContent(downloadVideoFragment);
					}
					break;
					
				case FRAGMENT_RECHAR:
					/*点击左界面，消息*/
					if (checkDownloadLogin()) {
						adapter.setSelectedPosition(position - 1);
						tv_main_title_TitleBtnRigh.setVisibility(View.GONE);
						adapter.notifyDataSetInvalidated();
						ivTitleName.setText(R.string.left_name_message);
						if (messageFragment == null) {
							messageFragment = new MessageFragment(mApplication, MainCourseActivity.this, MainCourseActivity.this);
						}
						switchContent(messageFragment);
					}
					break;
				case FRAGMENT_LIVELESSON:
					/*点击左界面，充值*/
					if (checkDownloadLogin()) {
						adapter.setSelectedPosition(position - 1);
						tv_main_title_TitleBtnRigh.setVisibility(View.GONE);
						adapter.notifyDataSetInvalidated();
						ivTitleName.setText(R.string.left_name_money);
						if (rechargeFragment == null) {
							rechargeFragment = new RechargeFragment(mApplication, MainCourseActivity.this, MainCourseActivity.this);
						}
						switchContent(rechargeFragment);
					}
					break;
				// Position 8 is the last label, the settings entry; it has no login check.
				case 8:
					/*点击左界面，设置*/
					adapter.setSelectedPosition(position - 1);
					adapter.notifyDataSetInvalidated();
					tv_main_title_TitleBtnRigh.setVisibility(View.GONE);
					ivTitleName.setText(R.string.left_name_setting);
					if (settingFragment == null) {
						settingFragment = new SettingFragment(mApplication, MainCourseActivity.this, MainCourseActivity.this);
					}
					switchContent(settingFragment);
					break;
				}
			}
		});
	}

	/**
	 * Leaves the fragments alone when the target is already current, but always closes the menu.
	 */
	public void switchContent(Fragment to) {
		if (mContent != to) {

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.umeng_fb_slide_in_from_left, R.anim.umeng_fb_slide_out_from_left, R.anim.umeng_fb_slide_in_from_right, R.anim.umeng_fb_slide_out_from_right);
			getSupportFragmentManager().beginTransaction().addToBackStack(null);

			// A fragment not yet added replaces whatever is in the frame; one that is still
			// attached is shown while the current one is hidden, so both stay alive.
			if (!to.isAdded()) {
				// 先判断是否被add过
				transaction.replace(R.id.content_frame, to).commitAllowingStateLoss();
			} else {
				transaction.hide(mContent).show(to).commitAllowingStateLoss(); // 隐藏当前的fragment，显示下一个
			}
			mContent = to;
		}
		showContent();
	}

	private void findViewById() {
		mElvMenu = (ListView) findViewById(R.id.menu);
		toolbox_title_buffer = (TextView) findViewById(R.id.toolbox_title_buffer);
	}

	private void initSlidingMenu() {
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setTouchModeAbove(1);// 滑动菜单范围
		mSlidingMenu.setMode(0);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setShadowDrawable(R.drawable.shadow);
		mSlidingMenu.setFadeEnabled(true);
		mSlidingMenu.setBehindScrollScale(0.333f);
		// The title button fades out over 800 ms when the menu finishes opening and fades back in
		// when it closes.
		mSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
				AlphaAnimation aa = new AlphaAnimation(1, 0);
				aa.setDuration(800);
				ivTitleBtnLeft.startAnimation(aa);
				ivTitleBtnLeft.setVisibility(View.GONE);
			}
		});
		mSlidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				AlphaAnimation aa = new AlphaAnimation(0, 1);
				aa.setDuration(800);
				ivTitleBtnLeft.startAnimation(aa);
				ivTitleBtnLeft.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Required by OnOpenListener; the opened listener set in initSlidingMenu does the visible
	 * work.
	 */
	@Override
	public void onOpen() {
	}

	/**
	 * 滑动菜单滚动显示
	 */
	@Override
	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	/**
	 * 滑动菜单滚动隐藏
	 */
	@Override
	public void showContent() {
		mSlidingMenu.showContent();
	}

	/**
	 * 设置左上角图标和标题
	 */
	public void SettingTitle() {
		// Reads the current user on each call, so calling it from onResume picks up a login done
		// in another screen.
		userInfo = getUserInfo();// 获取用户信息
		if (userInfo != null) {
			if (!StringUtil.isEmpty(userInfo.avatar)) {
				// The bitmap loads asynchronously and is set when the callback fires; a logged-in
				// user with no avatar leaves the icon as it was.
				Ion.with(MainCourseActivity.this).load(userInfo.avatar).asBitmap().setCallback(new FutureCallback<Bitmap>() {
					
					@Override
					public void onCompleted(Exception e, Bitmap result) {
					
						ivTitleBtnLeft.setImageBitmap(result);
					}
				});
			}
		} else {
			ivTitleBtnLeft.setImageResource(R.drawable.adapter_words_charts_avatar);
		}
	}

	/**
	 * 自定义MenuItem适配器
	 */
	private class MenuAdapter extends BaseAdapter {

		/**
		 * Adapter row of the highlighted entry; -1 highlights none, which is the state until the
		 * first menu tap.
		 */
		private int selectedPosition = -1;
		String[] list;

		public MenuAdapter(String[] arrays) {
			// 创建数组数据源
			list = arrays;
		}

		/**
		 * Only stores the index; callers invalidate the list afterwards to redraw it.
		 */
		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		@Override
		public int getCount() {
			return list.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Rows are recycled, so every bind resets text, icon, text colour and background before
		 * highlighting the selected row; without the reset, a reused row would keep another row's
		 * state.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 判断 converView是否为空
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(MainCourseActivity.this).inflate(R.layout.slidingmenu_menu_item, null);
				// cache item child views in the viewHolder
				viewHolder = new ViewHolder();
				viewHolder.tv = (TextView) convertView.findViewById(R.id.toolbox_title1);
				viewHolder.relative = (RelativeLayout) convertView.findViewById(R.id.relative);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.notification_indicator1);
				// Initial icon for a newly inflated row; the switch below overwrites it on every
				// bind.
				if (position == 0) {
					viewHolder.imageView.setImageResource(R.drawable.sidebar_icon1_noselect);
				} else if (position == 1) {
					viewHolder.imageView.setImageResource(R.drawable.live_bai);
				} else if (position == 2) {
					viewHolder.imageView.setImageResource(R.drawable.iv_vickeytalk_0);
				} else if (position == 3) {
					viewHolder.imageView.setImageResource(R.drawable.iv_topic_0);
				} else if (position == 4) {
					viewHolder.imageView.setImageResource(R.drawable.sidebar_icon2_noselect);
				} else if (position == 5) {
					viewHolder.imageView.setImageResource(R.drawable.sidebar_icon3_noselect);
				} else if (position == 6) {
					viewHolder.imageView.setImageResource(R.drawable.sidebar_icon4_noselect);
				} else if (position == 7) {
					viewHolder.imageView.setImageResource(R.drawable.sidebar_icon5_noselect);
				}
				RelayoutViewTool.relayoutViewWithScale(convertView,NCE2.screenWidthScale);
				
				convertView.setTag(viewHolder);
			} else {
				// reuse the viewHolder cached in the convertView
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv.setText(list[position]);
			switch (position) {
			case 0:
				viewHolder.imageView.setImageResource(R.drawable.sidebar_icon1_noselect);
				break;
			case 1:
				viewHolder.imageView.setImageResource(R.drawable.live_hui);
				break;
			case 2:
				viewHolder.imageView.setImageResource(R.drawable.iv_vickeytalk_0);
				break;
			case 3:
				viewHolder.imageView.setImageResource(R.drawable.iv_topic_0);
				break;
			case 4:
				viewHolder.imageView.setImageResource(R.drawable.sidebar_icon2_noselect);
				break;
			case 5:
				viewHolder.imageView.setImageResource(R.drawable.sidebar_icon3_noselect);
				break;
			case 6:
				viewHolder.imageView.setImageResource(R.drawable.sidebar_icon4_noselect);
				break;
			case 7:
				viewHolder.imageView.setImageResource(R.drawable.sidebar_icon5_noselect);
				break;
			}
			// The selected row gets the highlight background, white text and its selected icon;
			// every other row gets the normal colours.
			if (selectedPosition == position) {
				viewHolder.relative.setBackgroundResource(R.color.video_list_color);
				switch (position) {
				case 0:
					viewHolder.imageView.setImageResource(R.drawable.sidebar_icon1_select);
					viewHolder.tv.setTextColor(Color.WHITE);
					break;
				case 1:
					viewHolder.tv.setTextColor(Color.WHITE);
					viewHolder.imageView.setImageResource(R.drawable.live_bai);
					break;
				case 2:
                	viewHolder.imageView.setImageResource(R.drawable.iv_vickey_talk_1);
                	viewHolder.tv.setTextColor(Color.WHITE);
                	break;
				case 3:
					viewHolder.imageView.setImageResource(R.drawable.iv_topic_1);
					viewHolder.tv.setTextColor(Color.WHITE);
					break;
				case 4:
					viewHolder.tv.setTextColor(Color.WHITE);
					viewHolder.imageView.setImageResource(R.drawable.sidebar_icon2_select);
					break;
				case 5:
					viewHolder.tv.setTextColor(Color.WHITE);
					viewHolder.imageView.setImageResource(R.drawable.sidebar_icon3_select);
					break;
				case 6:
					viewHolder.imageView.setImageResource(R.drawable.sidebar_icon4_select);
					viewHolder.tv.setTextColor(Color.WHITE);
					break;
				case 7:
					viewHolder.tv.setTextColor(Color.WHITE);
					viewHolder.imageView.setImageResource(R.drawable.sidebar_icon5_select);
					break;
				}
			} else {
				viewHolder.tv.setTextColor(getResources().getColor(R.color.textv));
				viewHolder.relative.setBackgroundResource(R.color.te);
			}
			return convertView;
		}

		/** 封装item 子控件的viewHolder */
		class ViewHolder {
			/**
			 * Views looked up once per inflated row and cached in the row's tag.
			 */
			TextView tv;
			ImageView imageView;
			RelativeLayout relative;
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_checkin:

			// Check-in needs checkDownloadLogin() to pass.
			if (checkDownloadLogin()) {
				checkin();
				// The handler is created right after checkin() starts its request; the request's
				// success path posts what == 1 to it, which refreshes the header and marks the
				// button as checked in.
				handler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.what==1) {
							getLeftInfo();
							btn_checkin.setBackgroundResource(R.drawable.btn_gray);//把红色变成灰色
							btn_checkin.setText("已签到");
						}
					}
				};

			}

			break;
		case R.id.ll_ivTitleBtnLeft:
			mSlidingMenu.showMenu(true);
			break;
		case R.id.ivTitleBtnLeft:
			mSlidingMenu.showMenu(true);
			break;

		}

	}

	/**
	 * Without network only a toast is shown. Otherwise it posts the auth token to the check-in
	 * endpoint: 200 shows a custom toast with the bonus, 401 does nothing, any other code is
	 * treated as already checked in, and a request error shows the generic error toast.
	 */
	public void checkin() {
		if (!NetWorkUtil.networkCanUse(this))
			Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_LONG).show();
		else {
			Ion.with(this, "https://api.course-app.example/nce3user/checkin").setBodyParameter("auth", getAuth()).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
				@Override
				public void onCompleted(Exception e, JsonObject result) {
					// Logs before e is checked, so a failed request logs null.
					Log.e("签到：", result + "");
					if (e == null) {
						String code = result.get("code").getAsString();
						/*
						 * 成功返回 200， 失败返回401, msg也有返回值
						 */
						if ("200".equals(code)) {
							Message	msg = new Message();
							msg.what = 1;
							// Posted through handler so the header refresh and button change
							// happen in its handleMessage.
							handler.sendMessage(msg);
							Nce3User nu = gson.fromJson(result.get("msg"), Nce3User.class);
						
							LayoutInflater inflater = getLayoutInflater();
							View layout =
									 inflater.inflate(R.layout.toast, null);
									 TextView text = (TextView)
									 layout.findViewById(R.id.tv);
									 text.setText("2");
									 
									 LinearLayout ll = (LinearLayout)layout.findViewById(R.id.lly);
									 TextView tv = (TextView) layout.findViewById(R.id.additional_tv);
									 // A bonus of "0" hides the bonus row in the toast; any other
									 // value is shown as text.
									 String n= nu.bonus;
									 if(n.equals("0")){
										 ll.setVisibility(View.GONE);
									 }else{
										tv.setText(n);
									 }
									 
									 Toast toast = new Toast(getApplicationContext());
									 toast.setDuration(Toast.LENGTH_LONG);
									 toast.setView(layout);
									 toast.setGravity(Gravity.CENTER, 0, 0);
									 toast.show();
						}else if (!"401".equals(code)) {
							btn_checkin.setBackgroundResource(R.drawable.btn_gray);//把红色变成灰色
							btn_checkin.setText("已签到");
							Toast.makeText(getApplicationContext(), "今天已经签到过了！", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), R.string.tips_ion_exception, Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// mTimer always exists after onCreate; timer exists only after a back press, hence the
		// null check.
		mTimer.cancel();
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back is always consumed here; other keys fall through to the superclass.
		boolean handled = false;
		 if (keyCode == KeyEvent.KEYCODE_BACK){
			 handled = true;
			// With an empty back stack and the menu closed, a back press opens the menu instead of
			// counting toward exit.
			if (getSupportFragmentManager().getBackStackEntryCount() == 0
					&& !mSlidingMenu.isMenuShowing()) {
				mSlidingMenu.showMenu(true);
			} else {
				// Reads the screen last stored by onNewIntent, defaulting to FRAGMENT_COURSE; both
				// branches apply the same double-press rule, and the default branch also resets
				// fragment.
				switch (PreferencesUtil.get("cachekey-main_fragment", FRAGMENT_COURSE)) {
				case FRAGMENT_COURSE:
					// The first press shows the hint and starts a timer that adds 1 to time each
					// second, beginning immediately. For example, a second press 5 s later sees
					// time about 6, which is <= 10, so the activity finishes; a press after 12 s
					// sees about 13 and resets the count, timer and time, so the next press starts
					// over.
					if (backPressCount == 0) {
						Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
						++backPressCount;
						timer = new Timer();
						TimerTask task = new TimerTask() {
							@Override
							public void run() {
								time++;
							}
						};
						timer.schedule(task, 0, 1000);
					} else {
						if (time <= 10) {// 如果在10秒以内就退出应用
							finish();
						} else {
							backPressCount = 0;
							if (timer != null) {
								timer.cancel();
							}
							time = 0;
						}
					}
					break;
				default:
					fragment = FRAGMENT_COURSE;
					if (backPressCount == 0) {
						Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
						++backPressCount;
						timer = new Timer();
						TimerTask task = new TimerTask() {
							@Override
							public void run() {
								time++;
							}
						};
						timer.schedule(task, 0, 1000);
					} else {
						if (time <= 10) {// 如果在10秒以内就退出应用
							finish();
						} else {
							backPressCount = 0;
							if (timer != null) {
								timer.cancel();
							}
							time = 0;
						}
					}
					break;
					
				}
				
			}
			
			
			
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
		}
	 @Override
	public void onResume() { 
		 // Refreshes both the title icon and the menu header each time the activity returns, so a
		 // login or logout done elsewhere is reflected.
		 SettingTitle();
			userInfo = getUserInfo();// 获取用户信息
			Log.i("MainCourseActivity",userInfo+"");
			if (userInfo != null) {
				// Stats are fetched only when the user has a non-empty name.
				if (!StringUtil.isEmpty(userInfo.uname)) {
					tvNickname.setText(userInfo.uname);
					getLeftInfo();
					isVisibility_tv.setVisibility(View.VISIBLE);	
				}
				
				
				
				if (!StringUtil.isEmpty(userInfo.avatar)) {
					Ion.with(MainCourseActivity.this).load(userInfo.avatar).asBitmap().setCallback(new FutureCallback<Bitmap>() {
						@Override
						public void onCompleted(Exception e, Bitmap result) {
							ivHead.setImageBitmap(result);
						}
					});
				} else {
					ivHead.setImageResource(R.drawable.adapter_words_charts_avatar);
				}
			} else {
				// Logged out: clears all header text, shows the login image and resets the
				// check-in button to red.
				tvNickname.setText("");
				snumber_tv.setText("");
				star_tv.setText("");
				isVisibility_tv.setVisibility(View.GONE);
				vickeyCodeTextView.setText("");
				ivHead.setImageResource(R.drawable.sidebar_login);
				btn_checkin.setText("签到");
				btn_checkin.setBackgroundResource(R.drawable.btn_red);
			}
			super.onResume();
	}	
                                                                             	 /**
                                                                             	  * Without network nothing happens. Otherwise it
                                                                             	  * posts the auth token to the info endpoint. On code
                                                                             	  * 200 the response's msg is parsed into a Nce3User,
                                                                             	  * cached in NCE2.mCache under USER_COIN and NU, and
                                                                             	  * written to the header; a code other than 200 or
                                                                             	  * 401 shows the server's msg as a toast, and a
                                                                             	  * request error is ignored.
                                                                             	  */
                                                                             	 public void getLeftInfo(){
			if (NetWorkUtil.networkCanUse(this)){
					Ion.with(this, "https://api.course-app.example/nce3user/info").setBodyParameter("auth",getAuth()).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
						@Override
						public void onCompleted(Exception e, JsonObject result) {
							if (e == null) {
								String code = result.get("code").getAsString();
								/*
								 * 成功返回 200， 失败返回401, msg也有返回值
								 */
								if ("200".equals(code)) {
									Log.e("result", "====getLeftInfo=======" + result);
									Nce3User u = gson.fromJson(result.get("msg"), Nce3User.class);
									// Both cache entries are stored with the same 172800 argument.
									NCE2.mCache.put("USER_COIN", String.valueOf(u.coin),172800);
									NCE2.mCache.put("NU", u, 172800);
									vickeyCodeTextView.setText(u.coin+"");
									checked=u.checked;
									snumber_tv.setText("学号: #"+u.snumber);
								    star_tv.setText("奖章: "+u.star);
								    // Only "1" and "0" change the button; any other checked value
								    // leaves it as it is.
								    if(checked.equals("1")){
								    	btn_checkin.setText("已签到");
								    	btn_checkin.setBackgroundResource(R.drawable.btn_gray);
								    }else if(checked.equals("0")){
								    	btn_checkin.setText("签到");
								    	btn_checkin.setBackgroundResource(R.drawable.btn_red);
								    }
				 
							} else if (!"401".equals(code)) {
								Toast.makeText(getApplicationContext(), result.get("msg").getAsString(), Toast.LENGTH_LONG).show();
							}
							}
						}
					});
				 }
		 }
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
			super.onActivityResult(requestCode, resultCode, data);  
			// Forwards the result to the social-login SSO handler registered for this request
			// code; codes with no handler get only the superclass call.
			UMSsoHandler ssoHandler = NCE2.mController.getConfig().getSsoHandler(requestCode) ;  
			if(ssoHandler != null){  
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);  
			}  
		
		}
}
