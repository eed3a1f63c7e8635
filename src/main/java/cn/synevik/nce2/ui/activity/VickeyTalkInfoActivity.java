/*
 * Shows one feed post with its paged comment list, and lets the user praise the post, comment on
 * it or reply to one comment. getData sends the page number, the post id from the FID intent extra
 * and the auth value. It fills the header views from the reply's msg object and appends that
 * page's comments to vickeyComments, which the adapter receives whole. Scrolling to rest on the
 * footer, or tapping its button, raises page and fetches the next page. A successful praise,
 * comment or reply clears the list, sets page back to 1 and fetches again, so the counts and
 * comments reload from the first page.
 */
package cn.synevik.nce2.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.synevik.library.MyListView;
import cn.synevik.library.NetWorkUtil;
import cn.synevik.nce2.R;
import cn.synevik.nce2.entity.VickeyTalkComments;
import cn.synevik.nce2.ui.adapter.VickeyTalkCommontsAdapter;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VickeyTalkInfoActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
	
	ImageView ivTitleBtnLeft;
	TextView ivTitleName;
	
	MyListView vickTalkListView;
	/**
	 * Holds every comment loaded so far across all pages. getData appends to it and hands the
	 * whole list to the adapter; the praise, comment and reply callbacks clear it before reloading
	 * page 1.
	 */
	private List<VickeyTalkComments> vickeyComments = new ArrayList<VickeyTalkComments>();
	private VickeyTalkCommontsAdapter adapter;
	
	/**
	 * Set from a tapped list row, and set back to empty by a tap on the comment-count view.
	 */
	private String cid="";	//被回复的评论id，为空时发表评论
	
	private View loadMoreView;
	private Button loadMoreButton;
	private int visibleLastIndex = 0;  // 最后的可视项索引
	private int visibleItemCount;      // 当前窗口可见项总数
	/**
	 * Last page requested; it starts at 1 and is raised just before each next-page fetch.
	 */
	int page=1;
	
	String strFid;
	LinearLayout ll_ivTitleBtnLeft;

	TextView activity_vickeytalk_tv,activity_vickeytalk_time,activity_vickeytalk_pcount,activity_vickeytalk_ccount;
	ImageView activity_vickeytalk_iv;
	
	/**
	 * Shared by the praise, comment and reply callbacks, each of which overwrites it with the
	 * reply's code, or with null when that cannot be read; getData uses its own local variable of
	 * the same name instead.
	 */
	String code;
	ImageView btn_reply_vickeytalk;
	EditText et;
	TextView add_one_tv;
	private Animation animation;
	String strPcount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_vickeytalkinfo);
		// Must run before setWidgetState, which adds listeners to vickTalkListView and et, and
		// those views are only looked up here.
		initWidget();
		setWidgetState();
		vickTalkListView.setSelection(0); 

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_vickeytalk_pcount:/*赞*/
			postPraise(strFid);				
			break;
		case R.id.activity_vickeytalk_ccount:/*评论*/
			et.setHint("说点什么吧");
			// Switches the input back to posting a top-level comment instead of a reply.
			cid="";
			break;
		case R.id.btn_reply_vickeytalk:/*tianjiapinglun*/
			final String strCommont=et.getText().toString().trim();
			// An empty cid sends a new comment on the post, otherwise a reply to that comment; an
			// empty trimmed text sends nothing in either branch.
			if(cid.equals("")||cid==null){	
				if(strCommont.equals("")||strCommont==null){
					
				}else{
					postComment(strFid,strCommont);
				}
			}else{
				if(strCommont.equals("")||strCommont==null){
					
				}else{
					postReplyCommonts(strFid,cid,strCommont);
				}
			}
			break;
		case R.id.ll_ivTitleBtnLeft:
			finish();
			break;
		case R.id.ivTitleBtnLeft:
			finish();
			break;
		default:
			break;
		}//switch
	}

	@Override
	public void initHeader() {

	}

	@Override
	public void initWidget() {
		
		btn_reply_vickeytalk=(ImageView)findViewById(R.id.btn_reply_vickeytalk);
		btn_reply_vickeytalk.setOnClickListener(this);
		et=(EditText)findViewById(R.id.et);
		add_one_tv=(TextView)findViewById(R.id.add_one_tv);
		
		vickTalkListView = (MyListView)findViewById(R.id.vickTalkListView);

		activity_vickeytalk_tv=(TextView)findViewById(R.id.activity_vickeytalk_tv);
		activity_vickeytalk_iv=(ImageView)findViewById(R.id.activity_vickeytalk_iv);
		activity_vickeytalk_time=(TextView)findViewById(R.id.activity_vickeytalk_time);
		activity_vickeytalk_pcount=(TextView)findViewById(R.id.activity_vickeytalk_pcount);
		activity_vickeytalk_pcount.setOnClickListener(this);
		activity_vickeytalk_ccount=(TextView)findViewById(R.id.activity_vickeytalk_ccount);
		activity_vickeytalk_ccount.setOnClickListener(this);
		
		ll_ivTitleBtnLeft=(LinearLayout)findViewById(R.id.ll_ivTitleBtnLeft);
		ll_ivTitleBtnLeft.setOnClickListener(this);
		ivTitleBtnLeft = (ImageView) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.title_bar_goback);
		ivTitleBtnLeft.setOnClickListener(this);
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText("Mira说");
		
		Intent it=getIntent();
		// Post id sent with every request here; it is read only once, so the activity shows a
		// single post.
		strFid=it.getStringExtra("FID");
		/*列表底部，加载更多*/
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same next-page step as onScrollStateChanged, started by the footer button
				// instead of by scrolling.
				page++;	
				getData(page + "");
				adapter.notifyDataSetChanged();
				vickTalkListView.setSelection(visibleLastIndex
						- visibleItemCount + 1);
				loadMoreButton.setText("加载更多..");

			}
		});
		// The footer is added before setAdapter is called, which ListView requires for footers on
		// older platform versions.
		vickTalkListView.addFooterView(loadMoreView);
		
		vickTalkListView.setOnScrollListener(this);
		getData(page + "");
		adapter = new VickeyTalkCommontsAdapter(getApplicationContext(),vickTalkListView);
		vickTalkListView.setAdapter(adapter);
		vickTalkListView.setSelection(0);

	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Example: with first visible row 5 and 6 rows visible, the last visible index is 5 + 6 -
		// 1 = 10.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		// Example: with 10 items in the adapter, itemsLastIndex is 9 and lastIndex is 10, the
		// footer's position, so a next page loads only when scrolling stops with the footer as the
		// last visible row.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {
			page++;
			getData(page + "");

			adapter.notifyDataSetChanged();
			// Example: with visibleLastIndex 10 and 6 visible rows, this selects 10 - 6 + 1 = 5,
			// the row that was first on screen, so the view keeps its place.
			vickTalkListView.setSelection(visibleLastIndex - visibleItemCount + 1); // 设置选中项
		}

	}
	@Override
	protected void onResume() {
		// Jumps back to the top of the list each time the activity comes to the foreground.
		vickTalkListView.setSelection(0);
		super.onResume();
	}
	@Override
	public void setWidgetState() {
		vickTalkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row position is used directly as an index into vickeyComments; the list has
				// a footer but no header, so comment rows keep their list positions.
				cid=vickeyComments.get(arg2).cid;	
				et.setHint("回复："+vickeyComments.get(arg2).username);
				// The soft keyboard request for et is posted on et's queue and runs 998 ms after
				// the tap.
				et.postDelayed(new Runnable() {    
				    @Override   
				    public void run() {    
				        InputMethodManager inputManager = (InputMethodManager) et.getContext()    
				                .getSystemService(Context.INPUT_METHOD_SERVICE);    
				        inputManager.showSoftInput(et, 0);    
				    }    
				}, 998);   
			}
		});
		
		et.addTextChangedListener(new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String sentStr = et.getText().toString().trim();
			
			// Only swaps the send icon; the click handler checks for empty text on its own.
			if (TextUtils.isEmpty(sentStr)) {
				btn_reply_vickeytalk.setImageResource(R.drawable.feedback_send_btn_inactive);
			} else {
				btn_reply_vickeytalk.setImageResource(R.drawable.feedback_send_btn_active);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void afterTextChanged(Editable s) {}
	});
		
	}
	
	
	/*Ion 获取帖子及评论数据*/
	private void getData(String pageNum) {
		// With no usable network, no request is made and nothing is shown.
		if(NetWorkUtil.networkCanUse(this)){
			Ion.with(this, "https://api.course.example/nce3feed/info")
			.setBodyParameter("p", pageNum)
			.setBodyParameter("fid", strFid)
			.setBodyParameter("auth", getAuth())
			.asJsonObject()
			.setCallback(new FutureCallback<JsonObject>() {
				@Override
				public void onCompleted(Exception e, JsonObject result) {
					Log.e("VickeyTalkInfoActivity:", result+"");
					if (e != null) {
						showToast(
								R.string.tips_ion_exception, Toast.LENGTH_SHORT);
					} else {
						// Only code 200 updates the views; 401 is ignored without a message, and
						// any other code shows the reply's msg string as a toast.
						String code = result.get("code").getAsString();
						if ("200".equals(code)) {
							try {
								// Parsed again with org.json so that the opt methods return
								// defaults for missing keys instead of throwing.
								JSONObject joMsg = new JSONObject(result.toString()).optJSONObject("msg");
								activity_vickeytalk_tv.setText(joMsg.optString("content"));
								activity_vickeytalk_pcount.setText(joMsg.optString("pcount"));
								strPcount=joMsg.optString("pcount");
								activity_vickeytalk_ccount.setText(joMsg.optString("ccount")+"");
								activity_vickeytalk_time.setText(joMsg.optString("created"));
								// The post image loads asynchronously, with bg_course shown while
								// it loads and again if loading fails.
								Ion.with(VickeyTalkInfoActivity.this, joMsg.optString("img")).withBitmap()
						        .placeholder(R.drawable.bg_course)
						        .error(R.drawable.bg_course)
						        .intoImageView(activity_vickeytalk_iv);
								try {
									JSONArray jComments = joMsg.optJSONArray("comments");
									// When comments is absent, optJSONArray returns null and
									// length() throws, and the catch below turns that into the
									// no-more label.
									for (int i = 0; i < jComments.length(); i++) {
										JSONObject joComment = jComments.optJSONObject(i);
										VickeyTalkComments vTcomments = new VickeyTalkComments();
										vTcomments.cid = joComment.optString("cid");
										vTcomments.user_id = joComment.optString("user_id");
										vTcomments.username = joComment.optString("username");
										vTcomments.avatar = joComment.optString("avatar");
										vTcomments.content = joComment.optString("content");
										vTcomments.created = joComment.optString("created");
										// Appended, not replaced, so each new page adds to the
										// rows already shown.
										vickeyComments.add(vTcomments);
									}
									adapter.resetData(vickeyComments);
								} catch (Exception e2) {
									// 没有评论数组时说明已无更多数据
									loadMoreButton.setText("没有更多了");
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							// The footer is made visible after every reply with code 200,
							// including one where the comment array was missing.
							loadMoreButton.setVisibility(View.VISIBLE);
						} else if(!"401".equals(code)){
							showToast(
									result.get("msg").getAsString(), Toast.LENGTH_SHORT);
						}
					}

				}
			});
		}
	}
/*Ion 赞   进行刷新*/
	private void postPraise(String fid) {
		if(NetWorkUtil.networkCanUse(this)){
			Ion.with(this, "https://api.course.example/nce3feed/praise")
			.setMultipartParameter("fid", fid)
			.setMultipartParameter("auth", getAuth())
			.asJsonObject()
			.setCallback(new FutureCallback<JsonObject>() {
				@Override
				public void onCompleted(Exception e, JsonObject result) {
					Log.e("#",result+"");
					try {
						// A null result or a missing code key throws here and leaves code null,
						// which matches neither branch below when result is null.
						code = result.get("code").getAsString();
					} catch (Exception e2) {
						code = null;
					}
					if ("200".equals(code)) {
						animation=AnimationUtils.loadAnimation(VickeyTalkInfoActivity.this, R.anim.add_one);
						add_one_tv.setVisibility(View.VISIBLE);
						add_one_tv.startAnimation(animation);
						// The plus-one label is hidden 1000 ms after its animation starts.
						new Handler().postDelayed(new Runnable() {//让加一动画显示1秒
							@Override
							public void run() {
								add_one_tv.setVisibility(View.GONE);
							}
						}, 1000);
						
						// Reloads from page 1 so the new praise count and a fresh comment list are
						// shown.
						vickeyComments.clear();
						page = 1;
						getData(page + "");
					}else if(result != null && !"401".equals(code)){
						Toast.makeText(VickeyTalkInfoActivity.this, result.get("msg").getAsString(), Toast.LENGTH_LONG).show();
					}
				}
			});
		}
		
	}
	/*Ion 发表评论*/
	private void postComment(String fid,String content) {
		if(NetWorkUtil.networkCanUse(this)){
			Ion.with(this, "https://api.course.example/nce3feed/comment")
			.setMultipartParameter("fid", fid)
			.setMultipartParameter("content", content)
			.setMultipartParameter("auth", getAuth())
			.asJsonObject()
			.setCallback(new FutureCallback<JsonObject>() {
				@Override
				public void onCompleted(Exception e, JsonObject result) {
					Log.e("#",result+"");
					try {
						code = result.get("code").getAsString();
						Log.e("code:",code+"");
					} catch (Exception e2) {
						code = null;
					}
					if ("200".equals(code)) {
						showToast("评论成功！", Toast.LENGTH_LONG);
						// After success the keyboard is hidden and the input is cleared, and its
						// hint is set back to the top-level comment prompt.
						InputMethodManager imm =  (InputMethodManager) getApplication().getSystemService(INPUT_METHOD_SERVICE);
					    if (imm != null) {
					        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
					    }
						et.setText("");
						et.setHint("说点什么吧");
						Log.e("200","");
						if(vickeyComments.size()>0){
							vickeyComments.clear();
						}
						page = 1;
						// Reloads the first page so the new comment shows up in the list.
						getData("1");
					}else if(!"401".equals(code)){
						// Other codes only print to standard output; nothing is shown to the user.
						System.out.println("未知错误");
					}
				}
			});
		}
		
	}
	/*Ion 回复帖子下的评论*/
	private void postReplyCommonts(String fid,String commentId,String content) {
		if(NetWorkUtil.networkCanUse(this)){
			// Same endpoint as postComment with an extra cid parameter, which marks the request as
			// a reply to that comment.
			Ion.with(this, "https://api.course.example/nce3feed/comment")
			.setMultipartParameter("fid", fid)
			.setMultipartParameter("cid", commentId)
			.setMultipartParameter("content", content)
			.setMultipartParameter("auth", getAuth())
			.asJsonObject()
			.setCallback(new FutureCallback<JsonObject>() {
				@Override
				public void onCompleted(Exception e, JsonObject result) {
					Log.e(" 回复帖子下的评论:",result+"");
					try {
						code = result.get("code").getAsString();
						Log.e("code:",code+"");
					} catch (Exception e2) {
						code = null;
					}
					// Success is handled just as in postComment, including the reload of page 1.
					if ("200".equals(code)) {
						showToast("回复成功", Toast.LENGTH_LONG);
						InputMethodManager imm =  (InputMethodManager) getApplication().getSystemService(INPUT_METHOD_SERVICE);
					    if (imm != null) {
					        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
					    }
						et.setText("");
						et.setHint("说点什么吧");
						Log.e("200","");
						if(vickeyComments.size()>0){
							vickeyComments.clear();
						}
						page = 1;
						getData("1");
					}else if(!"401".equals(code)){
						System.out.println("未知错误");
					}
				}
			});
		}
		
	}

}
