package com.android.egeanbindapp.database;

/**
 * 数据实体bean 
 * 本类主要存放资讯类型的主要数据
 */

public class DataBean {
	//id
	public int id;
	//类型标题资讯分类
	public String txt;
	//当前类型的资讯数量
	public int number;
	//资讯层级数据结构
	public int type;
}
