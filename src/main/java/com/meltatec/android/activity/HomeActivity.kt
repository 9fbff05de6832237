/*
 * Hosts the app's main screen: three web-based tab fragments in a swipe pager kept in step with a
 * bottom navigation bar, plus a floating bookmark window, a badge on the first tab and a bottom
 * share sheet. The base-class hooks setLayoutId, initData and initView build the UI; initView
 * creates bottomAdapter through setupViewPager, and most other methods reach the fragments by
 * fixed index (0 message, 1 home, 2 mine), so they depend on that order. onResume runs the
 * maintenance and update checks, refreshes the checked tab, applies a pending language switch,
 * opens a pending URL and reloads bookmarks. State is shared through static ApiConfig fields such
 * as maintenanceFlag, loginState, lang and openAppUrl, and through strings stored in SpHelper.
 */
package com.meltatec.android.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.GridView
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import bridge.JsBridge
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meltatec.android.MyApplication
import com.meltatec.android.R
import com.meltatec.android.base.BaseActivity
import com.meltatec.android.base.BaseObserver
import com.meltatec.android.broadcast.NetBroadcastReceiver
import app.message.WebHomeFragment as HomeFragment
import app.message.MessageFragment2 as MessageFragment
import app.message.MessageFragment as MineFragment
import com.meltatec.android.model.GoogleMapInfoLocationModel
import com.meltatec.android.model.LocationModel
import com.meltatec.android.model.LoginModel
import com.meltatec.android.model.RightItemModel
import com.meltatec.android.utlis.ActivityJumper
import com.meltatec.android.utlis.AliasPushHelper
import com.meltatec.android.utlis.ActivityStack
import com.meltatec.android.utlis.Action
import com.meltatec.android.utlis.AppKeys
import com.meltatec.android.utlis.FragmentListAdapter
import com.meltatec.android.utlis.JsonUtils
import com.meltatec.android.utlis.LocaleUtils
import com.meltatec.android.utlis.LocationHelper
import com.meltatec.android.utlis.LogUtils
import com.meltatec.android.utlis.MessagePopHelper
import com.meltatec.android.utlis.RequestWorksUtils
import com.meltatec.android.utlis.SpHelper
import com.meltatec.android.utlis.StatusBarUtil
import com.meltatec.android.utlis.StringUtil
import com.meltatec.android.utlis.ToastUtils
import com.meltatec.android.utlis.UpdateChecker
import com.meltatec.android.utlis.WxShareUtils as WeChatShareUtils
import com.meltatec.android.utlis.float_window_utils.FloatWindow
import com.meltatec.android.utlis.float_window_utils.SpeedDialOverlayLayout
import com.meltatec.android.utlis.float_window_utils.TagResponseModel
import com.meltatec.android.view.CustomScrollViewPager
import com.meltatec.android.view.X5WebView
import event.ResultEvent
import event.ThirdPartyAppEvent
import io.reactivex.disposables.CompositeDisposable
import network.ApiConfig
import network.RxSchedulers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ui.GridItemAdapter

/**
 * Subscribes itself to EventBus in initView and unsubscribes in onDestroy. Results coming back
 * from the scanner, location updates and the share sheet are answered by evaluating JavaScript in
 * a web view.
 */
class HomeActivity : BaseActivity() {

    /**
     * Assigned once in setupViewPager. The fragments are added in the order message, home, mine,
     * and every cast by index below relies on that order.
     */
    lateinit var bottomAdapter: FragmentListAdapter
    private var netReceiver: NetBroadcastReceiver? = null

    /**
     * Set to 1 on the first selection of the tab. Until then a tap only switches pages, and later
     * taps may also refresh the tab. The home tab has no such flag and can refresh on its first
     * tap.
     */
    private var messageTabVisited: Int = 0
    private var mineTabVisited: Int = 0

    /**
     * Times of the last tab refreshes, in milliseconds. A tap refreshes again only if more than
     * 3000 ms have passed: a refresh at 10000 followed by taps at 12000 (gap 2000) and 13500 (gap
     * 3500) refreshes only on the second tap.
     */
    private var lastMessageRefresh: Long = 0
    private var lastHomeRefresh: Long = 0
    private var lastMineRefresh: Long = 0

    /**
     * Set by addBadgeView during initView. Calling updateBadgeCount earlier would throw, because
     * the lateinit field is still unset.
     */
    private lateinit var tvBadgeNumber: TextView

    /**
     * Built at the end of initView. The later callers dereference it with !!, so they must run
     * after initView.
     */
    var floatWindow: FloatWindow? = null
    private var shareGrid: GridView? = null
    private var shareAdapter: GridItemAdapter? = null
    private var shareDialog: Dialog? = null

    /**
     * Limits the delayed retries in loadBookmarks to five. onResume and a call that finds the
     * stored IDs both set it back to 0.
     */
    private var retryCount: Int = 0

    /**
     * Mirrors the pager position through the page-change listener in initView.
     */
    private var currentPage = 1
    /**
     * A value of "1" opens the message page (index 0) first; any other value opens the home page
     * (index 1).
     */
    private var defaultTab = "0"
    /**
     * Locale tag of the loaded tabs: derived from the stored "my" URL in setupViewPager, and
     * copied from ApiConfig.lang when the tabs reload.
     */
    private var language = ""
    private val startMode = 1
    /**
     * One bundle shared by every maintenance check. Downtime strings written into it stay in it
     * for later checks and are handed to the downtime screen.
     */
    private val extras: Bundle = Bundle()
    /**
     * shareIconNames and shareLabels are parallel lists: entry i of each describes the same share
     * target. shareItems is rebuilt from them each time the share sheet opens.
     */
    private var shareItems: MutableList<RightItemModel> = ArrayList()
    private var shareIconNames: MutableList<String> = ArrayList()
    private var shareLabels: MutableList<String> = ArrayList()

