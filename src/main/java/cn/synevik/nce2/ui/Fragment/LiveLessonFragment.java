/*
 * Shows two pull-to-refresh lists of live lessons behind two tab buttons: the full catalogue in lv
 * and the user's purchased lessons in lv_my, with only one list visible at a time. Each list has
 * its own loader, getData and getMyLiveData. Each loader posts auth and a page number with Ion
 * and, on a 200 reply, parses msg into that list's field and pushes it into that list's adapter.
 * Tab clicks, pull-to-refresh and load-more all call these loaders with a page counter. Item
 * clicks open LiveLessonInfoActivity with the tapped lesson's id. The list fields hold only the
 * most recent non-empty page, and both load-more and item clicks read them.
 */
package cn.synevik.nce2.ui.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import cn.synevik.library.NetWorkUtil;
import cn.synevik.library.xlistview.XListView;
import cn.synevik.nce2.NCE2;
import cn.synevik.nce2.R;
import cn.synevik.nce2.entity.LiveLesson;
import cn.synevik.nce2.entity.MyLiveLesson;
import cn.synevik.nce2.ui.activity.LiveLessonInfoActivity;
import cn.synevik.nce2.ui.adapter.LiveLessonAdapter;
import cn.synevik.nce2.ui.adapter.MyLiveLessonAdapter;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.lang.reflect.Type;
import java.util.List;

public class LiveLessonFragment extends BaseFragment implements View.OnClickListener{

    // 直播课列表
    private List<LiveLesson> sections;
    /**
     * Same rule for the purchased list; only getMyLiveData writes it.
     */
    private List<MyLiveLesson> myLive;
    // 直播课列表
    LiveLessonAdapter adapter;
    MyLiveLessonAdapter myLiveAdapter;
    // 直播课列表
    XListView lv;
    XListView lv_my;
    // 页码
    int p_live = 1;
    /** Page counters: the page last asked for; each "1" request sets them back to 1. */
    int p_myLive = 1;

    /**
     * These two buttons act as tabs: the selected one is coloured rgb(20,204,178) and the other
     * rgb(51,51,51).
     */
    Button fragment_livelesson_btn_live_list_id,fragment_livelesson_btn_buy_id;

    public LiveLessonFragment(NCE2 app, Activity act, Context cont) {
        super(app, act, cont);
    }

    public LiveLessonFragment() {
    }


