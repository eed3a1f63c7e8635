/*
 * Shows one discussion topic and its comments, and lets the user post a new comment. initWidget
 * fills the header from the Topic passed in the intent and requests comment page 1. getData posts
 * the page number, topic id and auth token, loads the returned HTML body into the WebView and
 * appends the parsed comments to a shared list that the adapter redisplays. A footer button
 * advances the page counter and fetches the next page. A successful post clears the list, resets
 * the counter to 1 and fetches again.
 */
package cn.synevik.nce2.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.synevik.library.MyListView;
import cn.synevik.library.NetWorkUtil;
import cn.synevik.nce2.R;
import cn.synevik.nce2.entity.Topic;
import cn.synevik.nce2.entity.VickeyTopicCommonts;
import cn.synevik.nce2.ui.adapter.VickeyTopicCommontsAdapter;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VickeyTopicInfoActivity extends BaseActivity implements AbsListView.OnScrollListener{
	EditText et;
	String strTid;
	TextView ivTitleName,activity_topic_userName_tv,activity_topic_time_tv,activity_topic_titile_tv,activity_topic_views_tv,activity_topic_ccount,activity_topic_content_tv;
	ImageView ivTitleBtnLeft,btn_reply_vickeytopic,activity_topic_avatar;
	LinearLayout ll_ivTitleBtnLeft;
	MyListView vickTopicListView;
	/**
	 * Collects comments from every fetched page. getData appends to it and hands the whole list to
	 * resetData, so each new page adds to the rows already shown.
	 */
	private List<VickeyTopicCommonts> vickeyComments = new ArrayList<VickeyTopicCommonts>();
	VickeyTopicCommontsAdapter adapter;
	WebView wv;
	Topic tc = new Topic();
	String strContent;
	String code;
	private View loadMoreView;
	private Button loadMoreButton;
	private int visibleLastIndex = 0;   // 最后的可视项索引
	private int visibleItemCount;       // 当前窗口可见项总数
	/**
	 * Starts at 1, is incremented by the load-more button and is reset to 1 after a comment is
	 * posted successfully.
	 */
	int page=1;
	String strTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_vickeytopicinfo);
		initWidget();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.btn_reply_vickeytopic:
			String content = et.getText().toString().trim();
			// Text is trimmed first, so input made only of spaces is never posted.
			if(!content.equals("") && content != null){
				postComment(content,tc.id);
			}
			break;
		// Both the back icon and the layout around it close the screen, so a tap anywhere on the
		// title-bar back area works.
		case R.id.ll_ivTitleBtnLeft:
			finish();
			break;
		case R.id.ivTitleBtnLeft:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void initHeader() {

	}

	@Override
	public void initWidget() {
		btn_reply_vickeytopic = (ImageView) findViewById(R.id.btn_reply_vickeytopic);
		btn_reply_vickeytopic.setOnClickListener(this);
		et = (EditText) findViewById(R.id.et);
		vickTopicListView = (MyListView) findViewById(R.id.vickTopicListView);
		activity_topic_userName_tv = (TextView) findViewById(R.id.activity_topic_userName_tv);
		activity_topic_avatar = (ImageView) findViewById(R.id.activity_topic_avatar);
		activity_topic_time_tv = (TextView) findViewById(R.id.activity_topic_time_tv);
		activity_topic_titile_tv = (TextView) findViewById(R.id.activity_topic_titile_tv);
		activity_topic_content_tv = (TextView) findViewById(R.id.activity_topic_content_tv);
		activity_topic_content_tv.setMovementMethod(LinkMovementMethod.getInstance());
		activity_topic_views_tv = (TextView) findViewById(R.id.activity_topic_views_tv);
		activity_topic_ccount = (TextView) findViewById(R.id.activity_topic_ccount);
		
		ivTitleBtnLeft = (ImageView) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.title_bar_goback);
		ll_ivTitleBtnLeft = (LinearLayout) findViewById(R.id.ll_ivTitleBtnLeft);
		ll_ivTitleBtnLeft.setOnClickListener(this);
		ivTitleBtnLeft.setOnClickListener(this);
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText("讨论组");
		
		// The starting intent must carry a Topic under "TopicSerializable"; if the intent has no
		// extras at all, getExtras() returns null and this line throws.
		tc = (Topic) getIntent().getExtras().get("TopicSerializable");
		
		strTid = tc.id;
		strTitle = tc.title;
		activity_topic_titile_tv.setText(strTitle);
		// An empty username is shown as the official account, and an empty avatar URL falls back
		// to the bundled logo.
		if(tc.username.equals("")){
			activity_topic_userName_tv.setText("Lumo英语官方");
		}else{
			activity_topic_userName_tv.setText(tc.username);
		}
		activity_topic_time_tv.setText(tc.created);
		activity_topic_views_tv.setText(tc.views+"人浏览");
		activity_topic_ccount.setText(tc.reply+"回复");
		if(tc.avatar.equals("")){
			activity_topic_avatar.setImageResource(R.drawable.vickey_logo);
		}else{
			// Ion loads the avatar asynchronously, showing bg_course while it loads and also if
			// the load fails.
			Ion.with(VickeyTopicInfoActivity.this, tc.avatar).withBitmap().placeholder(R.drawable.bg_course).error(R.drawable.bg_course).intoImageView(activity_topic_avatar);
		}
		//加载更多按钮
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The counter is advanced before the request, so the first tap asks for page 2.
				page++;
				getData(page+"");
				// visibleLastIndex - visibleItemCount + 1 is the first visible row. With rows 5 to
				// 12 on screen (last 12, count 8), this gives 12 - 8 + 1 = 5.
				vickTopicListView.setSelection(visibleLastIndex - visibleItemCount + 1); // 设置选中项
				loadMoreButton.setText("加载更多..");
			}
		});
		// The footer becomes one extra row after the adapter's items, which onScrollStateChanged
		// accounts for.
		vickTopicListView .addFooterView(loadMoreView); // 设置列表底部视图
		vickTopicListView.setOnScrollListener(this);
		
		
		
		
		getData("1");
		adapter = new VickeyTopicCommontsAdapter(getApplicationContext(), vickTopicListView);
		vickTopicListView.setAdapter(adapter);
		
		//初始化WebView
		wv = (WebView) findViewById(R.id.webView);

		WebSettings ws = wv.getSettings();
		// Topic HTML is loaded with a null base URL, and scripts inside it are not run.
		ws.setJavaScriptEnabled(false);
		ws.setAllowFileAccess(true);
		ws.setBuiltInZoomControls(false);
		ws.setSupportZoom(false);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		ws.setDefaultTextEncodingName("utf-8");
		ws.setAppCacheEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		
		// Only swaps the send icon between its inactive and active images. onClick still checks
		// the text for itself before posting.
		et.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String sentStr = et.getText().toString().trim();
				if (TextUtils.isEmpty(sentStr)) {
					btn_reply_vickeytopic
							.setImageResource(R.drawable.feedback_send_btn_inactive);
				} else {
					btn_reply_vickeytopic
							.setImageResource(R.drawable.feedback_send_btn_active);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void setWidgetState() {

	}

	/**
	 * Every successful response reloads the WebView with the topic body, even for later pages, and
	 * adds that page's comments to the shared list.
	 */
	private void getData(final String pageIndex) {
		// 从服务端获取话题内容及评论
		if (NetWorkUtil.networkCanUse(this)) {
			Ion.with(this, "https://api.app.example/nce3topic/info").setBodyParameter("p", pageIndex).setBodyParameter("tid", strTid).setBodyParameter("auth", getAuth()).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
				@Override
				public void onCompleted(Exception e, JsonObject result) {
					
					// A failed request only shows a toast; the list and the footer are left as
					// they were.
					if (e != null) {
						showToast(R.string.tips_ion_exception, Toast.LENGTH_SHORT);
					} else {
						// "401" is ignored without any message. Any other code that is not "200"
						// shows the server's "msg" text as a toast.
						String code = result.get("code").getAsString();
						if ("200".equals(code)) {
						try {
							JSONObject joMsg = new JSONObject(result.toString()).optJSONObject("msg");
							strContent=joMsg.optString("content");
							wv.loadDataWithBaseURL(null, strContent, "text/html", "utf-8", null);
							//获取评论的json数组
							try {
								// optJSONArray returns null when "comments" is absent, so length()
								// throws, and the catch below turns that into the "no more" label.
								// A page without comments therefore marks the end of the list.
								JSONArray jComments = joMsg.optJSONArray("comments");
								for (int i = 0; i < jComments.length(); i++) {
									JSONObject joComment = jComments.optJSONObject(i);
									VickeyTopicCommonts vTcomments = new VickeyTopicCommonts();
									vTcomments.cid = joComment.optString("cid");
									vTcomments.user_id = joComment.optString("user_id");
									vTcomments.username = joComment.optString("username");
									vTcomments.avatar = joComment.optString("avatar");
									vTcomments.content = joComment.optString("content");
									vTcomments.created = joComment.optString("created");
									vTcomments.pcount = joComment.optString("pcount");
									vickeyComments.add(vTcomments);
								}
								adapter.resetData(vickeyComments);
							} catch (Exception e2) {
								Log.e("e2", e2+"");
								loadMoreButton.setText("没有更多了");
							}
							
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
							
							// The footer is shown after every "200" response, including one whose
							// comment parsing failed.
							loadMoreButton.setVisibility(View.VISIBLE);// 数据获取完后，设置 更多数据按钮显示
						} else if ("401".equals(code)) {
						} else {
							showToast(result.get("msg").getAsString(), Toast.LENGTH_SHORT);
						}
					}
				}
			});
		}
	}
	
	//发表评论;
		private void postComment(String content, String tid) {
			if (NetWorkUtil.networkCanUse(this)) {
				// Sends the comment as multipart form fields with the topic id and the auth token.
				Ion.with(this, "https://api.app.example/nce3topic/comment")
						.setMultipartParameter("content", content)
						.setMultipartParameter("tid", tid)
						.setMultipartParameter("auth", getAuth()).asJsonObject()
						.setCallback(new FutureCallback<JsonObject>() {
							@Override
							public void onCompleted(Exception e, JsonObject result) {
								// If the request failed, result is null, so get() throws and code
								// becomes null. The else branch then only prints a message.
								try {
									code = result.get("code").getAsString();
									Log.e("code:", code+"");	
								} catch (Exception e2) {
									code = null;
								}
								
								if ("200".equals(code)) {
									showToast("评论成功！",Toast.LENGTH_LONG);
									//发布评论成功后，隐藏键盘；
									InputMethodManager imm = (InputMethodManager) getApplication().getSystemService(Context.INPUT_METHOD_SERVICE); 
									if (imm != null) {  
									      imm.hideSoftInputFromWindow(et.getWindowToken(), 0);  
									} 
									et.setText("");//置空输入框中的评论
									et.setHint("说点什么吧");
									Log.e("200", "");
									//清空评论列表，再重新加载评论；
									if(vickeyComments.size() > 0)
										vickeyComments.clear();
									page = 1;
									// Refetching from page 1 shows the new comment and also
									// realigns the page counter with the rows on screen.
									getData(page+"");
								} else if ("401".equals(code)) {
									//用户未登录
								}else {
									  System.out.println("未知错误");
								}
							}
						});
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			this.visibleItemCount = visibleItemCount;
			// For example, with firstVisibleItem 5 and 8 rows visible, the last visible index is 5
			// + 8 - 1 = 12.
			visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// With 10 comments, itemsLastIndex is 9 and lastIndex is 10, which is the footer row.
			// Reaching it only writes a log line; new pages are loaded only by the button.
			int itemsLastIndex = adapter.getCount() - 1;    //数据集最后一项的索引
			int lastIndex = itemsLastIndex + 1;             //加上底部的loadMoreView项
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& visibleLastIndex == lastIndex) {
				Log.i("LOADMORE", "loading...");
			}

		}

}
