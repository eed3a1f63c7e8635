/*
 * Opens level 143, whose grid holds four sections, and taps the first. The NceThreeVideoPlaying
 * activity that starts must play that section's video and show its lesson title in the header.
 */
package cn.synevik.nce2;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.synevik.nce2.ui.activity.ClassListActivity;
import cn.synevik.nce2.ui.activity.NceThreeVideoPlaying;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaySectionTest extends AppTest {
    @Test
    public void openedSectionPlaysItsVideoUnderItsTitle() throws Exception {
        signIn();
        startMain();
        // Waiting for the cached coin value ensures the sign-in data has loaded before the section
        // list asks for it.
        idleUntil(() -> NCE2.mCache.getAsString("USER_COIN") != null);
        // The intent names no component, because only its ID and TITLE extras are read by the
        // section list.
        Intent it = new Intent().putExtra("ID", "143").putExtra("TITLE", "初级");
        ClassListActivity list = Robolectric.buildActivity(ClassListActivity.class, it).setup().get();
        GridView grid = (GridView) list.findViewById(R.id.classListActivity_gridview);
        idleUntil(() -> grid.getAdapter().getCount() == 4);
        grid.performItemClick(null, 0, 0);
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(NceThreeVideoPlaying.class.getName(), play.getComponent().getClassName());

        NceThreeVideoPlaying player = Robolectric.buildActivity(NceThreeVideoPlaying.class, play).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.video_view);
        // Playback can begin later than setup, so the test waits before reading the path.
        idleUntil(() -> video.isPlaying());
        assertEquals("http://video.app.example/nce3/14301.mp4", shadowOf(video).getVideoPath());
        assertEquals("Lesson 1 A private conversation", ((TextView) player.findViewById(R.id.ivTitleName)).getText().toString());
    }
}
