package com.sellavia.hoopeu.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sellavia.hoopeu.control.ir.AIR;

import org.junit.Test;

import java.util.Arrays;

import et.song.jni.ir.ETIR;

/** Rules of the IR code classes the remote-control screens rely on. */
public class IRCodeTest {

    @Test
    public void airKeysChangeTheStateAndTheCodeFollowsIt() throws Exception {
        AIR air = (AIR) ETIR.Builder(49152);
        int set = air.GetBrandArray(0)[0];
        air.SetTemp((byte) 29);
        byte[] at30 = air.Search(set, 49163);
        assertEquals(30, air.GetTemp());
        // 30 is the top: another temp+ keeps it, and the code for the same state is the same.
        assertArrayEquals(at30, air.Search(set, 49163));
        assertFalse(Arrays.equals(at30, air.Search(set, 49165)));
        assertEquals(29, air.GetTemp());

        air.SetMode((byte) 5);
        air.Search(set, 49155);
        assertEquals(1, air.GetMode());
        air.SetWindRate((byte) 4);
        air.Search(set, 49157);
        assertEquals(1, air.GetWindRate());
        // The manual direction key leaves automatic direction.
        air.SetAutoWindDir((byte) 1);
        air.Search(set, 49159);
        assertEquals(0, air.GetAutoWindDir());
        assertEquals(2, air.GetWindDir());

        // A preset written into the state and sent with the power key gives the same code as the
        // same state reached on another remote.
        AIR other = new AIR();
        for (AIR a : new AIR[]{air, other}) {
            a.SetTemp((byte) 21);
            a.SetWindRate((byte) 4);
            a.SetWindDir((byte) 1);
            a.SetAutoWindDir((byte) 0);
            a.SetPower((byte) 0);
            a.SetMode((byte) 2);
        }
        byte[] strong = air.Search(set, 49153);
        assertArrayEquals(strong, other.Search(set, 49153));
        other.SetTemp((byte) 22);
        other.SetPower((byte) 0);
        assertFalse(Arrays.equals(strong, other.Search(set, 49153)));
    }
}
