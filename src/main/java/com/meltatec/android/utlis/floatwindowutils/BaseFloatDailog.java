/*
 * Shows a draggable floating logo in its own window and turns a tap on it into a column of
 * bookmark cells loaded from the server. With an Activity it uses that Activity's application
 * window; with any other Context it uses a system overlay window. All touches go through one
 * listener: down records coordinates and stops the auto-shrink timer, move drags the window once a
 * threshold is passed, and up snaps it to the nearer side, starts a snap animation and, for a tap,
 * toggles the cell column. Side, position, drag and expansion state are shared fields read by the
 * timer, the animator and the menu code. Side and y are saved through PrefUtils after most
 * changes, while subclasses or a GetViewCallback supply the views and react to open, close, drag,
 * shrink and teardown events.
 */
package com.meltatec.android.utlis.floatwindowutils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.meltatec.android.MyApplication;
import com.meltatec.android.R;
import com.meltatec.android.activity.WebViewActivity;
import com.meltatec.android.base.BaseObserver;
import com.meltatec.android.model.BaseModels;
import com.meltatec.android.model.LoginModel;
import com.meltatec.android.utlis.RequestSigner;
import com.meltatec.android.utlis.RequestWorksUtils;
import com.meltatec.android.utlis.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import unnamed.AppGlobals;
import unnamed.PrefKeys;
import unnamed.PrefUtils;
import unnamed.RefreshTokenParams;
import unnamed.RxTransformers;
import unnamed.ToastUtils;

/**
 * The hook methods are called from the constructor, before a subclass's own field initializers
 * run. Overrides of getLogoView, getLeftView and getRightView must therefore not depend on
 * subclass fields.
 */
public abstract class BaseFloatDailog {

    /**
     * Layout of the logo window. x and y are absolute pixels from the top-left because gravity is
     * LEFT|TOP. Every cell window copies these params as its base.
     */
    private WindowManager.LayoutParams wmParams;
    private WindowManager wManager;
    /**
     * logoView is the draggable window content, and leftView and rightView are the side panels
     * returned by the hooks; all three share touchListener.
     */
    private View leftView, logoView, rightView;
    private float mXinView;// 触摸点在View内的坐标
    private float mYinview;
    private float mXinScreen;//触摸点在屏幕上的坐标
    private float mYinScreen;
    private float mXdownInScreen;//手指按下时，触摸点在屏幕上的坐标
    private float mYdownInScreen;
    /**
     * May be an Activity or any other Context; initFloatWindow chooses the window type from it.
     */
    private Context mActivity;
    /**
     * Read once in initFloatWindow and then used for snapping, clamping and stacking the cells.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * The y given to the logo when it is pushed above the top edge. It is set from the status-bar
     * height after the window params are built, or later by setOffsetToTop.
     */
    private int mOffsetToTop;
    /**
     * Extra gap kept above the bottom edge when y is clamped.
     */
    private int mOffsetToBottom = 0;
    private int mDefaultLocation;
    /**
     * Current docking side, LEFT or RIGHT. It decides which shrink hook runs, which opened hook is
     * called and which way checkPosition steps x.
     */
    private int mHintLocation;
    /**
     * Latest value from the snap animator, between 0 and 64, which checkPosition applies as the x
     * step for that frame.
     */
    private int mResetLocationValue;
    /**
     * Cell views currently added to the window manager, in stacking order; index i sits 200 px
     * above index i-1.
     */
    private List<View> viewArr;
    /**
     * Counts the one-second retries in checkTagDate while the member id or org id is missing.
     */
    private int chackTagTime;
    /**
     * Two-second countdown that shrinks the logo toward its side unless the menu is open or a drag
     * is active.
     */
    private CountDownTimer mHideTimer;
    /**
     * Bound to the main looper so the position updates posted from the animator run on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Interpolator mLinearInterpolator = new LinearInterpolator(); // 动画速率是线性的
    private GetViewCallback mGetViewCallback;
    /**
     * True while the window is being moved. It is set by updateViewPosition and the snap runnable,
     * and openOrCloseMenu checks it so a drag never toggles the menu.
     */
    private boolean isDraging = false;
    private boolean isApplictionDialog = false;
    public final static int LEFT = 0;
    public final static int RIGHT = 1;
    /**
     * Preference keys for the side and position saved through PrefUtils.
     */
    public static final String DIRECTION = "direction";
    public static final String LOCATION_X = "hintLocation";
    public static final String LOCATION_Y = "locationY";

    /**
     * 监听float的touch事件
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes every event, so the same view keeps receiving the whole
            // gesture. CANCEL is handled as a release so the logo still snaps to a side.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    floatEventDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    floatEventMove(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    floatEventUp();
                    break;
            }
            return true;
        }
    };


    /**
     * Places the logo on the stored side, at the stored y or at resetlocationY; a resetlocationY
     * of zero or less means half the screen height. initFloatWindow must run before initFloatView,
     * which builds and wires the views, and the timer must exist before show() is called.
     */
    public BaseFloatDailog(Context activity, int resetlocationY) {

        mActivity = activity;
        viewArr = new ArrayList<>();
        mDefaultLocation = 0;
        mHintLocation = 0;

        initFloatWindow(resetlocationY);
        initTimer();
        initFloatView();

        // Set after the window params are built, so later clamps in updateViewPosition use the
        // status-bar height.
        mOffsetToTop = UiUtils.getStatusBarHeight(mActivity);
    }

