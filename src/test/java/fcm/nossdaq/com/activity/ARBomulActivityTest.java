/*
 * Tests the AR treasure screen, which receives mode and id1 to id6 as extras. Sensor listeners are
 * registered only after the opening dialog is confirmed; each orientation event (heading, pitch)
 * decides whether the treasure view is visible, using a heading window of id4 plus or minus id5
 * and a pitch window of id6 plus or minus 10. Tapping the visible treasure plays a sound, opens
 * the quiz with the same extras, shows a toast and finishes, removing the sensor listeners, which
 * also happens when the screen is closed.
 */
package fcm.nossdaq.com.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;

import fcm.nossdaq.com.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ARBomulActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = app.getSystemService(SensorManager.class);
    /**
     * Kept so shown() can send events from the same orientation sensor the activity listens to.
     */
    private final Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);

    @Before
    public void setUp() {
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        shadowOf(sensors).addSensor(orientation);
        // Gives every data source an empty MediaInfo so the shadow MediaPlayer accepts whatever
        // source the activity sets.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /**
     * hd, lr and hh fill id4, id5 and id6 as decimal strings.
     */
    private ARBomulActivity start(String hd, String lr, String hh) {
        Intent intent = new Intent(app, ARBomulActivity.class).putExtra("mode", "m1").putExtra("id1", "a")
                .putExtra("id2", "b").putExtra("id3", "gold.png").putExtra("id4", hd).putExtra("id5", lr).putExtra("id6", hh);
        return Robolectric.buildActivity(ARBomulActivity.class, intent).setup().get();
    }

    /**
     * Clicks a button of the latest AlertDialog, then idles the main looper so work posted by the
     * click runs before the test checks.
     */
    private void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * values[0] is the heading and values[1] the pitch; the result is the treasure view's
     * visibility after the event is handled.
     */
    private boolean shown(ARBomulActivity ar, float heading, float pitch) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(orientation).setValues(new float[]{heading, pitch, 0}).setTimestamp(1).build());
        return ar.findViewById(R.id.view11).getVisibility() == View.VISIBLE;
    }

    @Test
    public void confirmStartsTheSensorsAndTheTreasureShowsInsideTheWindow() {
        ARBomulActivity ar = start("10", "30", "5");
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        click(AlertDialog.BUTTON_POSITIVE);
        assertFalse(shadowOf(sensors).getListeners().isEmpty());

        // 340..40 wraps past 0; pitch -5..15
        assertTrue(shown(ar, 350, 0));
        // Entering the window vibrates with the pattern 10 ms wait, 100 ms on.
        assertArrayEquals(new long[]{10, 100}, shadowOf(app.getSystemService(Vibrator.class)).getPattern());
        assertTrue(shown(ar, 40, 15));
        // Each of these is one step past an edge: heading 41 and 339 for the 340..40 window, pitch
        // 16 for the upper limit 15.
        assertFalse(shown(ar, 41, 0));
        assertFalse(shown(ar, 339, 0));
        assertFalse(shown(ar, 20, 16));

        // Heading 180 with 30 gives 150..210, which does not wrap, so 200 is inside and 350
        // outside.
        ARBomulActivity plain = start("180", "30", "0");
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shown(plain, 200, 0));
        assertFalse(shown(plain, 350, 0));
    }

    @Test
    public void tappingTheTreasureOpensTheQuizWithTheSameExtras() {
        ARBomulActivity ar = start("10", "30", "5");
        click(AlertDialog.BUTTON_POSITIVE);
        shown(ar, 10, 5);
        ar.findViewById(R.id.view11).performClick();
        // The tap starts the activity's media player before the quiz opens.
        assertTrue(ar.mediaPlayer.isPlaying());

        Intent quiz = shadowOf(ar).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals("m1", quiz.getStringExtra("mode"));
        assertEquals("gold.png", quiz.getStringExtra("id3"));
        assertEquals("5", quiz.getStringExtra("id6"));
        assertEquals("문제를 풀어 보물을 획득하세요!", ShadowToast.getTextOfLatestToast());
        assertTrue(ar.isFinishing());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void theButtonAndCancelCloseAndBackDoesNothing() {
        ARBomulActivity ar = start("10", "30", "5");
        // Back is ignored while the opening dialog waits; only its buttons close the screen.
        ar.onBackPressed();
        assertFalse(ar.isFinishing());
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(ar.isFinishing());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());

        ARBomulActivity closed = start("10", "30", "5");
        click(AlertDialog.BUTTON_POSITIVE);
        // After confirming, the close button also finishes the screen and removes the sensor
        // listeners.
        closed.findViewById(R.id.button).performClick();
        assertTrue(closed.isFinishing());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
