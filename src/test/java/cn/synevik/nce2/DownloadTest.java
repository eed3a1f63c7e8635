/*
 * Checks the offline-files screen against real files. Two empty mp4 files are created in the
 * download folder. Tapping one must start the offline player on that path, and long-pressing it
 * must ask for confirmation before deleting it. row finds a file's list position by its shown
 * name, and longPress sends real touch events, so the tap and long-press paths run as a finger
 * would drive them. The finally block removes the test files and any folders the test itself
 * created.
 */
package cn.synevik.nce2;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.synevik.nce2.ui.activity.DownVoidPlayingActivity;
import cn.synevik.nce2.ui.activity.MainCourseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import static cn.synevik.nce2.LiveLessonTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTest {
    /**
     * Returns the first position whose name text equals name, or -1 when no row shows it. text
     * builds a fresh row view, so the row does not need to be on screen.
     */
    static int row(ListView lv, String name) {
        for (int i = 0; i < lv.getCount(); i++) {
            if (name.equals(text(lv, i, R.id.adapter_fragment_download_item_tv))) return i;
        }
        return -1;
    }

    /** A finger held on the row past the long-press timeout, then lifted. */
    static void longPress(ListView lv, int pos) {
        // Child views are indexed from the first visible row, so the adapter position is shifted
        // by getFirstVisiblePosition.
        View row = lv.getChildAt(pos - lv.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cachedFilesListPlayAndDeleteOnConfirm() throws Exception {
        File dir = new File("/mnt/sdcard/nceThree/");
        // made records the topmost folder that mkdirs will create: the download folder itself when
        // its parent exists, otherwise the parent. If that folder already exists, made becomes
        // null and cleanup leaves every folder alone.
        File made = dir.getParentFile().exists() ? dir : dir.getParentFile();
        if (made.exists()) made = null;
        dir.mkdirs();
        // The nano-time stamp keeps the names unique across runs; b has the same name with -a
        // turned into -b.
        final File a = new File(dir, "tc-" + System.nanoTime() + "-a.mp4"), b = new File(dir, a.getName().replace("-a", "-b"));
        try {
            assertTrue(a.createNewFile() && b.createNewFile());
            signIn();
            final MainCourseActivity main = startMain().get();
            tapMenu(main, 5);
            idleUntil(() -> main.findViewById(R.id.fragment_download_lv) != null);
            final ListView lv = (ListView) main.findViewById(R.id.fragment_download_lv);
            int pos = row(lv, a.getName());
            assertTrue(pos >= 0 && row(lv, b.getName()) >= 0);

            lv.performItemClick(null, pos, lv.getItemIdAtPosition(pos));
            Intent play = shadowOf(main).getNextStartedActivity();
            assertEquals(DownVoidPlayingActivity.class.getName(), play.getComponent().getClassName());
            assertEquals(a.getAbsolutePath(), play.getStringExtra("URL"));
            DownVoidPlayingActivity player = Robolectric.buildActivity(DownVoidPlayingActivity.class, play).setup().get();
            assertEquals("离线文件", ((TextView) player.findViewById(R.id.ivTitleName)).getText().toString());
            VideoView video = (VideoView) player.findViewById(R.id.video_view);
            assertEquals(a.getAbsolutePath(), shadowOf(video).getVideoPath());
            assertTrue(video.isPlaying());

            longPress(lv, pos);
            // No activity may start here, so the long press must not also count as a tap.
            assertNull(shadowOf(main).getNextStartedActivity());
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertEquals("确定删除这个文件吗？", ((TextView) confirm.findViewById(R.id.tv_dialog_confirm_title)).getText().toString());
            // The right button only cancels: the dialog closes and the file stays.
            confirm.findViewById(R.id.btn_dialog_confirm_right).performClick();
            assertFalse(confirm.isShowing());
            assertTrue(a.exists());
            // The listener is called directly to reopen the dialog without another touch sequence.
            lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, pos);
            confirm = ShadowDialog.getLatestDialog();
            assertEquals("删除", ((TextView) confirm.findViewById(R.id.btn_dialog_confirm_left)).getText().toString());
            confirm.findViewById(R.id.btn_dialog_confirm_left).performClick();
            assertFalse(confirm.isShowing());
            assertFalse(a.exists());
            assertEquals(-1, row(lv, a.getName()));
            assertTrue(row(lv, b.getName()) >= 0);
        } finally {
            a.delete();
            b.delete();
            // Folders are deleted only after both files, because a directory that still holds
            // files is not removed. dir goes first because it sits inside made.
            if (made != null) {
                dir.delete();
                made.delete();
            }
        }
    }
}
