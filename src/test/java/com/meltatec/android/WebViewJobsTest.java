/*
 * Drives WebViewActivity under Robolectric through its page features, then checks the rules those
 * features depend on. The features are title and link handling, the error page, full-screen video,
 * bookmarks shown in the float window, a timed browse reward, camera photo upload, saving a
 * long-pressed image, and speech. Every test starts LocalBackend and empties the shared tag list
 * in setUp, then opens the activity through open(), which builds it with the page URL and drains
 * the main looper. Results are read back from BackendServer tables, SpHelper keys and the last
 * script the web view evaluated. Tests that call the backend as a user run login() first.
 */
package com.meltatec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meltatec.android.activity.MyUCropActivity;
import com.meltatec.android.activity.PhotoSelectActivity;
import com.meltatec.android.activity.WebViewActivity;
import com.meltatec.android.model.GlideEngineModel;
import com.meltatec.android.model.WebModel;
import com.meltatec.android.networks.Profile;
import com.meltatec.android.utlis.AppKeys;
import com.meltatec.android.utlis.SpHelper;
import com.meltatec.android.utlis.float_window_utils.TagModel;
import com.meltatec.android.view.X5WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Random;

import backend.BackendServer;
import bridge.JsBridge;
import config.ProfileConfig;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import network.ApiConfig;
import network.LocalBackend;
import top.zibin.luban.Luban;

