/*
 * Drives the file-picking, upload, preview and voice-input flows the way a page starts them, then
 * checks what reaches the local backend and the JavaScript the web view is asked to run. setUp
 * starts the backend and logs in. It also makes image compression run inline and grants the
 * runtime permissions. It then builds a FragmentActivity with an X5WebView that only records
 * scripts, so each test can read the callback call that ends its flow. Most tests send a WebModel
 * through JsPickFileProcess.handleMessage and idle the main looper. They answer any started
 * activity through its shadow, then parse the single recorded script and download each uploaded
 * ossUrl to compare bytes.
 */
package com.meltatec.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.provider.DocumentsContract;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cjt2325.cameralibrary.JCameraView;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.meltatec.android.activity.PhotoSelectActivity;
import com.meltatec.android.activity.PreviewTxtActivity;
import com.meltatec.android.activity.WebViewActivity;
import com.meltatec.android.jswebview.processpick.JsCallbackProcess;
import loading.LoadingManager;
import com.meltatec.android.jswebview.processpick.JsPickFileProcess;
import com.meltatec.android.model.PictureModel;
import com.meltatec.android.model.WebModel;
import com.meltatec.android.networks.HashMapNull;
import com.meltatec.android.networks.HttpsUploadFileManager;
import com.meltatec.android.networks.Profile;
import com.meltatec.android.utlis.AppKeys;
import com.meltatec.android.utlis.FileReader;
import com.meltatec.android.utlis.SpHelper;
import com.meltatec.android.view.X5WebView;
import com.meltatec.android.view.chatvoice.MyVoiceView;
import com.meltatec.android.view.chatvoice.VoiceOprCallback;
import com.meltatec.android.view.chatvoice.VoiceViewCallback;
import com.tencent.smtt.sdk.ValueCallback;
import com.zlw.main.recorderlib.RecordManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import config.ProfileConfig;
import droidninja.filepicker.PreviewVideoActivity;
import droidninja.filepicker.TakeCameraActivity;
import droidninja.filepicker.audio.AudioPreviewDialogFragment;
import droidninja.filepicker.audio.RecordAudioDialogFragment;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import network.ApiConfig;
import network.LocalBackend;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import top.zibin.luban.Luban;
import xyz.doikki.videoplayer.player.BaseVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

/**
 * J23 (pick / photograph / record a file for the page, upload, JS callback) and J24 (previews), started the way a
 * page starts them: a postMessage func handed to JsPickFileProcess.handleMessage, against the backend stand-in;
 * and the hold-to-talk voice view, touched through the window.
 */
@RunWith(RobolectricTestRunner.class)
public class FilePickJobsTest {
    /**
     * 200 MiB, that is 200 * 1024 * 1024 = 209,715,200 bytes; the size tests use LIMIT + 1 so a
     * file sits exactly one byte over.
     */
    private static final long LIMIT = 200L * 1024 * 1024;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every script the web view was asked to evaluate, in order; JUnit makes a new instance per
     * test, so each test starts with an empty list.
     */
    private final List<String> scripts = new ArrayList<>();
    private FragmentActivity activity;
    private JsPickFileProcess process;
    private X5WebView webView;

    @Before
    public void setUp() throws Exception {
        LocalBackend.start();
        // Each request for the computation scheduler gets a fresh TestScheduler that no test
        // advances, so timed work put there does not fire by itself.
        RxJavaPlugins.setComputationSchedulerHandler(s -> new TestScheduler());
        // An executor that calls run() on the caller's thread, so compression finishes inside the
        // call that starts it and the upload can follow in the same idle().
        Luban.setExecutor(Runnable::run);
        LocalBackend.logIn(app);
        // Granted up front so no flow stops at a permission request that nothing in the test would
        // answer.
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Scripts are recorded rather than run; lastCallbackArgument and the assertions read them
        // back from this list.
        webView = new X5WebView(activity) {
            @Override public void evaluateJavascript(String script, ValueCallback<String> callback) { scripts.add(script); }
        };
        process = new JsPickFileProcess(activity, webView);
    }

