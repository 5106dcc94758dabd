/*
 * Tests the room list and add-room screens against the StandIn tables rooms, roomKinds and
 * devices. Each test logs in its own phone and robot through Side.user, so only that robot's rooms
 * are listed, while roomKinds rows are shared by all tests. A delete is a long click confirmed in
 * a dialog and is sent as app_room_del. An add is a tap on a kind tile then submit, sent as
 * app_room_add. The last test changes the tables between loading and acting to reach the server's
 * refusals.
 */
package com.sellavia.hoopeu.sidebar;

import static com.sellavia.hoopeu.sidebar.Side.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sellavia.common.view.SwipeRecyclerView;
import com.sellavia.hoopeu.App;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.sidebar.AddRoomActivity;
import com.sellavia.hoopeu.activity.sidebar.RoomManageActivity;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The robot's rooms, deleting one, adding one from the room kinds the cloud offers. */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {
    /**
     * Set once in standIn and shared by every test in the class.
     */
    private static StandIn s;

    @BeforeClass
    public static void standIn() {
        s = StandIn.get();
    }

    @After
    public void tearDown() {
        // Drops the MQTT connection that Side.user opened for the test.
        App.getInstance().disconnect();
    }

    /**
     * The rows live in the RecyclerView inside the SwipeRecyclerView with id swipeRefreshLayout.
     */
    private static RecyclerView list(RoomManageActivity a) {
        return ((SwipeRecyclerView) a.findViewById(R.id.swipeRefreshLayout)).getRecyclerView();
    }

    /**
     * Side.item lays the list out first, so the row's view holder exists before nameTV is read.
     */
    private static String name(RecyclerView rv, int position) {
        return ((TextView) Side.item(rv, position).findViewById(R.id.nameTV)).getText().toString();
    }

    /** The tile of that room kind in the add-room grid (kinds are cloud data other tests seed too). */
    private static TextView kind(RecyclerView grid, String name) {
        // Positions 0 and count - 1 are the grid's head and foot, so only the tiles between are
        // searched; with 4 items, only positions 1 and 2 are checked.
        for (int i = 1; i < grid.getAdapter().getItemCount() - 1; i++) {
            TextView tile = Side.item(grid, i).findViewById(R.id.itemTV);
            if (name.equals(tile.getText().toString())) return tile;
        }
        // Fails the test at once rather than returning null when the kind is not in the grid.
        throw new AssertionError("no room kind " + name);
    }

    @Test
    public void listsTheRobotsRoomsAndDeletesOne() {
        Side.user(s, "13700000001", "room-robot-1");
        // Rows 1 and 2 belong to this robot; row 3 has the same roomId on another robot and must
        // survive the delete.
        s.seed("rooms", row("id", "1", "roomId", "1", "roomName", "客厅", "deviceId", "room-robot-1"));
        s.seed("rooms", row("id", "2", "roomId", "7", "roomName", "书房", "deviceId", "room-robot-1"));
        s.seed("rooms", row("id", "3", "roomId", "7", "roomName", "书房", "deviceId", "other-robot"));
        // An IR device in room 7 of this robot; it is expected to be gone once room 7 is deleted.
        s.seed("devices", row("kind", "ir", "device_id", "room-robot-1", "room_id", "7"));

        RoomManageActivity a = Robolectric.buildActivity(RoomManageActivity.class).setup().get();
        RecyclerView rv = list(a);
        Await.until("rooms listed", () -> rv.getAdapter().getItemCount() == 2);
        assertEquals("客厅", name(rv, 0));
        assertEquals("书房", name(rv, 1));

        // Position 1 is 书房 with roomId 7; the long click opens the confirm dialog.
        Side.item(rv, 1).performLongClick();
        Side.clickInDialog("确定");
        Await.until("deleted", () -> "删除成功".equals(Side.toast()));
        // The request names the room by its roomId, 7, not by its row id, 2.
        assertEquals(7, (int) s.lastSent("app_room_del").getInteger("room_id"));
        Await.until("list reloaded", () -> rv.getAdapter().getItemCount() == 1);
        assertEquals("客厅", name(rv, 0));
        // Deleting the room also removed the devices row placed in it.
        assertTrue(s.where("devices", "device_id", "room-robot-1").isEmpty());
        // The other robot's room with the same roomId is untouched.
        assertEquals(1, s.where("rooms", "deviceId", "other-robot").size());
    }

    @Test
    public void addsARoomOfAFreeKindWhichThenShowsInTheList() {
        Side.user(s, "13700000002", "room-robot-2");
        // Two kinds, 1 and 6; the robot already has a room of kind 1, so only kind 6 should be
        // enabled in the grid.
        s.seed("roomKinds", row("id", "1", "roomName", "客厅"));
        s.seed("roomKinds", row("id", "6", "roomName", "厨房"));
        s.seed("rooms", row("id", "4", "roomId", "1", "roomName", "客厅", "deviceId", "room-robot-2"));
        ActivityController<RoomManageActivity> manage = Robolectric.buildActivity(RoomManageActivity.class).setup();
        Await.until("rooms listed", () -> list(manage.get()).getAdapter().getItemCount() == 1);

        manage.get().findViewById(R.id.addTV).performClick();
        AddRoomActivity add = Side.next(manage.get(), AddRoomActivity.class).get();
        RecyclerView kinds = add.findViewById(R.id.swipeMenuRefreshLayout);
        // A count above 2 means at least one kind tile besides the head and foot.
        Await.until("kinds listed", () -> kinds.getAdapter().getItemCount() > 2); // with head and foot
        TextView taken = kind(kinds, "客厅");
        TextView free = kind(kinds, "厨房");
        assertFalse(taken.isEnabled());
        assertTrue(free.isEnabled());

        free.performClick();
        // Tapping a free tile puts its name into itemNameTV before submit.
        assertEquals("厨房", Side.text(add, R.id.itemNameTV));
        add.findViewById(R.id.sumbitTV).performClick();
        Await.until("added", () -> "添加成功".equals(Side.toast()));
        assertEquals("厨房", s.lastSent("app_room_add").getString("room_name"));
        // The room_id sent is the chosen kind's id, 6.
        assertEquals(6, (int) s.lastSent("app_room_add").getInteger("room_id"));
        Await.idle(500);
        assertTrue(add.isFinishing());

        // Takes the list screen through stop and restart, as coming back to it does; the list is
        // then expected to reload with the new room.
        manage.pause().stop().restart().start().resume();
        Await.until("new room listed", () -> list(manage.get()).getAdapter().getItemCount() == 2);
        assertEquals("厨房", name(list(manage.get()), 1));
    }

    @Test
    public void defaultOrGoneRoomsStayAndUnchosenOrTakenRoomsAreNotAdded() {
        Side.user(s, "13700000003", "room-robot-3");
        // Two rooms; the first is refused below as a default room and the second is removed from
        // the table before it is deleted.
        s.seed("rooms", row("id", "5", "roomId", "4", "roomName", "卧室", "deviceId", "room-robot-3"));
        s.seed("rooms", row("id", "7", "roomId", "8", "roomName", "客房", "deviceId", "room-robot-3"));
        RoomManageActivity a = Robolectric.buildActivity(RoomManageActivity.class).setup().get();
        Await.until("rooms listed", () -> list(a).getAdapter().getItemCount() == 2);
        Side.item(list(a), 0).performLongClick();
        assertEquals("默认房间不能删除", Side.toast());
        // After the refusal no confirm dialog may be showing; getLatestDialog is null if none was
        // ever shown.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        // another phone deletes the guest room after this list was loaded
        s.table("rooms").removeAll(s.where("rooms", "id", "7"));
        // The list was not reloaded and still shows the removed row, so confirming reaches the
        // server, which answers 房间不存在.
        Side.item(list(a), 1).performLongClick();
        Side.clickInDialog("确定");
        Await.until("refused", () -> "房间不存在".equals(Side.toast()));
        // After the refusal the list still holds both rows.
        assertEquals(2, list(a).getAdapter().getItemCount());

        s.seed("roomKinds", row("id", "9", "roomName", "阳台"));
        // Opened directly rather than through Side.next; it loads the kinds for the logged-in
        // robot.
        AddRoomActivity add = Robolectric.buildActivity(AddRoomActivity.class).setup().get();
        RecyclerView kinds = add.findViewById(R.id.swipeMenuRefreshLayout);
        Await.until("kinds listed", () -> kinds.getAdapter().getItemCount() > 2);
        // Submit with no tile chosen is refused on the phone; the toast is read right away.
        add.findViewById(R.id.sumbitTV).performClick();
        assertEquals("还没选择房间", Side.toast());

        // another phone adds the balcony after this list was loaded
        s.seed("rooms", row("id", "6", "roomId", "9", "roomName", "阳台", "deviceId", "room-robot-3"));
        // The balcony tile is still clickable because the grid was loaded before the room was
        // seeded.
        kind(kinds, "阳台").performClick();
        add.findViewById(R.id.sumbitTV).performClick();
        Await.until("refused", () -> "房间已存在".equals(Side.toast()));
        // A refused add leaves the screen open.
        assertFalse(add.isFinishing());
    }
}