/**
 * The in-app browser and its page features (issues 7 and 8: J16, J20, J21, J22, J32, J33), run from
 * WebViewActivity and the JS bridge against the backend stand-in, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebViewJobsTest {
    /**
     * Robolectric's application, used as the context for intents, files and the package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private String page;
    /**
     * Kept so j16 can drive the activity to destroy, and so j21 can read the intent the first
     * activity started.
     */
    private ActivityController<WebViewActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Paired with LocalBackend.stop in tearDown, so each test starts and stops its own
        // backend.
        LocalBackend.start();
        // Luban's work runs on the calling thread, so compression finishes inside the call and the
        // assertions that follow see its result instead of racing a background thread.
        Luban.setExecutor(Runnable::run);
        page = ApiConfig.mpmBaseUrl + "/#/news";
        // The tag list lives on the application companion and outlives one test, so it is emptied
        // here; j20 expects it to hold exactly 1 entry, then 0.
        MyApplication.Companion.setTagList(new java.util.ArrayList<>());
    }

    @After
    public void tearDown() {
        LocalBackend.stop();
    }

    // ---------------------------------------------------------------- helpers

    /** Logs the demo user in (password grant) and stores its organization and member, as the app does. */
    private void login() {
        // Takes the first member in the table and a fixed organization id "org-1", which j22 then
        // expects in the uploaded file's orgId and its ossKey prefix.
        LocalBackend.logIn(app);
        JsonObject member = BackendServer.table("members").values().iterator().next();
        SpHelper.putString(AppKeys.orgIdViewKey, "org-1");
        SpHelper.putString(AppKeys.memberIdKey, member.get("id").getAsString());
    }

    private WebViewActivity open(Intent extras) {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("webUrl", page);
        // Caller extras are merged after webUrl, so they could replace it.
        if (extras != null) intent.putExtras(extras);
        // setup() runs the activity through create, start, resume and visible; the controller is
        // stored so tests can reach the activity and its lifecycle later.
        controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        // Runs the work the activity posted during start-up before the test inspects it.
        idle();
        return controller.get();
    }

    private static void idle() {
        // Runs only the tasks on the paused main looper that are due now; delayed tasks stay
        // queued, which is why j21 advances the clock with idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static X5WebView web(Activity a) {
        return a.findViewById(R.id.webView);
    }

    /** The script the page was last answered with. */
    private static String lastJs(Activity a) {
        // X5WebView wraps a platform WebView reached through getView; its shadow records the last
        // string passed to evaluateJavascript, and that is how callback answers to the page are
        // read.
        return shadowOf((android.webkit.WebView) web(a).getView()).getLastEvaluatedJavascript();
    }

    static Object field(Object o, Class<?> cls, String name) throws Exception {
        // Looks the field up on the given class rather than on o's runtime class, so a private
        // field declared on a superclass can be read, as j20 does with BaseFloatDailog; an absent
        // name throws NoSuchFieldException.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void clickMenu(WebViewActivity a, int position) {
        a.showMenuDialog();
        // Relies on showMenuDialog showing its dialog synchronously, because the latest dialog
        // Robolectric recorded is taken as the menu.
        Dialog d = ShadowDialog.getLatestDialog();
        GridView grid = d.findViewById(R.id.gridview);
        // Passes position as both position and id with a null view, so the item listener must not
        // depend on the clicked view.
        grid.performItemClick(null, position, position);
        idle();
    }

    private static TagModel tag(String listId, String callback) {
        TagModel t = new TagModel();
        t.setListId(listId);
        t.setName("Notes " + listId);
        t.setJumpUrl(ApiConfig.mpmBaseUrl + "/#/notes");
        t.setAppCode("notes");
        // The callback name is the script function the page is answered with after a bookmark
        // call.
        t.setCallBackJS(callback);
        return t;
    }

    private static File jpeg(File file, int w, int h, boolean noise) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The fixed seed makes the noisy picture identical on every run.
        Random r = new Random(7);
        // Random opaque pixels (alpha forced by OR with 0xff000000) compress badly as JPEG, while
        // the gradient compresses well; that is how the compression test gets files above and
        // below 100 KB. For example, the gradient pixel at x=300, y=10 becomes rgb(44, 10, 90).
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) b.setPixel(x, y, noise ? r.nextInt() | 0xff000000 : Color.rgb(x % 256, y % 256, 90));
        // Creates the folder when it is missing, so the same helper can write into the camera's
        // picture path.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    public void j16BrowserShowsTitleLinksErrorPageAndFullScreenVideo() {
        Intent extras = new Intent().putExtra("title", "Notices").putExtra("needExitBtn", "1");
        WebViewActivity a = open(extras);
        X5WebView w = web(a);
        // No real page loads, so the client callbacks are invoked directly; the title shown comes
        // from the "title" extra.
        w.getWebViewClient().onPageStarted(w, page, null);
        assertEquals("Notices", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        // tel: links dial
        assertTrue(w.getWebViewClient().shouldOverrideUrlLoading(w, "tel:10086"));
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        // a page that fails shows the error state with its retry button, and loading finishing keeps it
        w.getWebViewClient().onReceivedError(w, -2, "failed", page);
        w.getWebViewClient().onPageFinished(w, page);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_not_network).getVisibility());
        assertEquals(a.getString(R.string.connect_error), ((TextView) a.findViewById(R.id.tv_state)).getText().toString());
        // full-screen video turns the screen and back
        View video = new View(a);
        // The hide callback does nothing; only the visibility and orientation changes are checked.
        w.getWebChromeClient().onShowCustomView(video, () -> { });
        assertEquals(View.GONE, w.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        w.getWebChromeClient().onHideCustomView();
        assertEquals(View.VISIBLE, w.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        // the right image button of a page opened without a model calls nothing
        a.findViewById(R.id.btn_image_right).performClick();
        // the close button ends the page
        a.findViewById(R.id.btn_back).performClick();
        assertTrue(a.isFinishing());
        // After destroy the web view must be detached from its parent.
        controller.pause().stop().destroy();
        assertNull(w.getParent());
    }

    @Test
    public void j20BookmarkAddedListedOpenedFromTheFloatWindowAndDeleted() throws Exception {
        login();
        WebViewActivity a = open(null);
        a.setBookmarkTag(tag("L1", "bookmarkDone"));
        // Position 0 is the bookmark item only because a tag was set just before.
        clickMenu(a, 0); // the first item adds the bookmark
        assertEquals(1, BackendServer.table("bookmarks").size());
        // The callback is answered with a single-quoted object literal, so the exact string is
        // compared.
        assertEquals("bookmarkDone({'code':'200','message':'success'})", lastJs(a));
        assertEquals(1, MyApplication.Companion.getTagList().size());
        assertTrue(a.getBookmarkTag().getBookMarkFlag());
        // the float window lists it; its cell opens the bookmarked page
        a.getFloatWindow().openOrCloseMenu();
        @SuppressWarnings("unchecked")
        List<View> cells = (List<View>) field(a.getFloatWindow(), com.meltatec.android.utlis.float_window_utils.BaseFloatDailog.class, "viewArr");
        assertEquals(1, cells.size());
        cells.get(0).findViewById(R.id.back_item).performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        // Only the prefix is checked, so the id value after "id=" is not pinned.
        assertTrue(opened.getStringExtra("webUrl").startsWith(ApiConfig.mpmBaseUrl + "/#/notes?id="));
        // the same menu item now deletes it
        clickMenu(a, 0);
        assertEquals(0, BackendServer.table("bookmarks").size());
        assertEquals(0, MyApplication.Companion.getTagList().size());
        assertFalse(a.getBookmarkTag().getBookMarkFlag());
    }

    @Test
    public void j21BrowseCountdownChargesThenReceivesTheAwardAndShowsPoints() {
        login();
        // the page opens the task's page with its countdown
        new JsBridge(open(null)).postMessage("{\"func\":\"navigation\",\"callback\":\"taskDone\",\"params\":{\"url\":\"" + page
                + "\",\"title\":\"News\",\"countTitle\":\"News\",\"countTime\":2,\"businessId\":\"task-1\",\"completeValue\":10}}");
        idle();
        // The navigation starts a second WebViewActivity; its intent is taken from the first
        // activity and built here.
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        X5WebView w = web(a);
        assertEquals(page, shadowOf((android.webkit.WebView) w.getView()).getLastLoadedUrl());
        // The countdown becomes visible once the page reports its title.
        w.getWebChromeClient().onReceivedTitle(w, "News");
        assertEquals(View.VISIBLE, a.findViewById(R.id.count_view).getVisibility());
        assertTrue(a.getCountRunning());
        // Advancing 3 s passes the 2 s countdown: the award is charged, the points view shows
        // "B+10" from completeValue 10, and the member's points read 10.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, a.findViewById(R.id.count_view).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.point_view).getVisibility());
        assertEquals("B+10", ((TextView) a.findViewById(R.id.point_title)).getText().toString());
        JsonObject member = BackendServer.table("members").values().iterator().next();
        assertEquals(10, member.get("points").getAsInt());
        // Another 3 s lets the delayed hide of the points view run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, a.findViewById(R.id.point_view).getVisibility());
    }

    @Test
    public void j22CameraPhotoIsCroppedCompressedUploadedAndAnswered() throws Exception {
        login();
        WebViewActivity a = open(null);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        // Makes IMAGE_CAPTURE resolve to an activity in the package manager, so the camera intent
        // can be started.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.media.action.IMAGE_CAPTURE"), camera);
        new JsBridge(a).postMessage("{\"func\":\"takePhoto\",\"callback\":\"photoDone\",\"params\":{}}");
        idle();
        ShadowActivity.IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", shot.intent.getAction());
        // Request code 1 belongs to the QR scan (see scanResultIsNotTakenForACameraPhoto); sharing
        // it would make a photo result be read as a scan result.
        assertNotEquals("the camera's request code is not the scanner's", 1, shot.requestCode);
        // The activity creates the target file before it starts the camera; the test writes a real
        // JPEG into the first file found there, as a camera would.
        File[] taken = a.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        jpeg(taken[0], 300, 200, false);
        // The result carries no data intent, so the activity has to find the photo through the
        // file it prepared.
        shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult cropAsk = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MyUCropActivity.class.getName(), cropAsk.intent.getComponent().getClassName());
        MyUCropActivity crop = Robolectric.buildActivity(MyUCropActivity.class, cropAsk.intent).setup().get();
        crop.findViewById(R.id.btn_23).performClick(); // square
        // Cropping sets the crop activity's result, which is then handed back to the browser as
        // its activity result.
        crop.cropAndSaveImage();
        shadowOf(a).receiveResult(cropAsk.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle();
        assertEquals(1, BackendServer.table("files").size());
        JsonObject file = BackendServer.table("files").values().iterator().next();
        assertEquals("org-1", file.get("orgId").getAsString());
        // The script is also the assertion message, so a failure shows what the page was answered
        // with; the ossKey must begin with the org id and then the file id.
        assertTrue(lastJs(a), lastJs(a).startsWith("photoDone([{\"ossKey\":\"org-1/" + file.get("id").getAsString() + "/"));
    }

    @Test
    public void j32LongPressedImageIsSavedToTheGallery() throws Exception {
        // Registers Gallery under the authority "media", so MediaStore URIs reach it.
        Robolectric.setupContentProvider(Gallery.class, "media");
        // With the permission granted, the save goes ahead without asking for it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebViewActivity a = open(null);
        android.webkit.WebView inner = (android.webkit.WebView) web(a).getView();
        // Gives the long-press handler a hit-test result carrying an inline image URL.
        shadowOf(inner).setHitTestResult(org.robolectric.shadows.ShadowWebView.createHitTestResult(5, "data:image/png;base64,AQID"));
        // a long press on the page (WebView.performLongClick goes to its renderer, absent here)
        View.OnLongClickListener press = shadowOf(inner).getOnLongClickListener();
        // The listener may be set on the inner view or on the wrapper, so both are tried.
        if (press == null) press = shadowOf(web(a)).getOnLongClickListener();
        assertTrue(press.onLongClick(inner));
        AlertDialog ask = (AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Saving is not finished when idle() returns, so this polls up to 50 times at 100 ms (5
        // s), stopping once the file holds at least 3 bytes.
        for (int i = 0; i < 50 && (Gallery.saved == null || Gallery.saved.length() < 3); i++) Thread.sleep(100);
        assertNotNull(Gallery.saved);
        // Compares the whole file with the expected bytes, so nothing extra may be written.
        assertEquals("[1, 2, 3]", java.util.Arrays.toString(Files.readAllBytes(Gallery.saved.toPath())));
    }

    @Test
    public void j33SpeaksTheTextInChineseWhenAvailableElseEnglish() throws Exception {
        // Only Chinese is registered as available, so onInit has to pick it.
        ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.CHINESE);
        WebViewActivity a = open(null);
        TextToSpeech tts = (TextToSpeech) field(a, WebViewActivity.class, "tts");
        // The test calls onInit itself with SUCCESS so the language choice runs.
        a.onInit(TextToSpeech.SUCCESS);
        assertEquals(java.util.Locale.CHINESE.getLanguage(), shadowOf(tts).getCurrentLanguage().getLanguage());
        a.speak("female", "你好");
        assertEquals("你好", shadowOf(tts).getLastSpokenText());
    }

    // ---------------------------------------------------------------- the rules they rest on

    @Test
    public void menuItemsPostTheirFuncWithAndWithoutTheBookmarkItem() {
        WebViewActivity a = open(null);
        // The one menu item names a func the bridge does not handle, yet tapping it must still
        // answer its callback with no arguments.
        new JsBridge(a).setRightMenu("[{\"title\":\"Share\",\"icon\":\"\",\"func\":{\"func\":\"noSuchFunc\",\"callback\":\"shareTapped\"}}]");
        idle();
        // Close and retry always come first, then the page's items.
        assertEquals(java.util.Arrays.asList(a.getString(R.string.text_close), a.getString(R.string.text_retry), "Share"), a.getMenuTitles());
        clickMenu(a, 2); // close and reload come first
        assertEquals("shareTapped()", lastJs(a));
        // Overwrites the last evaluated script, so the next check cannot pass on the earlier
        // answer.
        web(a).evaluateJavascript("reset()", null);
        a.setBookmarkTag(tag("L2", "cb"));
        // With a bookmark tag the bookmark item is first, so Share moves from 2 to 3 and close
        // from 0 to 1.
        clickMenu(a, 3); // the bookmark item comes first: the same item sits one further
        assertEquals("shareTapped()", lastJs(a));
        clickMenu(a, 1);
        assertTrue(a.isFinishing());
    }

    @Test
    public void rejectedAccessTokenIsRefreshedOnceAndTheBookmarkCallRetried() {
        login();
        // An invalid access token makes the first call fail; the client refreshes with the stored
        // refresh token and retries once, so the bookmark is added and the stored token changes.
        SpHelper.putString(AppKeys.accessTokenKey, "not-a-token");
        WebViewActivity a = open(null);
        a.addBookmark(tag("L3", "added"), "added");
        idle();
        assertEquals(1, BackendServer.table("bookmarks").size());
        assertNotEquals("not-a-token", SpHelper.getString(AppKeys.accessTokenKey));
        // with the refresh token gone too, the call gives up with the error instead of looping
        SpHelper.putString(AppKeys.accessTokenKey, "not-a-token");
        // With both tokens invalid, the delete fails and the bookmark remains; the test can only
        // end if the client stops retrying.
        SpHelper.putString(AppKeys.refreshTokenKey, "gone");
        a.deleteBookmark("L3", "deleted");
        idle();
        assertEquals(1, BackendServer.table("bookmarks").size());
    }

    @Test
    public void scanResultIsNotTakenForACameraPhoto() {
        WebViewActivity a = open(null);
        // The postfix is appended with "?" because the scanned URL has no query.
        SpHelper.putString(AppKeys.qrCodePostfixKey, "p=1");
        Intent scan = new Intent().putExtra("result", "https://qrcode.vendor.example/t/9");
        // Starting with request code 1 records a pending request, so receiveResult can deliver the
        // scan result to it.
        a.startActivityForResult(new Intent("scan"), 1);
        shadowOf(a).receiveResult(new Intent("scan"), Activity.RESULT_OK, scan);
        Intent opened = shadowOf(a).getNextStartedActivity();
        // Skips other started activities until the WebViewActivity one; intents without a
        // component count as null instead of throwing.
        while (opened != null && !WebViewActivity.class.getName().equals(opened.getComponent() == null ? null : opened.getComponent().getClassName())) {
            opened = shadowOf(a).getNextStartedActivity();
        }
        assertNotNull(opened);
        assertEquals("https://qrcode.vendor.example/t/9?p=1", opened.getStringExtra("webUrl"));
        assertEquals(1, ApiConfig.fromScan);
    }

    @Test
    public void compressionSkipsGifsAndSmallFilesAndShrinksLargePictures() throws Exception {
        File dir = app.getCacheDir();
        // The upper-case extension checks that GIF detection ignores case; at 300 KB the file is
        // above the size limit, so only its type keeps it from being compressed.
        File gif = new File(dir, "anim.GIF");
        byte[] gifBytes = new byte[300 * 1024];
        new Random(1).nextBytes(gifBytes);
        Files.write(gif.toPath(), gifBytes);
        // LUban stores its result as base64 under the SpHelper key "base64"; for a skipped file
        // that equals the original's encoding.
        GlideEngineModel.LUban(app, gif.getPath());
        idle();
        assertEquals(GlideEngineModel.imageToBase64(gif.getPath()), SpHelper.getString("base64"));
        File small = jpeg(new File(dir, "small.jpg"), 40, 40, false);
        assertTrue(small.length() < 100 * 1024);
        GlideEngineModel.LUban(app, small.getPath());
        idle();
        assertEquals(GlideEngineModel.imageToBase64(small.getPath()), SpHelper.getString("base64"));
        File large = jpeg(new File(dir, "large.jpg"), 600, 600, true);
        assertTrue(large.length() > 100 * 1024);
        GlideEngineModel.LUban(app, large.getPath());
        idle();
        // A shorter base64 string means the stored picture is smaller than the original.
        assertTrue(SpHelper.getString("base64").length() < GlideEngineModel.imageToBase64(large.getPath()).length());
        assertFalse(PhotoSelectActivity.Companion.isNotGif("x.gif"));
        assertTrue(PhotoSelectActivity.Companion.isNotGif("x.jpg"));
    }

    /** The system gallery (MediaStore) for J32: keeps what is inserted as a file. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the test thread can read what the provider wrote in j32; it is not cleared
         * between tests.
         */
        static File saved;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Returns the same URI whatever values are given; the saver then opens that URI for
         * writing.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return Uri.parse("content://media/external/images/media/1"); }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Every open goes to one cache file, truncated each time, so it holds only the last
            // image written.
            File f = new File(getContext().getCacheDir(), "gallery.jpg");
            saved = f;
            return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_TRUNCATE);
        }
    }
}