    @After
    public void tearDown() {
        LocalBackend.stop();
    }

    // ---- helpers

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private static WebModel model(String func, String callback) {
        WebModel m = new WebModel();
        m.func = func;
        m.callback = callback;
        m.params = new WebModel.ParamsBean();
        return m;
    }

    private void send(WebModel m) {
        // handleMessage returns true only for a func it takes, so a misspelled func fails here
        // rather than by a missing callback later; idling then runs the work it posted to the main
        // thread.
        assertTrue(process.handleMessage(m));
        idle();
    }

    private File file(String name, byte[] bytes) throws Exception {
        File f = new File(app.getCacheDir(), name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    private static byte[] random(int size) {
        byte[] b = new byte[size];
        // Seeded with the size, so the same size always gives the same bytes, and different sizes
        // give different contents.
        new Random(size).nextBytes(b);
        return b;
    }

    /** A noisy JPEG of well over 300 KB, so the compressor does not pass it through. */
    private File bigJpeg(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(900, 900, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[900 * 900];
        Random r = new Random(1);
        // Opaque random colours (alpha forced to 0xff) leave the JPEG encoder little to squeeze,
        // so the file stays large at quality 100.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xff000000 | r.nextInt(0xffffff);
        bitmap.setPixels(pixels, 0, 900, 0, 0, 900, 900);
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Fails early if the encoder ever produces a small file, since every later size comparison
        // assumes compression was applied.
        assertTrue(f.length() > 300 * 1024);
        return f;
    }

    private File sparse(String name, long length) throws Exception {
        File f = new File(app.getCacheDir(), name);
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            // setLength makes a file of the full length without writing its bytes, so a 200 MiB+
            // file costs little to create.
            raf.setLength(length);
        }
        return f;
    }

    /** The array the page's callback was called with, from the one script evaluated. */
    private JsonArray lastCallbackArgument(String expectedFunction) {
        // Exactly one script must have run; a second callback or none at all fails here, with the
        // scripts shown in the message.
        assertEquals(scripts.toString(), 1, scripts.size());
        String js = scripts.get(0);
        assertTrue(js, js.startsWith(expectedFunction + "(["));
        // Strips the leading "name(" and the trailing ")" to leave the JSON array; for
        // "done([{...}])" with expectedFunction "done" it keeps substring(5, length - 1), which is
        // "[{...}]".
        return JsonParser.parseString(js.substring(expectedFunction.length() + 1, js.length() - 1)).getAsJsonArray();
    }

    private static byte[] fetch(String url) throws Exception {
        // A plain client with no headers of the app's own, so the download shows the file the
        // backend holds at that URL.
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertTrue(url, r.isSuccessful());
            return r.body().bytes();
        }
    }

    private static byte[] uploaded(JsonArray args, int i) throws Exception {
        return fetch(args.get(i).getAsJsonObject().get("ossUrl").getAsString());
    }

    /** Puts a file on the backend stand-in and gives its URL (what a page previews). */
    private String hostOnBackend(String name, byte[] bytes) {
        // Goes through the app's own upload service with the form field "multipartFile", so the
        // URL is one the preview code can fetch; blockingFirst waits for the answer.
        MultipartBody.Part part = MultipartBody.Part.createFormData("multipartFile", name,
                RequestBody.create(MediaType.parse("application/octet-stream"), bytes));
        PictureModel p = HttpsUploadFileManager.INSTANCE.getUploadFileService()
                .uploadFile("en", ApiConfig.uploadFileUrl, part, new HashMapNull()).blockingFirst().getDatas();
        return p.ossUrl;
    }

    private static String dotted(String owner, String name) {
        // Mirrors the expression the app emits for a callback path: dotted("[\"page\",\"files\"]",
        // "done") walks window.page.files and takes its "done"; with "[]" reduce returns window
        // itself, giving window["done"].
        return owner + ".reduce(function(o,k){return o[k];},window)[\"" + name + "\"]";
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        // The first attached fragment of that type; an AssertionError if none is shown, so the
        // test fails with the type's name.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    // ---- J23

    @Test
    public void getPhotoVideoCompressesLargeStillsThenUploadsAllInSelectionOrder() throws Exception {
        File big = bigJpeg("big.jpg");
        byte[] gif = random(400 * 1024), small = random(20 * 1024), clip = random(50 * 1024);
        File gifFile = file("anim.GIF", gif), smallFile = file("small.jpg", small), clipFile = file("clip.mp4", clip);
        // Four picks in a fixed order (large JPEG, GIF, video, small JPEG); the assertions below
        // check the uploads come back in this same order.
        EasyPhotos.setPickedPhotos(Arrays.asList(new Photo("big", null, big.getPath(), "image/jpeg", big.length()),
                new Photo("anim", null, gifFile.getPath(), "image/gif", gif.length),
                new Photo("clip", null, clipFile.getPath(), "video/mp4", clip.length),
                new Photo("small", null, smallFile.getPath(), "image/jpeg", small.length)));
        WebModel m = model("getPhotoVideo", "page.files.done");
        // Three images and one video with a total of four: the selection exactly meets every
        // limit, so nothing is dropped for count.
        m.params.maxCountOfImage = 3;
        m.params.maxCountOfVideo = 1;
        m.params.maxCountTotal = 4;
        send(m);

        // "page.files.done" is split into the owner path ["page","files"] and the function name
        // "done".
        JsonArray args = lastCallbackArgument(dotted("[\"page\",\"files\"]", "done"));
        assertEquals(4, args.size());
        byte[] first = uploaded(args, 0);
        // 0xff 0xd8 is the JPEG start-of-image marker, so the first upload is still a JPEG; being
        // smaller than the source shows it was recompressed.
        assertEquals((byte) 0xff, first[0]);
        assertEquals((byte) 0xd8, first[1]);
        assertTrue(first.length < big.length());
        // gif and small files skip compression; the video is never compressed
        assertArrayEquals(gif, uploaded(args, 1));
        assertArrayEquals(clip, uploaded(args, 2));
        assertArrayEquals(small, uploaded(args, 3));
    }

    @Test
    public void pickFileOffersThePagesTypesAndUploadsTheChosenFile() throws Exception {
        File notes = file("notes.txt", "minutes of the meeting".getBytes("UTF-8"));
        WebModel m = model("pickFile", "done");
        // The page's extensions become MIME types in the same order: txt to text/plain, pdf to
        // application/pdf.
        m.params.pickTypes = Arrays.asList("txt", "pdf");
        send(m);

        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        assertArrayEquals(new String[]{"text/plain", "application/pdf"}, chooser.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        // Answers the chooser with a file Uri, as a document picker would return the user's
        // choice.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        idle();

        // A callback name with no dots gives an empty owner path, so the call lands on
        // window["done"].
        JsonArray args = lastCallbackArgument(dotted("[]", "done"));
        assertEquals("minutes of the meeting", new String(uploaded(args, 0), "UTF-8"));
    }

    @Test
    public void takePhotoVideoOpensTheCameraAndUploadsThePicture() throws Exception {
        WebModel m = model("takePhotoVideo", "cam.done");
        m.params.pickTypes = Arrays.asList("pic");
        send(m);

        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TakeCameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        TakeCameraActivity cam = Robolectric.buildActivity(TakeCameraActivity.class, camera.intent).setup().get();
        JCameraView view = cam.findViewById(R.id.jcameraview);
        // The nonexistent path matters: the activity must ignore a video result when only "pic"
        // was asked for, and must not finish.
        view.recordVideo("/no/video.mp4"); // picture-only: the camera records no video
        assertFalse(cam.isFinishing());
        // A small 64 x 48 bitmap is enough; the camera screen saves it to a file and returns the
        // path under "keyPicData".
        view.takePicture(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());
        Intent data = shadowOf(cam).getResultIntent();
        File pic = new File(data.getStringExtra("keyPicData"));
        assertTrue(pic.isFile());
        // Hands the camera's own result intent back to the requesting activity, so the upload
        // reads the same file the camera wrote.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, data);
        idle();

        JsonArray args = lastCallbackArgument(dotted("[\"cam\"]", "done"));
        assertArrayEquals(Files.readAllBytes(pic.toPath()), uploaded(args, 0));
    }

    private RecordAudioDialogFragment record(File recording, String durationMs) {
        // The duration is set in the metadata shadow for this exact path, so the recording's
        // length check reads durationMs.
        ShadowMediaMetadataRetriever.addMetadata(recording.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        RecordManager.getInstance().setNextRecording(recording);
        send(model("recordAudio", "voice.done"));
        RecordAudioDialogFragment dialog = fragment(RecordAudioDialogFragment.class);
        View root = dialog.getView();
        root.findViewById(R.id.iv_record).performClick(); // start
        root.findViewById(R.id.iv_record).performClick(); // stop
        // Lets the work posted by stopping run, which is where the length check and its toast
        // happen.
        idle();
        return dialog;
    }

    @Test
    public void recordAudioSavesARecordingOfThreeSecondsOrMoreAndUploadsIt() throws Exception {
        byte[] voice = random(8 * 1024);
        // 3000 ms is the shortest length kept; the next test uses 2999 ms to sit one millisecond
        // under it.
        RecordAudioDialogFragment dialog = record(file("voice.mp3", voice), "3000");
        View save = dialog.getView().findViewById(R.id.tv_save);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        idle();

        JsonArray args = lastCallbackArgument(dotted("[\"voice\"]", "done"));
        assertArrayEquals(voice, uploaded(args, 0));
    }

    @Test
    public void recordAudioRejectsARecordingShorterThanThreeSeconds() throws Exception {
        RecordAudioDialogFragment dialog = record(file("short.mp3", random(1024)), "2999");
        assertEquals(app.getString(R.string.text_speak_too_short), ShadowToast.getTextOfLatestToast());
        dialog.getView().findViewById(R.id.tv_save).performClick(); // nothing was kept to save
        idle();
        // The dialog is still attached and no script ran, so a short recording neither uploads nor
        // closes the dialog.
        assertTrue(dialog.isAdded());
        assertTrue(scripts.isEmpty());
    }

    // ---- J22 photos for the page (album -> compress -> upload -> callback)

    private static ArrayList<String> paths(File... files) {
        ArrayList<String> list = new ArrayList<>();
        for (File f : files) list.add(f.getPath());
        return list;
    }

    @Test
    public void photosWhereOneFailsHideTheBarAndTheNextPicksSendOnlyTheirOwn() throws Exception {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("webUrl", "https://page.example/x")).setup().get();
        View bar = page.findViewById(R.id.uploadProgressBar);
        File gone = new File(app.getCacheDir(), "gone.jpg");
        // Only a missing file: the batch fails, and the progress bar must not be left showing.
        PhotoSelectActivity.photoselect.Companion.compressAndUpload(page, paths(gone), webView, model("compressAndUpload", "none"));
        idle();
        assertEquals(View.GONE, bar.getVisibility()); // the picture could not be compressed

        byte[] first = random(20 * 1024), second = random(30 * 1024);
        // One good file and one missing file in the same batch: the callback "first" must never be
        // called.
        PhotoSelectActivity.photoselect.Companion.compressAndUpload(page, paths(file("a.jpg", first), gone), webView, model("compressAndUpload", "first"));
        idle();
        assertTrue(scripts.toString(), scripts.isEmpty()); // one of the two failed: no answer
        // A later batch must answer with its own files only; one result shows nothing from the
        // failed batch carried over.
        PhotoSelectActivity.photoselect.Companion.compressAndUpload(page, paths(file("b.jpg", second)), webView, model("compressAndUpload", "second"));
        idle();
        // lastCallbackArgument also asserts exactly one script ran in this test, which proves
        // "first" was never called.
        JsonArray args = lastCallbackArgument("second");
        assertEquals(1, args.size());
        assertArrayEquals(second, uploaded(args, 0));
    }

    @Test
    public void photoPickedFromDownloadsWithAPathIdIsCompressed() throws Exception {
        // Registers a documents provider under the downloads authority with the provider intent
        // filter, so DocumentsContract treats the picked Uri as a document Uri.
        ProviderInfo downloads = new ProviderInfo();
        downloads.authority = "com.android.providers.downloads.documents";
        downloads.packageName = "com.android.providers.downloads";
        downloads.name = "com.android.providers.downloads.DownloadStorageProvider";
        shadowOf(app.getPackageManager()).addOrUpdateProvider(downloads);
        shadowOf(app.getPackageManager()).addIntentFilterForProvider(new ComponentName(downloads.packageName, downloads.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        File pic = bigJpeg("download.jpg");
        // The screen starts the gallery picker when it is set up; the next line takes that started
        // request to answer it.
        PhotoSelectActivity photo = Robolectric.buildActivity(PhotoSelectActivity.class).setup().get();
        ShadowActivity.IntentForResult gallery = shadowOf(photo).getNextStartedActivityForResult();
        // A downloads document id of the form "raw:" followed by an absolute file path, the form
        // that carries a path instead of a numeric id.
        Uri picked = DocumentsContract.buildDocumentUri(downloads.authority, "raw:" + pic.getPath());
        shadowOf(photo).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        assertTrue(photo.isFinishing());
        // The result is read back from SpHelper under "base64", decoded with flags 0
        // (Base64.DEFAULT).
        byte[] sent = android.util.Base64.decode(SpHelper.getString("base64"), 0);
        assertEquals((byte) 0xd8, sent[1]); // a JPEG, smaller than the picture
        assertTrue(sent.length < pic.length());
    }

    // ---- J24

    @Test
    public void previewFileDownloadsTheRemoteFileAndOffersToOpenIt() throws Exception {
        byte[] pdf = random(5000);
        WebModel m = model("previewFile", null);
        // The file is put on the backend first, so the preview downloads something real; fileSize
        // is passed as a string.
        m.params.url = hostOnBackend("report.pdf", pdf);
        m.params.fileName = "report.pdf";
        m.params.fileSize = "5000";
        send(m);

        Intent started = shadowOf(activity).getNextStartedActivity();
        // A name that does not end in txt goes to the general file preview, not the text preview.
        assertEquals(PreviewFileActivity.class.getName(), started.getComponent().getClassName());
        PreviewFileActivity preview = Robolectric.buildActivity(PreviewFileActivity.class, started).setup().get();
        assertEquals("report.pdf", ((TextView) preview.findViewById(R.id.tv_file_name)).getText().toString());
        View download = preview.findViewById(R.id.tv_download);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        idle();

        assertEquals(View.GONE, download.getVisibility());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.tv_open_with_other).getVisibility());
        // getLocalPath gives where the download was saved for this URL and name, so the saved
        // bytes can be compared with the hosted ones.
        String local = FileReader.INSTANCE.getLocalPath(preview, m.params.url, "report.pdf");
        assertArrayEquals(pdf, Files.readAllBytes(new File(local).toPath()));
    }

    @Test
    public void previewFileOfATxtNameShowsTheTextPreview() throws Exception {
        WebModel m = model("previewFile", null);
        m.params.url = hostOnBackend("notes.txt", "line one\nline two".getBytes("UTF-8"));
        // An upper-case ".TXT" still routes to the text preview, so the extension match ignores
        // case.
        m.params.fileName = "notes.TXT";
        // 17 is the byte length of "line one\nline two": 8 + 1 + 8.
        m.params.fileSize = "17";
        send(m);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewTxtActivity.class.getName(), started.getComponent().getClassName());
        PreviewTxtActivity txt = Robolectric.buildActivity(PreviewTxtActivity.class, started).setup().get();
        // Lets the text download and display finish before the title and saved file are checked.
        idle();
        assertEquals("notes.TXT", ((TextView) txt.findViewById(R.id.tv_title)).getText().toString());
        String local = FileReader.INSTANCE.getLocalPath(txt, m.params.url, "notes.TXT");
        assertEquals("line one\nline two", new String(Files.readAllBytes(new File(local).toPath()), "UTF-8"));
    }

    /** The device's visualizer limits (Robolectric's Visualizer has none); counts the visualizers released. */
    @Implements(Visualizer.class)
    public static class VisualizerWithRanges extends ShadowVisualizer {
        /**
         * A count of native_release calls, reset by the test that reads it, since the field is
         * static and outlives each test.
         */
        static int released;
        @Implementation protected static int[] getCaptureSizeRange() { return new int[]{128, 1024}; }
        @Implementation protected static int getMaxCaptureRate() { return 20000; }
        @Implementation protected void native_release() { released++; }
    }

    /** The device's MediaPlayer: stop() before a source is prepared throws (Robolectric's only logs it). */
    @Implements(MediaPlayer.class)
    public static class MediaPlayerAsOnDevice extends ShadowMediaPlayer {
        @Implementation protected void _stop() {
            // A stop in IDLE, INITIALIZED or ERROR throws here, so a test using this shadow passes
            // only if no stop reaches the player in those states.
            if (EnumSet.of(State.IDLE, State.INITIALIZED, State.ERROR).contains(getState())) throw new IllegalStateException("stop in " + getState());
            super._stop();
        }
    }

    @Test
    @Config(shadows = VisualizerWithRanges.class)
    public void previewAudioShowsTheDialogThatPlaysTheUrl() {
        WebModel m = model("previewAudio", null);
        m.params.url = hostOnBackend("talk.mp3", random(2048));
        m.params.fileSize = "2 KB";
        // Registers a 2000 ms duration with no preparation delay for this URL, so the shadow
        // player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m.params.url), new ShadowMediaPlayer.MediaInfo(2000, 0));
        send(m);

        AudioPreviewDialogFragment dialog = fragment(AudioPreviewDialogFragment.class);
        // The dialog is handed the URL through its arguments under "url".
        assertEquals(m.params.url, dialog.getArguments().getString("url"));
        assertFalse(dialog.getPlaying());
        dialog.audioView.performClick();
        assertTrue(dialog.getPlaying());
    }

    @Test
    @Config(shadows = VisualizerWithRanges.class)
    public void closingTheAudioPreviewReleasesThePlayersVisualizer() {
        WebModel m = model("previewAudio", null);
        m.params.url = hostOnBackend("talk.mp3", random(2048));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m.params.url), new ShadowMediaPlayer.MediaInfo(2000, 0));
        send(m);
        AudioPreviewDialogFragment dialog = fragment(AudioPreviewDialogFragment.class);
        dialog.audioView.performClick();
        // Reset after playback starts, so only releases caused by dismissing are counted; exactly
        // one must follow.
        VisualizerWithRanges.released = 0;
        dialog.dismiss();
        idle();
        assertEquals(1, VisualizerWithRanges.released);
    }

