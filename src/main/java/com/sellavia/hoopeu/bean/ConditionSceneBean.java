/*
 * Wraps a complete scene as one JSON string; the class is marked deprecated, so every use of it
 * draws a compiler warning.
 */
package com.sellavia.hoopeu.bean;

/**
 * 条件场景的详细信息
 */
@Deprecated
public class ConditionSceneBean {
	//完整的场景json
	public String content = "";

	public ConditionSceneBean(){
	}

	public ConditionSceneBean(String content){
		this.content = content;
	}
}
