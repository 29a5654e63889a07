/*
 * Tests MainActivity after a login made with loginAs: switching tabs and the two-press back exit,
 * the Mine tab sending an incomplete profile to base info, syncing the city list, and offering and
 * downloading a newer version. Two helpers read the cached user and the fragment shown in the
 * container. The update test runs DownloadApkService by hand from the intent the app started,
 * because Robolectric only records startService calls.
 */
package com.yn.oblerex.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.activity.login.loginReg.LoginRegActivityTest;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.article.ArticlesFragment;
import com.yn.oblerex.activity.mine.MineFragment;
import com.yn.oblerex.activity.recommend.RecommendFragment;
import com.yn.oblerex.activity.single.SingleFragment;
import com.yn.oblerex.activity.userInfo.SetBaseInfoActivity;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.data.DataManagerImpl;
import com.yn.oblerex.data.bean.BaseUser;
import com.yn.oblerex.net.MyNetReq;
import com.yn.oblerex.service.DownloadApkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestCase {


    private static BaseUser cachedUser() {
        // Reads the cached user synchronously, so awaits can poll it.
        return new DataManagerImpl().getCacheStore().getUser().toBlocking().first();
    }

    private static Fragment shownTab(MainActivity main) {
        // The tab on show is whichever fragment currently sits in R.id.container.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void tabsSwitchOnceTheUserIsRefreshedAndBackTwiceLeaves() {
        loginAs("13900000621", "pass0621");
        // The profile is completed on the server; the copy kept at login still says incomplete.
        new MyNetReq().request(false, AppConfig.apiBaseUrl + "User/saveUserInfo",
                "for_who=1", "height=180", "weight=72", "age=25", "complexion=2").toBlocking().first();
        MainActivity main = startApp();
        // The cached copy says incomplete, so getIsComplete rising above 0 shows that MainActivity
        // fetched the user again from the server.
        await("user info refreshed", () -> cachedUser().getIsComplete() > 0);
        assertTrue(shownTab(main) instanceof RecommendFragment);

        click(main.findViewById(R.id.rb_single));
        assertTrue(shownTab(main) instanceof SingleFragment);
        // The single items tab's TabLayout may not exist yet right after the click, hence the null
        // check. Five categories are expected.
        await("the items tab's categories", () -> {
            TabLayout tabs = main.findViewById(R.id.tab_single);
            return tabs != null && tabs.getTabCount() == 5;
        });
        click(main.findViewById(R.id.rb_articles));
        assertTrue(shownTab(main) instanceof ArticlesFragment);
        click(main.findViewById(R.id.rb_mine));
        // Mine is awaited rather than asserted at once. Opening it depends on the refreshed,
        // complete profile awaited above.
        await("mine tab", () -> shownTab(main) instanceof MineFragment);
        click(main.findViewById(R.id.rb_recommend));
        assertTrue(shownTab(main) instanceof RecommendFragment);

        // The first back press only shows the main_press_back toast and keeps the activity. The
        // second press finishes it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.main_press_back), toastText());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void mineTabAsksAnIncompleteProfileForItsBaseInfo() {
        loginAs("13900000623", "pass0623");
        MainActivity main = startApp();

        click(main.findViewById(R.id.rb_mine));
        awaitStarted(SetBaseInfoActivity.class);
        // With an incomplete profile, the Mine click leads to SetBaseInfoActivity and the Mine
        // fragment is not put in the container.
        assertFalse(shownTab(main) instanceof MineFragment);
    }

    @Test
    public void citiesAreSynced() {
        loginAs("13900000625", "pass0625");
        assertTrue(startApp() instanceof MainActivity);

        await("city list stored",
                () -> !new DataManagerImpl().getUserLocalStore().getCities().toBlocking().first().isEmpty());
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() {
        // External storage is marked as mounted so the download has somewhere to write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loginAs("13900000627", "pass0627");
        assertTrue(startApp() instanceof MainActivity);

        await("update offered", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));

        // The recorded service intent must name DownloadApkService. The test then creates the
        // service and calls onStartCommand with flags 0 and start id 1.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadApkService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(DownloadApkService.class, service).create().startCommand(0, 1);
        // A null download thread is taken as the download having finished.
        await("apk downloaded", () -> DownloadApkService.getThread() == null);

        File apk = new File(Environment.getExternalStorageDirectory(), "download/uullnn_android.apk");
        // The file must be non-empty at download/uullnn_android.apk under external storage.
        assertTrue(apk.length() > 0);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification posted under id 6018 carries the completed text in its android.text
        // extra.
        assertEquals("下载完成", shadowOf(nm).getNotification(6018).extras.getString("android.text"));
    }
}
