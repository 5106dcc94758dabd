/*
 * Checks that SceneManageActivity lists only the scenes of the test account, and that tapping a
 * row starts the editor that matches the scene's type with sceneId and sceneName as extras. Rows
 * are seeded into the StandIn's scenes table before the activity starts, and the list loads them
 * asynchronously. Robolectric's shadow records each started activity, and assertOpened takes them
 * off one at a time in tap order. A second test gives the user an authorization the StandIn does
 * not know and waits for the re-login toast.
 */
package com.sellavia.hoopeu.scene;

import static com.sellavia.hoopeu.scene.Rig.recycler;
import static com.sellavia.hoopeu.scene.Rig.row;
import static com.sellavia.hoopeu.scene.Rig.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.sidebar.smartscene.CreateConditionSceneActivity2;
import com.sellavia.hoopeu.activity.sidebar.smartscene.CreateTimerSceneActivity;
import com.sellavia.hoopeu.activity.sidebar.smartscene.CreateVoiceSceneActivity2;
import com.sellavia.hoopeu.activity.sidebar.smartscene.SceneManageActivity;
import com.sellavia.hoopeu.bean.UserBean;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The scene list: the account's scenes, each opening its own editor. */
@RunWith(RobolectricTestRunner.class)
public class SceneListTest {
    private StandIn s;

    @BeforeClass
    public static void standIn() {
        StandIn.get();
    }

    @Before
    public void setUp() {
        s = Rig.user();
    }

    @After
    public void tearDown() {
        Rig.done();
    }

    @Test
    public void listShowsTheAccountsScenesAndEachOpensItsEditor() {
        // Types 1, 2 and 3 open the condition, voice and timer editors, as the asserts below show;
        // type 9 is listed but opens nothing.
        s.seed("scenes", row("id", "71", "type", "1", "name", "有人开门", "deviceId", Rig.ROBOT, "phone", Rig.PHONE));
        s.seed("scenes", row("id", "72", "type", "2", "name", "回家", "deviceId", Rig.ROBOT, "phone", Rig.PHONE));
        s.seed("scenes", row("id", "73", "type", "3", "name", "起床", "deviceId", Rig.ROBOT, "phone", Rig.PHONE));
        s.seed("scenes", row("id", "74", "type", "9", "name", "未知", "deviceId", Rig.ROBOT, "phone", Rig.PHONE));
        // This row has another device and phone, so it must stay off the list; only 4 of the 5
        // seeded rows are awaited.
        s.seed("scenes", row("id", "75", "type", "2", "name", "别人的", "deviceId", "robot-other", "phone", "13900000099"));
        SceneManageActivity list = Rig.start(SceneManageActivity.class, null);
        // The adapter fills asynchronously, so the count is polled rather than read once.
        Await.until("4 scenes", () -> recycler(list).getAdapter().getItemCount() == 4);
        tapItem(list, 0); // lays the grid out, and opens the first scene
        RecyclerView rv = recycler(list);
        String names = "";
        for (int i = 0; i < 4; i++) {
            // findViewHolderForAdapterPosition returns null for positions that are not laid out,
            // so this loop depends on the tap above.
            names += ((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.nameTV)).getText() + " ";
        }
        // The names come out in the order the rows were seeded.
        assertEquals("有人开门 回家 起床 未知 ", names);
        // Takes the activity started by the earlier tapItem(list, 0).
        assertOpened(list, CreateConditionSceneActivity2.class, "71", "有人开门");
        tapItem(list, 1);
        assertOpened(list, CreateVoiceSceneActivity2.class, "72", "回家");
        tapItem(list, 2);
        assertOpened(list, CreateTimerSceneActivity.class, "73", "起床");
        tapItem(list, 3);
        // The type 9 row started nothing, so no started intent is left.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void aTokenTheCloudDoesNotKnowGetsItsMessage() {
        UserBean u = App.getInstance().getUserBean();
        // The token is changed on the shared UserBean before the list starts, so its first load is
        // sent with this token.
        u.authorization = "token-unknown";
        Rig.start(SceneManageActivity.class, null);
        Await.until("toast", () -> "请重新登录".equals(Rig.toast()));
    }

    private static void assertOpened(SceneManageActivity list, Class<?> editor, String id, String name) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next tap
        // in order.
        Intent i = shadowOf(list).getNextStartedActivity();
        assertEquals(editor.getName(), i.getComponent().getClassName());
        // The id and name are joined into one string, so a mismatch shows both extras at once.
        assertEquals(id + " " + name, i.getStringExtra("sceneId") + " " + i.getStringExtra("sceneName"));
    }
}
