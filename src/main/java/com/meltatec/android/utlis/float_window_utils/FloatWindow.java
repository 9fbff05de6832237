/*
 * Supplies the content of a draggable floating button to its base class: a logo view and two
 * expandable side panels. Each shows an icon decoded from a Base64 image kept under the preference
 * key "bitmap", falling back to a bundled icon. Clicks on the icon, back item and close item are
 * forwarded to the IOnItemClicked given to the constructor, as are the base class's open, close,
 * hide and cell-click callbacks. show(String) puts HTML text into the back items that the panel
 * builders store in fields. Static helpers convert between Base64 and Bitmap and crop a bitmap to
 * a rounded centre square.
 */
package com.meltatec.android.utlis.float_window_utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.meltatec.android.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import com.bumptech.glide.request.RequestOptions;

import com.meltatec.android.utlis.SpHelper;
public class FloatWindow extends BaseFloatDailog {
    /**
     * Every forwarding method calls this without a null check, so it must be non-null before views
     * are built or callbacks arrive.
     */
    public IOnItemClicked itemClickedListener;
    private ImageView iconView;
    /**
     * Kept so show(String) can update the back item text; each stays null until its panel builder
     * has run.
     */
    private TextView leftBackText;
    private TextView rightBackText;

    public FloatWindow(Context context, int defaultLocation, int locationY, IOnItemClicked itemClickedListener) {
        super(context, defaultLocation, locationY);
        this.itemClickedListener = itemClickedListener;
    }
    /**
     * Expects plain Base64 with no prefix; an empty string gives null, and BitmapFactory also
     * returns null when the bytes are not a decodable image.
     */
    public static Bitmap base64ToBitmap(String base64Str) {
        if(!"".equals(base64Str)) {
            byte[] decodedBytes = Base64.decode(base64Str, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        }else {
            return null;
        }
    }

    public static Bitmap base64ToBitmapMore(String base64Str) {
        if(!"".equals(base64Str)) {
            // Drops everything up to and including the first comma, so
            // "data:image/png;base64,AAAA" becomes "AAAA". With no comma, indexOf gives -1 and the
            // whole string is kept.
            base64Str = base64Str.substring(base64Str.indexOf(",") + 1, base64Str.length());
            byte[] decodedBytes = Base64.decode(base64Str, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        }else {
            return null;
        }
    }/**
     * bitmap转为base64
     */
    public static String bitmapToBase64(Bitmap bitmap) {

        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // JPEG has no alpha channel, so transparency is not kept. A null bitmap skips this
                // block and the method returns null.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                // Closing a ByteArrayOutputStream leaves its buffer intact, so toByteArray still
                // returns the compressed bytes, and the second flush and close in finally have no
                // effect.
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    /**
     * Returns a new square bitmap whose side is targetWidth, or the shorter input side when either
     * side is not larger than targetWidth, with corners rounded by radius. A null bitmap or
     * non-positive targetWidth is returned unchanged.
     */
    public static Bitmap clipSquareBitmap(Bitmap bitmap, int targetWidth, int radius) {
        if (bitmap == null || targetWidth <= 0) {
            return bitmap;
        }

        Bitmap result = null;

        int width = targetWidth;
        int height = targetWidth;

        // When both sides exceed the target, scaling makes the shorter side equal targetWidth and
        // keeps the aspect ratio: 400x200 with target 100 becomes 200x100.
        if (bitmap.getWidth() > targetWidth && bitmap.getHeight() > targetWidth) {
            if (bitmap.getWidth() > bitmap.getHeight()) {
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) ((float) width * bitmap.getWidth() / bitmap.getHeight()), width, false);
            } else {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, (int) ((float) width * bitmap.getHeight() / bitmap.getWidth()), false);
            }
        } else {
            // Otherwise no scaling happens and the side is the shorter one: 300x80 with target 100
            // gives an 80x80 result, and radius is capped at that side.
            width = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getHeight() : bitmap.getWidth();
            height = width;
            Log.d("zeyu", "宽" + width + ",w" + bitmap.getWidth() + ",h" + bitmap.getHeight());
            if (radius > width) {
                radius = width;
            }
        }

        result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // A fully transparent start leaves everything outside the white shape transparent in the
        // result.
        canvas.drawARGB(0, 0, 0, 0);
        final int color = 0xffffffff;
        final Paint paint = new Paint();
        //如果不设置防锯齿，到时候会得到一个锯齿形状背景
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        if (radius <= 0) {
            canvas.drawRect(new Rect(0, 0, width, height), paint);
        } else {
            canvas.drawRoundRect(new RectF(0f, 0f, width, height), radius, radius, paint);
        }


        // SRC_IN keeps the bitmap's pixels only where the white rectangle or rounded rectangle was
        // already drawn, which produces the corner clipping.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Rect topSrc = new Rect();
        // Takes a centred square of side width from the longer axis: the scaled 200x100 case gives
        // the source rect (50,0,150,100), and an unscaled 300x80 gives (110,0,190,80).
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            //横向长图
            int h = width;
            topSrc.set((bitmap.getWidth() - h) / 2, 0, (bitmap.getWidth() + h) / 2, h);
        } else {
            //竖向长图
            topSrc.set(0, (bitmap.getHeight() - width) / 2, width, (bitmap.getHeight() + width) / 2);
        }
        canvas.drawBitmap(bitmap, topSrc, new Rect(0, 0, width, height), paint);
        // When no scaling happened, the recycled bitmap is the caller's own, so the caller must
        // not use it after this call.
        bitmap.recycle();