    @Test
    @Config(shadows = {VisualizerWithRanges.class, MediaPlayerAsOnDevice.class})
    public void anAudioPreviewThatCannotPlayStopsAndClosesCleanly() {
        WebModel m = model("previewAudio", null);
        m.params.url = hostOnBackend("notes.mp3", random(2048));
        // setDataSource throws this IOException for this URL, putting the player in a failure
        // state from the first tap.
        ShadowMediaPlayer.addException(DataSource.toDataSource(m.params.url), new IOException("not a sound the player reads"));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every MediaPlayer created, so the test can check the first
        // player's final state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        send(m);
        AudioPreviewDialogFragment dialog = fragment(AudioPreviewDialogFragment.class);
        dialog.audioView.performClick(); // play: the file cannot be read
        dialog.audioView.performClick(); // stop
        assertFalse(dialog.getPlaying());
        dialog.dismiss();
        idle();
        // END is the state after release(), so the player made for the failed file was released
        // when the dialog closed.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void previewVideoPlaysTheUrlAndClosesOnATap() throws Exception {
        WebModel m = model("previewVideo", null);
        m.params.url = hostOnBackend("clip.mp4", random(4096));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m.params.url), new ShadowMediaPlayer.MediaInfo(4000, 0));
        send(m);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewVideoActivity.class.getName(), started.getComponent().getClassName());
        PreviewVideoActivity video = Robolectric.buildActivity(PreviewVideoActivity.class, started).setup().get();
        // The player view's URL is held in BaseVideoView's private mUrl field, read by reflection.
        Field url = BaseVideoView.class.getDeclaredField("mUrl");
        url.setAccessible(true);
        assertEquals(m.params.url, url.get(video.findViewById(R.id.player)));
        // A tap anywhere on the root view closes the preview.
        video.findViewById(R.id.root_view).performClick();
        assertTrue(video.isFinishing());
    }

    // ---- voice input (MyVoiceView)

    /** What the voice view told its host and the recorder, in order. */
    static final class VoiceLog implements VoiceViewCallback, VoiceOprCallback {
        /**
         * The host's and the recorder's calls go into one list, so their order relative to each
         * other is checked too.
         */
        final List<String> calls = new ArrayList<>();
        @Override public void onSendMessage(String message) { calls.add("send " + message); }
        @Override public void onCancel() { calls.add("cancel"); }
        @Override public void onVoiceStart() { calls.add("start"); }
        @Override public void onVoiceCancel() { calls.add("voiceCancel"); }
        @Override public void onVoiceSend() { calls.add("voiceSend"); }
    }

    /** The voice view at the foot of the screen, laid out, holding the text "hello". */
    private MyVoiceView voiceView(VoiceLog log) {
        FrameLayout screen = new FrameLayout(activity);
        MyVoiceView voice = new MyVoiceView(activity);
        // Placed at the foot of a full-screen frame, so the view is well below the top of the
        // screen and view and screen coordinates differ.
        screen.addView(voice, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        activity.setContentView(screen);
        voice.setViewCallback(log);
        voice.setOprCallback(log);
        // "hello" is the text the voice view sends; the tests expect it back as "send hello".
        voice.setResultText(activity, "hello");
        idle();
        return voice;
    }

    /** A finger at screen point (x, y), handed to the window. */
    private void touch(int action, float[] at) {
        // Down and event time are both now, with no meta state; the coordinates are screen
        // positions from screenPoint.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, at[0], at[1], 0);
        // Dispatched to the decor view, so the touch goes through the normal view hierarchy rather
        // than straight to the voice view.
        activity.getWindow().getDecorView().dispatchTouchEvent(e);
        // The event is recycled once dispatched, returning it to MotionEvent's pool.
        e.recycle();
    }

    private static float[] screenPoint(View v, float dx, float dy) {
        int[] at = new int[2];
        // getLocationOnScreen gives the view's top-left corner, to which the offsets are added.
        v.getLocationOnScreen(at);
        return new float[]{at[0] + dx, at[1] + dy};
    }

    private static float[] centre(View v) {
        return screenPoint(v, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    @Test
    public void voicePressedBesideTheTalkButtonAndReleasedOnItIsSent() {
        VoiceLog log = new VoiceLog();
        MyVoiceView voice = voiceView(log);
        // Four pixels in from the voice view's corner: inside the view but off the talk button.
        float[] corner = screenPoint(voice, 4, 4); // on the view itself, which is not at the screen's top
        assertTrue(corner[1] > 100);
        touch(MotionEvent.ACTION_DOWN, corner);
        // Released on the talk button after a press elsewhere: the text is sent, with no start or
        // voice callbacks.
        touch(MotionEvent.ACTION_UP, centre(voice.getChatBottomBtn()));
        assertEquals(Arrays.asList("send hello"), log.calls);
    }

    @Test
    public void voiceHeldPastSixtySecondsIsSentOnce() {
        VoiceLog log = new VoiceLog();
        float[] talk = centre(voiceView(log).getChatBottomBtn());
        touch(MotionEvent.ACTION_DOWN, talk);
        // Advances the main looper past 60 seconds while the finger is still down; the text must
        // be sent once by itself.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("start", "send hello"), log.calls);
        touch(MotionEvent.ACTION_UP, talk);
        // The release after the automatic send adds only "voiceSend", with no second "send hello".
        assertEquals(Arrays.asList("start", "send hello", "voiceSend"), log.calls);
    }

    @Test
    public void voiceWhoseGestureTheParentTakesOverIsCancelledNotSentLater() {
        VoiceLog log = new VoiceLog();
        float[] talk = centre(voiceView(log).getChatBottomBtn());
        touch(MotionEvent.ACTION_DOWN, talk);
        touch(MotionEvent.ACTION_CANCEL, talk); // what a scrolling parent that takes the gesture over delivers
        // Waiting past 60 seconds after the cancel must add nothing, so the timed send was
        // withdrawn with the gesture.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("start", "voiceCancel", "cancel"), log.calls);
    }

    // ---- rules

    @Test
    public void filesOver200MbAreDroppedWithAToastOnBothRoutes() throws Exception {
        // One byte over LIMIT: 209,715,201 bytes.
        File tooBig = sparse("huge.zip", LIMIT + 1);
        WebModel pick = model("pickFile", "done");
        send(pick);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(tooBig)));
        idle();
        // The chooser route shows the plain too-large message.
        assertEquals(app.getString(R.string.text_file_is_too_large), ShadowToast.getTextOfLatestToast());

        File video = sparse("long.mp4", LIMIT + 1);
        EasyPhotos.setPickedPhotos(Arrays.asList(new Photo("long", null, video.getPath(), "video/mp4", video.length())));
        send(model("getPhotoVideo", "done"));
        // The album route prefixes the message with the file's name, "long.mp4".
        assertTrue(ShadowToast.showedToast("long.mp4" + app.getString(R.string.text_file_is_too_large)));
        // Neither route calls back to the page with the dropped file.
        assertTrue(scripts.isEmpty());
    }

    @Test
    public void pickFileCompressesOnlyLargeStillImages() throws Exception {
        byte[] gif = random(400 * 1024);
        List<File> picks = Arrays.asList(bigJpeg("photo.jpg"), file("big.gif", gif));
        byte[][] sent = new byte[2][];
        for (int i = 0; i < 2; i++) {
            // Cleared each round because lastCallbackArgument requires exactly one script.
            scripts.clear();
            send(model("pickFile", "done"));
            ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picks.get(i))));
            idle();
            sent[i] = uploaded(lastCallbackArgument(dotted("[]", "done")), 0);
        }
        // The large JPEG shrinks, while the 400 KB GIF is uploaded byte for byte.
        assertTrue(sent[0].length < picks.get(0).length());
        assertArrayEquals(gif, sent[1]);
    }

    @Test
    public void anUploadForAPageWithoutACallbackStillEndsTheLoading() throws Exception {
        // A model with no callback, sent straight to the upload step.
        new JsCallbackProcess(activity, webView).uploadFile(file("note.txt", random(64)), model("pickFile", null));
        idle();
        // The loading indicator must be hidden even though no page callback is made.
        assertFalse(LoadingManager.getInstance().isShowing());
    }

    @Test
    public void theCallbackPathMayBeDotted() {
        PictureModel p = new PictureModel();
        p.id = "7";
        JsCallbackProcess callbacks = new JsCallbackProcess(activity, webView);
        callbacks.callJs(webView, "a.b.fn", Arrays.asList(p));
        callbacks.callJs(webView, "fn", Arrays.asList(p));
        // The exact argument text: a one-element array in which the unset ossKey and ossUrl appear
        // as null, in the order ossKey, ossUrl, id.
        String args = "([{\"ossKey\":null,\"ossUrl\":null,\"id\":\"7\"}])";
        // "a.b.fn" becomes the owner path ["a","b"] and the name "fn"; the plain "fn" gets the
        // empty path.
        assertEquals(dotted("[\"a\",\"b\"]", "fn") + args, scripts.get(0));
        assertEquals(dotted("[]", "fn") + args, scripts.get(1));
        assertNotEquals(scripts.get(0), scripts.get(1));
    }
}
