/*
 * Holds one parsed server reply; code starts at -1, so isBackOK, true only for code 0, fails until
 * a parse sets it.
 */
package com.sellavia.hoopeu.dataresult;

import java.io.Serializable;

/**
 * 文件描述：服务器返回数据模型
 */
public class BaseData<T> implements Serializable {
    public int code = -1;//服务器返回码
    public String msg = "";//服务器返回提示信息
    public String info = "";
    public T data = null;

    public BaseData() {
    }


    /**
     * 服务器返回数据是否访问成功
     *
     * @return
     */
    public boolean isBackOK() {
        return code == 0;
    }
}