        return result;
    }

    @Override
    public void dragingLogoViewOffset(View logoView, boolean isHiddenLine, boolean isLeft, float xOffset) {
        if (isHiddenLine && xOffset > 0) {
            logoView.setBackgroundResource(R.drawable.widget_float_button_logo_bg);
        } else {
            logoView.setBackgroundResource(R.drawable.widget_float_button_logo_bg);
        }
    }

    @Override
    public View getLeftView(LayoutInflater inflater, View.OnTouchListener l) {
        View root = inflater.inflate(R.layout.widget_float_window_left, null);
        // iconView is also assigned in getRightView, so it refers to whichever panel was built
        // last.
        iconView = (ImageView) root.findViewById(R.id.icon);
        RequestOptions builder = new RequestOptions();
        builder.placeholder(R.mipmap.ic_launcher_round)
                .error(R.mipmap.ic_launcher_round);
        if(base64ToBitmap(SpHelper.getString("bitmap"))==null){
            Glide.with(inflater.getContext()).load(R.mipmap.ic_launcher_round).apply(builder).into(iconView);
        }else {
                Glide.with(inflater.getContext()).load(base64ToBitmap(SpHelper.getString("bitmap"))).apply(builder).into(iconView);

        }
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickedListener.onimage();
            }
        });
        leftBackText = (TextView) root.findViewById(R.id.back_item);
        leftBackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickedListener.onBackItemClick();
            }
        });
        FrameLayout close_item = (FrameLayout) root.findViewById(R.id.close_item);
        close_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickedListener.onCloseItemClick();
            }
        });
        return root;
    }

    @Override
    public View getLogoView(LayoutInflater inflater) {
        // Builds the collapsed logo. Its fallback is tag_icon rather than the launcher icon that
        // the side panels use.
        View root = inflater.inflate(R.layout.widget_float_window_logo, null);
        ImageView logoView = (ImageView) root.findViewById(R.id.logo);

        RequestOptions builder = new RequestOptions();
        builder.placeholder(R.mipmap.tag_icon)
                .error(R.mipmap.tag_icon);
        if(base64ToBitmap(SpHelper.getString("bitmap"))==null){
            Glide.with(inflater.getContext()).load(R.mipmap.tag_icon).apply(builder).into(logoView);
        }else {
                Glide.with(inflater.getContext()).load(base64ToBitmap(SpHelper.getString("bitmap"))).apply(builder).into(logoView);

        }


        return root;
    }

    @Override
    public ArrayList getModelList() {
        return null;
    }

    @Override
    public View getRightView(LayoutInflater inflater, View.OnTouchListener l) {
        View root = inflater.inflate(R.layout.widget_float_window_left, null);
        iconView = (ImageView) root.findViewById(R.id.icon);
        RequestOptions builder = new RequestOptions();
        builder.placeholder(R.mipmap.ic_launcher_round)
                .error(R.mipmap.ic_launcher_round);
        if(base64ToBitmap(SpHelper.getString("bitmap"))==null){
            Glide.with(inflater.getContext()).load(R.mipmap.ic_launcher_round).apply(builder).into(iconView);
        }else {
                Glide.with(inflater.getContext()).load(base64ToBitmap(SpHelper.getString("bitmap"))).apply(builder).into(iconView);

        }

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickedListener.onimage();
            }
        });
        rightBackText = (TextView) root.findViewById(R.id.back_item);
        rightBackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickedListener.onBackItemClick();
            }
        });
        FrameLayout close_item = (FrameLayout) root.findViewById(R.id.close_item);
        close_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickedListener.onCloseItemClick();
            }
        });
        return root;
    }

    @Override
    public void leftOrRightViewClosed(View view) {
        itemClickedListener.onClose();
    }

    @Override
    public void leftViewOpened(View view) {
        itemClickedListener.onExpand();
    }

    @Override
    public void onDestoryed() {
        if (isApplictionDialog()) {
            boolean isActivity = getContext() instanceof Activity;
        }
    }

    @Override
    public void resetLogoViewSize(int type, View mDrageLogoImage) {
        mDrageLogoImage.clearAnimation();
        mDrageLogoImage.setTranslationX(0);
        mDrageLogoImage.setScaleX(1f);
        mDrageLogoImage.setScaleY(1f);
    }

    @Override
    public void rightViewOpened(View view) {
        itemClickedListener.onExpand();
    }

    @Override
    public void shrinkLeftLogoView(View mDrageLogoImage) {
        // The integer division runs first, so a 100-pixel-wide logo moves 33*2 = 66 pixels left.
        // shrinkRightLogoView moves it the same distance to the right.
        mDrageLogoImage.setTranslationX(-mDrageLogoImage.getWidth() / 3 * 2);
    }

    @Override
    public void shrinkRightLogoView(View mDrageLogoImage) {
        mDrageLogoImage.setTranslationX(mDrageLogoImage.getWidth() / 3 * 2);
    }

    @Override
    public void viewHidden() {
        itemClickedListener.viewHidden();
    }

    public void show(String s) {
        // The base show runs first. The text then goes only to the back items of panels already
        // built, since the fields are null before that.
        super.show();
        if(leftBackText != null){
            leftBackText.setText(Html.fromHtml(s));
        }
        if(rightBackText != null){
            rightBackText.setText(Html.fromHtml(s));
        }
    }

    @Override
    public void cellClick() {
        itemClickedListener.cellClick();
    }

    /**
     * Callbacks from the floating window: onimage for the icon, onBackItemClick and
     * onCloseItemClick for the panel items, and onExpand and onClose when a panel opens or closes.
     * viewHidden and cellClick are passed through from the base class.
     */
    public interface IOnItemClicked {

        void onClose();

        void viewHidden();

        void onCloseItemClick(); //关闭按钮被点击

        void onBackItemClick();  //跳转按钮

        void onimage();  //图标被点击

        void cellClick();  //触摸点击回调

        void onExpand();
    }
}
