/*
 * Lets the user pick a point on a Google map and returns its name and coordinates to the screen
 * that started it. onMapReady wires the location, tap and camera-idle listeners. Each camera stop
 * reverse-geocodes the map centre into the text views and locationName, while updateMarker and
 * moveToSearchResult move the single marker and record latitude and longitude. The submit button
 * reads these fields when the user confirms. A MapSearchFragment panel sits in fl_seach; it is
 * shown by showSearchPanel, hidden by handleBackAction, and sends picks back through
 * moveToSearchResult.
 */
package com.meltatec.android.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.Manifest
import android.graphics.Bitmap
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentTransaction

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.UiSettings
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.meltatec.android.R
import com.meltatec.android.utlis.KeyboardUtils
import com.meltatec.android.utlis.ToastUtils

import app.message.MapSearchFragment

import java.io.IOException
import java.util.ArrayList
import java.util.Locale

/**
 * Holds one marker and the last picked point; every path that changes the point runs on the main
 * thread, and geocoding is done synchronously inside those paths.
 */
class MapGoogleActivity: AppCompatActivity(), OnMapReadyCallback,View.OnClickListener , GoogleMap.OnMyLocationButtonClickListener {
    lateinit var  fragmentTransaction: FragmentTransaction
    /**
     * Created on the first showSearchPanel call and then only hidden or shown, so the same
     * instance keeps its state between openings.
     */
    var searchFragment: MapSearchFragment? = null
    private lateinit var  adNameText: TextView
    private lateinit var  addressText: TextView

