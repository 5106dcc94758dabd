/*
 * Answers every lookup by passing the fixed table number 40960 to ETIR. FindType, FindBrand and
 * Search make the same SearchKeyData call and keep no state, so repeated calls with the same
 * arguments ask ETIR the same thing.
 */
package com.sellavia.hoopeu.control.ir;

import et.song.jni.ir.ETIR;

/**
 * 文件描述：投影仪遥控调试器
 */
public final class PJT implements IR {
    @Override
    public byte[] FindType(int index,int type) throws Exception {
        return ETIR.SearchKeyData(40960, index, type);
    }

    @Override
    public byte[] FindBrand(int index,int type) throws Exception {
        return ETIR.SearchKeyData(40960, index, type);
    }

    @Override
    public byte[] Search(int index,int type) throws Exception {
        return ETIR.SearchKeyData(40960, index, type);
    }

    @Override
    public byte[] GetStudyData(byte[] data, int keyCode) {
        // Learnt data goes to ETIR without the table number, as in AIR.
        return ETIR.StudyKeyCode(data, keyCode);
    }

    @Override
    public int[] GetBrandArray(int index) {
        return ETIR.GetBrandArray(40960, index);
    }

    @Override
    public int[] GetTypeArray(int index) {
        return ETIR.GetTypeArray(40960, index);
    }

    @Override
    public int GetTypeCount(int index) {
        return ETIR.GetTypeCount(40960, index);
    }

    @Override
    public int GetBrandCount(int index) {
        return ETIR.GetBrandCount(40960, index);
    }

    @Override
    public int GetTableCount() {
        return ETIR.GetTableCount(40960);
    }
}
