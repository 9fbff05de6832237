package com.meltatec.android.service;

import cn.jpush.android.service.JCommonService;

/**
 * 极光推送Service
 */
public class MyService extends JCommonService {
}