    /**
     * Null until onMapReady runs and again after onDestroy; the delayed first-fix runnable checks
     * it before using the map.
     */
    private var map: GoogleMap? = null
    /**
     * Non-null only after the first updateMarker call, which makes it the flag for whether the
     * marker already exists.
     */
    private var markerOptions: MarkerOptions? = null
    private var marker: Marker? = null
    /**
     * Last location fix, stored by the location listener and read by the location button and
     * animateToCurrentLocation.
     */
    private var currentLocation : LatLng? = null
    private var uiSettings: UiSettings? = null
    /**
     * Short form of the last geocoded place. getAddressFromLatLng falls back to it when geocoding
     * yields nothing, so the initial value can reach locationName.
     */
    private var address : String = "获取不到地址 \n"
    private var adCode : String = ""
    /**
     * Name sent on submit; an empty value blocks submit with a toast.
     */
    private var locationName : String = ""
    /**
     * Coordinates as decimal strings, set from the marker or a search result and copied unchanged
     * into the callback script.
     */
    private var latitude : String = ""
    private var longitude : String = ""

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState : Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(R.layout. activity_zgx_google_map)
        adNameText = findViewById(R.id.tv_adname)
        addressText = findViewById(R.id.tv_address)
        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.fm_google_map) as SupportMapFragment
        // onMapReady arrives later, so map stays null until then.
        mapFragment.getMapAsync(this)
        findViewById<FrameLayout>(R.id.fl_location).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_zoom_in).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_zoom_out).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        // Tapping the address panel opens the nearby search over the map.
        findViewById<FrameLayout>(R.id.fl_show).setOnClickListener { showSearchPanel() }
        // The answer arrives in onRequestPermissionsResult with this request code.
        if (!locationGranted())
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), LOCATION_REQUEST)
    }

    /**
     * Either permission is enough, so coarse-only consent still enables the location layer.
     */
    private fun locationGranted() =
        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    @SuppressLint("MissingPermission")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Covers a grant that arrives after the map is ready; if the map comes later,
        // initMapSettings reads the permission itself.
        if (requestCode == LOCATION_REQUEST && locationGranted()) map?.isMyLocationEnabled = true
    }

    /** Adds the search panel (MapSearchFragment) into fl_seach the first time, shows it after. */
    fun showSearchPanel() {
        // A fresh transaction every call, because a committed transaction cannot be reused.
        fragmentTransaction = supportFragmentManager.beginTransaction()
        if (searchFragment == null) {
            searchFragment = MapSearchFragment()
            fragmentTransaction.add(R.id.fl_seach, searchFragment!!)
        } else {
            fragmentTransaction.show(searchFragment!!)
        }
        // commitNow attaches the fragment synchronously, before its container is made visible on
        // the next line.
        fragmentTransaction.commitNow()
        findViewById<FrameLayout>(R.id.fl_seach).isVisible = true
    }

    companion object {
        private const val LOCATION_REQUEST = 3
    }
    override fun onDestroy() {
        super.onDestroy()
        // Clearing map makes the pending two-second runnable skip its camera move.
        if (map != null) {
            map = null
        }
    }
    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap

        initMapSettings()
        // Captured by the listener below, so only the first fix geocodes, places the marker and
        // centres the map; later fixes only refresh currentLocation.
        var isFirstLoad = true
        map!!.setOnMyLocationChangeListener { location ->
            // 处理位置更新
            // location 包含了最新的位置信息
            currentLocation = LatLng(location.latitude,location.longitude)
            // Mirrored into a static field of the search fragment for its nearby queries.
            MapSearchFragment.currentLocation = LatLng(location.latitude,location.longitude)
            if (isFirstLoad){
                updateAddressFromLocation(location)
                val target = LatLng(location.latitude,location.longitude)
                updateMarker(target)
                // Jumps to the fix at once, then after 2000 ms animateToCurrentLocation zooms to
                // level 18 using the latest fix.
                map!!.moveCamera(CameraUpdateFactory.newLatLng(target))
                Handler().postDelayed({
                    if (map != null) animateToCurrentLocation() // null once the screen is destroyed

                },2000)
                isFirstLoad = false
            }
            map!!.isMyLocationEnabled = false
        }
        // The camera move that follows a tap ends in onCameraIdle, which geocodes the new centre.
        map!!.setOnMapClickListener { latLng ->
             val clickedLatLng = LatLng(latLng.latitude, latLng.longitude)
             updateMarker(clickedLatLng)
             map!!.moveCamera(CameraUpdateFactory.newLatLng(clickedLatLng))

        }

        map!!.setOnCameraIdleListener(object : GoogleMap.OnCameraIdleListener {
            override fun onCameraIdle() {

                // Runs after every camera stop, whether from a tap, zoom, search result or
                // location button, so the texts and locationName always follow the map centre.
                getAddressFromLatLng(map!!.cameraPosition.target)
            }

        })
    }
    override fun onMyLocationButtonClick(): Boolean {
        return false
    }

    /**
     * Inflates and renders the marker layout on every call, but the icon is only applied when the
     * marker is first created. Both branches call getAddressFromLatLng, which also refreshes the
     * text views and locationName.
     */
    fun updateMarker(latLng: LatLng) {
        val customView = LayoutInflater.from(this).inflate(R.layout.marker, null)
        val icon = createMarkerIcon(this,customView)
        if (markerOptions == null) {
            // 创建 Marker 选项对象
            markerOptions = MarkerOptions()
                .icon(icon)
                .title(getAddressFromLatLng(latLng))
                .position(latLng)
            marker = map!!.addMarker(markerOptions!!)
        } else {
            // 更新 Marker 的位置
            // 隐藏之前的 InfoWindow
            marker!!.hideInfoWindow()
            // Shows the address panel once a marker exists.
            findViewById<FrameLayout>(R.id.fl_show).isVisible = true
            if (marker!!.title!= "") {
                marker!!.title = ""
            }
            marker!!.position = latLng
            marker!!.title =  getAddressFromLatLng(marker!!.position)
        }
        // Stored here so submit reports the marker position even before geocoding finishes.
        latitude = latLng.latitude.toString()
        longitude = latLng.longitude.toString()

    }
    @SuppressLint("SetTextI18n")
    fun updateAddressFromLocation(location: Location) {
        val geocoder  = Geocoder(this, Locale.getDefault())

        try {
            // Asks for at most one result; a null or empty list leaves state as it was.
            geocoder.getFromLocation(location.latitude,location.longitude,1)?.let {
                if (it.isNotEmpty()) {
                    val address: Address = it[0]
                    with(address) {
                        (0 until maxAddressLineIndex).map { getAddressLine(it)}
                    }
                    // 获取国家
                    address.countryName
                    Log.i("location", "address.getCountryName()==" + address.countryName)
                    // 获取省
                    address.adminArea
                    Log.i("location", "address.getAdminArea()==" + address.adminArea)
                    // 获取市
                    address.locality
                    Log.i("location", "address.getLocality()==" + address.locality)
                    // 获取区
                    address.subLocality
                    Log.i("location", "address.getSubLocality()==" + address.subLocality)
                    // 获取街道
                    address.featureName
                    Log.i("location", "address.getFeatureName()==" + address.featureName)
                    this.address = listOfNotNull(address.locality, address.subLocality, address.featureName).joinToString("") // a part may be missing
                    locationName = this.address
                    adNameText.text =  address.featureName
                    adCode = "100210"
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    @SuppressLint("SetTextI18n")
    fun getAddressFromLatLng(latLng: LatLng): String {
        val geocoder  = Geocoder(this, Locale.getDefault())
        try {
            geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1)?.let {
                if (it.isNotEmpty()) {
                    val address: Address = it[0]
                    with(address) {
                        (0 until maxAddressLineIndex).map { getAddressLine(it) }
                    }
                    // 获取国家
                    address.countryName
                    Log.i("location", "address.getCountryName()==" + address.countryName)
                    // 获取省
                    address.adminArea
                    Log.i("location", "address.getAdminArea()==" + address.adminArea)
                    // 获取市
                    address.locality
                    Log.i("location", "address.getLocality()==" + address.locality)
                    // 获取区
                    address.subLocality
                    Log.i("location", "address.getSubLocality()==" + address.subLocality)
                    // 获取街道
                    address.featureName
                    Log.i("location", "address.getFeatureName()==" + address.featureName)
                    this.address = listOfNotNull(address.subLocality, address.featureName).joinToString("") // a part may be missing
                    adNameText.text =  address.featureName
                    addressText.text = listOfNotNull(address.locality, address.subLocality, address.featureName).joinToString("")
                    // String concatenation renders a missing part as null, which the replace
                    // strips: country C, no admin area, locality L, no subLocality and feature F
                    // give CnullLnullF, shown as CLF.
                    if (address.countryName != "中国"){
                        var ads = address.countryName + address.adminArea + address.locality + address.subLocality + address.featureName
                        addressText.text = ads.replace("null","")
                    }
                }
            }
        }catch (e: IOException) {
            e.printStackTrace()
        }
        // Runs on both success and failure, so a failed lookup still returns the previous name.
        locationName = this.address
        return locationName
    }

    fun initMapSettings() {
        // Called once from onMapReady before the listeners are set; it needs map to be non-null.
        uiSettings = map!!.uiSettings
        uiSettings!!.isZoomControlsEnabled = false
        uiSettings!!.isZoomControlsEnabled = false
        uiSettings!!.isCompassEnabled = true
        uiSettings!!.isMyLocationButtonEnabled = false
        // Only with the location permission (else it throws); granted later, onRequestPermissionsResult turns it on.
        map!!.isMyLocationEnabled = locationGranted()
    }

    /**
     * Places the marker at the last fix and zooms to level 18 there. Both callers reach it only
     * after a fix has set currentLocation.
     */
    fun animateToCurrentLocation() {
       if (currentLocation != null){
           currentLocation?.let { updateMarker(it) }

       }
        map!!.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                currentLocation,
                18.0f),
        )
    }
    @SuppressLint("SetTextI18n")
    fun moveToSearchResult(latLnglist : ArrayList<LatLng>, i:Int,vicinity : String,title : String){
        findViewById<FrameLayout>(R.id.fl_seach).isVisible = false
        // Target is the chosen result at zoom 18, with tilt 0 and bearing 0.
        val update: CameraUpdate = CameraUpdateFactory.newCameraPosition(
            CameraPosition(
                latLnglist[i],
                18.0f,
                0f,
                0f
            )

        )
        latitude = latLnglist[i].latitude.toString()
        longitude = latLnglist[i].longitude.toString()
        if (marker == null) updateMarker(latLnglist[i]) // no fix or tap yet
        // Non-null here, because the line above creates the marker when it is missing.
        marker!!.position = latLnglist[i]
        if (marker!!.title!= "") {
            marker!!.title = ""
        }
        marker!!.title = title
        locationName = vicinity+title
        address = locationName // kept when the camera's reverse geocoding finds nothing

        // Avoids repeating the title: with vicinity X Road 5 and title 5 only the vicinity is
        // shown, and with title Cafe the view shows X Road 5Cafe.
        addressText.text = if (!vicinity.contains(title)) (vicinity+title) else vicinity

        map!!.animateCamera(update)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.fl_location -> {
                if (currentLocation != null) {
                    animateToCurrentLocation()
                }
            }
            R.id.iv_zoom_in -> {
                // Keeps the current centre and adds one zoom level, so zoom 15.0 animates to 16.0.
                val currentCameraPosition = map!!.cameraPosition

                // 获取当前缩放比例和中心点
                val zoomLevel = currentCameraPosition.zoom
                val centerLatLng = currentCameraPosition.target

                // 设置相机位置，放大地图
                map!!.animateCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, zoomLevel + 1.0f))
            }
            R.id.iv_zoom_out -> {
                // Same as zoom in but one level down, so 15.0 becomes 14.0.
                val currentCameraPosition = map!!.cameraPosition

                // 获取当前缩放比例和中心点
                val zoomLevel = currentCameraPosition.zoom
                val centerLatLng = currentCameraPosition.target

                // 设置相机位置，缩小地图
                map!!.animateCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, zoomLevel + (-1.0f)))
            }
            R.id.tv_submit -> {
                if (TextUtils.isEmpty(locationName)){
                    ToastUtils.showShortResource(R.string.address_is_empty)
                }else{
                    // The launching intent supplies the script function name; without it the
                    // screen closes with no result set.
                    val callbackline = intent.getStringExtra("callback")
                    // Escaped so the name stays inside the quoted script string
                    val location_name= locationName.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
                     if (callbackline != null) {
                         // With callback cb, name A'B, latitude 1.5 and longitude 2.5, this builds
                         // cb({'locationName':'A\'B','latitude':'1.5','longitude':'2.5'}).
                         val callback = "$callbackline({'locationName':'$location_name','latitude':'$latitude','longitude':'$longitude'})"
                         val intent = Intent()
                         intent.putExtra("callback", callback)
                         setResult(Activity.RESULT_OK, intent)
                     }
                    finish()
                }
            }
            R.id.iv_back -> {
                handleBackAction()
            }
            else-> {
            }
        }
    }

    fun handleBackAction() {
        // isShown is true only when the container and all its ancestors are visible. The fragment
        // is hidden rather than removed, so showSearchPanel can show the same instance again.
        if (findViewById<FrameLayout>(R.id.fl_seach).isShown) {
            KeyboardUtils.hideActivityKeyboard(this@MapGoogleActivity)
            if (searchFragment != null) {
                findViewById<FrameLayout>(R.id.fl_seach).isVisible = false
                supportFragmentManager.beginTransaction().hide(searchFragment!!).commit()
            }
        } else {
            finish()
        }
    }

     /**
      * Walks the tree depth first, so text views nested at any depth wrap within their width
      * instead of scrolling sideways while the marker is drawn.
      */
     fun disableTextScrollRecursive(view: View) {
        if (view is ViewGroup) {
            // 如果是ViewGroup，递归遍历其子视图
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                disableTextScrollRecursive(child)
            }
        }else if (view is TextView){
            view.setHorizontallyScrolling(false)
        }
    }

    private fun createMarkerIcon(context: Context?, view: View): BitmapDescriptor {
        // 使用 FrameLayout 包装自定义视图
        val frameLayout = FrameLayout(context!!)
        frameLayout.addView(view)
        // viewToBitmap reads this view's drawing cache, which must be enabled for it to be built.
        frameLayout.setDrawingCacheEnabled(true)
        // 将视图转换为 Bitmap
        val bitmap = viewToBitmap(frameLayout)

        // 创建 BitmapDescriptor
        // The map draws the marker from this bitmap, so it stays unrecycled
        val bitmapDescriptor: BitmapDescriptor =
            BitmapDescriptorFactory.fromBitmap(bitmap)

        return bitmapDescriptor
    }
    /**
     * Measures the view with no size limits, so it takes its natural size. It lays the view out at
     * the origin and copies the drawing cache into an immutable ARGB_8888 bitmap. It returns null
     * when the cache is missing or any step throws.
     */
    fun viewToBitmap(view: View): Bitmap? {
        var bitmap: Bitmap? = null
         try {
             // 禁用MarqueeText滚动功能
             disableTextScrollRecursive(view)
             // Drops any old cache so the copy reflects the fresh layout below.
             view.destroyDrawingCache()
             val width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
             val height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
             view.measure(width, height)

             // 绘制视图
             view.layout(0, 0, view.measuredWidth, view.measuredHeight)

             // 获取绘制缓存
             val drawingCache = view.drawingCache

             // 如果绘制缓存为空，返回 null
             if (drawingCache != null) {
                 bitmap = drawingCache.copy(Bitmap.Config.ARGB_8888, false)
             }
         }catch (e:Throwable){
             Log.d("","getBitmapFromView: ")
         }
        return bitmap
    }

}
