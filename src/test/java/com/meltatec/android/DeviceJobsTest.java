package com.meltatec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.FaceDetector;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.meltatec.android.activity.MapGoogleActivity;
import com.meltatec.android.activity.PayStatusActivity;
import com.meltatec.android.activity.WebViewActivity;
import com.meltatec.android.activity.ScanActivity;
import com.meltatec.android.facecertification.FaceCertificateActivity;
import com.meltatec.android.facecertification.base.AspectRatio;
import com.meltatec.android.facecertification.base.Size;
import com.meltatec.android.model.GoogleMapInfoLocationModel;
import com.meltatec.android.networks.Profile;
import com.meltatec.android.utlis.AppKeys;
import com.meltatec.android.utlis.ShareHelper;
import com.meltatec.android.utlis.ShareUtils;
import com.meltatec.android.utlis.SpHelper;
import com.meltatec.android.view.CustomStatusView;
import com.meltatec.android.zxing.VoucherVerificationActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;
import bridge.JsBridge;
import config.ProfileConfig;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import network.ApiConfig;
import network.LocalBackend;
import top.zibin.luban.Luban;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** Jobs J25-J31 (face, voucher, pay, sample QR, share, location, map) against the backend stand-in and the SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceJobsTest.SceneCamera.class, DeviceJobsTest.SceneFaces.class})
public class DeviceJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's camera: a capture delivers the JPEG of the scene in front of it. */
    @Implements(Camera.class)
    public static class SceneCamera extends ShadowCamera {
        static byte[] sceneJpeg = new byte[0];

        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(sceneJpeg, null);
        }
    }

    /** The device's face detector, with the native one's argument rules; it sees the faces of the scene. */
    @Implements(FaceDetector.class)
    public static class SceneFaces {
        static int facesInScene;
        int width, height, max;

        @Implementation
        protected void __constructor__(int width, int height, int maxFaces) {
            this.width = width;
            this.height = height;
            max = maxFaces;
        }

        @Implementation
        protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
            if (bitmap.getConfig() != Bitmap.Config.RGB_565 || bitmap.getWidth() % 2 != 0) throw new IllegalArgumentException("only RGB_565, even width");
            if (bitmap.getWidth() != width || bitmap.getHeight() != height || faces.length < max) throw new IllegalArgumentException("size");
            return Math.min(facesInScene, max);
        }
    }

    @Before
    public void setUp() throws Exception {
        LocalBackend.start();
        Luban.setExecutor(Runnable::run);
        SpHelper.putString(AppKeys.orgIdViewKey, "org-1");
    }

    @After
    public void tearDown() {
        LocalBackend.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("timed out", done.call());
    }

    private static JsonObject seed(String table, String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return BackendServer.add(table, o);
    }

    private static Object field(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException ignored) { }
        throw new NoSuchFieldException(name);
    }

    // ------------------------------------------------------------------ J25 face certification

    private static byte[] sceneJpeg(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(Color.rgb(200, 160, 140));
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private FaceCertificateActivity openFaceScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        ScanActivity host = Robolectric.buildActivity(ScanActivity.class).setup().get();
        new JsBridge(host).openFaceCertificate("faceDone", "{\"orgId\":\"org-1\",\"memberId\":\"m-7\",\"appCode\":\"face\"}");
        idle();
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(FaceCertificateActivity.class.getName(), started.getComponent().getClassName());
        FaceCertificateActivity face = Robolectric.buildActivity(FaceCertificateActivity.class, started).setup().get();
        idle();
        return face;
    }

    @Test
    public void j25FaceCaptureCheckUploadAndResultForThePage() throws Exception {
        LocalBackend.logIn(app);
        SceneCamera.sceneJpeg = sceneJpeg(1280, 960);
        SceneFaces.facesInScene = 1;
        FaceCertificateActivity face = openFaceScreen();
        assertEquals("one preview", 1, face.previewLayout.getChildCount());
        face.takePhotoButton.performClick();
        assertTrue(new File(face.cameraPreview.getPicturePath()).isFile());
        assertEquals(View.VISIBLE, face.uploadButton.getVisibility());
        face.uploadButton.performClick();
        await(face::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(face).getResultCode());
        JsonObject file = BackendServer.table("files").values().iterator().next();
        assertEquals("m-7", file.get("memberId").getAsString());
        assertTrue(ApiConfig.faceResult, ApiConfig.faceResult.contains(file.get("id").getAsString()));
        assertEquals("faceDone", ApiConfig.faceCallback);
    }

    @Test
    public void faceCheckAcceptsExactlyOneFaceAndCancelLeavesNoResult() throws Exception {
        SceneCamera.sceneJpeg = sceneJpeg(640, 480);
        for (int faces : new int[]{0, 2}) {
            SceneFaces.facesInScene = faces;
            FaceCertificateActivity face = openFaceScreen();
            face.takePhotoButton.performClick();
            assertEquals(View.GONE, face.uploadButton.getVisibility());
            assertEquals(View.VISIBLE, face.previewLayout.getVisibility());
            assertFalse(face.cameraReady);
            assertFalse(ApiConfig.faceAccepted);
        }
        SceneCamera.sceneJpeg = new byte[0]; // a failed capture: nothing is checked
        FaceCertificateActivity face = openFaceScreen();
        face.takePhotoButton.performClick();
        assertEquals(View.GONE, face.uploadButton.getVisibility());
        face.cancelButton.performClick();
        assertTrue(face.isFinishing());
        assertEquals("", ApiConfig.faceResult);
    }

    @Test
    public void faceButtonsBeforeTheCameraIsAllowedDoNothing() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        FaceCertificateActivity face = Robolectric.buildActivity(FaceCertificateActivity.class).setup().get();
        idle();
        assertNull(face.cameraPreview); // the camera is asked for, not yet allowed
        face.takePhotoButton.performClick();
        face.switchButton.performClick();
        face.flashButton.performClick();
        assertFalse(face.isFinishing());
    }

    @Test
    public void aspectRatiosReduceAndAreShared() {
        assertTrue(AspectRatio.of(1920, 1080) == AspectRatio.of(16, 9));
        assertTrue(AspectRatio.of(4, 3).matches(new Size(640, 480)));
        assertFalse(AspectRatio.of(4, 3).matches(new Size(1280, 720)));
        assertTrue(AspectRatio.of(16, 9).compareTo(AspectRatio.of(4, 3)) > 0);
        android.os.Parcel p = android.os.Parcel.obtain();
        AspectRatio.of(3, 2).writeToParcel(p, 0);
        p.setDataPosition(0);
        assertTrue(AspectRatio.CREATOR.createFromParcel(p) == AspectRatio.of(6, 4));
    }

    // ------------------------------------------------------------------ J26 vouchers

    @Test
    public void j26VoucherScansAreVerifiedAtTheStandIn() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        String good = seed("vouchers", "orgId", "org-1", "name", "Lunch").get("id").getAsString();
        String foreign = seed("vouchers", "orgId", "org-2", "name", "Other").get("id").getAsString();
        Intent intent = new Intent(app, VoucherVerificationActivity.class).putExtra("params", "{\"orgId\":\"org-1\",\"orderType\":\"1\"}");
        VoucherVerificationActivity v = Robolectric.buildActivity(VoucherVerificationActivity.class, intent).setup().get();
        ShadowSoundPool sounds = shadowOf((android.media.SoundPool) field(v, "soundPool"));
        String[][] cases = {
                {"https://voucher.example/v/" + good, v.getString(R.string.payment_successful)},
                {good, v.getString(R.string.payment_repeat)},
                {"https://voucher.example/v/nope", v.getString(R.string.payment_invalid)},
                {"https://voucher.example/v/", v.getString(R.string.payment_invalid)},
                {foreign, "This voucher belongs to another organization"}};
        for (String[] c : cases) {
            v.handleVoucherCode(c[0]);
            idle();
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            TextView message = d.findViewById(android.R.id.message);
            assertEquals(c[0], c[1], message.getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
            assertFalse(d.isShowing());
        }
        assertTrue(BackendServer.table("vouchers").get(good).has("usedAt"));
        assertTrue(sounds.wasResourcePlayed(R.raw.voucher_pay_success));
        assertTrue(sounds.wasResourcePlayed(R.raw.voucher_pay_repeat));
        assertTrue(sounds.wasResourcePlayed(R.raw.voucher_pay_invalidate));
        assertTrue(sounds.wasResourcePlayed(R.raw.voucher_pay_fail));
    }

    // ------------------------------------------------------------------ J27 pay

    private PayStatusActivity payScreen(String scanned) {
        SpHelper.putString(AppKeys.qrIoCodeResultKey, scanned);
        return Robolectric.buildActivity(PayStatusActivity.class).setup().get();
    }

    private String scanMachine() {
        String machine = seed("machines", "orgId", "org-1", "name", "Coffee", "price", "3.50").get("id").getAsString();
        // the reply that Home's scan routing stores for PayStatusActivity
        return ApiConfig.getInstance().apiService.scanQrCode("org-1", ApiConfig.iotPlatformUrl + "/machine/" + machine).blockingFirst();
    }

    private static int state(CustomStatusView v) throws Exception {
        return (Integer) field(v, "state");
    }

    @Test
    public void j27PayThenCancelAtTheStandIn() throws Exception {
        PayStatusActivity pay = payScreen(scanMachine());
        assertEquals("Coffee 3.50", pay.statusText.getText().toString());
        pay.successButton.performClick();
        assertEquals(2, state(pay.statusView)); // success
        assertEquals(View.VISIBLE, pay.confirmButton.getVisibility());
        assertEquals("paid", BackendServer.table("payments").get(pay.payId).get("status").getAsString());

        PayStatusActivity cancel = payScreen(scanMachine());
        cancel.failureButton.performClick();
        assertTrue(cancel.isFinishing());
        assertEquals("cancelled", BackendServer.table("payments").get(cancel.payId).get("status").getAsString());

        PayStatusActivity again = payScreen("mpmsell#200#Coffee 3.50#" + cancel.payId); // settled already
        again.successButton.performClick();
        assertEquals(3, state(again.statusView)); // failure
    }

    @Test
    public void badPayCodesShowFailureAndSendNothing() throws Exception {
        PayStatusActivity unknown = payScreen("mpmsell#404#Unknown machine");
        assertEquals(3, state(unknown.statusView));
        assertEquals(View.INVISIBLE, unknown.successButton.getVisibility());
        PayStatusActivity garbled = payScreen("mpmsell#ok#text"); // not a code: no crash, a failure
        assertEquals(3, state(garbled.statusView));
        PayStatusActivity noId = payScreen("mpmsell#200#Coffee");
        noId.failureButton.performClick(); // nothing to cancel
        assertTrue(noId.isFinishing());
        assertTrue(BackendServer.table("payments").isEmpty());
    }

    // ------------------------------------------------------------------ J28 sample QR code

    @Test
    public void j28SampleQrCodeIsWrittenOnceStorageIsGranted() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ActivityController<ScanActivity> c = Robolectric.buildActivity(ScanActivity.class).setup();
        ScanActivity scan = c.get();
        File dir = new File(ScanActivity.saveDir);
        scan.findViewById(R.id.save).performClick(); // asks first, writes nothing yet
        assertTrue(dir.listFiles() == null || dir.listFiles().length == 0);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        scan.onRequestPermissionsResult(1, scan.permissions, new int[]{0, 0});
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        Bitmap b = android.graphics.BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(800, b.getWidth());
        assertEquals(800, b.getHeight());
        int[] px = new int[800 * 800];
        b.getPixels(px, 0, 800, 0, 0, 800, 800);
        String read = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(800, 800, px))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        assertTrue(read, read.startsWith("https://pm-test.points.example/#/edit?orgId=") && read.endsWith("&hideHeader=1"));
    }

    // ------------------------------------------------------------------ J29 share

    @Test
    public void j29SharesReachQqWithThePagesImageAndLink() throws Exception {
        Intent page = new Intent(app, WebViewActivity.class).putExtra("webUrl", "https://page.example/x");
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        new JsBridge(a).showShareDialog("T", "S", "https://img.example/p.png", "https://page.example/x", "shareDone");
        idle();
        android.widget.GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.share_gride);
        grid.performItemClick(null, 0, 0); // QQ
        idle();
        assertEquals("shareDone(\"true\")", shadowOf((android.webkit.WebView) ((com.meltatec.android.view.X5WebView) a.findViewById(R.id.webView)).getView()).getLastEvaluatedJavascript());
        Bundle sent = ShareUtils.tencent.getLastShareParams();
        assertEquals("https://page.example/x", sent.getString("targetUrl"));
        assertEquals("https://img.example/p.png", sent.getString("imageUrl"));
        assertEquals("YOUR_QQ_APP_ID", ShareUtils.tencent.getAppId());
        assertEquals(a.getString(R.string.share_fail), ShadowToast.getTextOfLatestToast()); // no QQ on this device

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        ShareUtils.share(a, "YOUR_QQ_APP_ID", "data:image/png;base64," + android.util.Base64.encodeToString(sceneJpeg(8, 8), 0), "T", "S", null, 0);
        await(() -> ShareUtils.tencent.getLastShareParams() != null);
        sent = ShareUtils.tencent.getLastShareParams();
        idle();
        assertEquals(5, sent.getInt("req_type")); // the picture alone
        assertTrue(new File(sent.getString("imageLocalUrl")).isFile());
        assertEquals(a.getString(R.string.share_finish), ShadowToast.getTextOfLatestToast());

        ShareUtils.share(a, "YOUR_QQ_APP_ID", "https://img.example/p.png", "T", "S", "https://page.example/x", 1); // Qzone
        assertEquals("https://img.example/p.png", ShareUtils.tencent.getLastShareParams().getStringArrayList("imageUrl").get(0));

        new JsBridge(a).showShareDialog("T", "S", "https://img.example/p.png", "https://page.example/x", "shareDone");
        idle();
        ((android.widget.GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_gride)).performItemClick(null, 2, 2); // WeChat
        await(() -> "您还没有安装微信".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ------------------------------------------------------------------ J30 location

    private ShareHelper askLocation(Activity host, boolean[] answered) {
        ShareHelper helper = new ShareHelper();
        helper.checkSettings(host); // the callers' order: settings first, then the callback
        helper.setCallback(() -> answered[0] = true);
        idle();
        return helper;
    }

    @Test
    public void j30LocationAnswersThePageWithAFixOrAFailure() throws Exception {
        Activity host = Robolectric.buildActivity(ScanActivity.class).setup().get();
        boolean[] answered = {false};
        GoogleMapInfoLocationModel.success = true;
        GoogleMapInfoLocationModel.longitude = "1.0"; // from an earlier fix
        askLocation(host, answered);
        assertTrue(answered[0]);
        assertFalse(GoogleMapInfoLocationModel.success); // no permission: a failure, and it is asked for
        assertEquals("", GoogleMapInfoLocationModel.longitude);
        assertNotNull(shadowOf(host).getLastRequestedPermission());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        answered[0] = false;
        askLocation(host, answered);
        assertTrue(answered[0]);
        assertFalse(GoogleMapInfoLocationModel.success); // no fix yet

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(3.139);
        fix.setLongitude(101.687);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        answered[0] = false;
        ShareHelper helper = askLocation(host, answered);
        assertTrue(answered[0]);
        assertTrue(GoogleMapInfoLocationModel.success);
        assertEquals("3.139", GoogleMapInfoLocationModel.latitude);
        assertEquals("101.687", GoogleMapInfoLocationModel.longitude);
        helper.stopLocationUpdates();
    }

    // ------------------------------------------------------------------ J31 map pick with nearby search

    @Test
    public void j31MapPickWithNearbySearchAtTheStandIn() throws Exception {
        seed("places", "name", "Central Market", "vicinity", "Jalan Hang Kasturi", "lat", "3.1456", "lng", "101.6952");
        seed("places", "name", "Market Far Away", "vicinity", "Penang", "lat", "5.4141", "lng", "100.3288");
        seed("places", "name", "Petronas Towers", "vicinity", "KLCC", "lat", "3.1579", "lng", "101.7116");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(app, MapGoogleActivity.class).putExtra("callback", "placePicked");
        ActivityController<MapGoogleActivity> c = Robolectric.buildActivity(MapGoogleActivity.class, intent).setup();
        MapGoogleActivity map = c.get();
        GoogleMap[] googleMap = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.fm_google_map)).getMapAsync(m -> googleMap[0] = m);
        assertTrue(googleMap[0].isMyLocationEnabled());
        Location here = new Location("gps");
        here.setLatitude(3.1390);
        here.setLongitude(101.6869);
        googleMap[0].setMyLocation(here);

        map.findViewById(R.id.fl_show).performClick(); // opens the search panel
        assertTrue(map.findViewById(R.id.fl_seach).isShown());
        EditText search = map.findViewById(R.id.et_seach_fragment);
        search.setText("mark");
        idle();
        RecyclerView list = map.findViewById(R.id.recycleView);
        assertEquals(1, list.getAdapter().getItemCount()); // the Penang market is beyond 20 km
        search.setText("a");
        idle();
        assertEquals(2, list.getAdapter().getItemCount()); // a new search replaces the rows
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick(); // Petronas Towers, the farther one
        assertFalse(map.findViewById(R.id.fl_seach).isShown());
        assertEquals(3.1579, googleMap[0].getCameraPosition().target.latitude, 1e-9);

        map.findViewById(R.id.tv_submit).performClick();
        String js = shadowOf(map).getResultIntent().getStringExtra("callback");
        assertTrue(js, js.startsWith("placePicked({'locationName':'KLCCPetronas Towers','latitude':'3.1579','longitude':'101.7116'"));
    }

    @Test
    public void firstFixDrawsTheMarkerAndLeavingAtOnceIsSafe() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MapGoogleActivity> c = Robolectric.buildActivity(MapGoogleActivity.class).setup();
        GoogleMap[] googleMap = new GoogleMap[1];
        ((SupportMapFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.fm_google_map)).getMapAsync(m -> googleMap[0] = m);
        Location here = new Location("gps");
        here.setLatitude(3.1390);
        here.setLongitude(101.6869);
        googleMap[0].setMyLocation(here);
        Bitmap icon = googleMap[0].getMarkers().get(0).getIcon().getBitmap();
        assertNotNull(icon);
        assertFalse(icon.isRecycled()); // the map draws the marker from it
        c.pause().stop().destroy(); // within the two seconds before the camera moves to the fix
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
    }

    /** The device's geocoder: every place it is asked about has the address in [here]. */
    @Implements(Geocoder.class)
    public static class SceneAddress {
        static Address here;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return Collections.singletonList(here);
        }
    }

    @Test
    @Config(shadows = SceneAddress.class)
    public void placeWithoutADistrictShowsAndSendsNoNullText() {
        SceneAddress.here = new Address(java.util.Locale.CHINA);
        SceneAddress.here.setCountryName("中国");
        SceneAddress.here.setLocality("北京市");
        SceneAddress.here.setFeatureName("天安门");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(app, MapGoogleActivity.class).putExtra("callback", "placePicked");
        MapGoogleActivity map = Robolectric.buildActivity(MapGoogleActivity.class, intent).setup().get();
        GoogleMap[] googleMap = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.fm_google_map)).getMapAsync(m -> googleMap[0] = m);
        googleMap[0].performMapClick(new LatLng(39.9087, 116.3975));
        assertEquals("北京市天安门", ((TextView) map.findViewById(R.id.tv_address)).getText().toString());
        map.findViewById(R.id.tv_submit).performClick();
        String js = shadowOf(map).getResultIntent().getStringExtra("callback");
        assertTrue(js, js.startsWith("placePicked({'locationName':'天安门',"));
    }

    @Test
    public void searchResultBeforeAnyFixStillMovesThePick() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapGoogleActivity map = Robolectric.buildActivity(MapGoogleActivity.class).setup().get();
        java.util.ArrayList<LatLng> spots = new java.util.ArrayList<>();
        spots.add(new LatLng(1.5, 2.5));
        map.moveToSearchResult(spots, 0, "Street ", "Shop"); // no marker yet: none to move, one is placed
        map.findViewById(R.id.tv_submit).performClick();
        assertTrue(map.isFinishing());
    }
}