    /**
     * @param defaultLocation 初始位置 0 左侧  1 右侧
     */
    public BaseFloatDailog(Context activity, int defaultLocation, int resetlocationY) {

        mActivity = activity;
        viewArr = new ArrayList<>();
        // mHintLocation is replaced inside initFloatWindow by the side stored under LOCATION_X;
        // only mDefaultLocation keeps this argument.
        mDefaultLocation = defaultLocation;
        mHintLocation = mDefaultLocation;

        initFloatWindow(resetlocationY);
        initTimer();
        initFloatView();

        mOffsetToTop = UiUtils.getStatusBarHeight(mActivity);
    }

    private void initFloatWindow(int resetlocationY) {

        chackTagTime = 0;

        wmParams = new WindowManager.LayoutParams();
        // An Activity's own window manager gives an application window that lives with that
        // Activity. Any other Context needs a system overlay window type.
        if (mActivity instanceof Activity) {
            wManager = ((Activity) mActivity).getWindowManager();
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            isApplictionDialog = true;
        } else {
            wManager = (WindowManager) mActivity.getSystemService(
                    mActivity.WINDOW_SERVICE);

            // Overlay type by API level: 26 and up use TYPE_APPLICATION_OVERLAY, 24 and 25 use
            // TYPE_PHONE, 19 to 23 use TYPE_TOAST, and below 19 use TYPE_PHONE.
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT){//4.4
                if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){ //8.0后
                    wmParams.type= WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                }else if (Build.VERSION.SDK_INT>23){ //6.0后
                    wmParams.type= WindowManager.LayoutParams.TYPE_PHONE;
                }else {
                    wmParams.type= WindowManager.LayoutParams.TYPE_TOAST;
                }

            }else {
                wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            isApplictionDialog = false;
        }

        mScreenWidth = wManager.getDefaultDisplay().getWidth();
        mScreenHeight = wManager.getDefaultDisplay().getHeight();

        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Not focusable, so key input keeps going to the windows underneath. Layout in screen
        // measures coordinates from the physical top of the display.
        wmParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // A stored side of 0 puts the window at x 0; any other value puts it at mScreenWidth,
        // which is how the right side is represented throughout this class.
        mHintLocation = PrefUtils.getInt(LOCATION_X);

        if (resetlocationY <= 0) {
            resetlocationY = mScreenHeight / 2;
        }

