/*
 * Common lookups over one appliance code table: find a code group by type or brand, look up send
 * codes by key, convert learnt data and count table entries. Implementations may keep state, as
 * AIR does, or keep none, as PJT.
 */
package com.sellavia.hoopeu.control.ir;

/**
 * 文件描述：红外遥控码表接口，每类家电一张表（TV、STB、AIR ...），由 ETIR.Builder 按表号给出
 */
public interface IR {
    byte[] FindType(int index, int type) throws Exception;

    byte[] FindBrand(int index, int type) throws Exception;

    /**
     * 按码组 index 和按键 key 查发射码
     */
    byte[] Search(int index, int key) throws Exception;

    byte[] GetStudyData(byte[] data, int keyCode);

    /**
     * 品牌下的码组号
     */
    int[] GetBrandArray(int index);

    int[] GetTypeArray(int index);

    int GetTypeCount(int index);

    int GetBrandCount(int index);

    int GetTableCount();
}