    private var defaultAlpha = 1.0f
    private val animDuration = 500L
    private val dimAlpha = 0.7f
    private val maxAlpha = 1.0f

    /**
     * Name of the JavaScript function that receives the location JSON in initLocationHelper's
     * callback; it is wrapped as name(json).
     */
    var jsCallback = ""
    var pendingValue = ""

    private val marketPackages: List<String> = listOf(
        "com.xiaomi.market", "com.huawei.appmarket", "com.meizu.mstore",
        "com.oppo.market", "com.bbk.appstore", "com.android.vending",
        "com.wandoujia.phoenix2", "com.dragon.android.pandaspace",
        "com.pp.assistant", "com.sogou.androidtool", "com.sec.android.app.samsungapps",
        "com.lenovo.leos.appstore", "zte.com.market", "com.hiapk.marketpho",
        "com.yingyonghui.market", "com.mappn.gfan", "com.hiapk.marketpho",
        "cn.goapk.market", "com.yulong.android.coolmart",
        "com.coolapk.market", "com.gionee.aora.market",
        "com.tencent.android.qqdownloader", "com.qihoo.appstore", "com.baidu.appsearch"
    )

    /**
     * Created lazily by initLocationHelper and kept for reuse, so repeated calls do not stack up
     * helpers.
     */
    var locationHelper: LocationHelper? = null

