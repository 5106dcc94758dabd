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

import com.alibaba.fastjson.JSONObject;
import com.contrarywind.view.WheelView;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.main.liuyan.SetTimeActivity;
import com.sellavia.hoopeu.activity.sidebar.smartscene.CreateTimerSceneActivity;
import com.sellavia.hoopeu.activity.sidebar.smartscene.SceneManageActivity;
import com.sellavia.hoopeu.activity.sidebar.smartscene.ToDoWeatherActivity;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Timer scenes: a time and its repeat set in SetTimeActivity, an action, saved, opened again, edited (its action deleted), deleted. */
@RunWith(RobolectricTestRunner.class)
public class TimerSceneTest {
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
    public void timerSceneIsCreatedWithItsTimeAndRepeatEditedAndDeleted() {
        // The list is built through a controller so Rig.reopen and Rig.reload can drive the same
        // instance again later.
        ActivityController<SceneManageActivity> list = Robolectric.buildActivity(SceneManageActivity.class).setup();
        click(list.get(), R.id.addTV);
        // Choosing 定时场景 in the add dialog opens the timer editor.
        tapDialog("定时场景");
        CreateTimerSceneActivity ed = next(list.get(), CreateTimerSceneActivity.class);
        // A new scene shows the create title; a reopened one is checked by its time and rows
        // instead.
        assertEquals("新建定时场景", text(ed, R.id.tb_ctv));
        name(ed, "起床");
        click(ed, R.id.sceneTimeTV);
        SetTimeActivity time = next(ed, SetTimeActivity.class);
        // itemll1 opens the repeat choice, where 每天 is picked.
        click(time, R.id.itemll1);
        tapDialog("每天");
        ((WheelView) time.findViewById(R.id.hourWV)).setCurrentItem(7);
        ((WheelView) time.findViewById(R.id.minWV)).setCurrentItem(5);
        // Hour wheel 7 and minute wheel 5 give 07:05, zero-padded both in the text and in
        // day_time.
        click(time, R.id.sumbitTV);
        back(ed, time);
        assertEquals("每天 07:05", text(ed, R.id.sceneTimeTV));
        tapRow(ed, R.id.candoLV, 0);
        tapDialog("播报天气");
        ToDoWeatherActivity weather = next(ed, ToDoWeatherActivity.class);
        type(weather, R.id.inputET, "今天的天气");
        click(weather, R.id.sumbitTV);
        back(ed, weather);
        click(ed, R.id.saveTV);
        awaitDone(ed, "创建成功");
        // The add message carries 每天 as EVERYDAY in week_time.
        JSONObject sent = s.lastSent("app_timer_scene_add");
        assertEquals("起床 07:05 EVERYDAY", sent.getString("timer_scene_name") + " " + sent.getString("day_time") + " " + sent.getString("week_time"));
        // Rig.cmds renders each command as [type, text, value]; the weather action here is sent
        // with 1 as its value.
        assertEquals("[[weather, 今天的天气, 1]]", Rig.cmds(sent));

        // Opened again with what was saved; the repeat becomes Monday and Wednesday.
        ed = Rig.reopen(s, list, 1, CreateTimerSceneActivity.class);
        // The reopened editor shows the saved repeat and time.
        assertEquals("每天 07:05", text(ed, R.id.sceneTimeTV));
        assertEquals("今天的天气|", rows(ed, R.id.candoLV));
        click(ed, R.id.sceneTimeTV);
        time = next(ed, SetTimeActivity.class);
        // The hour wheel is restored to position 7 from the saved time.
        assertEquals(7, ((WheelView) time.findViewById(R.id.hourWV)).getCurrentItem());
        assertEquals("每天", text(time, R.id.itemTV11));
        click(time, R.id.itemll1);
        // 自定义 leads to a weekday dialog; 周一 and 周三 are ticked and confirmed with 确定.
        tapDialog("自定义");
        tapDialog("周一");
        tapDialog("周三");
        tapDialog("确定");
        click(time, R.id.sumbitTV);
        back(ed, time);
        click(ed, R.id.saveTV);
        awaitDone(ed, "修改成功");
        sent = s.lastSent("app_timer_scene_edit");
        // A custom repeat is sent as USER_DEFINE, with the chosen days as a JSON array in
        // user_define_times, Monday before Wednesday.
        assertEquals("USER_DEFINE [\"EVERY_MONDAY\",\"EVERY_WEDNESDAY\"]", sent.getString("week_time") + " " + sent.getString("user_define_times"));

        ed = Rig.reopen(s, list, 1, CreateTimerSceneActivity.class);
        // Custom days are shown by name, in front of the time.
        assertEquals("周一 周三 07:05", text(ed, R.id.sceneTimeTV));
        // With its only action deleted, there is nothing to save.
        tapRow(ed, R.id.candoLV, 0);
        weather = next(ed, ToDoWeatherActivity.class);
        // tb_rtv in the action editor deletes the scene's only action.
        click(weather, R.id.tb_rtv);
        back(ed, weather);
        assertEquals("", rows(ed, R.id.candoLV));
        click(ed, R.id.saveTV);
        // The save is refused even for an existing scene once it has no action; the scene is then
        // deleted from the editor's own tb_rtv.
        assertEquals("叮当宝贝做的事不能为空", Rig.toast());
        click(ed, R.id.tb_rtv);
        tapDialog("确定");
        awaitDone(ed, "删除成功");
        // The delete message's scene_id must match the timer_scene_id sent in the edit.
        assertEquals(sent.getString("timer_scene_id"), s.lastSent("app_timer_scene_del").getString("scene_id"));
        // Called with 0 after the delete, where Rig.reopen was given 1 while the scene existed.
        Rig.reload(s, list, 0);
    }
}
