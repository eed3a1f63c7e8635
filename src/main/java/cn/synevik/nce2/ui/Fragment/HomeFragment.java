/*
 * Shows four fixed course levels, built in memory by init, in a ListView through HomeAdapter.
 * Tapping a row, once checkDownloadLogin passes, starts ClassListActivity with that row's ID and
 * TITLE. onCreateView, onResume and pull-to-refresh each rebuild sections and attach a new
 * adapter. Refresh waits 1500 ms before it rebuilds and then hides the spinner. saveToDb can
 * insert or update items in NCE2.db.
 */
package cn.synevik.nce2.ui.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.synevik.nce2.NCE2;
import cn.synevik.nce2.R;
import cn.synevik.nce2.entity.HomeItem;
import cn.synevik.nce2.ui.activity.ClassListActivity;
import cn.synevik.nce2.ui.adapter.HomeAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private ListView home_lv_id;
    /**
     * Replaced, not changed in place, by each init call; the item click reads it by position, so
     * it must hold what the adapter was last given.
     */
    private List<HomeItem> sections;
    ImageButton btn_id;
    private HomeAdapter adapter;
    private Map<File, String> imgs;
    HomeItem item = new HomeItem();
    protected String auth;
    SwipeRefreshLayout swipe;

    public HomeFragment(NCE2 application, Activity activity, Context context) {
        super(application, activity, context);
    }

    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nce_three_home, container, false);
        // Runs first because init's list and the adapter setup below need home_lv_id.
        initWidget(view);
        init();
        adapter = new HomeAdapter(getActivity(), home_lv_id);
        home_lv_id.setAdapter(adapter);
        adapter.resetData(sections);
        home_lv_id.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When the check fails the tap is ignored and nothing starts.
                if (!checkDownloadLogin()) return;
                Intent it = new Intent(getActivity(), ClassListActivity.class);
                // The id is a String; tapping the second row, for example, sends "143".
                it.putExtra("ID", sections.get(position).getId());
                it.putExtra("TITLE", sections.get(position).getTitle());
                startActivity(it);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        // onResume also runs after onCreateView, so the first display builds the list twice, each
        // time with a fresh list and adapter.
        init();
        adapter = new HomeAdapter(getActivity(), home_lv_id);
        home_lv_id.setAdapter(adapter);
        adapter.resetData(sections);
        super.onResume();
    }

    public void initWidget(View view) {
        home_lv_id = (ListView) view.findViewById(R.id.home_lv_id);
        swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        swipe.setOnRefreshListener(this);
        // The spinner cycles through these four colours while refreshing.
        swipe.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_blue_bright, android.R.color.holo_orange_light);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Fixed order sets the row-to-id mapping: position 0 is 138, 1 is 143, 2 is 144 and 3 is 145,
     * each with its own title and cover drawable.
     */
    private void init() {
        sections = new ArrayList<>();
        HomeItem item0 = new HomeItem();
        item0.setId("138");
        item0.setTitle("入门");
        item0.setImg(R.drawable.course_cover_recite);
        sections.add(item0);
        HomeItem item1 = new HomeItem();
        item1.setId("143");
        item1.setTitle("初级");
        item1.setImg(R.drawable.course_cover_video);
        sections.add(item1);
        HomeItem item2 = new HomeItem();
        item2.setId("144");
        item2.setTitle("中级");
        item2.setImg(R.drawable.course_cover_word);
        sections.add(item2);
        HomeItem item3 = new HomeItem();
        item3.setId("145");
        item3.setTitle("高级");
        item3.setImg(R.drawable.course_cover_last);
        sections.add(item3);
    }

    /**
     * For each item it looks up the id in NCE2.db, saves the item when nothing is found and
     * updates the stored row when one is.
     */
    private void saveToDb(List<HomeItem> items) {
        // Does nothing while sections is null or empty.
        if (sections == null || sections.size() <= 0) {
            return;
        }
        for (HomeItem tmpSection : items) {
            HomeItem oldSection = NCE2.db.findById(tmpSection.id, HomeItem.class);
            if (oldSection == null) {
                NCE2.db.save(tmpSection);
            } else {
                NCE2.db.update(tmpSection);
            }
        }
    }

    @Override
    public void onRefresh() {
        // new Handler() binds to the calling thread's looper, so the rebuild runs on that thread
        // 1500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                init();
                adapter = new HomeAdapter(getActivity(), home_lv_id);
                home_lv_id.setAdapter(adapter);
                adapter.resetData(sections);
                // Hides the spinner; without this call it would keep spinning after the list is
                // rebuilt.
                swipe.setRefreshing(false);
            }
        }, 1500);
    }
}
