/*
 * Lists the country dialing codes passed in by the starting intent and saves the user's pick.
 * loadCountryCodesFromIntent fills countryCodes before initView builds the adapter from it.
 * Choosing a row stores the country name and the row position in SpHelper and closes the screen.
 */
package com.meltatec.android.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltatec.android.R;
import com.meltatec.android.base.BaseActivity;
import com.meltatec.android.model.CountryCodeSelectModel;
import com.meltatec.android.utlis.AppKeys;
import com.meltatec.android.utlis.SpHelper;
import com.meltatec.android.utlis.StatusBarUtil;
import ui.CountryCodeAdapter;

import java.util.ArrayList;
import java.util.List;

public class MobileNumberSelectionActivity extends BaseActivity implements View.OnClickListener{
    public RecyclerView countryCodeRecyclerView;
    public CountryCodeAdapter countryCodeAdapter;
    public List<CountryCodeSelectModel> countryCodes = new ArrayList<>();

    @Override
    public void initView() {

        // Must run before the adapter is created, because the adapter is given countryCodes.
        loadCountryCodesFromIntent();
        // 设置状态栏颜色
        StatusBarUtil.setStatusBarColor(this, R.color.status_text);

        // 设置状态栏为暗色模式（通常白色背景使用暗色文字）
        StatusBarUtil.setStatusBarDarkMode(this, true, false);
        countryCodeRecyclerView= findViewById(R.id.recycleView_CountryCode);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        countryCodeRecyclerView.setLayoutManager(layoutManager);
        countryCodeAdapter = new CountryCodeAdapter(countryCodes);
        countryCodeRecyclerView.setAdapter(countryCodeAdapter);
        countryCodeAdapter.setSelectListener(new CountryCodeAdapter.OnCountrySelectListener() {
            @Override
            public void onCountrySelected(int position, String countryCode,String countryName) {
                // Only the name and the position are stored, not the code; the position indexes
                // the list in the order it was passed in.
                SpHelper.putString(AppKeys.mobileNumberSelectionKey , countryName);
                SpHelper.putInt(AppKeys.countryCodeKey , position);
                finish(); // 关闭当前 Activity
            }
        });


        this.findViewById(R.id.iv_finish).setOnClickListener(this);
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_mobile_number_selection;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_finish:
                finish();
                break;

        }
    }
    public void loadCountryCodesFromIntent() {
        Bundle bundle = getIntent().getExtras();
        // The two extras are parallel lists: the name at index i belongs to the code at index i,
        // and the names list must be at least as long as the codes list.
        ArrayList<String> countryCodeSum = (ArrayList) bundle.getSerializable("countryCodeSum");
        ArrayList<String> countryNameSum = (ArrayList) bundle.getSerializable("countryNameSum");
        if (countryCodeSum.size()>0) {
            for (int i = 0; i < countryCodeSum.size(); i++) {
                String countryCode = countryCodeSum.get(i).toString();
                String countryName = countryNameSum.get(i).toString();
                // A plus sign is put in front of each code, so 60 is shown as +60.
                CountryCodeSelectModel countryModel = new CountryCodeSelectModel("+" + countryCode, countryName);
                countryCodes.add(countryModel);
            }
        }

    }
}
