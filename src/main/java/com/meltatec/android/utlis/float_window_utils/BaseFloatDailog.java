/*
 * Shows a draggable floating logo through WindowManager, either as an application window of a host
 * Activity or as an overlay window when given any other Context, and keeps it parked on the left
 * or right screen edge. Touches from touchListener flow through floatEventDown, floatEventMove and
 * floatEventUp; a release picks a side, and a ValueAnimator posts updatePositionRunnable so that
 * checkPosition and updateViewPosition finish the move and save the position through SpHelper. A
 * CountDownTimer shrinks the idle logo against its edge. A tap swaps the logo for a stack of
 * bookmark cell windows built from the application tag list; cells open a web page or delete their
 * bookmark through the network, and the list is then reloaded. Visual reactions go to a
 * GetViewCallback when one is set, otherwise to the abstract hooks.
 */
package com.meltatec.android.utlis.float_window_utils;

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

import com.meltatec.android.MyApplication;
import com.meltatec.android.R;
import com.meltatec.android.activity.WebViewActivity;
import com.meltatec.android.base.BaseObserver;
import com.meltatec.android.model.BaseModels;
import com.meltatec.android.model.LoginModel;
import com.meltatec.android.utlis.AppKeys;
import com.meltatec.android.utlis.JsonUtils;
import com.meltatec.android.utlis.RequestWorksUtils;
import com.meltatec.android.utlis.SpHelper;
import com.meltatec.android.utlis.StringUtil;
import com.meltatec.android.utlis.StatusBarUtil;
import io.reactivex.disposables.CompositeDisposable;
import com.meltatec.android.utlis.ToastUtils;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.bumptech.glide.Glide;
import network.ApiConfig;
import network.RxSchedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;
/**
 * 悬浮窗
 */
public abstract class BaseFloatDailog {

    /**
     * SpHelper key for the saved side. floatEventUp, the hide timer and dismiss write LEFT or
     * RIGHT here, while the animator end writes the pixel x. Readers only test for LEFT (0), so a
     * stored pixel x of 0 still means left and any other value means right.
     */
    public static final String LOCATION_X = "hintLocation";
    public static final String LOCATION_Y = "locationY";
    public static final String DIRECTION = "direction";
    /**
     * Values of mHintLocation, also written under DIRECTION and compared against whatever was
     * saved under LOCATION_X.
     */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;


    /**
     * When this is an Activity, the logo and cells live in that Activity's window manager;
     * otherwise the system window service is used.
     */
    private Context mActivity;

    private int mDefaultLocation;

    private int mHintLocation;  //1在右侧   0在左侧
    private int mScreenHeight;
    private int mScreenWidth;
    /**
     * Int value of the latest animator update, used by checkPosition as the number of pixels to
     * step x per update.
     */
    private int mResetLocationValue;

    private WindowManager wManager;
    /**
     * Layout of the logo window. At rest x is either 0 or mScreenWidth, and every cell window
     * copies these params before changing its own x and y.
     */
    private WindowManager.LayoutParams wmParams;

    private View logoView;
    private View leftView;
    private View rightView;
    /**
     * Gap kept above the bottom edge when updateViewPosition clamps y; zero unless
     * setOffsetToBottom is called.
     */
    private int mOffsetToBottom = 0;
    /**
     * The y the logo is moved to when it would overlap the top; the constructor sets it to the
     * status bar height after the views are built.
     */
    private int mOffsetToTop;//进入状态栏的距离， 离窗体的距离不算

    /**
     * Bound to the main looper so animator updates run checkPosition on the UI thread as a later
     * message, never inside the current call.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Interpolator mLinearInterpolator = new LinearInterpolator();

    /**
     * Set true by updateViewPosition and every animator step and cleared on touch down and when a
     * snap finishes. While it is true, openOrCloseMenu ignores taps and the hide timer skips
     * shrinking.
     */
    private boolean isDraging = false;
    /**
     * True when the window was attached to an Activity's window manager with TYPE_APPLICATION,
     * false for an overlay window.
     */
    private boolean isApplictionDialog = false;

    private float mXinScreen;   //手指在屏幕上的位置
    private float mYinScreen;

    private float mXdownInScreen;   //手指按下时候在屏幕上的位置
    private float mYdownInScreen;

    /**
     * Finger offset inside the logo at touch down, subtracted during a drag so the logo does not
     * jump under the finger.
     */
    private float mXinView; //手指相对于View的位置
    private float mYinview;

