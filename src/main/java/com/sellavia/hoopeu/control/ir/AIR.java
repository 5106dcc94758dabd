/*
 * Keeps the air conditioner's full state in six byte fields and rebuilds the send code from that
 * state on each key press. Search first changes the field the key controls. It then passes index,
 * key and the state, in the order power, mode, temperature, wind rate, wind direction, auto wind
 * direction, to ETIR.SearchAirKeyData. FindType and FindBrand also go through Search, so they
 * change state too. The count and array queries use table number 49152 and keep no state.
 */
package com.sellavia.hoopeu.control.ir;

import et.song.jni.ir.ETIR;

/**
 * 文件描述：空调遥控调试器。空调码带整机状态：每按一键先改状态，再按新状态查码。
 * 温度 16-30；风速 1自动 2低 3中 4高；风向 1上 2中 3下；自动风向 1开 0关；电源 1开 0关；
 * 模式 1自动 2制冷 3除湿 4送风 5制热
 */
public final class AIR implements IR {
    private byte mTemp = 26;
    private byte mWindRate = 1;
    private byte mWindDir = 1;
    private byte mAutoWindDir = 1;
    private byte mPower = 0;
    private byte mMode = 1;

    @Override
    public byte[] FindType(int index, int key) throws Exception {
        return Search(index, key);
    }

    @Override
    public byte[] FindBrand(int index, int key) throws Exception {
        return Search(index, key);
    }

    @Override
    public byte[] Search(int index, int key) throws Exception {
        // Keys not listed here change nothing and return the code for the current state.
        switch (key) {
            case 0xC001: //电源
                // Power starts at 0, so the first power press sends the "on" state.
                mPower = (byte) (mPower == 1 ? 0 : 1);
                break;
            case 0xC003: //模式
                // Mode cycles 1..5: mode 5 gives 5 % 5 + 1 = 1, back to auto.
                mMode = (byte) (mMode % 5 + 1);
                break;
            case 0xC005: //风速
                // Wind rate cycles 1..4, so rate 4 wraps to 1.
                mWindRate = (byte) (mWindRate % 4 + 1);
                break;
            case 0xC007: //手动风向
                // A manual direction press always turns auto direction off before stepping the
                // direction through 1..3.
                mAutoWindDir = 0;
                mWindDir = (byte) (mWindDir % 3 + 1);
                break;
            case 0xC009: //自动风向
                mAutoWindDir = (byte) (mAutoWindDir == 1 ? 0 : 1);
                break;
            case 0xC00B: //温度+
                // Clamped to 16-30: at 30 a further press leaves 30 and still sends the code.
                if (mTemp < 30) mTemp++;
                break;
            case 0xC00D: //温度-
                if (mTemp > 16) mTemp--;
                break;
        }
        return ETIR.SearchAirKeyData(index, key,
                new byte[]{mPower, mMode, mTemp, mWindRate, mWindDir, mAutoWindDir});
    }

    @Override
    public byte[] GetStudyData(byte[] data, int keyCode) {
        return ETIR.StudyKeyCode(data, keyCode);
    }

    @Override
    public int[] GetBrandArray(int index) {
        return ETIR.GetBrandArray(49152, index);
    }

    @Override
    public int[] GetTypeArray(int index) {
        return ETIR.GetTypeArray(49152, index);
    }

    @Override
    public int GetTypeCount(int index) {
        return ETIR.GetTypeCount(49152, index);
    }

    @Override
    public int GetBrandCount(int index) {
        return ETIR.GetBrandCount(49152, index);
    }

    @Override
    public int GetTableCount() {
        return ETIR.GetTableCount(49152);
    }

    public byte GetTemp() {
        return mTemp;
    }

    public void SetTemp(byte temp) {
        mTemp = temp;
    }

    public byte GetWindRate() {
        return mWindRate;
    }

    public void SetWindRate(byte windRate) {
        mWindRate = windRate;
    }

    public byte GetWindDir() {
        return mWindDir;
    }

    public void SetWindDir(byte windDir) {
        mWindDir = windDir;
    }

    public byte GetAutoWindDir() {
        return mAutoWindDir;
    }

    public void SetAutoWindDir(byte autoWindDir) {
        mAutoWindDir = autoWindDir;
    }

    public byte GetMode() {
        return mMode;
    }

    public void SetMode(byte mode) {
        mMode = mode;
    }

    public void SetPower(byte power) {
        mPower = power;
    }
}
