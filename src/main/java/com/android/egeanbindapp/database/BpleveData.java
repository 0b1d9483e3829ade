package com.android.egeanbindapp.database;

//存放血压等级数据
public class BpleveData {
}
