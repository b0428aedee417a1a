/*
 * Delivers data messages straight to the Firebase messaging service through onMessageReceived and
 * checks what each kind causes. A notice pops up at the next MainActivity start and stays in the
 * notice list, a plain message posts a notification, and an update message sets a flag in
 * app_pref. A new token must reach a registration server. message builds every one the same way,
 * with title, content and url URL-encoded and comboType chosen by the caller.
 */
package com.bravitra.agplove53.y2014.sejongbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.bravitra.agplove53.y2014.sejongbus.fcm.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import app.db.BookMarkDb;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

    /**
     * Only the texts are URL-encoded in UTF-8, while comboType goes in raw; the Notice screen
     * later shows the title decoded, so the service decodes them. Every message carries the same
     * url.
     */
    private static RemoteMessage message(String comboType, String title, String content) throws Exception {
        return new RemoteMessage.Builder("server")
                .addData("comboType", comboType)
                .addData("title", URLEncoder.encode(title, "UTF-8"))
                .addData("content", URLEncoder.encode(content, "UTF-8"))
                .addData("url", URLEncoder.encode("https://bis.sejong.go.kr", "UTF-8"))
                .build();
    }

    @Test
    public void aNoticeMessagePopsUpAtTheNextStartAndListsUntilRead() throws Exception {
        installRouteDb();
        // create runs the service's onCreate before any message is delivered to it.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // comboType Y is a notice: it is not shown at once but at the next MainActivity start.
        service.onMessageReceived(message("Y", "노선 개편 안내", "900번 노선이 바뀝니다."));

        MainActivity main = app.start(MainActivity.class, new Intent());
        // The notice appears only after MainActivity has settled, and follow then moves on to the
        // Notice screen it opened.
        AppDriver.settle(500);
        assertTrue(app.follow());
        assertTrue(app.current instanceof Notice);
        assertTrue(app.texts().contains("노선 개편 안내"));
        // btnRead marks the notice read in the bookmark DB's notice table, checked below through
        // readYn.
        app.current.findViewById(R.id.btnRead).performClick();
        AppDriver.settle(500);
        BookMarkDb db = BookMarkDb.getInstance(context);
        try (Cursor c = db.database.rawQuery("SELECT readYn FROM " + db.noticeTable, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Y", c.getString(0));
        }

        // After being read, the notice is still listed in NoticeList, as the last assertion
        // requires.
        main.navigationView.getMenu().performIdentifierAction(R.id.menuNotice, 0);
        assertTrue(app.follow());
        assertTrue(app.current instanceof NoticeList);
        AppDriver.settle(800);
        assertTrue(app.texts().contains("노선 개편 안내"));
    }

    @Test
    public void aPlainMessageNotifiesAndAnUpdateMessageSetsTheFlag() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // comboType N must post exactly one notification.
        service.onMessageReceived(message("N", "알림", "내일 첫차가 늦습니다."));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        // UY carries empty texts; all it must do is set APP_UPDATE in app_pref, read back with
        // false as the default.
        service.onMessageReceived(message("UY", "", ""));
        assertTrue(context.getSharedPreferences("app_pref", Context.MODE_PRIVATE).getBoolean("APP_UPDATE", false));
    }

    @Test
    public void aNewTokenReachesTheRegistrationServer() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // nanoTime makes the token new for each run, so an entry left on the server by an earlier
        // run cannot satisfy the check.
        String token = "token-" + System.nanoTime();
        service.onNewToken(token);
        // The server's list is fetched again on each poll for up to 10000, until it holds the line
        // "sejongbus", a tab, then the token.
        assertTrue(AppDriver.waitFor(() -> registered().contains("sejongbus\t" + token), 10000));
    }

    /**
     * Any failure while reading the server gives an empty string, so an unreachable server makes
     * waitFor time out instead of throwing.
     */
    private static String registered() {
        try (InputStream in = new URL("http://bus-server.example/fcm/fcm_common_reg.php").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