        int locationY = PrefUtils.getInt(LOCATION_Y);
        if (mHintLocation == 0) {
            wmParams.x = 0;
        } else {
            wmParams.x = mScreenWidth;
        }
        // A stored y of zero or less, or one equal to the reset value, falls back to the reset
        // value. Example: with height 2000, resetlocationY 0 and a stored y of 0, the result is y
        // 1000.
        if (locationY <= 0 || locationY == resetlocationY) {
            wmParams.y = resetlocationY;//初始化y坐标
        } else {
            wmParams.y = locationY;
        }
        wmParams.alpha = 1.0f;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    private void initTimer() {
        // Ticks every 10 ms only so it can cancel early if the menu opens during the countdown.
        // Each start() restarts it from the full 2000 ms.
        mHideTimer = new CountDownTimer(2000, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isExpaned) {
                    mHideTimer.cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isExpaned) {
                    mHideTimer.cancel();
                } else {

                    // Skips shrinking while a drag is active; the logo then stays full size until
                    // the next release restarts the timer.
                    if (!isDraging) {
                        if (mHintLocation == LEFT) {
                            if (mGetViewCallback == null) {
                                shrinkLeftLogoView(logoView);
                            } else {
                                mGetViewCallback.shrinkLeftLogoView(logoView);
                            }
                        } else {
                            //右侧
                            mHintLocation = 1;
                            if (mGetViewCallback == null) {
                                shrinkRightLogoView(logoView);
                            } else {
                                mGetViewCallback.shrinkRightLogoView(logoView);
                            }
                        }
                        PrefUtils.putInt(LOCATION_X, mHintLocation);
                        PrefUtils.putInt(LOCATION_Y, wmParams.y);
                    }

                }
            }
        };
    }


    private void initFloatView() {
        LayoutInflater inflater = LayoutInflater.from(mActivity);

        // Each view comes from the callback when one is set, otherwise from the subclass hook. The
        // logo view is required, and all three views get the shared touch listener.
        logoView = (mGetViewCallback == null) ? getLogoView(inflater) : mGetViewCallback.getLogoView(inflater);
        leftView = (mGetViewCallback == null) ? getLeftView(inflater, touchListener) : mGetViewCallback.getLeftView(inflater, touchListener);
        rightView = (mGetViewCallback == null) ? getRightView(inflater, touchListener) : mGetViewCallback.getRightView(inflater, touchListener);

        if (logoView == null) {
            throw new IllegalArgumentException("Must impl GetViewCallback or impl " + this.getClass().getSimpleName() + "and make getLogoView() not return null !");
        }
        logoView.setOnTouchListener(touchListener);
        leftView.setOnTouchListener(touchListener);
        rightView.setOnTouchListener(touchListener);

    }


    /**
     * Starts a gesture by clearing the drag flag, stopping the shrink timer and restoring the full
     * logo size. It records the touch point both inside the view and on screen. mXinScreen and
     * mYinScreen are also reset, so a tap with no MOVE compares equal to the down point in
     * floatEventUp.
     */
    private void floatEventDown(MotionEvent event) {
        isDraging = false;
        mHideTimer.cancel();
        if (mGetViewCallback == null) {
            resetLogoViewSize(mHintLocation, logoView);
        } else {
            mGetViewCallback.resetLogoViewSize(mHintLocation, logoView);
        }
        //获取相对于view的坐标，即以此View左上角为原点
        mXinView = event.getX();
        mYinview = event.getY();
        //获取相对于屏幕的坐标，即以屏幕左上角为原点
        mXdownInScreen = event.getRawX();
        mYdownInScreen = event.getRawY();

        mXinScreen = event.getRawX();
        mYinScreen = event.getRawY();
    }

    private void floatEventMove(MotionEvent event) {
        // Ignored while the menu is open. The window starts following the finger once the finger
        // is more than a quarter of the logo width from the down point on either axis; for a 100
        // px logo that means more than 25 px.
        if (!isExpaned) {
            mXinScreen = event.getRawX();
            mYinScreen = event.getRawY();
            int width=logoView.getWidth();
            if (Math.abs(mXinScreen - mXdownInScreen) > (logoView.getWidth() / 4) || Math.abs(mYinScreen - mYdownInScreen) > (logoView.getWidth() / 4)) {
                // Keeps the touched point under the finger: window x is the finger x minus the
                // offset inside the view. Window y is also lifted by half the logo height.
                wmParams.x = (int) (mXinScreen - mXinView);
                wmParams.y = (int) (mYinScreen - mYinview) - logoView.getHeight() / 2;
                updateViewPosition();
                // transX is 0 at either edge and 1 at the centre. Example: a width of 1080 gives
                // halfwidth 540, x 270 gives o = 270 and transX 0.5, and x 1080 gives 0. The
                // halving is integer division, so a width of 1081 also gives 540.
                double halfwidth = mScreenWidth / 2;
                double o = halfwidth - Math.abs(wmParams.x - halfwidth);
                float transX = (float) (o / halfwidth);
                if (mGetViewCallback == null) {
                    dragingLogoViewOffset(logoView, isDraging, false, transX);
                } else {
                    mGetViewCallback.dragingLogoViewOffset(logoView, isDraging, false, transX);
                }
            } else {
                // A movement below the threshold counts as no drag, so the release can still be
                // treated as a tap.
                isDraging = false;
                if (mGetViewCallback == null) {
                    dragingLogoViewOffset(logoView, false, true, 0);
                } else {
                    mGetViewCallback.dragingLogoViewOffset(logoView, false, true, 0);
                }
            }
        }
    }

    private void floatEventUp() {
        // Snaps to the side whose half contains the last touch x; for example, x 500 on a 1080 px
        // screen goes left. A new animator is created on every release and replaces the public
        // valueAnimator field.
        if (mXinScreen < mScreenWidth / 2) {
            mHintLocation = LEFT;
            wmParams.x = 0;
        } else {
            mHintLocation = RIGHT;
            wmParams.x = mScreenWidth;
        }
        // ofInt with a single value animates from 0 to 64 over one second. Each update stores the
        // value and posts updatePositionRunnable, which moves x by that value.
        valueAnimator = ValueAnimator.ofInt(64);
        valueAnimator.setInterpolator(mLinearInterpolator);
        valueAnimator.setDuration(1000);
        //这是一个数值发生器，他会根据你指定的动画时间，从0-64之间（我这里指定0-64），平滑过渡，你可以print它的值看看就理解了，
        /**
         在本例子中，mResetLocationValue变量值一开始是0，动画结束时值变为64，中间会平滑过渡，他是通过改变你要为变化的值的的数值（当前例子是mResetLocationValue），
         来重设你控件的位置的，每次值变化时，就是位置发生改变的时候，同时改变最大最小值，可以达到控件左右摆动的效果（当前例子不是摆动，但道理一样），就需要你在addUpdateListener方法中调用控件位置移动的代码
         */
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mResetLocationValue = (int) animation.getAnimatedValue();
                mHandler.post(updatePositionRunnable);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Final clamp of x to the screen width, then the position is pushed, the drag
                // state is cleared, the logo gets a static offset, the shrink timer restarts and
                // side and y are saved.
                if (Math.abs(wmParams.x) < 0) {
                    wmParams.x = 0;
                } else {
                    if (Math.abs(wmParams.x) > mScreenWidth) {
                        wmParams.x = mScreenWidth;
                    }
                }
                updateViewPosition();
                isDraging = false;
                if (mGetViewCallback == null) {
                    dragingLogoViewOffset(logoView, false, true, 0);
                } else {
                    mGetViewCallback.dragingLogoViewOffset(logoView, false, true, 0);
                }
                mHideTimer.start();
                PrefUtils.putInt(LOCATION_X, wmParams.x);
                PrefUtils.putInt(LOCATION_Y, wmParams.y);

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Runs when checkPosition cancels the animator and does the same final work as
                // onAnimationEnd. The animator also calls onAnimationEnd after a cancel.
                if (Math.abs(wmParams.x) < 0) {
                    wmParams.x = 0;
                } else {
                    if (Math.abs(wmParams.x) > mScreenWidth) {
                        wmParams.x = mScreenWidth;
                    }
                }
                updateViewPosition();
                isDraging = false;
                if (mGetViewCallback == null) {
                    dragingLogoViewOffset(logoView, false, true, 0);
                } else {
                    mGetViewCallback.dragingLogoViewOffset(logoView, false, true, 0);
                }
                mHideTimer.start();
                PrefUtils.putInt(LOCATION_X, wmParams.x);
                PrefUtils.putInt(LOCATION_Y, wmParams.y);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // A freshly created animator is not running, so this always starts it.
        if (!valueAnimator.isRunning()) {
            valueAnimator.start();
        }
        // The tap test uses a fifth of the logo's width and height. A release closer than that to
        // the down point toggles the menu unless isDraging is set. Example: with a 100x100 logo, a
        // 15 px move counts as a tap.
        if (Math.abs(mXinScreen - mXdownInScreen) > (logoView.getWidth() / 5) ||
                Math.abs(mYinScreen - mYdownInScreen) > (logoView.getHeight() / 5)) {
            isDraging = false;
        } else {
            openOrCloseMenu();
        }
        // Saves the side chosen above, before the snap animation finishes.
        PrefUtils.putInt(LOCATION_X, mHintLocation);
        PrefUtils.putInt(LOCATION_Y, wmParams.y);
    }


    /**
     * Writes to the separate preferences file floatLogo, not through PrefUtils. apply() saves
     * asynchronously, and any exception is only printed.
     */
    public void saveSetting(String key, int defaultX) {
        try {
            SharedPreferences sharedPreferences = mActivity.getSharedPreferences("floatLogo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(key, defaultX);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the logo window if it has no parent. If it is already attached, it is removed and added
     * again with its current layout params, so its position is kept. The shrink timer is then
     * started, or created and started if it is missing. Exceptions are printed and swallowed.
     */
    public void show() {
        try {
            if (wManager != null && wmParams != null && logoView != null) {
                if (logoView.getParent() == null) {
                    wManager.addView(logoView, wmParams);
                } else {
                    View view = logoView;
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    if (lp instanceof WindowManager.LayoutParams) {
                        WindowManager.LayoutParams wlp = (WindowManager.LayoutParams) lp;
                        if (wManager != null) {
                            wManager.removeViewImmediate(logoView);
                            wManager.addView(logoView, wlp);

                        }
                    }
                }
            }
            if (mHideTimer != null) {
                mHideTimer.start();
            } else {
                initTimer();
                mHideTimer.start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves side and y, stops the timer and removes whatever is on screen. When expanded, that is
     * the panel for the current side (if either panel is attached) plus all cells; otherwise it is
     * the logo. After the teardown hook, the logo is removed once more if it is still attached.
     * Any exception skips the remaining steps and is only printed.
     */
    public void dismiss() {
        PrefUtils.putInt(LOCATION_X, mHintLocation);
        PrefUtils.putInt(LOCATION_Y, wmParams.y);
        logoView.clearAnimation();
        try {
            mHideTimer.cancel();
            if (isExpaned) {
                isExpaned = false;
                isDraging = false;
                if (leftView.getWindowToken() != null || rightView.getWindowToken() != null) {
                    View view = (mHintLocation == LEFT) ? leftView : rightView;
                    wManager.removeViewImmediate(view);
                }
                removeCellViews();
            } else {
                if (leftView != null && logoView != null) {
                    if (logoView.getWindowToken() != null) {
                        wManager.removeViewImmediate(logoView);
                    }
                }
            }

            isExpaned = false;
            isDraging = false;
            if (mGetViewCallback == null) {
                onDestoryed();
            } else {
                mGetViewCallback.onDestoryed();
            }
            if (logoView != null && logoView.getWindowToken() != null) {
                wManager.removeViewImmediate(logoView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like dismiss, but saves no position and removes the logo in the collapsed state without
     * first checking that it is attached. Any exception skips the remaining steps, including the
     * teardown hook.
     */
    public void homedismise() {
        logoView.clearAnimation();
        try {
            mHideTimer.cancel();
            if (isExpaned) {
                View view = mHintLocation == LEFT ? leftView : rightView;
                if (leftView.getWindowToken() != null || rightView.getWindowToken() != null) {
                    wManager.removeViewImmediate(view);
                }
                removeCellViews();
            } else {
                if (logoView != null) {
                    wManager.removeViewImmediate(logoView);
                }
            }

            isExpaned = false;
            isDraging = false;
            if (mGetViewCallback == null) {
                onDestoryed();
            } else {
                mGetViewCallback.onDestoryed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * DO NOT CALL THIS METHOD  to show  or hide dialog ,please  call {@link #show()} or {@link #dismiss()}  !!!!!
     */
    public void isShow(Boolean bool) {
        // Only toggles visibility; the window stays attached and keeps receiving layout updates. A
        // null Boolean throws on unboxing.
        if (bool) {
            logoView.setVisibility(View.VISIBLE);
        } else {
            logoView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Marks a drag and, while collapsed, clamps y to the screen and pushes wmParams to the logo
     * window. Example with screen height 2000 and logo height 100: y 40 gives 40 - 50 <= 0, so y
     * becomes mOffsetToTop; y 1950 gives 2050 >= 2000, so y becomes 1900 - mOffsetToBottom. Each
     * call also publishes y to AppGlobals and to preferences.
     */
    private void updateViewPosition() {
        isDraging = true;
        try {

            if (!isExpaned) {
                if (wmParams.y - logoView.getHeight() / 2 <= 0) {
                    wmParams.y = mOffsetToTop;
                    isDraging = true;
                } else if ((wmParams.y + logoView.getHeight()) >= mScreenHeight) {
                    wmParams.y = mScreenHeight - logoView.getHeight() - mOffsetToBottom;
                    isDraging = true;
                }

                wManager.updateViewLayout(logoView, wmParams);
                AppGlobals.floatLocationY = wmParams.y;
                PrefUtils.putInt(LOCATION_Y, wmParams.y);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Toggles between the single logo window and the column of tag cells. Opening removes the logo
     * window, adds one window per tag through showCellView, calls the opened hook for the current
     * side and stops the shrink timer. Closing removes the cells, adds the logo again with
     * wmParams and restarts the timer. isExpaned flips even when a window call throws.
     */
    public void openOrCloseMenu() {
        if (isDraging) {
            return;
        }
        if (!isExpaned) {
            try {
                wManager.removeViewImmediate(logoView);
                WindowManager.LayoutParams wmParams_cells = new WindowManager.LayoutParams();
                wmParams_cells.copyFrom(wmParams);
                wmParams_cells.x = 0;
                wmParams_cells.y = mScreenHeight - 150;
                showCellView(mActivity);
                if (mHintLocation == RIGHT) {
                    if (mGetViewCallback == null) {
                        rightViewOpened(rightView);
                    } else {
                        mGetViewCallback.rightViewOpened(rightView);
                    }
                } else {
                    if (mGetViewCallback == null) {
                        leftViewOpened(leftView);
                    } else {
                        mGetViewCallback.leftViewOpened(leftView);
                    }
                }
            } catch (Exception eee) {
                eee.printStackTrace();
            }
            isExpaned = true;
            mHideTimer.cancel();
        } else {
            try {
                // Each cell is removed from the window manager, but viewArr keeps its entries
                // until the next showCellView clears it.
                for (int i = 0; i < viewArr.size(); i++) {
                    View view = viewArr.get(i);
                    wManager.removeView(view);
                }
                wManager.addView(logoView, wmParams);
                if (mGetViewCallback == null) {
                    leftOrRightViewClosed(logoView);
                } else {
                    mGetViewCallback.leftOrRightViewClosed(logoView);
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            isExpaned = false;
            mHideTimer.start();
        }
    }

    /**
     * Builds one window per tag in the application's tag list, stacked upward from the bottom with
     * y = mScreenHeight - i * 200 - 200. On a 2000 px screen the first cell sits at 1800 and the
     * third at 1400. Each cell window copies wmParams, so it shares type, flags and gravity with
     * the logo, with x forced to 0.
     */
    private void showCellView(final Context ctxt) {
        viewArr.clear();
        ArrayList<TagModel> models = MyApplication.Companion.getTagList();
        LayoutInflater inflaterMoving = LayoutInflater.from(mActivity);
        for (int i = 0; i < models.size(); i++) {
            final TagModel model = models.get(i);
            int viewId = R.layout.widget_float_window_left;
            // Status 9 selects the alternative cell layout.
            if (model.getStatus() == 9) {
                viewId = R.layout.widget_float_window_left_r;
            }
            View view = inflaterMoving.inflate(viewId, null);
            ImageView myImage = view.findViewById(R.id.icon);
            RequestOptions requestOptions = new RequestOptions();
            // The launcher icon is shown while the image loads and when loading fails.
            requestOptions.placeholder(R.mipmap.ic_launcher_round).error(R.mipmap.ic_launcher_round);
            Glide.with(inflaterMoving.getContext())
                    .load(model.getIconUrl())
                    .apply(requestOptions)
                    .into(myImage);
            myImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            TextView text = view.findViewById(R.id.back_item);
            text.setText(model.getName());

            final View view_child = view;
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the web view URL from the tag's fields, with the icon URL encoded.
                    // Session values from PrefUtils (tokens, user, member, org and login fields)
                    // are appended only when StringUtil.isAppHostUrl accepts the jump URL. If
                    // encoding throws, webUrl stays null and is passed on as it is.
                    cellClick();
                    String webUrl = null;
                    String result = null;
                    try {
                        result = URLEncoder.encode(model.getIconUrl(), "UTF-8");
                        webUrl = model.getJumpUrl() + "?id=" + model.getListTypeBId() + "&topicId=" + model.getListId() + "&typeId=" + model.getListId() + "&packageCode="
                                + model.getAppCode() + "&logo=" + result + "&status=" + model.getStatus()+ (!StringUtil.isAppHostUrl(model.getJumpUrl()) ? "" : "&token=" + PrefUtils.getString(PrefKeys.ACCESS_TOKEN) +  "&access_token=" + PrefUtils.getString(PrefKeys.ACCESS_TOKEN) + "&refresh_token=" + PrefUtils.getString(PrefKeys.REFRESH_TOKEN)
                                + "&userId=" + PrefUtils.getString(PrefKeys.USER_ID) + "&memberId=" + PrefUtils.getString(PrefKeys.MEMBER_ID) + "&memberNo=" + PrefUtils.getString(PrefKeys.MEMBER_NO) + "&memberName=" + PrefUtils.getString(PrefKeys.MEMBER_NAME) + "&orgId=" + PrefUtils.getString(PrefKeys.ORG_ID) + "&orgName=" + PrefUtils.getString(PrefKeys.ORG_NAME)
                                + "&login_name=" + PrefUtils.getString(PrefKeys.LOGIN_NAME) + "&login_type=" + PrefUtils.getString(PrefKeys.LOGIN_TYPE) + "&name=" + PrefUtils.getString(PrefKeys.NAME)) + "&typeName=edit&from=globalBookmark";


                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("webUrl", webUrl);
                    intent.putExtra("tagShow", true);
                    // NEW_TASK is required because the context may not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);


                }
            });
            FrameLayout close = view.findViewById(R.id.close_item);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes only this cell, restacks the rest, asks the server to delete the tag
                    // and, when the cells were built for a WebViewActivity, tells it which tag was
                    // removed. ctxt is the mActivity passed in by openOrCloseMenu, so the cast
                    // applies to the same object.
                    wManager.removeViewImmediate(view_child);
                    viewArr.remove(view_child);
                    updateViewPositions();
                    deleteTag(model.getListId());
                    if (ctxt instanceof WebViewActivity) {
                        ((WebViewActivity) mActivity).onTagDeleted(model.getListId());
                    }
                }
            });
            WindowManager.LayoutParams wmParams_cells = new WindowManager.LayoutParams();
            wmParams_cells.copyFrom(wmParams);
            wmParams_cells.x = 0;
            wmParams_cells.y = mScreenHeight - i * 200 - 200;
            wManager.addView(view, wmParams_cells);
            viewArr.add(view);

        }

    }
    /** Takes the tag cells that are still on screen off the window. */
    private void removeCellViews() {
        for (View cell : viewArr) {
            if (cell.getParent() != null) {
                wManager.removeViewImmediate(cell);
            }
        }
    }

    /**
     * Restacks the remaining cells with the same 200 px spacing so gaps close; deleting the first
     * of three moves the others to 1800 and 1600 on a 2000 px screen. An empty list calls
     * viewHidden and dismisses the whole dialog.
     */
    private void updateViewPositions() {
        if (viewArr.size() == 0) {
            viewHidden();
            dismiss();
        }
        for (int i = 0; i < viewArr.size(); i++) {
            View view = viewArr.get(i);
            if (view.getWindowToken() != null) {
                // Reuses the params object the view was added with.
                WindowManager.LayoutParams wmParams_cells = (WindowManager.LayoutParams) view.getLayoutParams();
                wmParams_cells.y = mScreenHeight - i * 200 - 200;
                wManager.updateViewLayout(view, wmParams_cells);
            }
        }
    }

    /**
     * Posted on every animator frame; setting the drag flag stops a release during the snap from
     * toggling the menu.
     */
    private Runnable updatePositionRunnable = new Runnable() {
        @Override
        public void run() {
            isDraging = true;
            checkPosition();
        }
    };

    /**
     * 根据宽度确定x轴停靠的位置，即左右停靠
     */
    private void checkPosition() {
        // While x is strictly inside the screen, each frame steps x toward the docked side by the
        // current animator value and records the side under DIRECTION and in AppGlobals. Once x is
        // at or past an edge, it is clamped, the animator is cancelled and the drag flag is
        // cleared. floatEventUp sets x to 0 or mScreenWidth before starting the animator, so the
        // first frame normally lands in the edge branch.
        int location = wmParams.x;
        if ((location > 0) && (location < mScreenWidth)) {
            if (mHintLocation == LEFT) {
                PrefUtils.putInt(DIRECTION, LEFT);
                // The step is the running animator value, not a delta, so steps grow each frame:
                // values 4, 10 and 18 move x from 300 to 296, 286 and 268.
                wmParams.x = wmParams.x - mResetLocationValue;
                AppGlobals.floatDirection = 0;
            } else {
                PrefUtils.putInt(DIRECTION, RIGHT);
                wmParams.x = wmParams.x + mResetLocationValue;
                AppGlobals.floatDirection = 1;
            }
            updateViewPosition();
            double halfwidth = mScreenWidth / 2;
            double o = halfwidth - Math.abs(wmParams.x - halfwidth);
            float transX = (float) (o / halfwidth);
            // Without a callback the hook always gets a static, zero offset; the callback instead
            // gets the current drag flag and transX.
            if (mGetViewCallback == null) {
                dragingLogoViewOffset(logoView, false, true, 0);
            } else {
                mGetViewCallback.dragingLogoViewOffset(logoView, isDraging, true, transX);
            }
        } else {
            if (Math.abs(location) < 0) {
                wmParams.x = 0;
            } else {
                if (Math.abs(location) > mScreenWidth) {
                    wmParams.x = mScreenWidth;
                }
            }
            if (valueAnimator.isRunning()) {
                valueAnimator.cancel();
            }
            updateViewPosition();
            isDraging = false;
        }
    }

    /**
     * Loads the bookmark list once both the org id and the member id are stored; otherwise it
     * retries once a second, at most five times. A 200 reply replaces the application's tag list
     * and may hide the feature if the list is empty. A 401 reply refreshes the token and calls
     * this method again; other codes and transport errors are ignored.
     */
    public void checkTagDate() {
        if(!PrefUtils.getString(PrefKeys.ORG_ID).isEmpty()&&!PrefUtils.getString(PrefKeys.MEMBER_ID).isEmpty()){

            chackTagTime = 0;
            String URL = AppGlobals.baseUrl + "/tasklist/api/b/bookmarkBusiness/list";
            // The bearer token goes into the map passed to RequestSigner.sign, whose result is
            // sent as the JSON request body.
            String token = "Bearer " + PrefUtils.getString(PrefKeys.ACCESS_TOKEN);

            Map<String, String> maps = new HashMap<>(10);
            maps.put("memberId", PrefUtils.getString(PrefKeys.MEMBER_ID));
            maps.put("orgId", PrefUtils.getString(PrefKeys.ORG_ID));
            maps.put("authorization", token);

            String token_ = RequestSigner.sign(maps);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), token_);
            // requestState is set to 1 here and set back to 0 only when a reply arrives through
            // onBaseNext.
            AppGlobals.requestState = 1;
            AppGlobals.getInstance().apiService.getBookmarkList(URL, body)
                    .compose(RxTransformers.<TagResponseModel>applySchedulers(getContext()))
                    .subscribe(new BaseObserver<TagResponseModel>() {
                        @Override
                        public void onBaseNext(TagResponseModel model) {

                            AppGlobals.requestState = 0;
                            if (model.getCode() == 200) {
                                MyApplication.Companion.setTagList(model.getObject().getPageContent());
                                checkTagShow();

                            } else if (model.getCode() == 401) {
                                RequestWorksUtils.Companion.refreshToken(getContext(), new RefreshTokenParams(), false, new RequestWorksUtils.RequestCallback<LoginModel>() {
                                    @Override
                                    public void onSuccess(LoginModel bean) {

                                        checkTagDate();
                                    }

                                    @Override
                                    public void onError(String msg) {

                                    }
                                });
                            }
                        }

                        @Override
                        public void onBaseError(String msg) {

                        }
                    });
        }else {
            if(chackTagTime<5){
                //一秒请求一次
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        chackTagTime+=1;
                        checkTagDate();
                    }
                }, 1 * 1000);
            }


        }

    }

    public void checkTagShow() {
        // Only hides the feature when the list is empty; a non-empty list leaves the current state
        // unchanged.
        int size = MyApplication.Companion.getTagList().size();
        if (size <= 0) {
            viewHidden();
        }
    }

    public Context getContext() {
        return mActivity;
    }


    /**
     * Shows a shared icon on the logo only when every tag has the same app code. Codes A, A, A
     * load the first tag's icon; A, B stops at the second entry and leaves the logo unchanged, and
     * so does an empty list.
     */
    public void checkDataSetLogo(){
        LayoutInflater inflaterMoving = LayoutInflater.from(mActivity);
        ImageView myImage = logoView.findViewById(R.id.logo);
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.mipmap.tag_icon).error(R.mipmap.tag_icon);

        String tmp = null;
        String urlApp = null;
        for (int i = 0; i < MyApplication.Companion.getTagList().size(); i++) {
            if (i == 0){
                tmp = MyApplication.Companion.getTagList().get(0).getAppCode();
                urlApp = MyApplication.Companion.getTagList().get(0).getIconUrl();
            }else {
                if (!tmp.equals(MyApplication.Companion.getTagList().get(i).getAppCode())){
                    urlApp = null;
                    break;
                }
            }
        }
        if (urlApp != null){
            Glide.with(inflaterMoving.getContext())
                    .load(urlApp)
                    .apply(requestOptions)
                    .into(myImage);
        }

    }

    /**
     * Sends a signed delete request for listId. On 200 the list is reloaded through checkTagDate,
     * and on 401 the token is refreshed and the delete retried with the same id. Any other code,
     * or a transport error, shows a toast with the message.
     */
    public void deleteTag(String listId) {
        String URL = AppGlobals.baseUrl + "/tasklist/api/b/bookmarkBusiness/delete";
        String token = "Bearer " + PrefUtils.getString(PrefKeys.ACCESS_TOKEN);

        Map<String, String> maps = new HashMap<>(10);
        maps.put("memberId", PrefUtils.getString(PrefKeys.MEMBER_ID));
        maps.put("orgId", PrefUtils.getString(PrefKeys.ORG_ID));
        maps.put("listId", listId);
        maps.put("authorization", token);

        String token_ = RequestSigner.sign(maps);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), token_);
        AppGlobals.requestState = 1;
        AppGlobals.getInstance().apiService.deleteBookmark(URL, body)
                .compose(RxTransformers.<BaseModels>applySchedulers(getContext()))
                .subscribe(new BaseObserver<BaseModels>() {
                    @Override
                    public void onBaseNext(BaseModels model) {

                        if (model.getCode() == 200) {
                            checkTagDate();
                        } else if (model.getCode() == 401) {
                            RequestWorksUtils.Companion.refreshToken(getContext(), new RefreshTokenParams(), false, new RequestWorksUtils.RequestCallback<LoginModel>() {
                                @Override
                                public void onSuccess(LoginModel bean) {

                                    deleteTag(listId);
                                }

                                @Override
                                public void onError(String msg) {

                                }
                            });
                        } else {
                            ToastUtils.show(model.getMessage());
                        }
                    }

                    @Override
                    public void onBaseError(String msg) {
                        ToastUtils.show(msg);
                    }
                });
    }

    /**
     * Subclass hooks; each view and event hook is used only when no GetViewCallback is set.
     */
    public abstract ArrayList getModelList();

    public abstract void cellClick();

    public abstract void leftViewOpened(View leftView);

    public abstract View getLeftView(LayoutInflater inflater, View.OnTouchListener touchListener);

    public abstract void rightViewOpened(View rightView);

    public abstract View getRightView(LayoutInflater inflater, View.OnTouchListener touchListener);

    public abstract void leftOrRightViewClosed(View logoView);

    /**
     * isStatic is true when the logo is at rest or moved less than the drag threshold.
     * offsetPercent is transX: 0 at the edges and 1 at the centre.
     */
    public abstract void dragingLogoViewOffset(View logoView, boolean isDraging, boolean isStatic, float offsetPercent);

    public abstract void shrinkLeftLogoView(View logoView);

    public abstract void shrinkRightLogoView(View logoView);

    public abstract void resetLogoViewSize(int hintLocation, View logoView);

    public abstract View getLogoView(LayoutInflater inflater);

    /**
     * Called when the tag list turns out empty, and before the dialog dismisses itself after the
     * last cell is closed.
     */
    public abstract void viewHidden();

    public abstract void onDestoryed();

    /**
     * Takes effect at the next clamp in updateViewPosition.
     */
    public void setOffsetToBottom(int offsetToBottom) {
        mOffsetToBottom = offsetToBottom;
    }

    public void setOffsetToTop(int offsetToTop) {
        mOffsetToTop = offsetToTop;
    }

    /**
     * 复位
     */
    public void resetLocation() {
        // Acts only while the logo is shown. It restores side and y from preferences, with any
        // stored side other than 0 meaning right, and calls the subclass resize hook directly. It
        // then pushes the layout and restarts the shrink timer; the stored y is applied without
        // clamping.
        if (logoView.isShown()) {
            int gravity = PrefUtils.getInt(LOCATION_X);
            if (gravity == LEFT) {
                wmParams.x = 0;
                mHintLocation = LEFT;
            } else {
                wmParams.x = mScreenWidth;
                mHintLocation = RIGHT;
            }
            int locationvalue = PrefUtils.getInt(LOCATION_Y);
            wmParams.y = locationvalue;
            resetLogoViewSize(mHintLocation, logoView);
            wManager.updateViewLayout(logoView, wmParams);
            mHideTimer.start();
        }
    }

    /**
     * Created again on every release in floatEventUp and read by checkPosition; it stays null
     * until the first release.
     */
    public ValueAnimator valueAnimator = null;

    /**
     * Converts with the display density and truncates the result; 10 dp at density 2.625 is 26.25,
     * returned as 26.
     */
    public static int dp2Px(float dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Reads from the floatLogo preferences file and returns defaultValve when the key is missing
     * or the read throws.
     */
    private int getSetting(String key, int defaultValve) {
        int res = defaultValve;
        try {
            SharedPreferences sharedPreferences = mActivity.getSharedPreferences("floatLogo", Context.MODE_PRIVATE);
            res = sharedPreferences.getInt(key, defaultValve);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }


    /**
     * True while the tag cells are shown instead of the logo; it blocks dragging and shrinking.
     */
    private boolean isExpaned = false;

    public boolean isApplictionDialog() {
        return isApplictionDialog;
    }


    /**
     * Mirrors the view and event hooks; when set, each method is called instead of the class's own
     * abstract one. It has no counterpart for viewHidden, cellClick or getModelList.
     */
    public interface GetViewCallback {

        void leftViewOpened(View leftView);

        View getLeftView(LayoutInflater inflater, View.OnTouchListener touchListener);

        void rightViewOpened(View rightView);

        View getRightView(LayoutInflater inflater, View.OnTouchListener touchListener);

        void leftOrRightViewClosed(View logoView);

        void dragingLogoViewOffset(View logoView, boolean isDraging, boolean isStatic, float offsetPercent);

        void shrinkLeftLogoView(View logoView);

        void shrinkRightLogoView(View logoView);

        void resetLogoViewSize(int hintLocation, View logoView);

        View getLogoView(LayoutInflater inflater);

        void onDestoryed();

    }

    /**
     * Every hook is empty and every view getter returns null.
     */
    public static class FloatDialogImp extends BaseFloatDailog {

        public FloatDialogImp(Context activity, int resetY) {
            super(activity, resetY);
        }

        @Override
        public void leftViewOpened(View leftView) {

        }

        @Override
        public View getLeftView(LayoutInflater inflater, View.OnTouchListener touchListener) {
            return null;
        }

        @Override
        public void rightViewOpened(View rightView) {

        }

        @Override
        public View getRightView(LayoutInflater inflater, View.OnTouchListener touchListener) {
            return null;
        }

        @Override
        public void leftOrRightViewClosed(View logoView) {

        }

        @Override
        public void dragingLogoViewOffset(View logoView, boolean isDraging, boolean isStatic, float mode) {

        }

        @Override
        public void shrinkLeftLogoView(View logoView) {

        }

        @Override
        public void shrinkRightLogoView(View logoView) {

        }

        @Override
        public void resetLogoViewSize(int hintLocation, View logoView) {

        }

        @Override
        public View getLogoView(LayoutInflater inflater) {
            return null;
        }

        @Override
        public void viewHidden() {

        }

        @Override
        public ArrayList getModelList() {
            return null;
        }

        @Override
        public void cellClick() {

        }

        @Override
        public void onDestoryed() {

        }
    }
}
