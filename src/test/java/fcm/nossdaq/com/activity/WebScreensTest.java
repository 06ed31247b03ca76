/*
 * Tests the app's WebView screens. The main screen loads its EX_PARAM_STR URL, shows a loading
 * overlay between page start and finish, loads ordinary links into the same WebView and turns an
 * "ar" link into ARBomulActivity with the query parameters as extras. WebActivity loads a given
 * URL, or builds a quiz URL from AR extras, and back closes it only when it is not the root.
 * SubWebActivity loads its URL and back goes back in the page; the main screen exits on a second
 * back press.
 */
package fcm.nossdaq.com.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fcm.nossdaq.com.Const;
import fcm.nossdaq.com.R;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private WebViewActivity main() {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra(BaseActivity.EX_PARAM_STR, "https://arhunt.example/map");
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /**
     * Builds the screen from the intent that `from` last started, so the intent the app made is
     * used as is.
     */
    private static <T extends BaseActivity> T open(Class<T> screen, BaseActivity from) {
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static WebView webView(BaseActivity screen) {
        return screen.findViewById(R.id.webView);
    }

    @Test
    public void theMainScreenLoadsItsUrlShowsLoadingAndOpensTheArScreenFromALink() {
        WebViewActivity main = main();
        WebView web = webView(main);
        assertEquals("https://arhunt.example/map", shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, "https://arhunt.example/map", null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_loading).getVisibility());
        client.onPageFinished(web, "https://arhunt.example/map");
        assertEquals(View.GONE, main.findViewById(R.id.fl_loading).getVisibility());

        // An ordinary link is handled in place: true is returned and the URL is loaded into the
        // same WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://arhunt.example/next?mode=m2"));
        assertEquals("https://arhunt.example/next?mode=m2", shadowOf(web).getLastLoadedUrl());

        // The query parameters mode and id1 to id6 become extras of the same names on the AR
        // intent.
        client.shouldOverrideUrlLoading(web, "https://arhunt.example/ar?mode=m1&id1=a&id2=b&id3=c&id4=10&id5=30&id6=5");
        Intent ar = shadowOf(main).getNextStartedActivity();
        assertEquals(ARBomulActivity.class.getName(), ar.getComponent().getClassName());
        assertEquals("m1", ar.getStringExtra("mode"));
        assertEquals("c", ar.getStringExtra("id3"));
        assertEquals("5", ar.getStringExtra("id6"));

    }

    @Test
    public void webActivityLoadsItsUrlOrTheQuizAndBackClosesItWhenNotRoot() {
        WebViewActivity main = main();
        // true marks the new screen as root, so back leaves it open.
        main.startWebActivity("https://arhunt.example/page", true);
        WebActivity root = open(WebActivity.class, main);
        assertEquals("https://arhunt.example/page", shadowOf(webView(root)).getLastLoadedUrl());
        root.onBackPressed();
        assertFalse(root.isFinishing());

        Intent fromAr = new Intent(app, WebActivity.class).putExtra("mode", "m1").putExtra("id1", "a").putExtra("id6", "5");
        WebActivity quiz = Robolectric.buildActivity(WebActivity.class, fromAr).setup().get();
        // Only the extras present are appended: mode, id1 and id6 give WEB_URL +
        // "?mode=m1&id1=a&id6=5".
        assertEquals(Const.WEB_URL + "?mode=m1&id1=a&id6=5", shadowOf(webView(quiz)).getLastLoadedUrl());
        quiz.onBackPressed();
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void subWebLoadsTheUrlAndBackGoesBackInThePage() {
        WebViewActivity main = main();
        SubWebActivity.startNewWebActivity(main, "Notice", "https://arhunt.example/notice");
        SubWebActivity sub = open(SubWebActivity.class, main);
        WebView web = webView(sub);
        assertEquals("https://arhunt.example/notice", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://arhunt.example/notice", null);
        assertEquals(View.VISIBLE, sub.findViewById(R.id.fl_loading).getVisibility());

        // With history available, the back key calls goBack once instead of closing the screen.
        shadowOf(web).setCanGoBack(true);
        sub.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(sub.isFinishing());
    }

    @Test
    public void oneBackPressWarnsAndASecondExits() {
        WebViewActivity main = main();
        // The first press only shows a toast.
        main.onBackPressed();
        assertEquals("뒤로 가기 버튼을 한 번 더 누르면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // checkExit turns System.exit into a SecurityException so the second press cannot end the
        // test JVM; the empty checkPermission allows everything else, including removing the
        // manager afterwards.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The second press reaches System.exit; "exit 0" is only the assertion's failure
            // message, not a check of the status.
            assertThrows("exit 0", SecurityException.class, main::onBackPressed);
        } finally {
            // Removed in finally so later tests run without the exit trap.
            System.setSecurityManager(null);
        }
        assertTrue(main.isFinishing());
    }
}