    /**
     * Blocking form of the maintenance check: it records the result in ApiConfig.maintenanceFlag
     * and extras and does not navigate, unlike startMaintenanceCheck.
     */
    class MaintenanceChecker {
        companion object {
            // Blocks the caller until the maintenance status has been fetched
            fun checkMaintenance(extras: Bundle) {
                // Works in two stages. The status config comes first; only a code other than
                // "1000" leads to the second request for the maintenance-page details. With code
                // "1000" the flag is left exactly as it was.
                val thread = Thread {
                    try {
                        val client = OkHttpClient()
                        val request = Request.Builder()
                            .url(ApiConfig.appConfigUrl + "/api/fetch_all_configs?appName=maintain_status&env=prod")
                            .build()
                        val response = client.newCall(request).execute()
                        // A missing body turns into the literal text "null" through toString, not
                        // into a Kotlin null.
                        val responseData = response.body?.string().toString()
                        val json = JsonUtils.parseJsonObject(responseData)
                        val code = json.getString("code")

                        if (code != "1000") {
                            try {
                                val client2 = OkHttpClient()
                                val request2 = Request.Builder()
                                    .url(ApiConfig.appConfigUrl + "/api/fetch_all_app_address?appName=maintain_page&env=" + ApiConfig.downTimeEnv)
                                    .build()
                                val response2 = client2.newCall(request2).execute()
                                var responseData2 = response2.body?.string().toString()

                                // Tabs, carriage returns and line feeds are removed so that the
                                // text parses as a single line. Spaces are kept here, unlike in
                                // startMaintenanceCheck.
                                responseData2 = responseData2.replace("\r\n\t", "")
                                responseData2 = responseData2.replace("\t", "")
                                responseData2 = responseData2.replace("\r", "")
                                responseData2 = responseData2.replace("\n", "")
                                responseData2 = responseData2.replace("\r\n", "")

                                LogUtils.logInfo("停机数据:" + responseData2)

                                val json2 = JsonUtils.parseJsonObject(responseData2)
                                val isupdate = json2.getString("isupdate")
                                val times = json2.getString("times")
                                val date = json2.getString("date")
                                val entimes = json2.getString("entimes")
                                val endate = json2.getString("endate")

                                LogUtils.logInfo("停机数据：" + code + isupdate + times + date + entimes + endate)

                                // Only "yes" counts as maintenance. The four strings go into
                                // extras under the same keys the downtime screen is started with,
                                // and returning from the lambda skips the reset to 0 below.
                                if (isupdate == "yes") {
                                    extras.putString("times", times)
                                    extras.putString("date", date)
                                    extras.putString("entimes", entimes)
                                    extras.putString("endate", endate)
                                    ApiConfig.maintenanceFlag = 1
                                    return@Thread
                                }
                                ApiConfig.maintenanceFlag = 0
                            } catch (e: Exception) {
                                e.printStackTrace()
                                LogUtils.logInfo("停机服务异常访问：" + e)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        LogUtils.logInfo("停机服务异常访问：" + e)
                    }
                }
                // The request runs on a separate thread because Android rejects network calls on
                // the main thread. join then makes the caller wait for the whole exchange, so this
                // returns only after both requests finish or fail.
                thread.start()
                thread.join()
            }
        }
    }

    /**
     * Non-blocking maintenance check, started on every bottom-tab selection and in onResume. On
     * "yes" it opens the downtime screen instead of setting maintenanceFlag to 1, and it returns
     * at once with the work still running in the background.
     */
    fun startMaintenanceCheck(extras: Bundle) {
        Thread {
            try {
                val client = OkHttpClient()
                val request = Request.Builder()
                    .url(ApiConfig.appConfigUrl + "/api/fetch_all_configs?appName=maintain_status&env=prod")
                    .build()
                val response = client.newCall(request).execute()
                val responseData = response.body?.string().toString()
                val json = JsonUtils.parseJsonObject(responseData)
                val code = json.getString("code")

                if (code != "1000") {
                    try {
                        val client2 = OkHttpClient()
                        val request2 = Request.Builder()
                            .url(ApiConfig.appConfigUrl + "/api/fetch_all_app_address?appName=maintain_page&env=" + ApiConfig.downTimeEnv)
                            .build()
                        val response2 = client2.newCall(request2).execute()
                        var responseData2 = response2.body?.string().toString()

                        responseData2 = responseData2.replace("\r\n\t", "")
                        responseData2 = responseData2.replace("\t", "")
                        responseData2 = responseData2.replace("\r", "")
                        responseData2 = responseData2.replace("\n", "")
                        responseData2 = responseData2.replace("\r\n", "")
                        // Unlike the blocking version, this also removes every remaining
                        // whitespace character, including spaces inside string values: a value
                        // such as "10:00 - 12:00" reaches the downtime screen as "10:00-12:00".
                        responseData2 = responseData2.replace("\\s".toRegex(), "")

                        LogUtils.logInfo("停机数据:" + responseData2)

                        val json2 = JsonUtils.parseJsonObject(responseData2)
                        val isupdate = json2.getString("isupdate")
                        val times = json2.getString("times")
                        val date = json2.getString("date")
                        val entimes = json2.getString("entimes")
                        val endate = json2.getString("endate")

                        LogUtils.logInfo("停机数据:" + code + isupdate + times + date + entimes + endate)

                        if (isupdate == "yes") {
                            extras.putString("times", times)
                            extras.putString("date", date)
                            extras.putString("entimes", entimes)
                            extras.putString("endate", endate)
                            // The downtime screen is started first and only then are the stacked
                            // activities finished through ActivityStack, so the new screen is
                            // already on its way when the others close.
                            ActivityJumper.start(this@HomeActivity, DownTimeActvity::class.java, extras)
                            ActivityStack.requireInstance().finishAll()
                        } else {
                            ApiConfig.maintenanceFlag = 0
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        LogUtils.logInfo("停机服务异常访问：" + e)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.logInfo("停机服务异常访问：" + e)
            }
        }.start()
    }

    /**
     * Passed to RequestWorksUtils.refreshToken when the bookmark request answers 401. After a
     * successful refresh the bookmark load is retried, and a refresh error is ignored.
     */
    private inner class LoginRetryCallback(private val activity: HomeActivity) : RequestWorksUtils.Callback<LoginModel> {
        override fun onSuccess(data: LoginModel) {
            activity.loadBookmarks()
        }

        override fun onError(errorMsg: String?) {}
    }

    /**
     * EventBus matches subscribers by event type, so every posted String reaches both this method
     * and refreshShownTab. Because they are sticky, the last posted String is also delivered again
     * on registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun setRefreshMessage(script: String) {
        // Works only once the adapter holds fragments. The script always goes to index 0, the
        // message page, whichever tab is showing.
        if (bottomAdapter.fragments != null && bottomAdapter.fragments.size > 0) {
            val fragment = bottomAdapter.fragments[0] as MessageFragment
            fragment.evaluateScript(script)
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun refreshShownTab(script: String) {
        // An empty string does nothing. Any other text refreshes only the tab whose menu item is
        // checked; the text itself is not used.
        if (script != "") {
            val bottomNaView = R.id.bottomNaView
            val bottomNavigationView = findViewById<BottomNavigationView>(bottomNaView)
            val menu = bottomNavigationView.menu

            if (menu.getItem(0).isChecked) {
                val fragment = bottomAdapter.getItem(0) as MessageFragment
                fragment.refreshHomePage()
            } else if (menu.getItem(1).isChecked) {
                val fragment = bottomAdapter.getItem(1) as HomeFragment
                fragment.refreshHomePage()
            } else if (menu.getItem(2).isChecked) {
                val fragment = bottomAdapter.getItem(2) as MineFragment
                fragment.refreshHomePage()
            }
        }
    }

    /**
     * Returns false for a null or empty package name and when the package manager throws
     * NameNotFoundException; otherwise true.
     */
    fun isAppInstalled(context: Context, appPackageName: String?): Boolean {
        var installed = false
        if (!TextUtils.isEmpty(appPackageName)) {
            try {
                val pm = context.packageManager
                pm.getApplicationInfo(appPackageName.toString(), PackageManager.GET_UNINSTALLED_PACKAGES)
                installed = true
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
        return installed
    }

    /**
     * The install check uses ApiConfig.thirdPartyPackage, while the URI to open comes from the
     * event. NEW_TASK launches the target in its own task.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun openThirdPartyApp(thirdPartyAppEvent: ThirdPartyAppEvent) {
        if (isAppInstalled(this, ApiConfig.thirdPartyPackage)) {
            val intent = Intent()
            intent.data = Uri.parse(thirdPartyAppEvent.url)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        } else {
            ToastUtils.showShortFormatted("您手机没有此应用,请到应用商店下载")
        }
        // Cleared after every event, whether or not the app opened, so the next event does not
        // reuse an old package name.
        ApiConfig.thirdPartyPackage = ""
    }

    /** The password was changed (ChangePasswordActivity): the session ends and the user logs in again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPasswordChanged(event: ResultEvent) {
        if (event.code == 200) AliasPushHelper.logout(this)
    }

    /**
     * Forwards the network state to all three pages, and only when exactly three fragments are
     * present; otherwise the call is dropped.
     */
    fun updateNetworkState(state: Int) {
        if (bottomAdapter.fragments != null && bottomAdapter.fragments.size == 3) {
            val messageFragment = bottomAdapter.fragments[0] as MessageFragment
            messageFragment.notifyNetworkChanged(state)

            val homeFragment = bottomAdapter.fragments[1] as HomeFragment
            homeFragment.notifyNetworkState(state)

            val mineFragment = bottomAdapter.fragments[2] as MineFragment
            mineFragment.notifyNetworkState(state)
        }
    }

    /**
     * Only the stored home title is tested. When it is empty the layout's own titles stay;
     * otherwise all three titles are replaced from storage, even if the other two stored titles
     * are empty.
     */
    fun updateBottomNavTitles() {
        val homeTitle = SpHelper.getString(AppKeys.homeTitleKey)
        if (homeTitle != "") {
            val bottomNaView = R.id.bottomNaView
            val bottomNavigationView = findViewById<BottomNavigationView>(bottomNaView)
            val menu = bottomNavigationView.menu
            menu.getItem(0).setTitle(SpHelper.getString(AppKeys.messageTitleKey))
            menu.getItem(1).setTitle(SpHelper.getString(AppKeys.homeTitleKey))
            menu.getItem(2).setTitle(SpHelper.getString(AppKeys.myTitleKey))
        }
    }

    /**
     * Switches to the home page, then reloads each page from its stored URL with the second
     * argument true, then refreshes the titles and bookmarks. applyLanguageChange repeats the same
     * reload.
     */
    fun reloadTabs() {
        language = ApiConfig.lang
        selectViewPagerItem(1)

        val messageFragment = bottomAdapter.getItem(0) as MessageFragment
        messageFragment.loadMessageUrl(SpHelper.getString(AppKeys.wapMessageKey), true)

        val homeFragment = bottomAdapter.getItem(1) as HomeFragment
        homeFragment.loadHomeUrl(SpHelper.getString(AppKeys.wapHomeKey), true)

        val mineFragment = bottomAdapter.getItem(2) as MineFragment
        mineFragment.loadMyUrl(SpHelper.getString(AppKeys.wapMyKey), true)

        updateBottomNavTitles()
        loadBookmarks()
    }

    fun selectViewPagerItem(position: Int) {
        findViewById<CustomScrollViewPager>(R.id.viewPager).setCurrentItem(position)
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_home
    }

    /**
     * The index given to add keeps each icon name aligned with its label: 0 with 0 through 3 with
     * 3.
     */
    override fun initData() {
        shareIconNames.add(0, "share_qq")
        shareIconNames.add(1, "share_qqz")
        shareIconNames.add(2, "share_wx")
        shareIconNames.add(3, "share_wxf")

        shareLabels.add(0, "QQ好友")
        shareLabels.add(1, "QQ空间")
        shareLabels.add(2, "微信好友")
        shareLabels.add(3, "微信朋友圈")
    }

    /**
     * The order of steps matters. setupViewPager has to assign bottomAdapter before the listeners
     * that cast its items can fire, and floatWindow is created last, so its !! callers must come
     * later.
     */
    override fun initView() {
        EventBus.getDefault().register(this)
        ApiConfig.orgId = "home"

        val bottomNaView = R.id.bottomNaView
        val bottomNavigationView = findViewById<BottomNavigationView>(bottomNaView)

        // A null tint list makes the menu icons draw in their own drawable colors instead of being
        // tinted by the selection state.
        bottomNavigationView.itemIconTintList = null
        // Returning true lets the bar mark the item as selected; any other item id returns false
        // and stays unselected. Each page switch uses the same index as the menu position.
        bottomNavigationView.setOnNavigationItemSelectedListener {
            // 开启独立线程检查系统是否进入维护模式
            startMaintenanceCheck(extras)

            val currentTime = System.currentTimeMillis()
            when (it.itemId) {
                R.id.item_home -> {
                    selectViewPagerItem(1)
                    if (currentTime - lastHomeRefresh > 3000) {
                        val homeFragment = bottomAdapter.getItem(1) as HomeFragment
                        homeFragment.refreshHomePage()
                        lastHomeRefresh = currentTime
                    }
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.item_message -> {
                    selectViewPagerItem(0)
                    if (messageTabVisited == 1) {
                        if (currentTime - lastMessageRefresh > 3000) {
                            val msgFragment = bottomAdapter.getItem(0) as MessageFragment
                            msgFragment.refreshHomePage()
                            lastMessageRefresh = currentTime
                        }
                    } else {
                        messageTabVisited = 1
                    }
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.item_mine -> {
                    selectViewPagerItem(2)
                    if (mineTabVisited == 1) {
                        if (currentTime - lastMineRefresh > 3000) {
                            val mineFragment = bottomAdapter.getItem(2) as MineFragment
                            mineFragment.refreshHomePage()
                            lastMineRefresh = currentTime
                        }
                    } else {
                        mineTabVisited = 1
                    }
                    return@setOnNavigationItemSelectedListener true
                }
                else -> return@setOnNavigationItemSelectedListener false
            }
        }

        addBadgeView()

        val viewPager = R.id.viewPager
        val customScrollViewPager = findViewById<CustomScrollViewPager>(viewPager)
        setupViewPager(customScrollViewPager)

        registerNetReceiver()
        // Keeps the bar in step with swipes: page position n checks menu item n, which works
        // because pages and menu items share indices 0 to 2.
        findViewById<CustomScrollViewPager>(viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                findViewById<BottomNavigationView>(R.id.bottomNaView).menu.getItem(position).setChecked(true)
                currentPage = position
            }
            override fun onPageScrollStateChanged(state: Int) {}
        })

        // A limit of 3 keeps all three pages alive off-screen, so their web content survives
        // switching between tabs.
        findViewById<CustomScrollViewPager>(viewPager).setOffscreenPageLimit(3)

        // The starting page is set after the listener is attached, so that selection also checks
        // the matching menu item.
        if (defaultTab == "1") {
            findViewById<CustomScrollViewPager>(viewPager).setCurrentItem(0)
        } else {
            findViewById<CustomScrollViewPager>(viewPager).setCurrentItem(1)
        }
        // 悬浮透明遮罩
        val homeMask = findViewById<SpeedDialOverlayLayout>(R.id.homeMask)
        // The mask is brought to the front so it sits above the pages. A tap on it toggles the
        // floating menu, the same as cellClick.
        homeMask.bringToFront()
        homeMask.setOnClickListener {
            floatWindow!!.openOrCloseMenu()
        }
        // The callbacks pair each state of the floating menu with the mask: expanding hides the
        // small window and shows the mask, while hiding and the item actions hide the mask.
        // viewHidden also re-decides through refreshFloatWindow whether the window is shown.
        floatWindow = FloatWindow(this, ApiConfig.floatSide, ApiConfig.floatY, object : FloatWindow.IOnItemClicked {
            override fun onExpand() {
                floatWindow!!.dismiss()
                homeMask.show()
            }

            override fun viewHidden() {
                refreshFloatWindow()
                homeMask.hide()
            }

            override fun onBackItemClick() {
                Toast.makeText(this@HomeActivity, "最小化", Toast.LENGTH_SHORT).show()
                floatWindow!!.openOrCloseMenu()
                homeMask.hide()
            }

            override fun onCloseItemClick() {
                Toast.makeText(this@HomeActivity, "关闭", Toast.LENGTH_SHORT).show()
                homeMask.hide()
            }

            override fun onClose() {
                homeMask.hide()
                floatWindow!!.dismiss()
            }

            override fun cellClick() {
                floatWindow!!.openOrCloseMenu()
                homeMask.hide()
            }

            override fun onimage() {
                val intent = Intent(this@HomeActivity, WebViewActivity::class.java)
                startActivity(intent)
            }
        })
    }

    /**
     * Creates a new adapter on each call, with pages in the order message, home, mine.
     */
    fun setupViewPager(viewPager: ViewPager) {
        bottomAdapter = FragmentListAdapter(supportFragmentManager)
        bottomAdapter.addFragment(MessageFragment().newInstance(this))
        bottomAdapter.addFragment(HomeFragment().newFragment(this))
        bottomAdapter.addFragment(MineFragment().newInstance(this))

        val myUrl = SpHelper.getString(AppKeys.wapMyKey)
        // The language follows the first matching query fragment in the stored "my" URL:
        // "…?lang=ms" gives "ms_MY", while a URL with no zh or ms tag falls back to "en_US".
        language = when {
            myUrl.contains("lang=zh") -> "zh_CN"
            myUrl.contains("lang=ms") -> "ms_MY"
            else -> "en_US"
        }

        viewPager.setAdapter(bottomAdapter)
    }

    /**
     * Counts above 99 are capped for display: 150 shows "99+", 7 shows "7", and 0 or a negative
     * count hides the badge.
     */
    fun updateBadgeCount(count: Int) {
        if (count > 0) {
            if (count > 99) {
                tvBadgeNumber.text = "99+"
            } else {
                tvBadgeNumber.text = count.toString()
            }
            tvBadgeNumber.visibility = View.VISIBLE
        } else {
            tvBadgeNumber.visibility = View.GONE
        }
    }

    /**
     * Takes the bar's first child as the menu view and that view's first child as the first item,
     * the message tab. The badge is inflated without attaching and then added to that item.
     */
    fun addBadgeView() {
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottomNaView)
        val menuView = bottomNavigationView.getChildAt(0) as BottomNavigationMenuView
        val itemView = menuView.getChildAt(0) as BottomNavigationItemView

        val badge = LayoutInflater.from(this).inflate(R.layout.menu_badge_number, menuView, false)
        tvBadgeNumber = badge.findViewById<View>(R.id.tv_msg_count) as TextView
        itemView.addView(badge)
    }

    /**
     * Listens for Wi-Fi state and connectivity broadcasts. The receiver is kept in netReceiver so
     * onDestroy can unregister it.
     */
    fun registerNetReceiver() {
        netReceiver = NetBroadcastReceiver()
        val filter = IntentFilter()
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED")
        filter.addAction("android.net.wifi.STATE_CHANGE")
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        registerReceiver(netReceiver, filter)
    }

    /**
     * On every return to the foreground it runs the maintenance and update checks, reapplies the
     * stored titles, refreshes only the checked tab, applies a pending language switch and opens a
     * pending URL. It then resets the retry count before loading bookmarks and moves the floating
     * window back to its saved location.
     */
    override fun onResume() {
        super.onResume()
        // 开启独立线程检查系统是否进入维护模式
        startMaintenanceCheck(extras)

        UpdateChecker.checkUpdate(this)

        updateBottomNavTitles()

        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottomNaView)
        val menu = bottomNavigationView.menu
        if (menu.getItem(0).isChecked) {
            (bottomAdapter.getItem(0) as MessageFragment).refreshHomePage()
        } else if (menu.getItem(1).isChecked) {
            (bottomAdapter.getItem(1) as HomeFragment).refreshHomePage()
        } else if (menu.getItem(2).isChecked) {
            (bottomAdapter.getItem(2) as MineFragment).refreshHomePage()
        }

        applyLanguageChange(menu.getItem(1).isChecked)
        openPendingWebUrl()
        retryCount = 0
        loadBookmarks()
        floatWindow!!.resetLocation()
    }

    /**
     * Acts only when ApiConfig.languageChangePending is 1, and clears it first so the switch
     * happens once. The prefix of ApiConfig.lang picks the id: zh gives 2, ms gives 3, en gives 1,
     * anything else 0. "morelang" stores the matching name.
     */
    fun applyLanguageChange(homeTabSelected: Boolean) {
        if (ApiConfig.languageChangePending == 1) {
            ApiConfig.languageChangePending = 0
            // The page reload is skipped while the adapter has no fragments, but the locale step
            // below still runs.
            if (bottomAdapter.fragments != null) {
                language = ApiConfig.lang
                selectViewPagerItem(1)

                val msgFragment = bottomAdapter.getItem(0) as MessageFragment
                msgFragment.loadMessageUrl(SpHelper.getString(AppKeys.wapMessageKey), true)

                val homeFragment = bottomAdapter.getItem(1) as HomeFragment
                homeFragment.loadHomeUrl(SpHelper.getString(AppKeys.wapHomeKey), true)

                val mineFragment = bottomAdapter.getItem(2) as MineFragment
                mineFragment.loadMyUrl(SpHelper.getString(AppKeys.wapMyKey), true)
            }

            when {
                ApiConfig.lang.startsWith("zh") -> {
                    applyLanguage(2)
                    updateBottomNavTitles()
                    SpHelper.putString("morelang", "chinese")
                }
                ApiConfig.lang.startsWith("ms") -> {
                    applyLanguage(3)
                    updateBottomNavTitles()
                    SpHelper.putString("morelang", "malaysian")
                }
                ApiConfig.lang.startsWith("en") -> {
                    applyLanguage(1)
                    updateBottomNavTitles()
                    SpHelper.putString("morelang", "english")
                }
                else -> {
                    applyLanguage(0)
                    updateBottomNavTitles()
                    SpHelper.putString("morelang", "system")
                }
            }
        }
    }

    /**
     * When the current locale differs from the id, it applies the id, saves it and relaunches
     * through LocaleUtils. When it already matches, it only saves the id.
     */
    fun applyLanguage(languageId: Int) {
        if (!LocaleUtils.isLocaleMatching(this, languageId)) {
            LocaleUtils.applyLocale(this, languageId)
            LocaleUtils.saveLanguage(this, languageId)
            LocaleUtils.relaunchAfterLocaleChange(this)
        } else {
            LocaleUtils.saveLanguage(this, languageId)
        }
    }

    /**
     * The pending URL is cleared before the web screen starts, so it opens only once even if
     * onResume runs again.
     */
    fun openPendingWebUrl() {
        val openAppUrl = ApiConfig.openAppUrl
        if (openAppUrl.length > 0) {
            val bundle = Bundle()
            bundle.putString("webUrl", ApiConfig.openAppUrl)
            ApiConfig.openAppUrl = ""
            ActivityJumper.start(this, WebViewActivity::class.java, bundle)
        }
    }

    /**
     * Needs both a stored org id and a stored member id. Without them it schedules a retry every
     * 1000 ms: starting from 0 the count goes 1, 2 … 5 and stops, giving five delayed attempts
     * after the first call.
     */
    fun loadBookmarks() {
        val orgId = SpHelper.getString(AppKeys.orgIdViewKey)
        if (orgId != null && orgId.length != 0) {
            val memberId = SpHelper.getString(AppKeys.memberIdKey)
            if (memberId != null && memberId.length != 0) {
                retryCount = 0
                val url = ApiConfig.apiBaseUrl + "/tasklist/api/b/bookmarkBusiness/list"
                val authorization = "Bearer " + SpHelper.getString(AppKeys.accessTokenKey)

                // The member id, org id and the bearer token all travel in the JSON body, not in
                // request headers.
                val jsonMap = mapOf(
                    "memberId" to SpHelper.getString(AppKeys.memberIdKey),
                    "orgId" to SpHelper.getString(AppKeys.orgIdViewKey),
                    "authorization" to authorization
                )
                val postBody = JsonUtils.toJson(jsonMap)
                val body = RequestBody.create(
                    "application/json; charset=utf-8".toMediaType(),
                    postBody
                )

                // loginState is 1 while the request is pending and goes back to 0 when it succeeds
                // or fails.
                ApiConfig.loginState = 1

                ApiConfig.getInstance().apiService
                    .bookmarkList(url, body)
                    .compose(RxSchedulers.schedulerTransformer(this))
                    .subscribe(object : BaseObserver<TagResponseModel>(compositeDisposable) {

                        override fun onBaseNext(data: TagResponseModel?) {
                            ApiConfig.loginState = 0
                            // Code 200 stores the bookmark page and shows or hides the floating
                            // window accordingly. Code 401 refreshes the token and retries through
                            // LoginRetryCallback. Any other code only resets loginState.
                            if (data!!.code == 200) {
                                MyApplication.setTagList(data.`object`.pageContent)
                                refreshFloatWindow()
                            } else if (data.code == 401) {
                                RequestWorksUtils.refreshToken(
                                    this@HomeActivity,
                                    CompositeDisposable(),
                                    false,
                                    LoginRetryCallback(this@HomeActivity)
                                )
                            }
                        }

                        override fun onBaseError(errorMessage: String?) {
                            ApiConfig.loginState = 0
                        }
                    })
                return
            }
        }
        if (retryCount < 5) {
            Handler().postDelayed({
                retryCount++
                loadBookmarks()
            }, 1000L)
        }
    }

    /**
     * The floating window shows when the stored tag list has at least one entry and is dismissed
     * when it has none. The list must not be null here.
     */
    fun refreshFloatWindow() {
        val tagList = MyApplication.getTagList()
        if (tagList!!.size > 0) {
            floatWindow!!.checkDataSetLogo()
            floatWindow!!.show()
        } else {
            floatWindow!!.dismiss()
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * EventBus is unregistered only if this activity is still registered. The network receiver
     * registered in initView is released here as well.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        unregisterReceiver(netReceiver)
        Log.e("HomeActivity--", "onDestroy: ")
    }

    /**
     * Back sends the user to the home launcher instead of finishing this activity, so the tabs
     * keep their state. Other keys take the default path.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val home = Intent(Intent.ACTION_MAIN)
            home.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            home.addCategory(Intent.CATEGORY_HOME)
            startActivity(home)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    @SuppressLint("InlinedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The keyboard starts hidden, and the window resizes when it opens so fields stay visible.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        StatusBarUtil.setStatusBarColor(this, R.color.status_text)
        StatusBarUtil.setStatusBarDarkMode(this, true, false)
        Log.e("HomeActivity--", "Create")
        // Messages are fetched 2000 ms after creation, on the main thread's handler.
        Handler().postDelayed({
            MessagePopHelper().fetchMessages(this)
        }, 2000L)
    }

    /**
     * Handles only scanner results that carry data. The first matching rule wins, so a result
     * containing "loginType=" always goes to the QR login screen even if it also looks like a web
     * or IoT URL.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == JsBridge.SCAN_REQUEST_CODE && data != null) {
            val result = data.getStringExtra("result")
            val bundle = Bundle()
            if (result!!.contains("loginType=")) {
                val intent = Intent(this, QRLoginActivity::class.java)
                intent.putExtra(AppKeys.qrCodeResultKey, result)
                startActivity(intent)
            } else if (result.contains("appGetNewQRUrl")) {
                val builder = StringBuilder()
                // JSONObject.quote turns the result into a quoted and escaped JavaScript string
                // literal: a result a"b becomes "a\"b". The function name comes from the
                // "callBack" extra.
                builder.append(data.getStringExtra("callBack") + "(" + JSONObject.quote(result) + ")")
                findViewById<X5WebView>(R.id.webView).evaluateJavascript(builder.toString()) { }
            } else if (result.contains("joinOrgInfo") || result.contains("joinOrg")) {
                val builder = StringBuilder()
                builder.append("QRJoinOrg(" + JSONObject.quote(result) + ")")
                findViewById<X5WebView>(R.id.webView).evaluateJavascript(builder.toString()) { }
            } else if (StringUtil.isQrcodeUrl(result) || StringUtil.isLotteryUrl(result)) {
                SpHelper.getString(AppKeys.qrCodePostfixKey)
                bundle.putString("webUrl", result + "?" + SpHelper.getString(AppKeys.qrCodePostfixKey))
                ApiConfig.fromScan = 1
                ActivityJumper.start(this, WebViewActivity::class.java, bundle)
            } else if (StringUtil.isIotPlatformUrl(result)) {
                // loginState is 8 while the join request is pending, and every reply or error path
                // sets it back to 0.
                ApiConfig.loginState = 8
                ApiConfig.getInstance()
                    .apiService
                    .joinOrg(SpHelper.getString(AppKeys.orgIdViewKey), result)
                    .compose(RxSchedulers.schedulerTransformer(this))
                    .subscribe(object : BaseObserver<String>(compositeDisposable) {

                        override fun onBaseNext(data: String) {
                            ApiConfig.loginState = 0
                            // A reply starting with "mpmsell" is split on '#'. "mpmsell#200#ok#P1"
                            // has four parts and opens the pay status screen. "mpmsell#200#ok"
                            // calls ticketMachineFun on the home page. "mpmsell#500#busy" shows
                            // "busy" in a dialog that cannot be cancelled.
                            if (!StringUtil.isEmpty(data) && data.startsWith("mpmsell")) {
                                val msg = data.split("#")
                                if (msg[1] == "200" && msg.size == 4) { // a pay code: ?#code#message#payId
                                    SpHelper.putString(AppKeys.qrIoCodeResultKey, data)
                                    ActivityJumper.start(this@HomeActivity, PayStatusActivity::class.java, bundle)
                                } else if (msg[1] == "200") {
                                    val homeFragment = bottomAdapter.getItem(1) as HomeFragment
                                    homeFragment.view!!.findViewById<X5WebView>(R.id.webView).evaluateJavascript(
                                        "ticketMachineFun(" + JSONObject.quote(data) + ")"
                                    ) { }
                                } else {
                                    AlertDialog.Builder(this@HomeActivity)
                                        .setTitle(R.string.warm_prompt)
                                        .setMessage(msg[2])
                                        .setPositiveButton(R.string.iknow, null)
                                        .setCancelable(false).create().show()
                                }
                            } else {
                                // Any other reply is treated as a URL and opened with the stored
                                // postfix.
                                bundle.putString("webUrl", data + "?" + SpHelper.getString(AppKeys.qrCodePostfixKey))
                                ActivityJumper.start(this@HomeActivity, WebViewActivity::class.java, bundle)
                            }
                        }

                        override fun onBaseError(errorMessage: String?) {
                            ApiConfig.loginState = 0
                            // A null message ends quietly; any other error shows the retry toast.
                            if (errorMessage == null) {
                                return
                            }
                            ToastUtils.showShortFormatted(AppKeys.retryMessage)
                        }

                        override fun onError(e: Throwable) {
                            ApiConfig.loginState = 0
                            ToastUtils.showShortFormatted(AppKeys.retryMessage)
                        }

                        override fun onException(reason: BaseObserver.ExceptionReason?) {
                            ApiConfig.loginState = 0
                            ToastUtils.showShortFormatted(AppKeys.retryMessage)
                        }
                    })
            } else if (result.startsWith("scan:")) {
                // The five-character "scan:" prefix is dropped: "scan:ABC" calls
                // scanCodeFun("ABC") on the home page's web view.
                val content = result.substring(5)
                val homeFragment = bottomAdapter.getItem(1) as HomeFragment
                homeFragment.view!!.findViewById<X5WebView>(R.id.webView).evaluateJavascript(
                    "scanCodeFun(" + JSONObject.quote(content) + ")"
                ) { }
            } else {
                // Anything unmatched opens the error page that StringUtil builds from the result,
                // marked as coming from a scan.
                bundle.putString("webUrl", StringUtil.buildErrorPage(result))
                ApiConfig.fromScan = 1
                ActivityJumper.start(this, WebViewActivity::class.java, bundle)
            }
        }
    }

    fun currentViewPagerItem(): Int {
        return findViewById<CustomScrollViewPager>(R.id.viewPager).getCurrentItem()
    }

    /**
     * Builds JSON by joining strings from GoogleMapInfoLocationModel, with coordinates written as
     * bare numbers. Country and address appear together only when both are non-empty. With success
     * true, longitude "101.6", latitude "3.1" and an empty address, it returns
     * {"success":true,"longitude":101.6,"latitude":3.1,"address":"…"}, with the failure text added
     * just before the closing brace.
     */
    private fun buildLocationJson(builder: StringBuffer, helper: LocationHelper): String {
        builder.append("{")
        builder.append("\"success\":" + GoogleMapInfoLocationModel.success)

        if (GoogleMapInfoLocationModel.longitude != "") {
            builder.append(",\"longitude\":" + GoogleMapInfoLocationModel.longitude)
            builder.append(",\"latitude\":" + GoogleMapInfoLocationModel.latitude)
        }

        if (JsBridge.isNotEmpty(GoogleMapInfoLocationModel.country) && JsBridge.isNotEmpty(GoogleMapInfoLocationModel.address)) {
            builder.append(",\"country\":\"" + GoogleMapInfoLocationModel.country + "\"")
            builder.append(",\"address\":\"" + GoogleMapInfoLocationModel.address + "\"")
        } else if (JsBridge.isNotEmpty(GoogleMapInfoLocationModel.address)) {
            builder.append(",\"address\":\"" + GoogleMapInfoLocationModel.address + "\"")
        }

        builder.append("}")

        // Location updates stop once a longitude has arrived.
        if (GoogleMapInfoLocationModel.longitude != "") {
            helper.stopLocationUpdates()
        }

        if (GoogleMapInfoLocationModel.address == "" && GoogleMapInfoLocationModel.success) {
            val replace = builder.toString().replace(
                "}",
                ",\"address\":\"解析地址失败，经度:${GoogleMapInfoLocationModel.longitude}经度:${GoogleMapInfoLocationModel.latitude}\"" + "}"
            )
            return replace
        }

        // When an address exists and the latitude parses, the hand-built JSON is dropped and the
        // serialized LocationModel is returned instead.
        val locationModel = LocationModel()
        locationModel.locationName = GoogleMapInfoLocationModel.address
        locationModel.latitude = GoogleMapInfoLocationModel.latitude.toDoubleOrNull() ?: return builder.toString() // no fix: {"success":false}
        locationModel.longitude = GoogleMapInfoLocationModel.longitude.toDouble()

        return JsonUtils.toJson(locationModel)
    }

    /**
     * Runs the helper's settings check, then sets a callback. The callback wraps the location JSON
     * in jsCallback: "onLoc" with {"success":false} evaluates onLoc({"success":false}) in the
     * activity's web view.
     */
    fun initLocationHelper() {
        if (locationHelper == null) {
            locationHelper = LocationHelper()
        }

        locationHelper!!.checkSettings(this)
        locationHelper!!.setCallback(object : Action {
            override fun execute() {
                val builder = StringBuffer()
                val jsonResult = buildLocationJson(builder, locationHelper!!)
                val jsCallCode = jsCallback + "(" + jsonResult + ")"
                findViewById<X5WebView>(R.id.webView)!!.evaluateJavascript(jsCallCode) { }
            }
        })
    }

    /**
     * The dialog object is reused, but its content view is inflated again on each call. A call
     * made while the dialog is showing returns at once. A null shareImage makes the sheet
     * impossible to dismiss without tapping.
     */
    fun showWeChatShareDialog(
        shareTitle: String?,
        shareContent: String?,
        shareImage: String?,
        shareUrl: String?,
        shareUser: String?,
        sharePath: String?,
        callback: String?
    ) {
        val contentView = LayoutInflater.from(this).inflate(R.layout.gl_share, null)
        if (shareDialog == null) {
            shareDialog = Dialog(this, R.style.DialogTheme1)
        }

        if (shareDialog!!.isShowing) {
            return
        }

        shareDialog!!.setContentView(contentView)

        if (shareImage == null) {
            shareDialog!!.setCancelable(false)
        }

        shareGrid = contentView.findViewById(R.id.share_gride)
        val cancelBtn = contentView.findViewById<TextView>(R.id.share_cancel)
        shareItems.clear()

        val shareIconsSize = shareIconNames.size
        // Every icon is resolved by name, but only index 2 is kept, so the grid holds one entry.
        // That is why position 0 below stands for it.
        for (i in 0 until shareIconsSize) {
            val drawable = resources.getDrawable(
                resources.getIdentifier(shareIconNames[i], "drawable", packageName)
            )
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            val item = RightItemModel(shareLabels[i], drawable)
            if (i == 2) {
                shareItems.add(item)
            }
        }

        shareAdapter = GridItemAdapter(this, shareItems)
        shareGrid!!.adapter = shareAdapter

        // Cancel and any grid tap both report "true" to the JavaScript callback and close the
        // sheet. Only position 0 shares first.
        cancelBtn.setOnClickListener {
            findViewById<X5WebView>(R.id.webView).evaluateJavascript(callback + "(\"true\")") { }
            shareDialog!!.dismiss()
        }

        shareGrid!!.setOnItemClickListener { _, _, position, _ ->
            if (position == 0) {
                WeChatShareUtils.shareMiniProgram(
                    this,
                    "YOUR_WECHAT_APP_ID",
                    shareImage,
                    shareTitle,
                    shareContent,
                    shareUrl,
                    shareUser,
                    sharePath
                )
            }
            findViewById<X5WebView>(R.id.webView).evaluateJavascript(callback + "(\"true\")") { }
            shareDialog!!.dismiss()
        }

        // The sheet spans the full width at the bottom with no padding and uses the menu
        // animation. It is shown only when the dialog has a window.
        val dialogWindow = shareDialog!!.window
        if (dialogWindow != null) {
            dialogWindow.decorView.setPadding(0, 0, 0, 0)
            val layoutParams = dialogWindow.attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.gravity = Gravity.BOTTOM
            dialogWindow.setWindowAnimations(R.style.main_menu_animStyle)
            dialogWindow.attributes = layoutParams
            shareDialog!!.show()
        }
    }
}