    // 加载运视图
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_livelesson,container,false);
        initView(view);
        // Loads page 1 of the catalogue as soon as the view exists, because the catalogue tab
        // starts out selected, matching the colour set in initView.
        getData("1");
        return view;
    }

    private void initView(View view){
        fragment_livelesson_btn_live_list_id = (Button) view.findViewById(R.id.fragment_livelesson_btn_live_list_id);
        fragment_livelesson_btn_live_list_id.setTextColor(Color.rgb(20,204,178));
        fragment_livelesson_btn_live_list_id.setOnClickListener(this);
        fragment_livelesson_btn_buy_id= (Button) view.findViewById(R.id.fragment_livelesson_btn_buy_id);
        fragment_livelesson_btn_buy_id.setOnClickListener(this);

        lv_my = (XListView) view.findViewById(R.id.lv_my);
        lv_my.setXListViewListener(lv_myListViewListener);
        lv_my.setPullLoadEnable(true);

        lv = (XListView) view.findViewById(R.id.lv);
        lv.setXListViewListener(lvListViewListener);
        lv.setPullLoadEnable(true);
        // myLiveAdapter is not created here. It first exists when the purchased tab is clicked, and
        // getMyLiveData's callback calls it without a null check.
        adapter = new LiveLessonAdapter(getActivity(),lv);
        lv.setAdapter(adapter);
        // 直播课
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id, cast to int, is the index into sections, which is the same list last
                // handed to adapter.resetData.
                String  lessonId = sections.get((int)id).id;
                Intent it = new Intent(getActivity(),LiveLessonInfoActivity.class);
                // Both lists open the same activity, and only the TAG label text and PLAYTAG
                // differ: "0" here for the catalogue and "1" for purchased lessons.
                it.putExtra("ID",lessonId);
                it.putExtra("TAG","观看回放");
                it.putExtra("PLAYTAG","0");
                startActivity(it);
            }
        });
        // 已购课程列表
        lv_my.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String  lessonId = myLive.get((int)id).id;
                Intent it = new Intent(getActivity(),LiveLessonInfoActivity.class);
                it.putExtra("ID",lessonId);
                it.putExtra("TAG","立即观看");
                it.putExtra("PLAYTAG","1");
                startActivity(it);
            }
        });
    }

    // 直播课列表
    private void getData(String page){
        // When offline, nothing is sent and the callback never runs, so callers must stop the
        // refresh indicators themselves, as the list listeners do.
        if (NetWorkUtil.networkCanUse(getActivity())) {
            Ion.with(getActivity(), "https://api.lessons.example/nce3live/list")
                    .setMultipartParameter("auth", getAuth())
                    .setMultipartParameter("p", page)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            Log.e("auth:", "" + result);
                            // The indicators are stopped before any checks, so they also end when
                            // the request fails or the server reports an error.
                            lv.stopLoadMore();
                            lv.stopRefresh();
                            if(e!=null){
                                showToast("服务器返回异常，请重试", Toast.LENGTH_LONG);
                            }else {
                                // The code is read as a string and compared with "200" and "401".
                                // On 200, msg is parsed as a JSON array of lessons; otherwise it
                                // is read as text for the toast.
                                String code=result.get("code").getAsString();
                                if ("200".equals(code)) {
                                    Type type = new TypeToken<List<LiveLesson>>() {
                                    }.getType();
                                    List<LiveLesson> list = gson.fromJson(result.get("msg"), type);
                                    // An empty or null page does not overwrite sections, so the
                                    // adapter keeps showing the last non-empty page. For example,
                                    // if page 2 returns [], page 1 stays on screen and p_live
                                    // stays at 2.
                                    if (list != null && list.size() > 0)
                                        sections = list;
                                    if(sections!=null){
                                        if(sections.size()!=0){
                                            adapter.resetData(sections);
                                        }
                                    }else {
                                        Log.d("=======1=====>","NULL");
                                    }
                                } else if("401".equals(code)){
                                    showToast(result.get("msg").getAsString(), Toast.LENGTH_LONG);
                                }else{
                                    showToast(result.get("msg").getAsString(), Toast.LENGTH_LONG);
                                }
                            }
                        }
                    });
        }
    }

    // 已购直播课列表
    private void getMyLiveData(String page){
        // Mirrors getData for the purchased list, writing myLive and myLiveAdapter instead and
        // sending its page to the "my" endpoint.
        if (NetWorkUtil.networkCanUse(getActivity())) {
            Ion.with(getActivity(), "https://api.lessons.example/nce3live/my")
                    .setMultipartParameter("auth", getAuth())
                    .setMultipartParameter("p", page)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            Log.e("myLiveresult:", "" + result);
                            lv_my.stopLoadMore();
                            lv_my.stopRefresh();
                            if(e!=null){
                                showToast("服务器返回异常，请重试", Toast.LENGTH_LONG);
                            }else {
                                String code=result.get("code").getAsString();
                                if ("200".equals(code)) {
                                    Type type = new TypeToken<List<MyLiveLesson>>() {
                                    }.getType();
                                    List<MyLiveLesson> list = gson.fromJson(result.get("msg"), type);
                                    // As in getData, an empty page keeps the previous myLive, so
                                    // an empty purchased list on first load leaves myLive null and
                                    // the adapter unchanged.
                                    if (list != null && list.size() > 0)
                                        myLive = list;
                                    if(myLive!=null){
                                        if(myLive.size()!=0){
                                            myLiveAdapter.resetData(myLive);
                                        }
                                    }else {
                                        Log.d("=======1=====>","NULL");
                                    }
                                } else if("401".equals(code)){
                                    showToast(result.get("msg").getAsString(), Toast.LENGTH_LONG);
                                }else{
                                    showToast(result.get("msg").getAsString(), Toast.LENGTH_LONG);
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_livelesson_btn_live_list_id:
                fragment_livelesson_btn_buy_id.setTextColor(Color.rgb(51,51,51));
                fragment_livelesson_btn_live_list_id.setTextColor(Color.rgb(20,204,178));
                // The try absorbs the exception thrown when sections is still null because no 200
                // reply has arrived yet. After the clear, load-more sees an empty list and only
                // stops its footer until a non-empty reply refills sections.
                try {
                    if(sections.size()>0){
                        sections.clear();
                    }
                }catch (Exception e){
                    Log.e("Exception:",""+e);
                }
                lv.setVisibility(View.VISIBLE);
                lv_my.setVisibility(View.GONE);
                p_live = 1;
                getData("1");
                // A fresh adapter replaces the old one. The request above is asynchronous, so its
                // reply reaches this new adapter, not the discarded one.
                adapter = new LiveLessonAdapter(getActivity(),lv);
                lv.setAdapter(adapter);
                break;
            case R.id.fragment_livelesson_btn_buy_id:
                // Unlike the catalogue tab, this tab does not clear myLive, so until the reply
                // arrives, load-more and item clicks still see the previous purchased page.
                fragment_livelesson_btn_live_list_id.setTextColor(Color.rgb(51,51,51));
                fragment_livelesson_btn_buy_id.setTextColor(Color.rgb(20,204,178));
                lv.setVisibility(View.GONE);
                lv_my.setVisibility(View.VISIBLE);
                // This is where myLiveAdapter first exists. The asynchronous reply arrives after the
                // assignment below.
                p_myLive = 1;
                getMyLiveData("1");
                myLiveAdapter = new MyLiveLessonAdapter(getActivity(),lv_my);
                lv_my.setAdapter(myLiveAdapter);
                break;
            default:
                break;
        }
    }

    // 已购直播课列表
    private XListView.IXListViewListener lv_myListViewListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            Log.e("已购买直播课列表onRefresh", "..");
            // Offline, this stops the indicators and toasts, then still falls through to getMyLiveData,
            // which sends nothing.
            if (!NetWorkUtil.networkCanUse(getActivity())) {
                lv_my.stopLoadMore();
                lv_my.stopRefresh();
                if(isAdded()) {
                    showToast("网络连接失败，请检查您的网络连接。", Toast.LENGTH_LONG);
                }
            }
            p_myLive=1;
            getMyLiveData("1");
        }
        @Override
        public void onLoadMore() {
            Log.e("已购买直播课列表onLoadMore", "..");
            // When offline, load-more returns early, so the page counter is not advanced and the
            // same page is asked for next time.
            if (!NetWorkUtil.networkCanUse(getActivity())) {
                lv_my.stopLoadMore();
                lv_my.stopRefresh();
                if(isAdded()) {
                    showToast("网络连接失败，请检查您的网络连接。", Toast.LENGTH_LONG);
                }
                return;
            }
            // Load-more advances only while a non-empty page is held. For example, with a page
            // held and p_myLive at 1, it asks for "2"; with null or empty myLive it only stops the
            // footer.
            if (myLive != null) {
                if (myLive.size() != 0) {
                    p_myLive++;
                    Log.e("", p_myLive + "");
                    getMyLiveData(p_myLive + "");
                } else {
                    lv_my.stopLoadMore();
                }
            } else {
                lv_my.stopLoadMore();
            }
        }
    };
    // 直播课列表
    private XListView.IXListViewListener lvListViewListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            Log.e("直播课列表onRefresh", "..");
            // Same offline handling as the purchased list's refresh: the indicators stop and a
            // toast shows, then getData is called and sends nothing.
            if (!NetWorkUtil.networkCanUse(getActivity())) {
                lv.stopLoadMore();
                lv.stopRefresh();
                if(isAdded()) {
                    showToast("网络连接失败，请检查您的网络连接。", Toast.LENGTH_LONG);
                }
            }
            p_live=1;
            getData("1");
        }
        @Override
        public void onLoadMore() {
            Log.e("直播课列表onLoadMore", "..");
            if (!NetWorkUtil.networkCanUse(getActivity())) {
                lv.stopLoadMore();
                lv.stopRefresh();
                if(isAdded()) {
                    showToast("网络连接失败，请检查您的网络连接。", Toast.LENGTH_LONG);
                }
                return;
            }
            // Same paging rule as the purchased list. Because an empty reply keeps the old
            // sections, repeated load-more past the last page keeps raising p_live, e.g. asking
            // for 3, then 4.
            if (sections != null) {
                if (sections.size() != 0) {
                    p_live++;
                    Log.e("", p_live + "");
                    getData(p_live + "");
                } else {
                    lv.stopLoadMore();
                }
            } else {
                lv.stopLoadMore();
            }
        }
    };
}
