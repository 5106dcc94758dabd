/*
 * Answers IR lookups from ETIR's native tables by adding the fixed selector 8192 to every
 * table-scoped call, so callers give only an index and a type via the IR interface.
 */
package com.sellavia.hoopeu.control.ir;

import et.song.jni.ir.ETIR;

/**
 * 文件描述：电视遥控调试器
 */
public final class TV implements IR {
    @Override
    public byte[] FindType(int index,int type) throws Exception {
        // FindBrand and Search run this same selector-8192 lookup, and any exception it raises
        // goes to the caller.
        return ETIR.SearchKeyData(8192, index, type);
    }

    @Override
    public byte[] FindBrand(int index,int type) throws Exception {
        return ETIR.SearchKeyData(8192, index, type);
    }

    @Override
    public byte[] Search(int index,int type) throws Exception {
        return ETIR.SearchKeyData(8192, index, type);
    }

    @Override
    public byte[] GetStudyData(byte[] data, int keyCode) {
        // Learning ignores the selector and passes the captured data and key code straight to
        // ETIR.
        return ETIR.StudyKeyCode(data, keyCode);
    }

    @Override
    public int[] GetBrandArray(int index) {
        return ETIR.GetBrandArray(8192, index);
    }

    @Override
    public int[] GetTypeArray(int index) {
        return ETIR.GetTypeArray(8192, index);
    }

    @Override
    public int GetTypeCount(int index) {
        return ETIR.GetTypeCount(8192, index);
    }

    @Override
    public int GetBrandCount(int index) {
        return ETIR.GetBrandCount(8192, index);
    }

    @Override
    public int GetTableCount() {
        return ETIR.GetTableCount(8192);
    }
}
