package com.meltatec.android.networks;

public enum Profile {
	dev,//开发
	test,
	prod,//正式
	prodT,
	local;
}
