/*
 * Lets the user pick the app language from system, Chinese, English and Malaysian, showing a check
 * icon on the chosen button. Tapping a language only moves the icon and sets selectedLanguage. The
 * save button hands that value to saveLanguage, which stores it under morelang and calls
 * applyLanguage with its index. applyLanguage then either relaunches after a locale change or goes
 * straight to LoginActivity.
 */
package com.meltatec.android.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import com.meltatec.android.R;
import com.meltatec.android.base.BaseActivity;
import com.meltatec.android.utlis.LocaleUtils;
import com.meltatec.android.utlis.SpHelper;
import com.meltatec.android.utlis.StatusBarUtil;
public class MoreLanguageActivity extends BaseActivity implements View.OnClickListener {//更多语言更改页面
    public Drawable drawable;
    public Button saveLangButton, chineseButton, englishButton, malaysianButton, systemButton;
    public String selectedLanguage = "";
    @Override
    public void initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.status_text);

        // 设置状态栏为暗色模式（通常白色背景使用暗色文字）
        StatusBarUtil.setStatusBarDarkMode(this, true, false);
        findViewById(R.id.iv_back).setOnClickListener(this);

        saveLangButton = findViewById(R.id.save_lang);
        saveLangButton.setOnClickListener(this);
        systemButton = findViewById(R.id.system);
        systemButton.setOnClickListener(this);
        chineseButton = findViewById(R.id.chinese);
        chineseButton.setOnClickListener(this);
        englishButton = findViewById(R.id.english);
        englishButton.setOnClickListener(this);
        malaysianButton = findViewById(R.id.malaysian);
        malaysianButton.setOnClickListener(this);
        // setCompoundDrawables uses the drawable's bounds as they are, so the icon's bounds are
        // set to its own minimum size before use.
        drawable = getResources().getDrawable(R.drawable.ic_selected);
        // 设置边界来调整图像的大小
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // 获取存储的语言设置
        String storedLanguage = SpHelper.getString("morelang");

        // 根据存储的语言设置显示相应的已选中标记
        switch (storedLanguage) {
            case "english":
                englishButton.setCompoundDrawables(null, null, drawable, null);
                break;
            case "chinese":
                chineseButton.setCompoundDrawables(null, null, drawable, null);
                break;
            case "malaysian":
                malaysianButton.setCompoundDrawables(null, null, drawable, null);
                break;
            case "system":
            case "":
                systemButton.setCompoundDrawables(null, null, drawable, null);
                break;
        }

    }
    @Override
    public int setLayoutId() {
        return R.layout.activity_more_language;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.save_lang:
                saveLanguage(selectedLanguage);

                break;
            case R.id.system:

                selectedLanguage = "system";
                // Each case clears the icon on the other three buttons, so only one button shows
                // it at a time.
                chineseButton.setCompoundDrawables(null, null, null, null);
                systemButton.setCompoundDrawables(null, null, drawable, null);
                englishButton.setCompoundDrawables(null, null, null, null);
                malaysianButton.setCompoundDrawables(null, null, null, null);
                break;

            case R.id.chinese:
                systemButton.setCompoundDrawables(null, null, null, null);
                chineseButton.setCompoundDrawables(null, null, drawable, null);
                englishButton.setCompoundDrawables(null, null, null, null);
                malaysianButton.setCompoundDrawables(null, null, null, null);
                selectedLanguage = "chinese";
                break;
            case R.id.english:

                systemButton.setCompoundDrawables(null, null, null, null);
                englishButton.setCompoundDrawables(null, null, drawable, null);
                chineseButton.setCompoundDrawables(null, null, null, null);
                malaysianButton.setCompoundDrawables(null, null, null, null);
                selectedLanguage = "english";
                break;

            case R.id.malaysian:

                systemButton.setCompoundDrawables(null, null, null, null);
                englishButton.setCompoundDrawables(null, null, null, null);
                chineseButton.setCompoundDrawables(null, null, null, null);
                malaysianButton.setCompoundDrawables(null, null, drawable, null);
                selectedLanguage = "malaysian";
                break;
        }

    }
        public void saveLanguage(String selectedLanguage) {

            // 恢复所选项目的选中状态并应用语言
            switch (selectedLanguage) {
                case "system":
                    systemButton.setCompoundDrawables(null, null, drawable, null);
                    applyLanguage(0);
                    SpHelper.putString("morelang", "system");
                    break;
                case "english":
                    englishButton.setCompoundDrawables(null, null, drawable, null);
                    applyLanguage(1);
                    SpHelper.putString("morelang", "english");
                    break;
                case "chinese":
                    chineseButton.setCompoundDrawables(null, null, drawable, null);
                    applyLanguage(2);
                    SpHelper.putString("morelang", "chinese");
                    break;
                case "malaysian":
                    malaysianButton.setCompoundDrawables(null, null, drawable, null);
                    applyLanguage(3);
                    SpHelper.putString("morelang", "malaysian");
                    break;
                // Save was pressed without tapping a language: nothing is stored and the screen
                // moves on to LoginActivity.
                case "":

                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }

        }

    public final void applyLanguage(int index) {
        // When the current locale already matches, the choice is only saved and the screen goes to
        // login; otherwise the locale is applied, saved, and relaunchAfterLocaleChange is called.
        if (!LocaleUtils.isLocaleMatching(this, index)) {
            LocaleUtils.applyLocale(this, index);
            LocaleUtils.saveLanguage(this, index);
            LocaleUtils.relaunchAfterLocaleChange(this);
        } else {
            LocaleUtils.saveLanguage(this, index);
            // 跳转到登录页
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

}
