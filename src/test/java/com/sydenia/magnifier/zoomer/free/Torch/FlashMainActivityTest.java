/*
 * Drives FlashMainActivity under Robolectric through the switch, the scroll strip, the back key
 * and the no-flash dialog. Every test calls start first, which sets the flash feature, creates the
 * activity, gives it one layout pass and sets the shared controller. Camera state is read from the
 * activity's "camera" field and checked through its shadow: flash mode, preview and release.
 * Scroll polling and torch blinking run only when a test advances the shared main-looper shadow,
 * so those tests control time step by step.
 */
package com.sydenia.magnifier.zoomer.free.Torch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;

import com.google.android.gms.ads.AdView;
import com.sydenia.magnifier.zoomer.free.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FlashMainActivityTest {

    /**
     * Shared by all helpers and tests, so posted tasks and delays queued by the activity run only
     * when a test idles or steps it.
     */
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private ActivityController<FlashMainActivity> controller;

    @Before
    public void setUp() {
        // Gives every data source empty media info, so the shadow player can prepare the switch
        // sound instead of rejecting an unknown source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    private FlashMainActivity start(boolean hasFlash) {
        // Must be set before create, because the flash check runs during create, as the no-flash
        // dialog test shows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, hasFlash);
        // Only create is driven; the controller is kept so destroy can be driven later.
        controller = Robolectric.buildActivity(FlashMainActivity.class).create();
        FlashMainActivity activity = controller.get();
        // One layout pass, as the window would give, so that the strip's step size is known.
        View decor = activity.getWindow().getDecorView();
        decor.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(470, MeasureSpec.EXACTLY));
        decor.layout(0, 0, 320, 470);
        // No real frame is drawn, so global-layout listeners are fired by hand after the layout.
        activity.imageButton.getViewTreeObserver().dispatchOnGlobalLayout();
        return activity;
    }

    // Scrolls the strip one step on, then runs the main looper's tasks until the scroll poll has
    // set an interval.
    private void stepUntilInterval(FlashMainActivity activity) {
        activity.horizontalScrollView.scrollTo(activity.OneStep + 1, 0);
        // Moves the clock on so the scroll poll can see that time has passed.
        ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        // Runs at most ten tasks so a poll that never sets a value fails the assertion instead of
        // looping forever.
        for (int i = 0; i < 10 && activity.value == 0; i++) {
            looper.runOneTask();
        }
        assertTrue(activity.value != 0);
        looper.idle();
    }

    private Camera camera(FlashMainActivity activity) {
        // Read by its field name, so a rename in the activity breaks these helpers.
        return ReflectionHelpers.getField(activity, "camera");
    }

    @Test
    public void startShowsBannerAndOpensCamera() {
        FlashMainActivity activity = start(true);
        // loadAd only stores its argument, so a non-null request shows the banner was given an ad
        // request.
        assertNotNull(((AdView) activity.findViewById(R.id.adView)).request);
        assertNotNull(camera(activity));
    }

    @Test
    public void switchLightsAndPutsOutTorch() {
        FlashMainActivity activity = start(true);
        Camera camera = camera(activity);
        // The background's resource id tells the off and on switch images apart.
        assertEquals(R.drawable.btnswitchoff,
                shadowOf(activity.btnSwitch.getBackground()).getCreatedFromResId());
        activity.btnSwitch.performClick();
        assertEquals(Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());
        assertTrue(activity.mp.isPlaying());
        assertEquals(R.drawable.btn_switch_on,
                shadowOf(activity.btnSwitch.getBackground()).getCreatedFromResId());
        activity.btnSwitch.performClick();
        assertEquals(Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertFalse(shadowOf(camera).isPreviewing());
        assertEquals(R.drawable.btnswitchoff,
                shadowOf(activity.btnSwitch.getBackground()).getCreatedFromResId());
    }

    @Test
    public void switchOpensCameraThatWasBusyAtStart() {
        FlashMainActivity activity = start(true);
        // As left when another app held the camera and opening it failed.
        ReflectionHelpers.setField(activity, "camera", null);
        activity.btnSwitch.performClick();
        assertEquals(Parameters.FLASH_MODE_TORCH, camera(activity).getParameters().getFlashMode());
    }

    @Test
    public void stripSetsBlinkInterval() {
        FlashMainActivity activity = start(true);
        int step = activity.OneStep;
        // A step of 64 px: 48 times 20 is 960, less the 320 px width gives 640, over 10 steps.
        assertEquals((48 * 20 - 320) / 10, step);
        // Half a step, 32 px, gives no interval.
        activity.horizontalScrollView.scrollTo(step / 2, 0);
        activity.updateBlinkInterval();
        assertEquals(0, activity.value);
        activity.horizontalScrollView.scrollTo(step * 2, 0);
        activity.updateBlinkInterval();
        assertEquals(1000, activity.value);
        // One pixel past two steps already drops the interval to 900.
        activity.horizontalScrollView.scrollTo(step * 2 + 1, 0);
        activity.updateBlinkInterval();
        assertEquals(900, activity.value);

        // Cleared so the helper's loop waits for the poll to set the value again.
        activity.value = 0;
        stepUntilInterval(activity);
        assertEquals(1000, activity.value);
        Camera camera = camera(activity);
        activity.btnSwitch.performClick();
        // With a 1000 ms interval, the torch is off after each first second and back on after the
        // next, checked over two cycles.
        for (int blink = 0; blink < 2; blink++) {
            looper.idleFor(Duration.ofMillis(1000));
            assertEquals(Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
            assertFalse(shadowOf(camera).isPreviewing());
            looper.idleFor(Duration.ofMillis(1000));
            assertEquals(Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
            assertTrue(shadowOf(camera).isPreviewing());
        }
    }

    @Test
    public void noFlashShowsErrorAndOkCloses() {
        FlashMainActivity activity = start(false);
        // The dialog appears during create, with no camera opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sorry, your device doesn't support flash light!",
                shadowOf(dialog).getMessage().toString());
        assertNull(camera(activity));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work run before checking that the activity finishes.
        looper.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesScreenAndFreesCamera() {
        FlashMainActivity activity = start(true);
        Camera camera = camera(activity);
        activity.btnSwitch.performClick();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.destroy();
        assertTrue(shadowOf(camera).isReleased());
        // Only the switch sound is left to finish; nothing reposts itself.
        looper.idleFor(Duration.ofSeconds(2));
        // A next task time of zero means the main looper has nothing left queued.
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
    }
}
