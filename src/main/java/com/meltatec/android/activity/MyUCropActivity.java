/*
 * Adds four aspect ratio buttons to the uCrop crop screen, overlaid below the toolbar at the right
 * of ucrop_photobox. Each click calls setAspectRatio, which uses reflection to reach the crop view
 * held by UCropActivity, then refits the image to the new ratio.
 */
package com.meltatec.android.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.meltatec.android.R;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.GestureCropImageView;

import java.lang.reflect.Field;
import java.util.Objects;

public class MyUCropActivity extends UCropActivity implements View.OnClickListener {
    public Button freeButton,squareButton,ratio3To4Button,ratio4To3Button;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate builds the uCrop layout first, so ucrop_photobox and the toolbar already
        // exist when the panel is added.
        super.onCreate(savedInstanceState);
        // 获取布局填充器

        LayoutInflater layoutInflater = LayoutInflater.from(this);

        // 加载自定义布局
        View customContentView = layoutInflater.inflate(R.layout.activity_my_ucrop, null, false);

        // 设置自定义布局的布局参数
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        RelativeLayout cropLayout = (RelativeLayout) findViewById(R.id.ucrop_photobox);
        // 将自定义布局添加到cropLayout中
        cropLayout.addView(customContentView, layoutParams);
        // 获取按钮
        freeButton = customContentView.findViewById(R.id.btn_32);
        squareButton = customContentView.findViewById(R.id.btn_23);
        ratio3To4Button = customContentView.findViewById(R.id.btn_33);
        ratio4To3Button = customContentView.findViewById(R.id.btn_24);

        // 设置点击监听器
        customContentView.findViewById(R.id.btn_32).setOnClickListener(this);
        customContentView.findViewById(R.id.btn_23).setOnClickListener(this);
        customContentView.findViewById(R.id.btn_33).setOnClickListener(this);
        customContentView.findViewById(R.id.btn_24).setOnClickListener(this);

    }



    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_32:
                    // The button ids do not match their ratios: btn_32 sends 0, btn_23 sends 1.0,
                    // btn_33 sends 0.75 (3/4), and btn_24 sends about 1.33 (4/3).
                    setAspectRatio(0f);

                break;
            case R.id.btn_23:
                setAspectRatio(1.0f);

                break;
            case R.id.btn_33:
                setAspectRatio(3.0f / 4.0f);

                break;
            case R.id.btn_24:
                    setAspectRatio(4.0f / 3.0f);

                break;
        }
    }
    public void setAspectRatio(float aspectRatio) {
        try {
            // getSuperclass gives UCropActivity only while this class extends it directly, and the
            // private mGestureCropImageView field is read from that class.
            Class cls =  getClass().getSuperclass();
            Objects.requireNonNull(cls);

            // 通过反射获取父类中的裁剪视图
            Field field = cls.getDeclaredField("mGestureCropImageView");
            field.setAccessible(true);
            GestureCropImageView gestureCropImageView = (GestureCropImageView) field.get(this);
            gestureCropImageView.setTargetAspectRatio(aspectRatio);
            // Moves and scales the image so it still fills the crop frame after the ratio changes.
            gestureCropImageView.setImageToWrapCropBounds();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
