/*
 * Controls how the status bar looks: its color, its transparency, its height, and whether its
 * icons are drawn dark. setStatusBarDarkMode picks a strategy from the ROM type that RomUtils
 * reports, caching it in cachedMode after the first call. It then uses either the standard
 * light-status-bar flag or vendor window flags reached through reflection. The vendor helpers
 * accept an Activity or a Window and quietly do nothing when the reflected members are missing.
 */
package com.meltatec.android.utlis;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtil {
    /**
     * -1 means not yet asked. Once set, the ROM type is kept for the rest of the process.
     */
    public static int cachedMode = -1;
    //设置状态栏字体颜色
    public static void setStatusBarDarkMode(Activity activity ,boolean isLightMode,boolean canChangeTo23){
        // Nothing happens below API 23. Type 1 uses setMiuiDarkMode. Type 2 uses the standard
        // flags above API 23 and setMeizuDarkMode on exactly 23. Type 3 uses the standard flags,
        // and any other type does nothing. isLightMode reaches the helpers as isDark, and
        // canChangeTo23 as isStable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (cachedMode == -1) {
                cachedMode = RomUtils.getRomType();
            }
            switch (cachedMode){
                case 1:
                    setMiuiDarkMode(activity,isLightMode);
                    break;
                case 2:
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
                        setSystemUiDark(activity ,isLightMode ,canChangeTo23);
                    }else {
                        setMeizuDarkMode(activity, isLightMode);
                    }
                    break;
                case 3:
                    setSystemUiDark(activity ,isLightMode ,canChangeTo23);
                    break;
            }
        }
    }
    //设置状态栏颜色
    public static void setStatusBarColor(Activity activity, int statusColor) {
        Window window = activity.getWindow();
//将状态栏半透明置为假
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
// 设置状态栏颜色
        window.setStatusBarColor(activity.getResources().getColor(statusColor));
    }

    //获取状态栏高度
    public static int getStatusBarHeight(Context context) {
        // The platform's internal dimen id is read by reflection, and the result is in pixels. Any
        // failure, such as a missing class or field, leaves the height at 0.
        int statusBarHeight = 0;
        try {
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object dimens = dimenClass.newInstance();
            Field field = dimenClass.getField("status_bar_height");
            int resourceId = Integer.parseInt(field.get(dimens).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * Content is laid out behind a clear status bar, so callers have to leave room for it
     * themselves, for example with getStatusBarHeight.
     */
    public static void makeStatusBarTransparent(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    //6.0以上才能使用
    public static void setSystemUiDark(Object target, boolean isDark, boolean isStable) {
        Window window = null;
        View decorView = null;
        if (target instanceof Activity) {
            window = ((Activity) target).getWindow();
            decorView = window.getDecorView();
        } else if (target instanceof Window) {
            window = (Window)target;
            decorView = window.getDecorView();
        }
        if (decorView == null) return;
        if (isDark) {
            if (isStable) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } else {
            if (isStable) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }

    /**
     * 设置魅族状态栏字体颜色变化
     *
     * @param target 可以传入Activity和Window类型
     * @param isDark 是否暗色调
     * @return true设置成功；false设置失败
     */
    public static boolean setMeizuDarkMode(Object target, boolean isDark) {
        Window window = null;
        if (target instanceof Activity) {
            window = ((Activity) target).getWindow();
        } else if (target instanceof Window) {
            window = (Window)target;
        }
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Both fields exist only on some vendor builds. Anywhere else getDeclaredField
                // throws and the method returns false without changing the window.
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                // The dark bit is set or cleared in the vendor flag word. With value 0b0100 and
                // bit 0b0010, dark gives 0b0110 and light gives 0b0100. setAttributes then pushes
                // the change back to the window.
                if (isDark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * 设置小米状态栏字体颜色变化
     * @param target 可以传入Activity和Window类型
     * @param isDark 是否暗色调
     */
    public static void setMiuiDarkMode(Object target, boolean isDark) {
        Window window = null;
        if (target instanceof Activity) {
            window = ((Activity) target).getWindow();
        } else if (target instanceof Window) {
            window = (Window)target;
        }
        if (window != null) {
            // Reflection reaches a vendor window class and the window's setExtraFlags(value,
            // mask). Dark passes the flag as both value and mask. Light passes 0 under the same
            // mask, which clears only that bit.
            Class clazz = window.getClass();
            try {
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                Method method;
                method = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (isDark) {
                    method.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
                } else {
                    method.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                // When RomUtils.isNewMiui() is true, the standard flags are also set, so builds
                // that honor only the platform flag still switch icon color.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && RomUtils.isNewMiui()) {
                    if (isDark) {
                        window.getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    } else {
                        window.getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
