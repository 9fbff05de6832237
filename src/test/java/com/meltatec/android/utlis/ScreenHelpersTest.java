/*
 * Checks, under Robolectric, the small helpers the screens share: token expiry, connectivity,
 * launcher badge broadcasts, record date text, data-URL pictures, web page titles, a two-button
 * dialog, long toasts, a phone text watcher and document-URI path resolution. Each test calls a
 * helper directly, then reads the result from Robolectric's shadows (package manager, connectivity
 * manager, broadcast list, latest dialog, latest toast, main looper) instead of from a device.
 */
package com.meltatec.android.utlis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.meltatec.android.view.X5WebView;

import dialog.CommonDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Rules of the helpers the screens use: token expiry, network state, badges, dates, pictures, titles, dialogs, toasts, the phone field, picked files. */
@RunWith(RobolectricTestRunner.class)
public class ScreenHelpersTest {
    /**
     * Robolectric builds a fresh application for each test, and every helper here is given that
     * application as its context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void tokenExpiryFromSecondsOrFromTheStoredTime() {
        // With true, the int argument is read as an expiry in epoch seconds, so one second in the
        // past counts as expired and an hour ahead does not.
        long nowSeconds = System.currentTimeMillis() / 1000;
        assertTrue(TimeUtils.isExpired((int) (nowSeconds - 1), true));
        assertFalse(TimeUtils.isExpired((int) (nowSeconds + 3600), true));
        // With false, the same 0 argument gives three different answers, so the millisecond time
        // stored under expireTimeKey decides; nothing stored counts as expired.
        assertTrue("nothing stored counts as expired", TimeUtils.isExpired(0, false));
        // A stored expiry one minute ahead reads as valid and one millisecond behind reads as
        // expired, so the stored value is compared against the current clock in milliseconds.
        SpHelper.putLong(AppKeys.expireTimeKey, System.currentTimeMillis() + 60_000);
        assertFalse(TimeUtils.isExpired(0, false));
        SpHelper.putLong(AppKeys.expireTimeKey, System.currentTimeMillis() - 1);
        assertTrue(TimeUtils.isExpired(0, false));
    }

    @Test
    public void networkFollowsTheActiveNetwork() {
        // Robolectric's default active network is connected, so this first check holds without any
        // setup.
        assertTrue(NetworkUtils.isConnected());
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is replaced by a Wi-Fi network in the DISCONNECTED state, and all
        // three helpers then report false, so they read the active network's state and not just
        // whether one exists.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(NetworkUtils.isConnected());
        assertFalse(NetworkUtils.isNetworkAvailable());
        assertFalse(NetworkUtils.isNetworkConnected());
    }

    @Test
    public void badgeCountIsBroadcastForTheLauncherAndNeverNegative() {
        // The class name put into the broadcast is the activity answering MAIN/LAUNCHER, so the
        // shadow package manager has to be given such an activity and filter first.
        ComponentName launcher = new ComponentName(context, "com.meltatec.android.activity.ShowAgreementActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        BadgeUtils.setBadgeCount(3, context);
        // A negative count is still broadcast, clamped to zero, so two badge broadcasts are
        // expected.
        BadgeUtils.setBadgeCount(-1, context);

        List<Intent> badges = new ArrayList<>();
        // Only intents carrying the badge action are kept, so any other broadcast the app sends
        // does not disturb the count or the order.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (BadgeUtils.ACTION_BADGE_COUNT_UPDATE.equals(sent.getAction())) {
                badges.add(sent);
            }
        }
        assertEquals(2, badges.size());
        // A default of -9 means a missing extra fails the check instead of passing as 0.
        assertEquals(3, badges.get(0).getIntExtra("badge_count", -9));
        assertEquals(0, badges.get(1).getIntExtra("badge_count", -9));
        assertEquals(launcher.getClassName(), badges.get(1).getStringExtra("badge_count_class_name"));
    }

    @Test
    public void recordDateIsDateAndTime() {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, hence Calendar.MARCH; the expected text is
        // year-month-day with 24-hour time, and every single-digit field is padded to two digits.
        calendar.set(2024, Calendar.MARCH, 5, 7, 8, 9);
        assertEquals("2024-03-05 07:08:09", DateFormatter.format(calendar.getTime()));
    }

    @Test
    public void dataUrlPictureIsStoredForSharing() throws Exception {
        // The base64 payload after the comma decodes to the bytes 1, 2, 3, which the helper writes
        // to a file whose path it returns; an empty input returns an empty path.
        String path = ImageUtils.getLocalPath("data:image/png;base64,AQID");
        assertArrayEquals(new byte[]{1, 2, 3}, java.nio.file.Files.readAllBytes(new java.io.File(path).toPath()));
        assertEquals("", ImageUtils.getLocalPath(""));
    }

    @Test
    public void pageTitleGoesToTheTitleViewUnlessItIsAUrl() {
        // The chrome client's onReceivedTitle is called by hand, as the web engine would call it
        // when a page loads.
        X5WebView webView = new X5WebView(context);
        TextView title = new TextView(context);
        final List<String> reported = new ArrayList<>();
        webView.setTvTitle(title);
        webView.setCallBack(new X5WebView.CallBack() {
            @Override
            public void setWebTitle(String t) {
                reported.add(t);
            }
        });
        webView.getWebChromeClient().onReceivedTitle(webView, "Notices");
        // The URL-like title is not shown in the title view, so the view keeps the first title,
        // but the callback still receives both titles.
        webView.getWebChromeClient().onReceivedTitle(webView, "https://example.org/page");
        assertEquals("Notices", title.getText().toString());
        assertEquals(2, reported.size());
    }

    @Test
    public void commonDialogAnswersWithTheButtonChosen() {
        // setup() takes the activity through to resumed, so the dialog has a window to show in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> answers = new ArrayList<>();
        new CommonDialog().showDialog(activity, "Title", "Message", "Yes", "No", new CommonDialog.ButtonCallback() {
            @Override
            public void onPositiveClick() {
                answers.add("yes");
            }

            @Override
            public void onNegativeClick() {
                answers.add("no");
            }
        });
        // ShadowAlertDialog records the dialog shown last, and that is how the test reaches
        // CommonDialog's buttons.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Draining the main looper lets any work posted by the click run before the answers are
        // read; only the negative callback may have fired.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[no]", answers.toString());
    }

    @Test
    public void longToastsStayLong() {
        ToastUtils.showLongText("Saved");
        // The looper is idled before the toast is read, so a toast shown through the main thread
        // is already recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void phoneFieldKeepsItsDigitsOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppCompatEditText phone = new AppCompatEditText(activity);
        // The watcher gets the field and 5; the expected text shows that spaces set into the field
        // are removed and only the digits remain.
        phone.addTextChangedListener(new InputTextWatcher(phone, 5));
        phone.setText("138 0013 8000");
        assertEquals("13800138000", phone.getText().toString());
    }

    /** Makes [authority] a documents provider, as the system's are. */
    private void documentsProvider(String authority) {
        // A documents provider is recognised by its PROVIDER_INTERFACE intent filter, so adding
        // the ProviderInfo alone is not enough; the package and class names come from the
        // authority only to make them distinct.
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        info.packageName = authority;
        info.name = authority + ".Provider";
        shadowOf(context.getPackageManager()).addOrUpdateProvider(info);
        shadowOf(context.getPackageManager()).addIntentFilterForProvider(new ComponentName(info.packageName, info.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
    }

    @Test
    public void pickedDownloadOrDocumentResolvesToItsPath() {
        // Both authorities must exist as documents providers before URIs built for them are
        // treated as document URIs.
        documentsProvider("com.android.providers.downloads.documents");
        documentsProvider("com.android.providers.media.documents");
        // A raw: document id from the downloads provider carries the file path itself, and that
        // path comes back unchanged.
        Uri raw = DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "raw:/storage/emulated/0/Download/a.pdf");
        assertEquals("/storage/emulated/0/Download/a.pdf", UriPathUtils.getFilePath(context, raw));

        ContentValues file = new ContentValues();
        file.put(MediaStore.MediaColumns.DISPLAY_NAME, "b.pdf");
        file.put(MediaStore.MediaColumns.RELATIVE_PATH, "Documents/");
        file.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
        // A real MediaStore row is inserted so that both the media form "document:<id>" and the
        // downloads form "msf:<id>" can be resolved by querying it; both must give the same path.
        long id = ContentUris.parseId(context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), file));
        Uri document = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "document:" + id);
        String path = UriPathUtils.getFilePath(context, document);
        // Only the relative folder, the name prefix and the extension are checked, which leaves
        // the storage root to the shadow.
        assertTrue(path, path.contains("/Documents/b") && path.endsWith(".pdf"));
        Uri download = DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "msf:" + id);
        assertEquals(path, UriPathUtils.getFilePath(context, download));
    }
}
