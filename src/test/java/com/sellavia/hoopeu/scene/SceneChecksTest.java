/*
 * Drives the scene editor activities under Robolectric and checks the toast each one shows when a
 * save or submit is refused. It also checks how a delete answered with an error reaches the app.
 * StandIn.get() runs once for the class, Rig.user() gives each test its StandIn, and Rig.done()
 * runs after each test. A save is clicked and the latest toast is compared at once. Network checks
 * only read what the StandIn recorded as last sent. The delete test registers Heard on the default
 * EventBus so it can tell when the reply has arrived.
 */
package com.sellavia.hoopeu.scene;

import static com.sellavia.hoopeu.scene.Rig.click;
import static com.sellavia.hoopeu.scene.Rig.name;
import static com.sellavia.hoopeu.scene.Rig.tapDialog;
import static com.sellavia.hoopeu.scene.Rig.toast;
import static com.sellavia.hoopeu.scene.Rig.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.sidebar.smartscene.CreateConditionSceneActivity2;
import com.sellavia.hoopeu.activity.sidebar.smartscene.CreateTimerSceneActivity;
import com.sellavia.hoopeu.activity.sidebar.smartscene.CreateVoiceSceneActivity2;
import com.sellavia.hoopeu.activity.sidebar.smartscene.SceneNameActivity;
import com.sellavia.hoopeu.activity.sidebar.smartscene.SceneTalkActivity;
import com.sellavia.hoopeu.activity.sidebar.smartscene.ToDoTalkActivity;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/** What the scene editors refuse to save, and how they take the cloud's refusals. */
@RunWith(RobolectricTestRunner.class)
public class SceneChecksTest {
    /**
     * The StandIn that Rig.user() returns for the current test, read afterwards to see whether an
     * add message was ever sent.
     */
    private StandIn s;

    /** Delete replies that reached the app. */
    public static class Heard {
        /**
         * Filled by deleted(); the delete test polls it until it is non-empty, so the instance
         * must be registered before the delete is tapped.
         */
        final List<String> replies = new ArrayList<>();

        /**
         * Receives each String posted on the default EventBus under this tag while the instance is
         * registered, delivered on the main thread.
         */
        @Subscriber(mode = ThreadMode.MAIN, tag = "app_scene_del_re")
        private void deleted(String msg) {
            replies.add(msg);
        }
    }

    @BeforeClass
    public static void standIn() {
        // Runs once before any test, so the shared StandIn exists before the first activity
        // starts.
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
    public void aVoiceSceneNeedsANameASayingAndAnActionThatWasNotDeleted() throws Exception {
        // Started with null extras, so no sceneId is passed, unlike the last test, which passes
        // one.
        CreateVoiceSceneActivity2 ed = Rig.start(CreateVoiceSceneActivity2.class, null);
        // The missing parts are filled one at a time, each only after its toast has been seen.
        // This pins the order of the editor's checks: name, then saying, then action.
        assertToastOnSave(ed, "场景名称不能为空");
        name(ed, "回家");
        assertToastOnSave(ed, "相似说法不能为空");
        VoiceSceneTest.say(ed, 0, "我回来了");
        assertToastOnSave(ed, "叮当宝贝做的事不能为空");
        Rig.tapRow(ed, R.id.candoLV, 0);
        tapDialog("说话");
        ToDoTalkActivity talk = Rig.next(ed, ToDoTalkActivity.class);
        type(talk, R.id.inputET, "你好");
        click(talk, R.id.sumbitTV);
        Rig.back(ed, talk);
        Rig.tapRow(ed, R.id.candoLV, 0);
        talk = Rig.next(ed, ToDoTalkActivity.class);
        click(talk, R.id.tb_rtv);
        Rig.back(ed, talk);
        // Rig.rows ends each row with "|", so a result with no text means no action rows are left
        // after the delete.
        assertEquals("", Rig.rows(ed, R.id.candoLV));
        assertToastOnSave(ed, "叮当宝贝做的事不能为空");
        // Gives any asynchronous send 300 ms to arrive before asserting that no add was sent;
        // without the wait, a late send would go unseen.
        Thread.sleep(300);
        assertNull(s.lastSent("app_scene_add"));
    }

    @Test
    public void conditionAndTimerScenesNeedAConditionAndATime() {
        CreateConditionSceneActivity2 condition = Rig.start(CreateConditionSceneActivity2.class, null);
        name(condition, "有人开门");
        // The name is set but there is no condition, so the save stops at the condition check.
        assertToastOnSave(condition, "条件不能为空");
        // A second editor starts in the same test; the toast read next comes from this timer
        // editor.
        CreateTimerSceneActivity timer = Rig.start(CreateTimerSceneActivity.class, null);
        name(timer, "起床");
        assertToastOnSave(timer, "时间不能为空");
    }

    @Test
    public void nameSayingAndActionEditorsRefuseBlankInput() {
        Activity a = Rig.start(SceneNameActivity.class, null);
        // Two spaces must count as blank, so the name is trimmed before it is checked.
        type(a, R.id.nameET, "  ");
        click(a, R.id.sumbitTV);
        assertEquals("场景名称不能为空", toast());
        // Still not finishing, so the refused submit left the editor open.
        assertFalse(a.isFinishing());
        a = Rig.start(SceneTalkActivity.class, null);
        // With no extras, the delete button tb_rtv is hidden, because there is nothing yet to
        // delete.
        assertEquals(View.GONE, a.findViewById(R.id.tb_rtv).getVisibility());
        click(a, R.id.sumbitTV);
        assertEquals("说法不能为空", toast());
        assertFalse(a.isFinishing());
        a = Rig.start(ToDoTalkActivity.class, null);
        assertEquals(View.GONE, a.findViewById(R.id.tb_rtv).getVisibility());
        click(a, R.id.sumbitTV);
        assertEquals("说的话不能为空", toast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void aSceneTheCloudNoLongerHasShowsItsMessageAndIsNotDeleted() {
        // Registered before the editor starts so no delete reply is missed, and unregistered once
        // one has come.
        Heard heard = new Heard();
        EventBus.getDefault().register(heard);
        Bundle extras = new Bundle();
        // With a sceneId passed, the editor loads that scene on start; the awaited 场景不存在 toast
        // shows the load was refused.
        extras.putString("sceneId", "404");
        extras.putString("sceneName", "回家");
        CreateVoiceSceneActivity2 ed = Rig.start(CreateVoiceSceneActivity2.class, extras);
        Await.until("toast", () -> "场景不存在".equals(toast()));
        click(ed, R.id.tb_rtv);
        tapDialog("确定");
        // Waits until a delete reply is posted on the app_scene_del_re tag.
        Await.until("reply", () -> !heard.replies.isEmpty());
        EventBus.getDefault().unregister(heard);
        // Lets late work run for 500 ms, so a finish() or a new toast after the reply would be
        // caught by the two asserts below.
        Await.idle(500);
        assertEquals("场景不存在", toast());
        assertFalse(ed.isFinishing());
    }

    /**
     * Clicks save and compares the latest toast with no wait, so the toast must be shown during
     * the click itself.
     */
    private static void assertToastOnSave(Activity editor, String toast) {
        click(editor, R.id.saveTV);
        assertEquals(toast, toast());
    }
}
