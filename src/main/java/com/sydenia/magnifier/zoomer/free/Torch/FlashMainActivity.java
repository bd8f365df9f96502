/*
 * Runs a torch screen that switches the camera flash with a button and, while the flash is on,
 * blinks it at a rate chosen by scrolling a horizontal strip. onCreate first checks that the
 * device reports a flash and opens the camera. It then starts a poller that, every 10 ms, turns
 * the strip's scroll position into the shared interval value. It also starts a pair of runnables
 * that hand off to each other after value milliseconds, one turning the torch off and the other
 * turning it back on. The switch handler and both runnables share camera, params and isFlashOff,
 * and onDestroy clears every queued runnable and releases the camera.
 */
package com.sydenia.magnifier.zoomer.free.Torch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sydenia.magnifier.zoomer.free.R;

public class FlashMainActivity extends Activity implements View.OnClickListener {

    HorizontalScrollView horizontalScrollView;
    private Camera camera;
    boolean hasFlash;
    /**
     * Holds the user's switch state; the blink runnables touch the flash only while this is false.
     */
    boolean isFlashOff;
    int buttonWidth = 0, buttonHeight = 0, hSV_Width = 0, hSV_Height = 0;
    /**
     * Blink half-period in milliseconds, written by updateBlinkInterval. A value of 0 means steady
     * light, because r1 skips the off step and the pair re-posts with no delay.
     */
    int value = 0;
    Handler handler, handler1, handler2;
    Runnable r, r1, r2;
    Button btnSwitch;
    Parameters params;
    /**
     * OneStep is one tenth of the strip's scroll range in pixels and stays 0 until the first
     * layout pass.
     */
    int totalStepss, OneStep, halfStep, finalValue;
    int screenWidth, screenHeight, scroll_x, reminder;
    ImageButton imageButton;
    RelativeLayout relativelayout;
    LinearLayout linearlayout;
    MediaPlayer mp;
    ImageView compass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_flashmain);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        value = 0;
        isFlashOff = true;

        compass = findViewById(R.id.Compass);
        horizontalScrollView = findViewById(R.id.hsv);
        btnSwitch = findViewById(R.id.btnSwitch);

        imageButton = findViewById(R.id.imagebutton);
        // Widths are known only after layout, so they are read here, and the listener stays
        // registered and recomputes on each pass. Example: a 100 px button gives a 2000 px strip,
        // and on a 1080 px screen OneStep is (2000 - 1080) / 10 = 92.
        imageButton.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        buttonWidth = imageButton.getWidth();
                        // the scrollable strip is 20 buttons wide
                        hSV_Width = imageButton.getWidth() * 20;
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        screenWidth = metrics.widthPixels;
                        // scroll range split into 10 steps
                        OneStep = (hSV_Width - screenWidth) / 10;
                    }
                });

        hasFlash = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        if (!hasFlash) {
            AlertDialog alert = new AlertDialog.Builder(FlashMainActivity.this)
                    .create();
            alert.setTitle("Error");
            alert.setMessage("Sorry, your device doesn't support flash light!");
            alert.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // finish the activity
                    finish();
                }
            });
            alert.show();
            // Returning here leaves the camera, the switch listener and the handlers unset while
            // the dialog waits to close the activity.
            return;
        }

        // Opening the camera here holds it from the start; if this fails, the switch tries again.
        getCamera();

        compass.setOnClickListener(this);

        // Each click flips isFlashOff and then switches the torch, so the sound and the picture
        // follow the new state. Without a camera it does nothing.
        btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCamera();
                if (camera == null) {
                    return;
                }
                if (isFlashOff == true) {
                    isFlashOff = false;
                    turnOnFlash();
                } else {
                    isFlashOff = true;
                    turnOffFlash();
                }
            }
        });

        handler = new Handler();
        handler1 = new Handler();
        handler2 = new Handler();

        // Polls the scroll position every 10 ms, so a new interval applies at the next blink step
        // without needing a scroll listener.
        final Runnable r = new Runnable() {

            @Override
            public void run() {
                updateBlinkInterval();
                handler.postDelayed(this, 10);
            }
        };
        handler.postDelayed(r, 10);

        // This is the off half of the blink: when the switch is on and value is non-zero, it turns
        // the flash off and then schedules r2 after value ms. Value is read again at every step,
        // so scrolling changes the rate in the middle of a cycle.
        final Runnable r1 = new Runnable() {
            @Override
            public void run() {
                if (isFlashOff == false) {
                    if (value != 0) {
                        params = camera.getParameters();
                        params.setFlashMode(Parameters.FLASH_MODE_OFF);
                        camera.setParameters(params);
                        camera.stopPreview();
                    }
                }
                handler2.postDelayed(r2, value);
                Log.d("r1", "" + value);
            }
        };
        // Stored in the field so that r1, built earlier, can reach it. This is the on half: it
        // relights the torch while the switch is on and hands back to r1 after value ms.
        r2 = new Runnable() {
            @Override
            public void run() {

                if (isFlashOff == false) {
                    params = camera.getParameters();
                    params.setFlashMode(Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(params);
                    camera.startPreview();
                }
                handler1.postDelayed(r1, value);
                Log.d("r2", "" + value);
            }
        };
        // Starts the loop, which keeps running while the switch is off; the runnables then just
        // skip the camera and re-post.
        handler1.postDelayed(r1, value);
    }

    // Get the camera
    private void getCamera() {
        // The camera is opened only while none is held. If opening throws, for instance while
        // another app holds it, camera stays null and the switch tries again.
        if (camera == null) {
            try {
                camera = Camera.open();
                params = camera.getParameters();
            } catch (RuntimeException e) {
                Log.e("Camera Error. Failed to Open. Error: ", e.getMessage());
            }
        }
    }

    // Turning On flash
    private void turnOnFlash() {
        playSound();
        // Sets TORCH mode and starts the preview, the same steps r2 repeats on each blink.
        params = camera.getParameters();
        params.setFlashMode(Parameters.FLASH_MODE_TORCH);
        camera.setParameters(params);
        camera.startPreview();
        toggleButtonImage();

    }

    // Turning Off flash
    private void turnOffFlash() {
        playSound();
        params = camera.getParameters();
        params.setFlashMode(Parameters.FLASH_MODE_OFF);
        camera.setParameters(params);
        camera.stopPreview();
        toggleButtonImage();
    }

    // Playing sound
    // will play button toggle sound on flash on / off
    private void playSound() {
        // The caller has already flipped isFlashOff, so switching off plays the off sound. Each
        // call creates a new player, which releases itself when playback completes.
        if (isFlashOff) {
            mp = MediaPlayer.create(FlashMainActivity.this, R.raw.sound_off);
        } else {
            mp = MediaPlayer.create(FlashMainActivity.this, R.raw.sound_on);
        }
        mp.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mp.start();
    }

    // Toggle switch button images
    // changing button images
    private void toggleButtonImage() {
        if (isFlashOff) {
            btnSwitch.setBackgroundResource(R.drawable.btnswitchoff);
        } else {
            btnSwitch.setBackgroundResource(R.drawable.btn_switch_on);
        }
    }

    // Maps the scroll position to the blink interval in milliseconds
    void updateBlinkInterval() {
        // The first band, from 0 up to OneStep, gives steady light; each later band shortens the
        // interval by 100 ms, from 1000 down to 200. With OneStep 92, a scrollX of 150 lands in
        // the second band and gives 1000. A shared boundary takes the earlier band's value, and
        // beyond OneStep * 10 the value is left unchanged.
        if (horizontalScrollView.getScrollX() <= OneStep) {
            value = 0;
        } else if (horizontalScrollView.getScrollX() >= OneStep
                && horizontalScrollView.getScrollX() <= OneStep * 2) {
            value = 1000;
        } else if (horizontalScrollView.getScrollX() >= OneStep * 2
                && horizontalScrollView.getScrollX() <= OneStep * 3) {
            value = 900;
        } else if (horizontalScrollView.getScrollX() >= OneStep * 3
                && horizontalScrollView.getScrollX() <= OneStep * 4) {
            value = 800;
        } else if (horizontalScrollView.getScrollX() >= OneStep * 4
                && horizontalScrollView.getScrollX() <= OneStep * 5) {
            value = 700;
        } else if (horizontalScrollView.getScrollX() >= OneStep * 5
                && horizontalScrollView.getScrollX() <= OneStep * 6) {
            value = 600;
        } else if (horizontalScrollView.getScrollX() >= OneStep * 6
                && horizontalScrollView.getScrollX() <= OneStep * 7) {
            value = 500;
        } else if (horizontalScrollView.getScrollX() >= OneStep * 7
                && horizontalScrollView.getScrollX() <= OneStep * 8) {
            value = 400;
        } else if (horizontalScrollView.getScrollX() >= OneStep * 8
                && horizontalScrollView.getScrollX() <= OneStep * 9) {
            value = 300;
        } else if (horizontalScrollView.getScrollX() >= OneStep * 9
                && horizontalScrollView.getScrollX() <= OneStep * 10) {
            value = 200;
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // Stops the polling and blinking and frees the camera for other apps
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // handler is null when onCreate returned early on a device without a flash, so this one
        // check also covers handler1 and handler2.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler1.removeCallbacksAndMessages(null);
            handler2.removeCallbacksAndMessages(null);
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

}
