/*
 * Lists each entry in a fixed local download directory as a Test holding its absolute path, and
 * shows them through FragmentDownloadVoidAdapter. A tap opens DownVoidPlayingActivity with that
 * path as the "URL" extra. A long press asks for confirmation, then deletes the file and rebuilds
 * the list. initData both fills vName and attaches a new adapter, so the list view must be found
 * before it runs.
 */
package cn.synevik.nce2.ui.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.synevik.library.UIHelper;
import cn.synevik.nce2.NCE2;
import cn.synevik.nce2.R;
import cn.synevik.nce2.entity.Test;
import cn.synevik.nce2.ui.activity.DownVoidPlayingActivity;
import cn.synevik.nce2.ui.adapter.FragmentDownloadVoidAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadVideoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept in a field so both listeners made inside the long-click callback can dismiss the same
     * dialog.
     */
    private Dialog dialog;
    ListView fragment_download_lv;
    /**
     * Replaced on each initData call; its positions match the adapter rows, so both click handlers
     * index into it by position.
     */
    List<Test> vName;
    FragmentDownloadVoidAdapter adapter;

    public DownloadVideoFragment(NCE2 application, Activity activity, Context context) {
        super(application, activity, context);
    }

    public DownloadVideoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!checkLogin()) return;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_downloadvideo, container, false);
        fragment_download_lv=(ListView)view.findViewById(R.id.fragment_download_lv);
        // Must follow the findViewById above, because initData sets the adapter on
        // fragment_download_lv.
        initData();
        fragment_download_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The stored url is a local absolute file path, and it is passed on as is.
                String url = vName.get(position).getUrl();
                Intent it=new Intent(getActivity(),DownVoidPlayingActivity.class);
                it.putExtra("URL",url);
                it.putExtra("VTITLE","离线文件");
                startActivity(it);
            }
        });
        fragment_download_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                // The first listener deletes and the second only closes the dialog; position is
                // final so these inner classes can read it.
                dialog=UIHelper.buildConfirm(getActivity(), getString(R.string.tab_download_void_title), getString(R.string.tab_download_void_yes), getString(R.string.tab_download_void_no), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        String url = vName.get(position).getUrl();
                        File f= new File(url);
                        // Deletes and refreshes only if the file still exists; otherwise the
                        // dialog just closes and the list stays as it was.
                        if(f.exists()){
                            f.delete();
                            initData();
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Returning true consumes the long press, so the item click does not also fire and
                // start playback.
                return true;
            }
        });
        return view;
    }

    /**
     * Each call builds a new list and a new adapter instead of updating the old ones; a missing
     * directory gives an empty list.
     */
    private void initData() {
        vName =new ArrayList<>();
        File fl = new File("/mnt/sdcard/nceThree/");
        File[] files = fl.listFiles();
        // listFiles() returns null when the download directory does not exist yet
        if (files != null) {
            for (File f : files){
                String name=f.getName();
                Test t = new Test();
                t.setUrl(f.getAbsolutePath());
                vName.add(t);
            }
        }
        adapter=new FragmentDownloadVoidAdapter(getActivity(),vName);
        fragment_download_lv.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Deletes depth-first: a plain file is removed directly, while a directory first has each
     * child deleted by a recursive call.
     */
    public void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    this.deleteFile(files[i]);
                }
            }
            // Runs after both branches; for a directory it succeeds only once the loop has emptied
            // it.
            file.delete();
        }
        else {
            // A missing path deletes nothing and only logs an error.
            Log.e(":", "文件不存在");
        }
    }
}
