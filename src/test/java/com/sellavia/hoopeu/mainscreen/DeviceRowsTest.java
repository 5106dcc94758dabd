/*
 * Checks CommomUtil.parseDeviceData, which turns a room id and the cloud's JSON answer into the
 * DeviceBean rows of that room's list. Two sample answers are used: one where the robot is absent
 * from the room ("exist" "0") and one where it stands there ("exist" "1"). The first test traces
 * filtering, order, switch state, ids and icons of plain devices, and shows that text that is not
 * JSON yields null. The second checks the order and states of the robot's own rows ahead of
 * switches and sensors.
 */
package com.sellavia.hoopeu.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.bean.DeviceBean;
import com.sellavia.hoopeu.utils.CommomUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The rules by which a room's list is built from the cloud's answer (row types, switches, ids, icons). */
@RunWith(RobolectricTestRunner.class)
public class DeviceRowsTest {

    @Test
    public void rowsFollowTheKindsTheCloudSends() {
        // Four entries go in and three come out: the ir entry with mobile_type "ios" is dropped,
        // and the rest keep their input order.
        ArrayList<DeviceBean> rows = CommomUtil.parseDeviceData("7", "{\"exist\":\"0\",\"device\":["
                + "{\"type\":\"ir\",\"id\":\"1\",\"ctrl_name\":\"电视\",\"mobile_type\":\"ios\",\"type_lower\":\"ir_tv\"},"
                + "{\"type\":\"ir\",\"id\":\"2\",\"ctrl_name\":\"空调\",\"mobile_type\":\"android\",\"type_lower\":\"ir_air\"},"
                + "{\"type\":\"pt2262\",\"id\":\"3\",\"ctrl_name\":\"门\"},"
                + "{\"type\":\"sensor\",\"id\":\"4\",\"ctrl_name\":\"窗\",\"state\":\"on\"}]}");
        // no robot rows outside its room; remotes learned on another kind of phone are left out
        assertEquals(3, rows.size());
        // Index 0 is the second entry (id 2), so the dropped entry leaves no gap in the list.
        assertEquals("空调", rows.get(0).name);
        assertEquals("-1", rows.get(0).status); // no switch
        // An ir remote whose type_lower is ir_air gets the mdev_kongdia icon.
        assertEquals(R.mipmap.mdev_kongdia, rows.get(0).getIconRes());
        // No entry carries a room, so room_id comes from the first argument, "7".
        assertEquals("7", rows.get(0).room_id);
        assertEquals("3", rows.get(1).deviceId);
        assertEquals(R.mipmap.mdev_shepin, rows.get(1).getIconRes());
        // The sensor entry's state "on" becomes status "1".
        assertEquals("1", rows.get(2).status);
        assertEquals("4", rows.get(2).sensor_id); // by which it is switched and deleted
        // Unparsable input gives null rather than an empty list, so callers must check for null.
        assertNull(CommomUtil.parseDeviceData("7", "not json"));
    }

    @Test
    public void theRobotsRowsComeFirstInItsRoom() {
        // Here the robot's flags are light false, guard true and mute false, with one switch gang
        // and one sensor.
        ArrayList<DeviceBean> rows = CommomUtil.parseDeviceData("7", "{\"exist\":\"1\",\"light\":false,\"guard\":true,"
                + "\"mute\":false,\"switchs\":[{\"serial_id\":\"2\",\"room_id\":\"7\",\"switch_name\":\"灯\",\"switch_id\":\"9\",\"state\":\"on\"}],"
                + "\"sensors\":[{\"sensor_id\":\"5\",\"state\":false,\"sensor_name\":\"门磁\"}]}");
        // Four robot rows, of types "0", "1", "3" and "2" in that order, come before the switch
        // and the sensor.
        String[] types = {"0", "1", "3", "2", "switch", "sensor"};
        // Among the robot rows only type "1" is on, matching guard as the one true flag, and type
        // "2" carries "-1" for no switch.
        String[] states = {"0", "1", "0", "-1", "1", "0"};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], rows.get(i).deviceType);
            assertEquals(states[i], rows.get(i).status);
        }
        // The switch row keeps both switch_id and serial_id from its "switchs" entry.
        assertEquals("9", rows.get(4).switch_id);
        assertEquals("2", rows.get(4).serial_id);
        assertEquals("5", rows.get(5).sensor_id);
    }
}
