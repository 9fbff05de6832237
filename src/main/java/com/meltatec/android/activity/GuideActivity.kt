/*
 * Runs a four-page onboarding pager. initData inflates the pages into the pages list, and initView
 * hands that list to GuidePagerAdapter and wires up the buttons. initData must therefore run
 * before initView, or pages[0] throws. Every skip or "now" button clears the first-start flag. It
 * then opens LoginActivity or MainActivity based on the stored login flag and finishes this
 * screen.
 */
package com.meltatec.android.activity

import io.reactivex.Observable
import adapter.GuidePagerAdapter
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.meltatec.android.MainActivity
import com.meltatec.android.R
import com.meltatec.android.base.BaseActivity
import com.meltatec.android.utlis.AppKeys
import com.meltatec.android.utlis.SpHelper
import com.meltatec.android.view.StateButton
import kotlinx.android.synthetic.main.activity_guide.*

class GuideActivity : BaseActivity(), View.OnClickListener  {

	// Filled only by initData and then read by initView and the adapter. Indices 0 to 3 match
	// page1 to page4.
	private val pages = ArrayList<View>()


	override fun setLayoutId(): Int {
		return R.layout.activity_guide
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		// Set before super.onCreate so it is already true while the base class's onCreate runs.
		isFullScreen = true
		super.onCreate(savedInstanceState)
	}

	private fun addPage(page: View) {
		pages.add(page)
	}

	/**
	 * viewPager滑动监听
	 */
	class PageChangeListener : ViewPager.OnPageChangeListener {
		override fun onPageScrollStateChanged(state: Int) {

		}

		override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

		}

		override fun onPageSelected(position: Int) {

		}
	}

	override fun onClick(v: View) {
		when (v.id) {
			// All six ids share one path. isLoginKey defaults to false, so with no stored value
			// the user goes to LoginActivity.
			R.id.stb_now, R.id.stb_skip, R.id.stb_skip1,
			R.id.stb_skip2, R.id.stb_skip3, R.id.stb_skip4 -> {
				SpHelper.putBoolean(AppKeys.startIsFirstKey, false)
				if (!SpHelper.getBoolean(AppKeys.isLoginKey, false)) {
					startSkipActivity(this, LoginActivity::class.java)
				} else {
					startSkipActivity(this, MainActivity::class.java)
				}
				finish()
			}
		}
	}

	@SuppressLint("CheckResult")
	override fun initData() {
		val inflater = LayoutInflater.from(this)
		// Inflating with a null parent skips generating layout params from the page's root
		// attributes.
		val page1 = inflater.inflate(R.layout.guide_pages_1, null)
		val page2 = inflater.inflate(R.layout.guide_pages_2, null)
		val page3 = inflater.inflate(R.layout.guide_pages_3, null)
		val page4 = inflater.inflate(R.layout.guide_pages_4, null)
		// fromArray emits synchronously and in order on this thread, so pages holds all four views
		// before initData returns.
		Observable.fromArray(page1, page2, page3, page4).subscribe { t -> addPage(t) }
	}

	override fun initView() {
		viewPager.adapter = GuidePagerAdapter(pages, this)

		viewPager.addOnPageChangeListener(PageChangeListener())

		stb_skip.setOnClickListener(this)
		stb_now.setOnClickListener(this)
		// Each page layout must contain its button id, because the lookup result is used without a
		// null check.
		pages[0].findViewById<StateButton>(R.id.stb_skip1).setOnClickListener(this)
		pages[1].findViewById<StateButton>(R.id.stb_skip2).setOnClickListener(this)
		pages[2].findViewById<StateButton>(R.id.stb_skip3).setOnClickListener(this)
		pages[3].findViewById<StateButton>(R.id.stb_skip4).setOnClickListener(this)
		pages[3].findViewById<StateButton>(R.id.stb_now).setOnClickListener(this)
	}
}
