/*
 * Takes one condition scene from creation through edit to deletion. SceneManageActivity opens
 * CreateConditionSceneActivity2, which names the scene through Rig.name and opens
 * ConditionListActivity to pick sensors. Each save or delete is checked against the message the
 * StandIn recorded. Rig.user runs before each test; it clears the scene tables and ROBOT's
 * devices, so the sensors seeded here are the only ones of that robot. Rig.done ends MQTT after
 * each test. Later steps depend on earlier ones: reopen counts the scenes saved so far and taps
 * the last one.
 */
package com.sellavia.hoopeu.scene;

import static com.sellavia.hoopeu.scene.Rig.awaitDone;
import static com.sellavia.hoopeu.scene.Rig.click;
import static com.sellavia.hoopeu.scene.Rig.name;
import static com.sellavia.hoopeu.scene.Rig.next;
import static com.sellavia.hoopeu.scene.Rig.recycler;
import static com.sellavia.hoopeu.scene.Rig.row;
import static com.sellavia.hoopeu.scene.Rig.rows;
import static com.sellavia.hoopeu.scene.Rig.tapDialog;
import static com.sellavia.hoopeu.scene.Rig.tapItem;
import static com.sellavia.hoopeu.scene.Rig.tapRow;
import static com.sellavia.hoopeu.scene.Rig.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.sidebar.smartscene.ConditionListActivity;
import com.sellavia.hoopeu.activity.sidebar.smartscene.CreateConditionSceneActivity2;
import com.sellavia.hoopeu.activity.sidebar.smartscene.SceneManageActivity;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Condition scenes: conditions picked from the robot's sensors, an alarm as the action, saved, edited, deleted. */
@RunWith(RobolectricTestRunner.class)
public class ConditionSceneTest {
    private StandIn s;

    @BeforeClass
    public static void standIn() {
        // Gets the StandIn once before any test; the result is not kept here.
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
    public void conditionSceneIsMadeFromTheRobotsSensorsEditedAndDeleted() {
        s.seed("devices", row("kind", "sensor", "ctrl_dev_id", "s1", "ctrl_dev_name", "门磁", "room_id", "1", "room_name", "客厅", "device_id", Rig.ROBOT));
        s.seed("devices", row("kind", "sensor", "ctrl_dev_id", "s2", "ctrl_dev_name", "烟雾", "room_id", "2", "room_name", "厨房", "device_id", Rig.ROBOT));
        // This sensor belongs to robot-other, so the sensor screen must show only two items.
        s.seed("devices", row("kind", "sensor", "ctrl_dev_id", "s3", "ctrl_dev_name", "红外", "room_id", "3", "room_name", "卧室", "device_id", "robot-other"));
        ActivityController<SceneManageActivity> list = Robolectric.buildActivity(SceneManageActivity.class).setup();
        click(list.get(), R.id.addTV);
        tapDialog("条件场景");
        CreateConditionSceneActivity2 ed = next(list.get(), CreateConditionSceneActivity2.class);
        assertEquals("新建条件场景", text(ed, R.id.tb_ctv));
        name(ed, "有人开门");
        tapRow(ed, R.id.speckLV, 0);
        ConditionListActivity sensors = next(ed, ConditionListActivity.class);
        Await.until("the robot's sensors", () -> recycler(sensors).getAdapter().getItemCount() == 2);
        tapItem(sensors, 0);
        click(sensors, R.id.sumbitTV);
        Await.idle(200);
        // Confirming closes the sensor screen only after a short idle.
        assertTrue(sensors.isFinishing());
        // "门磁|" is the picked sensor followed by the blank add row, which rows includes.
        assertEquals("门磁|", rows(ed, R.id.speckLV));
        tapRow(ed, R.id.candoLV, 0);
        tapDialog("报警");
        assertEquals("报警|", rows(ed, R.id.candoLV));
        click(ed, R.id.saveTV);
        awaitDone(ed, "创建成功");
        JSONObject sent = s.lastSent("app_condition_add");
        assertEquals("有人开门", sent.getString("condition_scene_name"));
        // The alarm action is saved with cmd_type alarm and time_len 0.
        assertEquals("[[alarm, 报警, 0]]", Rig.cmds(sent));
        JSONObject condition = sent.getJSONArray("tri_condition").getJSONObject(0);
        assertEquals("s1 门磁 1 客厅", condition.getString("sensor_id") + " " + condition.getString("sensor_name") + " "
                + condition.getString("room_id") + " " + condition.getString("room_name"));

        // Opened again: the chosen sensor is preselected; a second one is added.
        ed = Rig.reopen(s, list, 1, CreateConditionSceneActivity2.class);
        assertEquals("有人开门", text(ed, R.id.sceneNameTV));
        assertEquals("门磁|", rows(ed, R.id.speckLV));
        assertEquals("报警|", rows(ed, R.id.candoLV));
        tapRow(ed, R.id.speckLV, 1);
        ConditionListActivity again = next(ed, ConditionListActivity.class);
        // The ctrlIds extra carries the ids already chosen, here only s1, so the list can mark it.
        assertEquals("[s1]", again.getIntent().getStringArrayListExtra("ctrlIds").toString());
        Await.until("the robot's sensors", () -> recycler(again).getAdapter().getItemCount() == 2);
        // Item 1 is the second sensor of ROBOT, 烟雾, which the next assertion confirms.
        tapItem(again, 1);
        click(again, R.id.sumbitTV);
        assertEquals("门磁|烟雾|", rows(ed, R.id.speckLV));
        click(ed, R.id.saveTV);
        awaitDone(ed, "修改成功");
        sent = s.lastSent("app_condition_edit");
        assertEquals(2, sent.getJSONArray("tri_condition").size());

        ed = Rig.reopen(s, list, 1, CreateConditionSceneActivity2.class);
        assertEquals("门磁|烟雾|", rows(ed, R.id.speckLV));
        // On a saved scene the title bar's right button asks for deletion, and 确定 confirms it.
        click(ed, R.id.tb_rtv);
        tapDialog("确定");
        awaitDone(ed, "删除成功");
        // The delete message names the scene by the condition_scene_id the edit message carried.
        assertEquals(sent.getString("condition_scene_id"), s.lastSent("app_condition_del").getString("scene_id"));
        // After deletion the list reloads empty.
        Rig.reload(s, list, 0);
    }
}