    /**
     * Shared by the logo, left and right views. It always returns true so the view keeps receiving
     * MOVE and UP for the gesture, and CANCEL is handled like UP so an interrupted drag still
     * snaps to an edge.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    floatEventDown(event);
                    break;

                case MotionEvent.ACTION_MOVE:
                    floatEventMove(event);
                    break;

                case MotionEvent.ACTION_UP:
                    floatEventUp();
                    break;

                case MotionEvent.ACTION_CANCEL:
                    floatEventUp();
                    break;

                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Stops the hide timer so the logo cannot shrink mid-touch, lets the view return to full size
     * for the current side, and records the touch point both inside the view (getX) and on screen
     * (getRawX).
     */
    private void floatEventDown(MotionEvent event) {
        isDraging = false;
        mHideTimer.cancel();

        if (mGetViewCallback == null) {
            resetLogoViewSize(mHintLocation, logoView);
        } else {
            mGetViewCallback.resetLogoViewSize(mHintLocation, logoView);
        }

        mXinView = event.getX();
        mYinview = event.getY();
        mXdownInScreen = event.getRawX();
        mYdownInScreen = event.getRawY();
        mXinScreen = event.getRawX();
        mYinScreen = event.getRawY();
    }

    /**
     * Ignored while the cell menu is open. Movement counts as a drag only once the finger has
     * moved more than a quarter of the logo width on either axis; for a 120 px logo that is more
     * than 30 px.
     */
    private void floatEventMove(MotionEvent event) {
        if (!isExpaned) {
            mXinScreen = event.getRawX();
            mYinScreen = event.getRawY();

            int longWeight = logoView.getWidth();

            //当前位置距离手指按下位置的大小
            if (Math.abs(mXinScreen - mXdownInScreen) > longWeight / 4 ||
                    Math.abs(mYinScreen - mYdownInScreen) > longWeight / 4) {
                // Raw position minus the in-view offset keeps the grabbed point under the finger;
                // y is then raised by a further half logo height and clamped in
                // updateViewPosition.
                wmParams.x = (int) (mXinScreen - mXinView);
                wmParams.y = (int) (mYinScreen - mYinview) - logoView.getHeight() / 2;
                updateViewPosition();

                float percent = 0f;
                int halfWidth = mScreenWidth / 2;
                // Closeness to the screen centre: 0 at either edge, 1 at the middle. With width
                // 1080, half is 540; x = 270 gives (540 - 270) / 540 = 0.5.
                percent = (float) (((halfWidth) - Math.abs(wmParams.x - (halfWidth))) / (double) (halfWidth));

                if (mGetViewCallback == null) {
                    dragingLogoViewOffset(logoView, isDraging, false, percent);
                } else {
                    mGetViewCallback.dragingLogoViewOffset(logoView, isDraging, false, percent);
                }
            } else {
                // Below the threshold the view is told to turn back with percent 0, so small
                // jitters do not leave it in a dragged state.
                isDraging = false;
                if (mGetViewCallback == null) {
                    dragingLogoViewOffset(logoView, false, true, 0);
                } else {
                    mGetViewCallback.dragingLogoViewOffset(logoView, false, true, 0);
                }
            }
        }
    }

