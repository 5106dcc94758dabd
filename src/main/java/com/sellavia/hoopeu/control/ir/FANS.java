/*
 * Implements IR by delegating each method to the matching static ETIR method, prefixing 32768 to
 * the arguments of every lookup and count. Because there are no fields, the order of calls does
 * not matter.
 */
package com.sellavia.hoopeu.control.ir;

import et.song.jni.ir.ETIR;

public final class FANS implements IR {

	@Override
	public byte[] FindType(int type, int num) throws Exception
	{
		return ETIR.SearchKeyData(32768, type, num);
	}

	@Override
	public byte[] FindBrand(int type, int num) throws Exception{
		return ETIR.SearchKeyData(32768, type, num);
	}

	@Override
	public byte[] Search(int index, int key) throws Exception{
		return ETIR.SearchKeyData(32768, index, key);
	}

	@Override
	public byte[] GetStudyData(byte[] data, int dataLen)
	{
		return ETIR.StudyKeyCode(data, dataLen);
	}

	@Override
	public int[] GetBrandArray(int type){
		return ETIR.GetBrandArray(32768, type);
	}

	@Override
	public int[] GetTypeArray(int type){
		return ETIR.GetTypeArray(32768, type);
	}

	@Override
	public int GetTypeCount(int type){
		return ETIR.GetTypeCount(32768, type);
	}
	
	@Override
	public int GetBrandCount(int type){
		return ETIR.GetBrandCount(32768, type);
	}
	
	@Override
	public int GetTableCount(){
		return ETIR.GetTableCount(32768);
	}
}
