/*
 * Plays one video full screen from the videoUrl extra, routing it through a local caching proxy.
 * setupPlayer builds a StandardVideoController from prepare, complete, error, title,
 * playback-control and gesture components, attaches it to the VideoView and starts playback. The
 * lifecycle methods pause and resume the player and release it when the screen closes. Tapping the
 * root view closes the screen without a transition animation.
 */
package droidninja.filepicker

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import droidninja.filepicker.views.VodControlView2

import com.danikula.videocache.HttpProxyCacheServer

import xyz.doikki.videocontroller.StandardVideoController
import xyz.doikki.videocontroller.component.CompleteView
import xyz.doikki.videocontroller.component.ErrorView
import xyz.doikki.videocontroller.component.GestureView
import xyz.doikki.videocontroller.component.PrepareView
import xyz.doikki.videocontroller.component.TitleView
import xyz.doikki.videoplayer.player.VideoView

class PreviewVideoActivity : AppCompatActivity() {

    private var videoView: VideoView? = null
    private var url: String?=null

    /**
     * Disables the exit animation for every way the screen closes, including the root-view tap.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_video)
        videoView = findViewById(R.id.player)

        val videoUrl = intent.getStringExtra("videoUrl")

        val proxy = HttpProxyCacheServer(this)
        // getProxyUrl returns a local address that streams and caches the remote file, or a file
        // URL once it is fully cached.
        url = proxy.getProxyUrl(videoUrl)

        setupPlayer()
    }

    override fun onPause() {
        super.onPause()
        videoView?.pause()
        // Released only when leaving for good, so a temporary pause can continue from the same
        // position in onResume.
        if (isFinishing) {
            videoView?.release()
        }
    }

    override fun onResume() {
        super.onResume()
        videoView?.resume()
    }


    private fun setupPlayer() {
        findViewById<View>(R.id.root_view).setOnClickListener {
            finish()
        }
        //创建视频控制器
        val controller = StandardVideoController(this)
        controller.setEnableOrientation(true)
        //创建视频准备就绪控制器（视频未播放时显示的对象，包含视频封面和开始播放按钮
        val prepareView = PrepareView(this)
        prepareView.setClickStart()
        controller.addControlComponent(prepareView)
        //创建播放完成控制器
        val completeView: CompleteView = object : CompleteView(this) {
            // Replaces the replay button's background each time this view is attached to a window.
            override fun onAttachedToWindow() {
                super.onAttachedToWindow()
                findViewById<View>(R.id.iv_replay).setBackgroundResource(R.drawable.dkplayer_shape_play_bg2)
            }
        }
        controller.addControlComponent(completeView)
        //创建错误提示控制器
        val errorView = ErrorView(this)
        controller.addControlComponent(errorView)
        //创建标题控制器
        val titleView = TitleView(this)
        controller.addControlComponent(titleView)

        controller.addControlComponent(VodControlView2(this))

        controller.addControlComponent(GestureView(this))
        controller.setCanChangePosition(true)
        titleView.setTitle(" ")
        videoView?.apply {
            setVideoController(controller)
            // Uses the proxied url set in onCreate, which assigns it before calling setupPlayer.
            setUrl(url)
            start()
        }
    }
}
