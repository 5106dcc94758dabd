// Stand-in for ETIR (et.song.jni.ir, a native IR code-table library; no artifact exists): a plain stand-in
// for the code tables. Each table (TV 0x2000, AIR 0xC000, ...) holds 512 code sets; a brand or type maps
// to a few of them, and a code is computed from the table, the code set and the key (for air
// conditioners, also the state), so different keys or code sets give different codes.
// Builder returns the project's IR class for a table.
package et.song.jni.ir;

import com.sellavia.hoopeu.control.ir.AIR;
import com.sellavia.hoopeu.control.ir.AP;
import com.sellavia.hoopeu.control.ir.AUDIO;
import com.sellavia.hoopeu.control.ir.BOX;
import com.sellavia.hoopeu.control.ir.CUSTOM;
import com.sellavia.hoopeu.control.ir.DC;
import com.sellavia.hoopeu.control.ir.DVD;
import com.sellavia.hoopeu.control.ir.FANS;
import com.sellavia.hoopeu.control.ir.HW;
import com.sellavia.hoopeu.control.ir.IPTV;
import com.sellavia.hoopeu.control.ir.IR;
import com.sellavia.hoopeu.control.ir.PJT;
import com.sellavia.hoopeu.control.ir.SLR;
import com.sellavia.hoopeu.control.ir.STB;
import com.sellavia.hoopeu.control.ir.TV;

import java.util.Arrays;

public class ETIR {
    private static final int TABLE_SIZE = 512;

    public static IR Builder(int type) {
        switch (type) {
            case 0x2000: return new TV();
            case 0x2100: return new IPTV();
            case 0x2300: return new DC();
            case 0x2500: return new BOX();
            case 0x2700: return new AP();
            case 0x2900: return new AUDIO();
            case 0x2D00: return new SLR();
            case 0x2F00: return new HW();
            case 0x4000: return new STB();
            case 0x6000: return new DVD();
            case 0x8000: return new FANS();
            case 0xA000: return new PJT();
            case 0xC000: return new AIR();
            case 0xFE000000: return new CUSTOM();
            default: return null;
        }
    }

    /** The code of key in code set index of a table. */
    public static byte[] SearchKeyData(int table, int index, int key) throws Exception {
        return frame(new byte[]{(byte) (table >> 8), (byte) (index >> 8), (byte) index,
                (byte) (key >> 8), (byte) key, (byte) ~key});
    }

    /** The code of an air conditioner in code set index, for the key pressed and the state after it. */
    public static byte[] SearchAirKeyData(int index, int key, byte[] state) throws Exception {
        byte[] head = {(byte) 0xC0, (byte) (index >> 8), (byte) index, (byte) (key >> 8), (byte) key};
        byte[] data = Arrays.copyOf(head, head.length + state.length);
        System.arraycopy(state, 0, data, head.length, state.length);
        return frame(data);
    }

    /** A learned code: the first len bytes received. */
    public static byte[] StudyKeyCode(byte[] data, int len) {
        return Arrays.copyOf(data, Math.max(0, Math.min(len, data.length)));
    }

    /** The code sets of a brand. */
    public static int[] GetBrandArray(int table, int index) {
        return codeSets(index * 7, 3 + index % 4);
    }

    public static int GetBrandCount(int table, int index) {
        return GetBrandArray(table, index).length;
    }

    /** The code sets of a device type. */
    public static int[] GetTypeArray(int table, int index) {
        return codeSets(index * 11, 2 + index % 3);
    }

    public static int GetTypeCount(int table, int index) {
        return GetTypeArray(table, index).length;
    }

    public static int GetTableCount(int table) {
        return TABLE_SIZE;
    }

    private static int[] codeSets(int first, int count) {
        int[] sets = new int[count];
        for (int i = 0; i < count; i++) {
            sets[i] = (first + i) % TABLE_SIZE + 1;
        }
        return sets;
    }

    /** Header byte, length, data and a checksum byte. */
    private static byte[] frame(byte[] data) {
        byte[] frame = new byte[data.length + 3];
        frame[0] = 0x30;
        frame[1] = (byte) data.length;
        int sum = 0;
        for (int i = 0; i < data.length; i++) {
            frame[i + 2] = data[i];
            sum += data[i] & 0xFF;
        }
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }
}
