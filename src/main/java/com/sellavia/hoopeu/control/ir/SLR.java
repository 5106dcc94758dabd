/*
 * Routes every IR lookup to ETIR's native tables with the fixed selector 11520, so callers pass
 * only an index and a type and use instances through the IR interface.
 */
package com.sellavia.hoopeu.control.ir;

import et.song.jni.ir.ETIR;

/**
 * 文件描述：单反遥控调试器
 */
public final class SLR implements IR {
    @Override
    public byte[] FindType(int index,int type) throws Exception {
        // FindBrand and Search make this same selector-11520 lookup, and any exception it throws
        // reaches the caller.
        return ETIR.SearchKeyData(11520, index, type);
    }

    @Override
    public byte[] FindBrand(int index,int type) throws Exception {
        return ETIR.SearchKeyData(11520, index, type);
    }

    @Override
    public byte[] Search(int index,int type) throws Exception {
        return ETIR.SearchKeyData(11520, index, type);
    }

    @Override
    public byte[] GetStudyData(byte[] data, int keyCode) {
        // Learning does not use the selector: the captured data and key code go straight to ETIR.
        return ETIR.StudyKeyCode(data, keyCode);
    }

    @Override
    public int[] GetBrandArray(int index) {
        return ETIR.GetBrandArray(11520, index);
    }

    @Override
    public int[] GetTypeArray(int index) {
        return ETIR.GetTypeArray(11520, index);
    }

    @Override
    public int GetTypeCount(int index) {
        return ETIR.GetTypeCount(11520, index);
    }

    @Override
    public int GetBrandCount(int index) {
        return ETIR.GetBrandCount(11520, index);
    }

    @Override
    public int GetTableCount() {
        return ETIR.GetTableCount(11520);
    }
}
