/*
 * Shares a mutable title list and a fixed label through static fields, so every caller sees the
 * same values.
 */
package com.meltatec.android.model;

import java.util.ArrayList;
import java.util.List;

public class RightCornerModel {
    public static List<String> titles = new ArrayList<>();
    //考勤
    public static String Attendancerules = "考勤规则";
}
