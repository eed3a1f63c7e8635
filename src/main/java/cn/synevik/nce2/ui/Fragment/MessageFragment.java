/*
 * Shows the user's messages in a pull-to-refresh list fed by initData. initData posts auth,
 * start_id and limit with Ion and, on a 200 reply, parses msg into the message field and the
 * adapter. The newest messages are requested from onResume, from a short CountDownTimer started in
 * onCreateView, and from pull-to-refresh. Load-more continues from the id of the last held
 * message. Tapping a row opens MessageContentActivity with that message's id, and a 401 reply
 * calls forceLogin.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.synevik.library.xlistview.XListView;
import cn.synevik.nce2.NCE2;
import cn.synevik.nce2.R;
import cn.synevik.nce2.entity.Message;
import cn.synevik.nce2.ui.activity.MessageContentActivity;
import cn.synevik.nce2.ui.adapter.MessageAdapter;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.lang.reflect.Type;
import java.util.List;

public class MessageFragment extends BaseFragment {

    private XListView listView;
    private LinearLayout ll_title_back, ll_title_right;
    private TextView tv_title_title;
    private RelativeLayout rl_title;
    private ImageView iv_title_right;

    /**
     * Latest non-empty page from initData. An empty reply keeps the previous page, and both
     * load-more and item clicks index into it.
     */
    private List<Message> message;
    MessageAdapter messageAdapter;
    ProgressBar progressbar;

    /**
     * The request limit: 10 messages.
     */
    int limit = 10;
    int start_id = 0;

    private CountDownTimer timer;

    public MessageFragment(NCE2 app, Activity act, Context cont) {
        super(app, act, cont);
    }

    public MessageFragment() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Runs before super.onResume on every resume and asks for the newest 10 messages, so
        // returning to this fragment always reloads the first page.
        initData(limit, "0");
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_message,container,false);
        listView = (XListView) view.findViewById(R.id.lv_activitymessage_items);
        progressbar= (ProgressBar) view.findViewById(R.id.progressbar);
        listView.setXListViewListener(xListViewListener);
        listView.setPullLoadEnable(true);
        // Over 900 ms with 100 ms ticks, each tick shows the progress bar except the tick whose
        // remaining time divides down to 1. For example, 850 ms left gives 8 and shows the bar,
        // while about 150 ms left gives 1 and starts the request.
        timer = new CountDownTimer(900, 100) {
            public void onTick(long millisUntilFinished) {
                if(millisUntilFinished / 100 == 1){
                    initData(limit, "0");
                }else {
                    progressbar.setVisibility(View.VISIBLE);
                }
            }
            public void onFinish() {
            }
        }.start();

        // The adapter is attached after the timer starts. Its request is sent only on a late tick,
        // so replies find the adapter in place.
        messageAdapter = new MessageAdapter(getActivity(), listView);
        listView.setAdapter(messageAdapter);
        setWidgetState();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops later ticks from touching progressbar or starting initData after the
        // view has been destroyed.
        timer.cancel();
        super.onDestroyView();
    }

    /**
     * Sets the title from a string resource and hides the back button through the helpers below,
     * which work on the title views.
     */
    public void initHeader(){
        // header
        setTitle(R.string.left_name_message);
        setBtnLeftVisibleState(false);
    }

    public void setTitle(int title) {
        // Resolves the resource id to text and delegates to the String overload.
        setTitle(getText(title).toString());
    }
    public void setTitle(String title){
        tv_title_title.setText(title);
    }
    public void setBtnLeftVisibleState(boolean state){
        if(state){
            ll_title_back.setVisibility(View.VISIBLE);
        }else{
            ll_title_back.setVisibility(View.GONE);
        }

    }
    public void setWidgetState(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent(getActivity(),MessageContentActivity.class);
                // The list position is one ahead of the message index, so position 1 opens
                // message.get(0).
                it.putExtra("ID",message.get(position-1).id);
                startActivity(it);
            }
        });
    }

    /**
     * limit is sent as given: onResume, the timer and load-more pass the field's 10, while refresh
     * passes 0.
     */
    public void initData(int limit, String start_id) {
        // start_id "0" asks for the newest messages. A message id asks for the ones after it.
        Ion.with(getActivity(), "https://api.lessons.example//nce3/mlist")
                .setBodyParameter("auth", getAuth())
                .setBodyParameter("start_id", "" + start_id)
                .setBodyParameter("limit", "" + limit)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Every reply stops the indicators and hides the progress bar; a failed
                        // request (null result) shows the network error.
                        listView.stopLoadMore();
                        listView.stopRefresh();
                        progressbar.setVisibility(View.GONE);
                        if (result != null) {
                            // Here the code is read as an int, unlike the string comparison in the
                            // live lesson lists.
                            int code = result.get("code").getAsInt();
                            if (code == 200) {
                                listView.setVisibility(View.VISIBLE);
                                Type type = new TypeToken<List<Message>>() {}.getType();
                                List<Message> list = gson.fromJson(result.get("msg"), type);
                                // An empty page does not replace message, so the adapter keeps the
                                // last non-empty page and load-more keeps using its last id.
                                if (list != null && list.size() > 0)
                                    message = list;
                                if (message != null) {
                                    if (message.size() != 0) {
                                        messageAdapter.resetData(message);
                                    }
                                } else {
                                    Log.d("=======1=====>", "NULL");
                                }
                            } else if (code == 401) {
                                forceLogin();
                            } else {
                                showToast(result.get("msg").getAsString(), Toast.LENGTH_LONG);
                            }
                        } else {
                            showToast(R.string.tips_ion_exception, Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            // Refresh sends start_id "0" for the newest messages, with limit 0 instead of the
            // field's 10.
            initData(0, "0");
        }
        @Override
        public void onLoadMore() {
            if (message != null) {
                if (message.size() != 0) {
                    // Uses the last held message's id as start_id. For example, if the held page
                    // ends with id "57", the next request sends start_id "57" and limit 10; if
                    // that reply is empty, the following load-more repeats it.
                    initData(limit,message.get(message.size() - 1).id);

                } else {
                    listView.stopLoadMore();
                }
            } else {
                listView.stopLoadMore();
            }

        }
    };

}