    /**
     * Chooses the side from the last finger x against half the screen width and sets x straight to
     * that edge. Because x is then 0 or mScreenWidth, checkPosition skips its stepping branch on
     * the first animator update and cancels the animator, so the cancel and end listeners do the
     * final layout, restart the hide timer and save the position.
     */
    private void floatEventUp() {
        if (mXinScreen < mScreenWidth / 2) {
            mHintLocation = LEFT;
            wmParams.x = 0;
        } else {
            mHintLocation = RIGHT;
            wmParams.x = mScreenWidth;
        }

        // A new animator is made on every release and kept in valueAnimator so checkPosition can
        // cancel it; each update's int value becomes the step in mResetLocationValue.
        valueAnimator = ValueAnimator.ofInt(64);
        valueAnimator.setInterpolator(mLinearInterpolator);
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mResetLocationValue = (int) animation.getAnimatedValue();
                // Posting instead of calling checkPosition here means no position step can run
                // before floatEventUp returns, so the tap test below still sees the isDraging
                // value left by the gesture.
                mHandler.post(updatePositionRunnable);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            // Finishes a snap: keeps x at most mScreenWidth, lays out and saves y, clears
            // dragging, tells the view to turn back, starts the two-second hide timer and stores x
            // and y.
            @Override
            public void onAnimationEnd(Animator animation) {
                if (Math.abs(wmParams.x) < 0) {
                    wmParams.x = 0;
                } else if (Math.abs(wmParams.x) > mScreenWidth) {
                    wmParams.x = mScreenWidth;
                }
                updateViewPosition();

                isDraging = false;
                if (mGetViewCallback == null) {
                    dragingLogoViewOffset(logoView, false, true, 0);
                } else {
                    mGetViewCallback.dragingLogoViewOffset(logoView, false, true, 0);
                }

                mHideTimer.start();
                SpHelper.putInt(LOCATION_X, wmParams.x);
                SpHelper.putInt(LOCATION_Y, wmParams.y);
            }

            // Same steps as onAnimationEnd, because checkPosition ends the snap by cancelling the
            // animator once x is at an edge.
            @Override
            public void onAnimationCancel(Animator animation) {
                if (Math.abs(wmParams.x) < 0) {
                    wmParams.x = 0;
                } else if (Math.abs(wmParams.x) > mScreenWidth) {
                    wmParams.x = mScreenWidth;
                }
                updateViewPosition();

                isDraging = false;
                if (mGetViewCallback == null) {
                    dragingLogoViewOffset(logoView, false, true, 0);
                } else {
                    mGetViewCallback.dragingLogoViewOffset(logoView, false, true, 0);
                }

                mHideTimer.start();
                SpHelper.putInt(LOCATION_X, wmParams.x);
                SpHelper.putInt(LOCATION_Y, wmParams.y);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        if (!valueAnimator.isRunning()) {
            valueAnimator.start();
        }

        // A release counts as a tap when the finger moved no more than a fifth of the logo width
        // horizontally and a fifth of its height vertically; for a 100 x 100 logo, up to 20 px
        // each way.
        float longWeight = logoView.getWidth() / 5;
        if (Math.abs(mXinScreen - mXdownInScreen) > longWeight || Math.abs(mYinScreen - mYdownInScreen) > logoView.getHeight() / 5) {
            isDraging = false;
        } else {
            openOrCloseMenu();
        }

        // Saves the side as LEFT or RIGHT at once; the animator listeners later overwrite
        // LOCATION_X with the pixel x.
        SpHelper.putInt(LOCATION_X, mHintLocation);
        SpHelper.putInt(LOCATION_Y, wmParams.y);
    }

    /**
     * Marks the logo as moving before stepping it, so a tap during the snap is ignored by
     * openOrCloseMenu.
     */
    private Runnable updatePositionRunnable = new Runnable() {
        @Override
        public void run() {
            isDraging = true;
            checkPosition();
        }
    };

    /**
     * While x lies strictly between the edges, moves it by mResetLocationValue toward the chosen
     * side, records the side in DIRECTION and ApiConfig.floatSide (0 left, 1 right), and reports
     * progress. Once x reaches or passes an edge, it clamps, cancels the animator and clears
     * dragging.
     */
    private void checkPosition() {
        if (wmParams.x > 0 && wmParams.x < mScreenWidth) {
            //如果还在屏幕内再移动
            if (mHintLocation == LEFT) {
                SpHelper.putInt(DIRECTION, LEFT);
                wmParams.x = wmParams.x - mResetLocationValue;
                ApiConfig.floatSide=0;
            } else {
                SpHelper.putInt(DIRECTION, RIGHT);
                wmParams.x = wmParams.x + mResetLocationValue;
                ApiConfig.floatSide=1;
            }
            updateViewPosition();

            float percent = 0f;
            int halfWidth = mScreenWidth / 2;
            // Same centre closeness as in floatEventMove; with width 1080 and x = 810, (540 - 270)
            // / 540 = 0.5. Without a callback the abstract hook always gets 0 here.
            percent = (float) (((halfWidth) - Math.abs(wmParams.x - (halfWidth))) / (double) (halfWidth));

            if (mGetViewCallback == null) {
                dragingLogoViewOffset(logoView, false, true, 0);
            } else {
                mGetViewCallback.dragingLogoViewOffset(logoView, isDraging, true, percent);
            }
        } else {
            if (Math.abs(wmParams.x) < 0) {
                wmParams.x = 0;
            } else if (Math.abs(wmParams.x) > mScreenWidth) {
                wmParams.x = mScreenWidth;
            }
            // Cancelling fires onAnimationCancel, which saves the position and starts the hide
            // timer.
            if (valueAnimator.isRunning()) {
                valueAnimator.cancel();
            }
            updateViewPosition();

            isDraging = false;
        }
    }

    /**
     * When set, every visual hook goes to this object instead of the abstract methods of this
     * class.
     */
    private GetViewCallback mGetViewCallback;

    /**
     * Mirrors the abstract hooks one for one, so views and reactions can come from outside instead
     * of from a subclass.
     */
    public interface GetViewCallback {

        View getLogoView(LayoutInflater inflater);

        View getLeftView(LayoutInflater inflater, View.OnTouchListener touchListener);

        View getRightView(LayoutInflater inflater, View.OnTouchListener touchListener);

        void shrinkRightLogoView(View logoView);

        void shrinkLeftLogoView(View logoView);

        void leftViewOpened(View leftView);

        void rightViewOpened(View rightView);

        void leftOrRightViewClosed(View logoView);

        void dragingLogoViewOffset(View logoView, boolean draging, boolean turnBack, float percent);

        void resetLogoViewSize(int hintLocation, View logoView);

        void onDestoryed();
    }

    private CountDownTimer mHideTimer;

    /**
     * Runs two seconds in 10 ms ticks. A tick or the finish cancels it once the menu is expanded.
     * When it finishes while the logo is neither expanded nor moving, it shrinks the logo against
     * its edge and saves the side and y.
     */
    private void initTimer() {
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
                    return;
                }
                if (!isDraging) {
                    //贴边隐藏
                    if (mHintLocation == LEFT) {
                        if (mGetViewCallback == null) {
                            shrinkLeftLogoView(logoView);
                        } else {
                            mGetViewCallback.shrinkLeftLogoView(logoView);
                        }
                    } else {
                        // Any side that is not LEFT is normalised to RIGHT before it is saved.
                        mHintLocation = RIGHT;
                        if (mGetViewCallback == null) {
                            shrinkRightLogoView(logoView);
                        } else {
                            mGetViewCallback.shrinkRightLogoView(logoView);
                        }
                    }
                    SpHelper.putInt(LOCATION_X, mHintLocation);
                    SpHelper.putInt(LOCATION_Y, wmParams.y);
                }
            }
        };
    }

    /**
     * True while the cell windows replace the logo; blocks dragging and hiding and decides what
     * dismiss and homedismise remove.
     */
    private boolean isExpaned = false;

    /**
     * Order matters: initFloatWindow creates wManager, the screen size and wmParams, which the
     * timer and views rely on. initFloatView calls subclass overrides while the subclass
     * constructor has not run yet, so those overrides cannot use the subclass's own fields.
     */
    public BaseFloatDailog(Context context, int defaultLocation, int locationY) {
        this.mActivity = context;
        viewArr = new ArrayList<>();
        mDefaultLocation = defaultLocation;
        // This default is replaced by the saved side when initFloatWindow reads LOCATION_X.
        mHintLocation = mDefaultLocation;
        initFloatWindow(locationY);
        initTimer();
        initFloatView();
        mOffsetToTop = StatusBarUtil.getStatusBarHeight(mActivity);
    }

    /**
     * Converts dp to pixels with the display density and truncates; at density 3, 16 dp gives 48
     * px.
     */
    public static int dp2Px(float dpValue, Context ctx) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                ctx.getResources().getDisplayMetrics());
    }

    /**
     * An Activity context gives a TYPE_APPLICATION window tied to that Activity. Other contexts
     * use the system window service with TYPE_APPLICATION_OVERLAY from API 26, TYPE_PHONE above
     * API 23 and TYPE_TOAST below. Left and top gravity makes x and y offsets from the top-left
     * corner, and FLAG_NOT_FOCUSABLE leaves key input with the window underneath.
     */
    private void initFloatWindow(int defaultY) {
        chackTagTime = 0;
        wmParams = new WindowManager.LayoutParams();

        if (mActivity instanceof Activity) {
            wManager = ((Activity) mActivity).getWindowManager();    //获取WindowManager

            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            isApplictionDialog = true;
        } else {
            wManager = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //8.0后
                wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else if (Build.VERSION.SDK_INT > 23) {
                wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
            isApplictionDialog = false;
        }

        mScreenWidth = wManager.getDefaultDisplay().getWidth();
        mScreenHeight = wManager.getDefaultDisplay().getHeight();

        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;    //这个flag设置不获取焦点

        //读取上次设置的位置
        mHintLocation = SpHelper.getInt(LOCATION_X);

        // The starting y is the given defaultY when positive, else half the screen height (1000
        // for a 2000 px screen). A saved y of zero or less falls back to that value.
        int defY = defaultY > 0 ? defaultY : mScreenHeight / 2;
        int y = SpHelper.getInt(LOCATION_Y);
        if (mHintLocation == LEFT) {
            wmParams.x = 0;
        } else {
            wmParams.x = mScreenWidth;
        }
        if (y <= 0 || y == defY) {
            wmParams.y = defY;
        } else {
            wmParams.y = y;
        }

        wmParams.alpha = 1.0f; //透明度
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Builds the three views from the callback or the abstract getters and gives them the shared
     * touch listener. A null logo throws IllegalArgumentException, and the left and right views
     * must also be non-null because their listeners are set without a check.
     */
    private void initFloatView() {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        logoView = mGetViewCallback == null ? getLogoView(inflater) : mGetViewCallback.getLogoView(inflater);
        leftView = mGetViewCallback == null ? getLeftView(inflater, touchListener) : mGetViewCallback.getLeftView(inflater, touchListener);
        rightView = mGetViewCallback == null ? getRightView(inflater, touchListener) : mGetViewCallback.getRightView(inflater, touchListener);

        if (logoView == null) {
            throw new IllegalArgumentException("Must impl GetViewCallback or impl " + getClass().getSimpleName() + "and make getLogoView() not return null !");
        }

        logoView.setOnTouchListener(touchListener);
        leftView.setOnTouchListener(touchListener);
        rightView.setOnTouchListener(touchListener);
    }

    /**
     * Reads from its own private preferences file named floatLogo and returns defValue on any
     * exception.
     */
    private int getSetting(String key, int defValue) {
        try {
            return mActivity.getSharedPreferences("floatLogo", 0).getInt(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defValue;
        }
    }

    /**
     * Writes to the floatLogo preferences with apply, so the value is written asynchronously;
     * failures are only printed.
     */
    public void saveSetting(String key, int value) {
        try {
            SharedPreferences.Editor editor = mActivity.getSharedPreferences("floatLogo", 0).edit();
            editor.putInt(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must not return null; initFloatView rejects a null logo.
     */
    public abstract View getLogoView(LayoutInflater inflater);

    public abstract View getLeftView(LayoutInflater inflater, View.OnTouchListener touchListener);

    public abstract View getRightView(LayoutInflater inflater, View.OnTouchListener touchListener);

    /**
     * 悬浮图标缩到右侧
     *
     * @param logoView
     */
    public abstract void shrinkRightLogoView(View logoView);

    /**
     * 悬浮图标缩到左侧
     *
     * @param logoView
     */
    public abstract void shrinkLeftLogoView(View logoView);

    /**
     * 打开左侧菜单
     *
     * @param leftView
     */
    public abstract void leftViewOpened(View leftView);

    /**
     * 打开右侧菜单
     *
     * @param rightView
     */
    public abstract void rightViewOpened(View rightView);

    /**
     * 关闭左侧菜单或者右侧菜单
     *
     * @param logoView
     */
    public abstract void leftOrRightViewClosed(View logoView);

    /**
     * percent is 0 at either edge and 1 at screen centre. turnBack is true when the logo should
     * return to its resting look, which is sent with percent 0 from floatEventMove and the
     * animator listeners.
     */
    public abstract void dragingLogoViewOffset(View logoView, boolean draging, boolean turnBack, float percent);

    /**
     * Called on every touch down and from resetLocation with the side the logo is on.
     */
    public abstract void resetLogoViewSize(int hintLocation, View logoView);

    /**
     * Called by dismiss and homedismise after their window removals.
     */
    public abstract void onDestoryed();


    /**
     * Only toggles visibility; the window stays attached and keeps its position.
     */
    public void isShow(Boolean b) {
        if (b) {
            logoView.setVisibility(View.VISIBLE);

        } else {
            logoView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A detached logo is added with wmParams. An attached one is removed and added again with the
     * params it already holds. Either way the hide timer is started, and it is created first if
     * missing. Any WindowManager exception is printed and swallowed.
     */
    public void show() {
        try {
            if (wManager != null && wmParams != null && logoView != null) {
                if (logoView.getParent() == null) {
                    wManager.addView(logoView, wmParams);
                } else {
                    ViewGroup.LayoutParams lp = logoView.getLayoutParams();
                    if (lp instanceof WindowManager.LayoutParams) {
                        WindowManager.LayoutParams param = (WindowManager.LayoutParams) lp;
                        if (wManager != null) {
                            wManager.removeViewImmediate(logoView);
                            wManager.addView(logoView, param);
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

    //恢复上次保存的位置
    public void resetLocation() {
        if (logoView.isShown()) {
            int direction = SpHelper.getInt(LOCATION_X);
            int locationY = SpHelper.getInt(LOCATION_Y);
            if (direction == LEFT) {
                wmParams.x = 0;
                mHintLocation = LEFT;
            } else {
                wmParams.x = mScreenWidth;
                mHintLocation = RIGHT;
            }
            wmParams.y = locationY;
            resetLogoViewSize(mHintLocation, logoView);
            wManager.updateViewLayout(logoView, wmParams);
            mHideTimer.start();
        }
    }

    public boolean isApplictionDialog() {
        return isApplictionDialog;
    }

    /**
     * Skipped while expanded. Keeps y clear of the top and bottom. With a 120 px logo, y = 50
     * gives 50 - 60 <= 0, so y becomes mOffsetToTop. On a 2000 px screen, y = 1900 gives 1900 +
     * 120 >= 2000, so y becomes 2000 - 120 - mOffsetToBottom. The result goes to the window, to
     * ApiConfig.floatY and to SpHelper.
     */
    private void updateViewPosition() {
        isDraging = true;
        try {
            if (!isExpaned) {
                if (wmParams.y - logoView.getHeight() / 2 <= 0) {
                    //避开状态栏
                    wmParams.y = mOffsetToTop;

                    isDraging = true;
                } else if (wmParams.y + logoView.getHeight() >= mScreenHeight) {
                    //避开底部
                    wmParams.y = mScreenHeight - logoView.getHeight() - mOffsetToBottom;
                    isDraging = true;
                }
                wManager.updateViewLayout(logoView, wmParams);
                SpHelper.putInt(LOCATION_Y, ApiConfig.floatY = wmParams.y);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Replaces the status bar height the constructor set.
     */
    public void setOffsetToTop(int offsetToTop) {
        this.mOffsetToTop = offsetToTop;
    }

    public void setOffsetToBottom(int offsetToBottom) {
        this.mOffsetToBottom = offsetToBottom;

    }

    /**
     * Same order as the other constructor; the LEFT default is replaced by the saved side in
     * initFloatWindow.
     */
    public BaseFloatDailog(Context context, int locationY) {
        this.mActivity = context;
        viewArr = new ArrayList<>();
        mDefaultLocation = LEFT;
        mHintLocation = LEFT;
        initFloatWindow(locationY);
        initTimer();
        initFloatView();
        mOffsetToTop = StatusBarUtil.getStatusBarHeight(mActivity);
    }

    /**
     * Saves side and y first, then stops the timer. When expanded it removes the side view if
     * attached and every cell window. Otherwise it removes the logo if attached. It then resets
     * the flags, calls onDestoryed, and removes the logo once more if it is still attached.
     * Exceptions are printed and stop the remaining steps.
     */
    public void dismiss() {
        SpHelper.putInt(LOCATION_X, mHintLocation);
        SpHelper.putInt(LOCATION_Y, wmParams.y);

        logoView.clearAnimation();
        try {
            mHideTimer.cancel();
            if (isExpaned) {
                isExpaned = false;
                isDraging = false;
                if (leftView.getWindowToken() != null || rightView.getWindowToken() != null) {
                    wManager.removeViewImmediate(mHintLocation == LEFT ? leftView : rightView);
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

    //只是移除悬浮图标
    public void homedismise() {
        logoView.clearAnimation();
        try {
            mHideTimer.cancel();
            if (isExpaned) {
                if (leftView.getWindowToken() != null || rightView.getWindowToken() != null) {
                    wManager.removeViewImmediate(mHintLocation == LEFT ? leftView : rightView);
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
     * Ignored while isDraging is set. Opening removes the logo window, adds one window per
     * bookmark through showCellView, notifies the side that opened, marks the menu expanded and
     * stops the hide timer. Closing removes every cell window, re-adds the logo with wmParams,
     * notifies the view and restarts the timer. isExpaned flips even when a window call throws.
     */
    public void openOrCloseMenu() {
        if (isDraging) {
            return;
        }

        if (!isExpaned) {
            try {
                wManager.removeViewImmediate(logoView);
                WindowManager.LayoutParams leftparams = new WindowManager.LayoutParams();
                leftparams.copyFrom(wmParams);
                leftparams.x = 0;
                leftparams.y = mScreenHeight - 150;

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
            } catch (Exception e) {
                e.printStackTrace();
            }
            isExpaned = true;
            mHideTimer.cancel();
        } else {
            try {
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
            } catch (Exception e) {
                e.printStackTrace();
            }
            isExpaned = false;
            mHideTimer.start();
        }
    }


    /**
     * A subclass whose hooks do nothing and whose views and model list are null.
     */
    public static class FloatDialogImp extends BaseFloatDailog {

        public FloatDialogImp(Context context, int locationY) {
            super(context, locationY);
        }

        @Override
        public void cellClick() {

        }

        @Override
        public View getLeftView(LayoutInflater inflater, View.OnTouchListener touchListener) {
            return null;
        }

        @Override
        public View getLogoView(LayoutInflater inflater) {
            return null;
        }

        @Override
        public ArrayList getModelList() {
            return null;
        }

        @Override
        public View getRightView(LayoutInflater inflater, View.OnTouchListener touchListener) {
            return null;
        }

        @Override
        public void shrinkRightLogoView(View logoView) {

        }

        @Override
        public void shrinkLeftLogoView(View logoView) {

        }

        @Override
        public void leftViewOpened(View leftView) {

        }

        @Override
        public void rightViewOpened(View rightView) {

        }

        @Override
        public void leftOrRightViewClosed(View logoView) {

        }

        @Override
        public void dragingLogoViewOffset(View logoView, boolean draging, boolean turnBack, float percent) {

        }

        @Override
        public void resetLogoViewSize(int hintLocation, View logoView) {

        }

        @Override
        public void onDestoryed() {

        }

        @Override
        public void viewHidden() {

        }
    }

    /**
     * Cell windows currently added, in stacking order; a cell's index decides its vertical slot.
     */
    private List<View> viewArr;

    public abstract ArrayList getModelList();


    public Context getContext() {
        return mActivity;
    }

    /**
     * Replaced on every release by floatEventUp; checkPosition cancels the current one once x
     * reaches an edge.
     */
    public ValueAnimator valueAnimator = null;

    /**
     * Called first when a cell's title is tapped, before the web page is opened.
     */
    public abstract void cellClick();

    /**
     * Rebuilds viewArr from the application tag list, adding each bookmark as its own window at x
     * = 0. A status of 9 selects the alternate layout. Slots step 200 px upward from the bottom:
     * on a 2000 px screen, cells 0, 1 and 2 get y = 1800, 1600 and 1400.
     */
    private void showCellView(Context scontext) {

        viewArr.clear();
        ArrayList<TagModel> tagModels = MyApplication.Companion.getTagList();
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        for (int i = 0; i < tagModels.size(); i++) {
            final TagModel model = tagModels.get(i);
            int logoRes = R.layout.widget_float_window_left;
            if (model.getStatus() == 9) {
                logoRes = R.layout.widget_float_window_left_r;
            }
            View cellView = inflater.inflate(logoRes, null);
            ImageView icon = (ImageView) cellView.findViewById(R.id.icon);
            RequestOptions options = new RequestOptions();
            options.placeholder(R.mipmap.ic_launcher_round)
                   .error(R.mipmap.ic_launcher_round);
            // Glide shows the app icon as placeholder and on load error.
            Glide.with(inflater.getContext()).load(model.getIconUrl()).apply(options).into(icon);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            TextView textView = (TextView) cellView.findViewById(R.id.back_item);
            textView.setText(model.getName());
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cellClick();
                    String webUrl = null;
                    try {
                        // Only the logo URL is URL-encoded; the other values are appended as
                        // stored. Login details from SpHelper are added only when
                        // StringUtil.isAppHostUrl accepts the jump URL. If encoding threw, webUrl
                        // would stay null and the activity would still be started with it.
                        webUrl = model.getJumpUrl() + "?id=" + model.getListTypeBId() + "&topicId=" + model.getListId() + "&typeId=" + model.getListId() + "&packageCode=" + model.getAppCode() + "&logo=" + URLEncoder.encode(model.getIconUrl(), "UTF-8") + "&status=" + model.getStatus() + (!StringUtil.isAppHostUrl(model.getJumpUrl()) ? "" : "&token=" + SpHelper.getString(AppKeys.accessTokenKey) + "&access_token=" +
                                SpHelper.getString(AppKeys.accessTokenKey) + "&refresh_token=" + SpHelper.getString(AppKeys.refreshTokenKey) +
                                "&userId=" + SpHelper.getString(AppKeys.userIdKey) + "&memberId=" + SpHelper.getString(AppKeys.memberIdKey) +
                                "&memberNo=" +  SpHelper.getString(AppKeys.memberNoKey) + "&memberName=" +  SpHelper.getString(AppKeys.memberNameKey) +
                                "&orgId=" +  SpHelper.getString(AppKeys.orgIdViewKey) + "&orgName=" +  SpHelper.getString(AppKeys.organizationNameKey) +
                                "&login_name=" +  SpHelper.getString(AppKeys.userNameKey) + "&login_type=" +  SpHelper.getString(AppKeys.loginTypeKey) +
                                "&name=" +  SpHelper.getString(AppKeys.loginNameKey)) + "&typeName=edit&from=globalBookmark";
                        } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("webUrl", webUrl);
                    intent.putExtra("tagShow", true);
                    // Needed because the Context may not be an Activity, and starting an activity
                    // from such a Context requires a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
            });
            FrameLayout close_item = (FrameLayout) cellView.findViewById(R.id.close_item);
            // Removes only this cell's window, restacks the rest, sends the delete request, and
            // tells a hosting WebViewActivity which bookmark went away.
            close_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wManager.removeViewImmediate(cellView);
                    viewArr.remove(cellView);
                    updateViewPositions();
                    deleteTag(model.getListId());
                    if (scontext instanceof WebViewActivity) {
                        ((WebViewActivity) mActivity).notifyBookmarkDeleted(model.getListId());
                    }
                }
            });

            // Each cell copies wmParams, so it has the same window type, flags and gravity as the
            // logo.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(wmParams);
            lp.x = 0;
            lp.y = mScreenHeight - i * 200 - 200;
            wManager.addView(cellView, lp);
            viewArr.add(cellView);
        }
    }

    /** Takes the bookmark cells that are still on screen off the window. */
    private void removeCellViews() {
        for (View cell : viewArr) {
            if (cell.getParent() != null) {
                wManager.removeViewImmediate(cell);
            }
        }
    }

    /**
     * With no cells left it calls viewHidden and dismiss, which removes the remaining windows and
     * calls onDestoryed. Otherwise every attached cell moves to the slot of its new index; after
     * closing cell 0 of three on a 2000 px screen, the others move to y = 1800 and 1600.
     */
    private void updateViewPositions() {
        if (viewArr.size() == 0) {
            viewHidden();
            dismiss();
        }
        for (int i = 0; i < viewArr.size(); i++) {
            View view = viewArr.get(i);
            if (view.getWindowToken() != null) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
                lp.y = mScreenHeight - i * 200 - 200;
                wManager.updateViewLayout(view, lp);
            }
        }

    }

    /**
     * Posts the member id, org id, list id and bearer token as JSON. A 200 reply reloads the list
     * through checkTagDate. A 401 refreshes the token and retries with the same listId. Any other
     * code or a request error shows a toast.
     */
    public void deleteTag(String listId) {
        String url = ApiConfig.apiBaseUrl + "/tasklist/api/b/bookmarkBusiness/delete";
        String authorization = "Bearer " + SpHelper.getString(AppKeys.accessTokenKey);
        Map<String, Object> map = new HashMap<>(10);
        map.put("memberId", SpHelper.getString(AppKeys.memberIdKey));
        map.put("orgId", SpHelper.getString(AppKeys.orgIdViewKey));
        map.put("listId", listId);
        map.put("authorization", authorization);
        String content = JsonUtils.toJson(map);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content);
        ApiConfig.loginState = 1;
        ApiConfig.getInstance().apiService.bookmarkDelete(url, body).compose(RxSchedulers.schedulerTransformer(getContext())).subscribe(new BaseObserver<BaseModels>() {
            @Override
            public void onBaseNext(BaseModels model) {
                if (model.getCode() == 200) {
                    checkTagDate();
                } else if (model.getCode() == 401) {
                    RequestWorksUtils.Callback<LoginModel> callback = new RequestWorksUtils.Callback<LoginModel>() {
                        @Override
                        public void onSuccess(LoginModel loginModel) {
                            deleteTag(listId);
                        }

                        @Override
                        public void onError(String error) {

                        }
                    };
                    RequestWorksUtils.INSTANCE.refreshToken(getContext(), new CompositeDisposable(), false, callback);

                } else {
                    ToastUtils.showShortText(model.getMessage());
                }
            }

            @Override
            public void onBaseError(String msg) {
                ToastUtils.showShortText(msg);
            }
        });
    }

    /**
     * Number of one-second waits checkTagDate has made for the member and org ids; reset by
     * initFloatWindow and once both ids are present.
     */
    private int chackTagTime;

    /**
     * Waits for both ids: while either is empty it re-checks after one second, at most five times
     * (the count goes 1 to 5 and the fifth check stops). new Handler() takes the calling thread's
     * looper, so the first call must come from a looper thread.
     */
    public void checkTagDate() {

        if (SpHelper.getString(AppKeys.orgIdViewKey).isEmpty() || SpHelper.getString(AppKeys.memberIdKey).isEmpty()) {
            if (chackTagTime < 5) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        chackTagTime++;
                        checkTagDate();
                    }
                }, 1000);
            }
            return;
        }
        chackTagTime = 0;

        String url = ApiConfig.apiBaseUrl + "/tasklist/api/b/bookmarkBusiness/list";
        String authorization = "Bearer " + SpHelper.getString(AppKeys.accessTokenKey);
        Map<String, Object> map = new HashMap<>(10);
        map.put("memberId", SpHelper.getString(AppKeys.memberIdKey));
        map.put("orgId", SpHelper.getString(AppKeys.orgIdViewKey));
        map.put("authorization", authorization);
        String content = JsonUtils.toJson(map);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content);
        ApiConfig.loginState=1;
        // A 200 reply stores the page content as the application tag list and calls checkTagShow.
        // A 401 refreshes the token and calls this method again. Other codes and errors change
        // nothing.
        ApiConfig.getInstance().apiService.bookmarkList(url, body).compose(RxSchedulers.schedulerTransformer(getContext())).subscribe(new BaseObserver<TagResponseModel>() {
            @Override
            public void onBaseNext(TagResponseModel model) {
                // Cleared on any reply that reaches onBaseNext, whatever its code.
                ApiConfig.loginState=0;
                if (model.getCode() == 200) {
                    MyApplication.Companion.setTagList(model.getObject().getPageContent());
                    checkTagShow();
                } else if (model.getCode() == 401) {
                    RequestWorksUtils.Callback<LoginModel> callback = new RequestWorksUtils.Callback<LoginModel>() {
                        @Override
                        public void onSuccess(LoginModel loginModel) {
                            checkTagDate();
                        }

                        @Override
                        public void onError(String error) {

                        }
                    };
                    RequestWorksUtils.INSTANCE.refreshToken(getContext(), new CompositeDisposable(), false, callback);

                }
            }

            @Override
            public void onBaseError(String msg) {
            }
        });
    }


    /**
     * Sets the logo image inside logoView from the first bookmark's icon. An empty list, or one
     * where any app code differs from the first (for example a, a, b stops at the third), leaves
     * the image unchanged. The first bookmark's app code must be non-null once a second bookmark
     * is compared.
     */
    public void checkDataSetLogo(){
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        ImageView logo = (ImageView) logoView.findViewById(R.id.logo);
        RequestOptions options = new RequestOptions();
        options.placeholder(R.mipmap.tag_icon)
                .error(R.mipmap.tag_icon);
        String iconUrl = null;
        String appCodeString = null;
        // 所有书签属于同一应用时才使用该应用图标
        for (int i = 0; i < MyApplication.Companion.getTagList().size(); i++) {
            if (i == 0) {
                appCodeString = MyApplication.Companion.getTagList().get(0).getAppCode();
                iconUrl = MyApplication.Companion.getTagList().get(0).getIconUrl();
            } else {
                if (!appCodeString.equals(MyApplication.Companion.getTagList().get(i).getAppCode())) {
                    iconUrl = null;
                    break;
                }

            }
        }
        if (iconUrl!=null) {
            Glide.with(inflater.getContext()).load(iconUrl).apply(options).into(logo);
        }
    }

    /**
     * Called when the tag list turns out empty and when the last cell is closed.
     */
    public abstract void viewHidden();

    /**
     * Only reacts to an empty tag list; a non-empty list leaves the views as they are.
     */
    public void checkTagShow() {

        if ( MyApplication.Companion.getTagList().size() <= 0) {
            viewHidden();
        }
    }
}
