package droidninja.filepicker.views

import android.content.Context
import xyz.doikki.videocontroller.component.VodControlView

/** The preview's bottom bar (play, seek, time, full screen): DKPlayer's VodControlView. */
class VodControlView2(context: Context) : VodControlView(context)
