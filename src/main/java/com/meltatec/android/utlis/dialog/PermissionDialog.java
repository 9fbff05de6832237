/*
 * Builds a compound view whose layout holds a title and a detail text, and fills the two either
 * from a fixed pair of string resources picked by permission kind or from caller-supplied strings.
 * Each constructor runs initViews, so titleText and detailText are bound before any setter is
 * called. setType and the plain setters write the same two views, so whichever runs last decides
 * the shown text.
 */
package com.meltatec.android.utlis.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.meltatec.android.R;

public class PermissionDialog extends ConstraintLayout {


    /**
     * Both are looked up by id in initViews; until then they are null, and every setter below
     * dereferences them.
     */
    public TextView titleText;
    public TextView detailText;

    /**
     * setType matches each constant to one title string resource and one detail string resource.
     */
    public enum PermissionType{
        CAMERA,
        STORAGE,
        CAMERASTORAGE,
        LOCATION,
        ONLINEKEFU,
        PACKEGE
    }

    /**
     * 使用代码动态创建这个控件
     */
    public PermissionDialog(Context context) {
        super(context);
        initViews();
    }

    public PermissionDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PermissionDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Final because the constructors call it. Inflating with attachToRoot set to true adds the
     * layout's children to this view, which is why findViewById on this finds the two text views.
     */
    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.permission_description,this,true);
        titleText = findViewById(R.id.des_title);
        detailText = findViewById(R.id.des_detail);
    }

    /**
     * A null argument makes the switch throw NullPointerException; every current constant has its
     * own case.
     */
    public void setType(PermissionType psType){
        switch (psType){
            case CAMERA:
                titleText.setText(R.string.description_title_camera);
                detailText.setText(R.string.description_detail_camera);
                break;
            case STORAGE:
                titleText.setText(R.string.description_title_storage);
                detailText.setText(R.string.description_detail_storage);
                break;
            case LOCATION:
                titleText.setText(R.string.description_title_location);
                detailText.setText(R.string.description_detail_location);
                break;
            case ONLINEKEFU:
                titleText.setText(R.string.description_title_kefu);
                detailText.setText(R.string.description_detail_kefu);
                break;
            case CAMERASTORAGE:
                titleText.setText(R.string.description_title_camera_storage);
                detailText.setText(R.string.description_detail_camera_storage);
                break;
            case PACKEGE:
                titleText.setText(R.string.description_title_package);
                detailText.setText(R.string.description_detail_package);
                break;
        }
    }

    public void setDetail(String detail){
        detailText.setText(detail);
    }

    public void setTitle(String title){
        titleText.setText(title);
    }

}
