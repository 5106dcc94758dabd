package com.sellavia.hoopeu.scene;

import static com.sellavia.hoopeu.scene.Rig.awaitDone;
import static com.sellavia.hoopeu.scene.Rig.back;
import static com.sellavia.hoopeu.scene.Rig.click;
import static com.sellavia.hoopeu.scene.Rig.name;
import static com.sellavia.hoopeu.scene.Rig.next;
import static com.sellavia.hoopeu.scene.Rig.rows;
import static com.sellavia.hoopeu.scene.Rig.tapDialog;
import static com.sellavia.hoopeu.scene.Rig.tapRow;
import static com.sellavia.hoopeu.scene.Rig.text;
import static com.sellavia.hoopeu.scene.Rig.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.contrarywind.view.WheelView;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.sidebar.smartscene.CreateVoiceSceneActivity2;
import com.sellavia.hoopeu.activity.sidebar.smartscene.SceneManageActivity;
import com.sellavia.hoopeu.activity.sidebar.smartscene.SceneTalkActivity;
import com.sellavia.hoopeu.activity.sidebar.smartscene.ToDoTalkActivity;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Voice scenes: sayings and actions made in their editors, saved, opened again, changed, deleted. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSceneTest {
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
    public void voiceSceneIsCreatedOpenedAgainEditedAndDeleted() {
        s.seed("sceneVoices", Rig.row("typeName", "speech", "say", "早上好"));
        ActivityController<SceneManageActivity> list = Robolectric.buildActivity(SceneManageActivity.class).setup();
        click(list.get(), R.id.addTV);
        tapDialog("语音场景");
        CreateVoiceSceneActivity2 ed = next(list.get(), CreateVoiceSceneActivity2.class);
        assertEquals("新建语音场景", text(ed, R.id.tb_ctv));
        name(ed, "回家");
        say(ed, 0, "我回来了");
        tapRow(ed, R.id.candoLV, 0);
        tapDialog("说话");
        ToDoTalkActivity talk = next(ed, ToDoTalkActivity.class);
        GridView suggestions = (GridView) talk.findViewById(R.id.myGridView);
        // The grid fills asynchronously; exactly one item is expected, from the seed.
        Await.until("suggestions", () -> suggestions.getCount() == 1);
        // Picking the suggestion makes 早上好 the action's text.
        suggestions.performItemClick(null, 0, 0);
        click(talk, R.id.timell);
        // timell opens a dialog with minute and second wheels.
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.minWV)).setCurrentItem(1);
        ((WheelView) d.findViewById(R.id.secWV)).setCurrentItem(5);
        tapDialog("确定");
        // Minute 1 and second 5 show as 1分5秒 and are sent below as 65, from 1×60+5.
        assertEquals("1分5秒", text(talk, R.id.timeTV));
        click(talk, R.id.sumbitTV);
        back(ed, talk);
        assertEquals("我回来了|", rows(ed, R.id.speckLV));
        assertEquals("早上好|", rows(ed, R.id.candoLV));
        click(ed, R.id.saveTV);
        awaitDone(ed, "创建成功");
        JSONObject sent = s.lastSent("app_scene_add");
        assertEquals("回家", sent.getString("scene_name"));
        // says is sent as a JSON array string of the sayings.
        assertEquals("[\"我回来了\"]", sent.getString("says"));
        assertEquals("[[speech, 早上好, 65]]", Rig.cmds(sent));

        // Back on the list, which reloads: the scene opens again with what was saved.
        ed = Rig.reopen(s, list, 1, CreateVoiceSceneActivity2.class);
        assertEquals("回家", text(ed, R.id.tb_ctv));
        assertEquals("我回来了|", rows(ed, R.id.speckLV));
        assertEquals("早上好|", rows(ed, R.id.candoLV));
        // Row 0 of speckLV now opens the saved saying with its text filled in.
        tapRow(ed, R.id.speckLV, 0);
        SceneTalkActivity saying = next(ed, SceneTalkActivity.class);
        assertEquals("我回来了", text(saying, R.id.nameET));
        // The old saying is deleted here and a new one is added in row 0, so says below holds only
        // 我到家了.
        click(saying, R.id.tb_rtv);
        back(ed, saying);
        say(ed, 0, "我到家了");
        tapRow(ed, R.id.candoLV, 0);
        talk = next(ed, ToDoTalkActivity.class);
        assertEquals("早上好", text(talk, R.id.inputET));
        // The duration is restored from the saved 65.
        assertEquals("1分5秒", text(talk, R.id.timeTV));
        type(talk, R.id.inputET, "欢迎回家");
        click(talk, R.id.sumbitTV);
        back(ed, talk);
        click(ed, R.id.saveTV);
        awaitDone(ed, "修改成功");
        sent = s.lastSent("app_scene_edit");
        // Kept so the delete below can be matched to this scene.
        String id = sent.getString("scene_id");
        assertEquals("[\"我到家了\"]", sent.getString("says"));
        assertEquals("[[speech, 欢迎回家, 65]]", Rig.cmds(sent));

        ed = Rig.reopen(s, list, 1, CreateVoiceSceneActivity2.class);
        assertEquals("我到家了|", rows(ed, R.id.speckLV));
        click(ed, R.id.tb_rtv);
        tapDialog("确定");
        awaitDone(ed, "删除成功");
        // The delete message names the same scene_id the edit used.
        assertEquals(id, s.lastSent("app_scene_del").getString("scene_id"));
        Rig.reload(s, list, 0);
    }

    /** Adds or changes the saying in that row through SceneTalkActivity. */
    static void say(Activity editor, int row, String text) {
        // The row index picks the saying to change; row 0 on an empty list adds the first one.
        tapRow(editor, R.id.speckLV, row);
        SceneTalkActivity a = next(editor, SceneTalkActivity.class);
        type(a, R.id.nameET, text);
        click(a, R.id.sumbitTV);
        // Returns to the editor, so the next step acts on it and not on SceneTalkActivity.
        back(editor, a);
    }
}
