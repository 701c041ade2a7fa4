/*
 * Edits the image that MainActivity left at FileManager's origin path: it mirrors the image in a
 * chosen direction at a slider-set size, can overlay an animated rain or snow effect, and saves or
 * shares the result. Each change of direction or slider rebuilds reflectImage from the unchanged
 * originImage, and that bitmap is what the image view shows and what exports start from. Save and
 * share build the output on a worker thread, which combines reflectImage with the current effect
 * frame. The worker then sends a message to progressHandler, which closes the progress dialog and
 * reports the outcome.
 */
package com.lorritia.longan.photoreflection;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;

public class ReflectionActivity extends Activity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Message codes for progressHandler; msg.obj carries the dialog to close and arg1 flags
     * failure.
     */
    private static final int WHAT_SAVE_DIALOG_CLOSE = 101;
    private static final int WHAT_SHARE_DIALOG_CLOSE = 102;

    /**
     * Decoded once in onCreate and only read afterwards; every reflection starts from it.
     */
    private Bitmap originImage;
    /**
     * Latest reflection; shown in imageView and used by exports, and stays null until
     * applyReflection first runs.
     */
    private Bitmap reflectImage;

    private ImageView imageView;
    private ImageView fxView;
    private ImageButton rainButton;
    private ImageButton snowButton;
    private SeekBar reflectScaleSlider;

    private View toolbar1;
    private View toolbar2;

    private Handler progressHandler;

    private FileManager fileManager;

    private ReflectionDirection direction;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reflection);

        fileManager = new FileManager(this);

        // Final so the listener can reach it; the banner is made visible once an ad loads.
        final AdView adView = this.findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if(adView.getVisibility() != View.VISIBLE) {
                    adView.setVisibility(View.VISIBLE);
                }
            }
        });

        originImage = BitmapFactory.decodeFile(fileManager.getOriginImagePath());

        direction = ReflectionDirection.ReflectionDirectionDown;

        findViews();
        // showEditbar and hideEditbar swap the two toolbars; toolbar2 starts hidden.
        toolbar2.setVisibility(View.INVISIBLE);
        imageView.setImageBitmap(originImage);
        fxView.setVisibility(View.INVISIBLE);
        // fxView starts hidden with a still frame; enableFx replaces it with an AnimationDrawable.
        fxView.setImageResource(R.drawable.snow_1);

        // The listener is attached before setMax and setProgress, so a progress change here
        // already calls applyReflection.
        reflectScaleSlider.setOnSeekBarChangeListener(this);
        // Progress 0 to 90 maps to a reflection factor of 0.10 to 1.00 in applyReflection.
        reflectScaleSlider.setMax(90);
        reflectScaleSlider.setProgress(50);

        // Runs on the main thread, where the dialog and toasts must be handled.
        progressHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(msg.what == WHAT_SAVE_DIALOG_CLOSE || msg.what == WHAT_SHARE_DIALOG_CLOSE){
                    ProgressDialog dlg = (ProgressDialog) msg.obj;
                    dlg.dismiss();
                    // arg1 is 1 when the image could not be saved or shared.
                    if(msg.arg1 == 1){
                        Toast.makeText(ReflectionActivity.this, R.string.msg_failed, Toast.LENGTH_SHORT).show();
                    }
                    else if(msg.what == WHAT_SAVE_DIALOG_CLOSE){
                        Toast toast = Toast.makeText(ReflectionActivity.this, R.string.msg_saved, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }

                return true;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    private void findViews() {
        imageView = this.findViewById(R.id.image_view);
        fxView = this.findViewById(R.id.fx_view);

        reflectScaleSlider = this.findViewById(R.id.reflection_slider);

        toolbar1 = this.findViewById(R.id.toolbar1);
        toolbar2 = this.findViewById(R.id.toolbar2);
        rainButton = this.findViewById(R.id.btn_rain);
        snowButton = this.findViewById(R.id.btn_snow);
    }

    /**
     * If either effect button is selected, enableFx has set an AnimationDrawable, so both casts
     * hold and the frame shown now is taken.
     */
    private Bitmap exportEffectImage(){
        Bitmap fxBitmap = null;
        if(rainButton.isSelected() || snowButton.isSelected()){
            AnimationDrawable animationDrawable = (AnimationDrawable) fxView.getDrawable();
            BitmapDrawable currentDrawable = (BitmapDrawable) animationDrawable.getCurrent();
            fxBitmap = currentDrawable.getBitmap();
        }

        // Returns reflectImage itself when there is no effect, otherwise a new combined bitmap
        // that the caller must recycle.
        Bitmap outputImage = reflectImage;
        if(fxBitmap != null) {
            outputImage = BitmapUtil.combine(reflectImage, fxBitmap);
        }

        return outputImage;
    }

    public void share(View view) {
        EasyTracker.getTracker().sendEvent("ui_action", "button_press", "share", null);

        // The dialog is shown on the main thread before the worker starts, and the worker passes
        // it back in its message.
        final ProgressDialog dlg = new ProgressDialog(ReflectionActivity.this);

        dlg.setTitle("Processing...");
        dlg.setMessage("Wait a moment");
        dlg.show();

        new Thread() {
            @Override
            public void run() {
                Bitmap outputImage = exportEffectImage();

                // Written to FileManager's effect file and shared as a file URI.
                File imageFile = fileManager.getEffectImageFile();
                boolean shared = false;
                try {
                    BitmapUtil.save(outputImage, imageFile.getAbsolutePath(), Bitmap.CompressFormat.PNG, 90);

                    Uri uri = Uri.fromFile(imageFile);

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.setType("image/*");

                    startActivity(Intent.createChooser(shareIntent,
                            getResources().getString(R.string.send_to)));
                    shared = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }finally{
                    Message msg = new Message();
                    msg.what = WHAT_SHARE_DIALOG_CLOSE;
                    msg.obj = dlg;
                    // shared is set only after the chooser starts, so an IOException leaves arg1
                    // at 1 and a failure toast.
                    msg.arg1 = shared ? 0 : 1;
                    progressHandler.sendMessage(msg);

                    // Only a combined bitmap is recycled; reflectImage stays in use by imageView.
                    if(outputImage != null && outputImage != reflectImage){
                        outputImage.recycle();
                    }
                }
            }
        }.start();
    }

    public void save(View view) {
        EasyTracker.getTracker().sendEvent("ui_action", "button_press", "save", null);

        final ProgressDialog dlg = new ProgressDialog(ReflectionActivity.this);

        dlg.setTitle("Saving...");
        dlg.setMessage("Wait a moment");
        dlg.show();

        new Thread() {
            @Override
            public void run() {
                Bitmap outputImage = exportEffectImage();
                // url stays null unless insertImage returns a value, so a null result or an
                // exception both give arg1 1.
                String url = null;
                try {
                    String title= getResources().getString(R.string.app_name);
                    // Adds the image to the gallery, using the app name as both title and
                    // description.
                    // The gallery gives null when the image could not be inserted.
                    url = MediaStore.Images.Media.insertImage(getContentResolver(), outputImage, title, title);
                }finally{
                    Message msg = new Message();
                    msg.what = WHAT_SAVE_DIALOG_CLOSE;
                    msg.obj = dlg;
                    msg.arg1 = url != null ? 0 : 1;
                    progressHandler.sendMessage(msg);

                    if(outputImage != null && outputImage != reflectImage){
                        outputImage.recycle();
                    }
                }
            }
        }.start();
    }

    /**
     * Animates toolbar1 out and toolbar2 in; hideEditbar does the reverse.
     */
    public void showEditbar(View view){
        Animation hide = AnimationUtils.loadAnimation(this, R.anim.animation_toolbar_hide);
        Animation show = AnimationUtils.loadAnimation(this, R.anim.animation_toolbar_show);
        toolbar1.setAnimation(hide);
        toolbar1.setVisibility(View.INVISIBLE);

        toolbar2.setAnimation(show);
        toolbar2.setVisibility(View.VISIBLE);
    }

    public void hideEditbar(View view){
        Animation hide = AnimationUtils.loadAnimation(this, R.anim.animation_toolbar_hide);
        Animation show = AnimationUtils.loadAnimation(this, R.anim.animation_toolbar_show);
        toolbar2.setAnimation(hide);
        toolbar2.setVisibility(View.INVISIBLE);

        toolbar1.setAnimation(show);
        toolbar1.setVisibility(View.VISIBLE);
    }

    /**
     * Disabling stops the drawable that an earlier enable set, so its cast holds; enabling swaps
     * in and starts a new animation.
     */
    private void enableFx(boolean enable, int resourceId){
        if(enable){
            fxView.setVisibility(View.VISIBLE);
            fxView.setImageResource(resourceId);
            AnimationDrawable animationDrawable = (AnimationDrawable) fxView.getDrawable();
            animationDrawable.start();
        }else{
            fxView.setVisibility(View.INVISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) fxView.getDrawable();
            animationDrawable.stop();
        }
    }

    public void waterEffect(View view) {
        // Toggles this button and clears the other one, so at most one effect is selected at a
        // time.
        view.setSelected(!view.isSelected());
        snowButton.setSelected(false);

        enableFx(view.isSelected(), R.drawable.animation_rain);

        EasyTracker.getTracker().sendEvent("ui_action", "button_press", "water_effect", null);
    }

    public void snowEffect(View view) {
        view.setSelected(!view.isSelected());
        rainButton.setSelected(false);

        enableFx(view.isSelected(), R.drawable.animation_snow);

        EasyTracker.getTracker().sendEvent("ui_action", "button_press", "snow_effect", null);
    }

    /**
     * Each of the four direction handlers stores its direction constant, rebuilds the reflection
     * and sends its event.
     */
    public void up(View view) {
        direction = ReflectionDirection.ReflectionDirectionDown;
        applyReflection();

        EasyTracker.getTracker().sendEvent("ui_action", "button_press", "reflection_up", null);
    }

    public void down(View view) {
        direction = ReflectionDirection.ReflectionDirectionUp;
        applyReflection();

        EasyTracker.getTracker().sendEvent("ui_action", "button_press", "reflection_down", null);
    }

    public void left(View view) {
        direction = ReflectionDirection.ReflectionDirectionRight;
        applyReflection();

        EasyTracker.getTracker().sendEvent("ui_action", "button_press", "reflection_left", null);
    }

    public void right(View view) {
        direction = ReflectionDirection.ReflectionDirectionLeft;
        applyReflection();

        EasyTracker.getTracker().sendEvent("ui_action", "button_press", "reflection_right", null);
    }

    private void applyReflection(){
        // Progress 50 gives (50 + 10) / 100 = 0.60; 0 gives 0.10 and 90 gives 1.00.
        float factor = (reflectScaleSlider.getProgress() + 10) / 100.0f;
        // Always built from originImage, so repeated changes do not stack on the previous result.
        reflectImage = BitmapUtil.reflect(originImage, 0, direction, factor);
        imageView.setImageBitmap(reflectImage);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Also fires for programmatic changes, such as setProgress in onCreate.
        applyReflection();
    }

    /**
     * Required by the listener interface; only onProgressChanged acts.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
