/*
 * Runs the start screen: a slideshow that alternates two image views, banner and full-screen ads,
 * and buttons that bring in a photo from the camera or the gallery. A Timer thread advances
 * currentSlideTag every four seconds and posts WHAT_SLIDE to a Handler on the main thread, which
 * swaps the slide views. A photo is decoded and passed to BitmapUtil.scale with 800 by 800 limits
 * and to BitmapUtil.adjustBitmapOrientation. It is then saved as PNG to FileManager's origin
 * image, and a REQUEST_CAMERA or REQUEST_ALBUM message opens the FeatherActivity editor on that
 * file. The editor's result URI goes to ReflectionActivity; the slide timer runs from onResume to
 * onPause.
 */
package com.lorritia.longan.photoreflection;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.aviary.android.feather.FeatherActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {
	private static final String LOG_TAG = "MainActivity";
	
	// request
	private static final int REQUEST_CAMERA = 100;
	/**
	 * These codes serve both as activity request codes and as Handler message codes, so WHAT_SLIDE
	 * must differ from all three.
	 */
	private static final int REQUEST_ALBUM = 101;
	private static final int REQUEST_AVIARY_SDK = 102;
	
	private static final int MAX_INPUT_WIDTH = 800;
	private static final int MAX_INPUT_HEIGHT = 800;

	/**
	 * SLIDE_TIME is the timer period in milliseconds between slides.
	 */
	private static final int WHAT_SLIDE = 103;
	private static final int SLIDE_TIME = 4000;
	/**
	 * Shown in order; currentSlideTag is a 1-based index into this array.
	 */
	private static final int[] slideImages = {R.drawable.slide1, R.drawable.slide2,
			R.drawable.slide3,R.drawable.slide4,
			R.drawable.slide5,R.drawable.slide6,
			R.drawable.slide7,R.drawable.slide8};
	
	private FileManager fileManager;
	private Handler handler;
	private Timer slideTimer;
	
	private ImageView slideImageView1;
	private ImageView slideImageView2;
	
	/**
	 * 0 until the first timer tick, then 1 to slideImages.length; written on the timer thread and
	 * read on the main thread.
	 */
	private int currentSlideTag = 0;
	
	
	// admob
	private AdView adView;
	private InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		fileManager = new FileManager(this);
		// Built on the main thread in onCreate, so both the timer's slide messages and the posted
		// photo work run there.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if(msg.what == REQUEST_CAMERA || msg.what == REQUEST_ALBUM) {
					// Both the camera and album paths write the prepared image to the origin file
					// before sending their message, so the editor opens that file.
					Uri imageUri = Uri.fromFile(fileManager.getOriginImageFile());
					gotoAviaryEditor(imageUri);
				}
				else if(msg.what == WHAT_SLIDE){ // slide effect
					Log.i(LOG_TAG, "slide");
					
					// The tag is 1-based: tag 1 shows slideImages[0] and tag 8 shows
					// slideImages[7]; the timer raises it before sending, so it is never 0 here.
					int nextDrawable = slideImages[currentSlideTag - 1];
					
					Animation hide = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_hide);
					Animation show = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_show);

					// switch between first and second image
					if(currentSlideTag % 2 == 1){
						slideImageView2.setAnimation(hide);
						slideImageView2.setVisibility(View.GONE);
						
						slideImageView1.setVisibility(View.VISIBLE);
						slideImageView1.setImageResource(nextDrawable);
						slideImageView1.setAnimation(show);
					}
					else{
						slideImageView1.setAnimation(hide);
						slideImageView1.setVisibility(View.GONE);

						slideImageView2.setVisibility(View.VISIBLE);
						slideImageView2.setImageResource(nextDrawable);
						slideImageView2.setAnimation(show);
					}
					
				}
				return false;
			}
		});
		
		
		// The handler reads these fields, but slide messages come only after onResume starts the
		// timer, when they are set.
		slideImageView1 = this.findViewById(R.id.slide1);
		slideImageView2 = this.findViewById(R.id.slide2);
		
		// Starting from 0 makes the first tick show the first slide.
		currentSlideTag = 0;
		
		initGAD();
	}

	
	// setup google ads
	private void initGAD(){
		// banner ad
		adView = this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// full screen ad
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(R.string.full_ad_key));
		// The full-screen ad is shown as soon as it loads, once for each onCreate.
		interstitialAd.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				interstitialAd.show();
			}
		});

		AdRequest fullAdRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(fullAdRequest);
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onResume() {
		Log.i(LOG_TAG, "resume");
		
		super.onResume();
		
		// start slide
		startSlideAnimation();

		// resume ad
		adView.resume();
	}
	
	@Override
	protected void onPause() {
		Log.i(LOG_TAG, "pause");
		
		// stop slide
		stopSlideAnimation();
		
		// pause ad
		adView.pause();

		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy() {
		if(adView != null) {
			adView.destroy();
		}

		super.onDestroy();
	}

	public void takePictureFromCamera(View view) {
		// The camera opens only if the device has one, an app handles the intent and FileManager
		// gives a file; the event is sent in every case.
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if(cameraIntent.resolveActivity(getPackageManager()) != null){
				File imageFile = fileManager.getOriginImageFile();
				if(imageFile != null){
					Log.i(LOG_TAG, "save path " + imageFile.getAbsolutePath());
					// With EXTRA_OUTPUT the camera writes to this file, so onActivityResult reads
					// the file back instead of the returned intent.
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
					startActivityForResult(cameraIntent, REQUEST_CAMERA);
				}
			}
		}
		EasyTracker.getTracker().sendEvent("ui_action", "button_press", "take_from_camera", null);
	}

	public void takePictureFromLibrary(View view) {
		Intent albumIntent = new Intent(Intent.ACTION_PICK);
		albumIntent.setType("image/*");
		if(albumIntent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(albumIntent, REQUEST_ALBUM);
		}
		EasyTracker.getTracker().sendEvent("ui_action", "button_press", "take_from_album", null);
	}

	public void rating(View view){
		EasyTracker.getTracker().sendEvent("ui_action", "button_press", "rating", null);
		
		Intent i = new Intent(Intent.ACTION_VIEW);
        // Opens this package's store listing; nothing happens when no app handles the market URI.
        i.setData(Uri.parse("market://details?id=" + this.getPackageName()));
        if(i.resolveActivity(getPackageManager()) != null) {
            startActivity(i);
        }
	}	
	
	private void gotoReflectionEditor(Uri imageUri) {
		Log.i(LOG_TAG, "aviary result image uri " + imageUri);
		if(imageUri != null){
			Intent intent = new Intent(this, ReflectionActivity.class);
			intent.setData(imageUri);
			startActivity(intent);
			Log.i(LOG_TAG, "goto editor");
		}
	}
	
	private void gotoAviaryEditor(Uri originImageUri){
		Log.i(LOG_TAG, "pick image uri " + originImageUri);
		if(originImageUri != null) {
			// The same URI is passed as input data and as the output extra; ReflectionActivity
			// then decodes FileManager's origin path, not the intent data.
			Intent intent = new Intent(MainActivity.this, FeatherActivity.class);
			intent.setData(originImageUri);
			intent.putExtra("output", originImageUri);
			intent.putExtra("extra-api-key-secret", getString(R.string.aviary_api_secret));
			startActivityForResult(intent, REQUEST_AVIARY_SDK);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageIntent) {
		// Cancelled or failed results are ignored.
		if(resultCode == RESULT_OK) {
			if (REQUEST_CAMERA == requestCode) {
				final File imageFile = fileManager.getOriginImageFile();
				if(imageFile == null || !imageFile.exists()){
					return;
				}

				// Posted work runs on the main thread after this method returns, then sends
				// REQUEST_CAMERA to open the editor.
				handler.post(new Runnable() {
					@Override
					public void run() {
						String filepath = imageFile.getAbsolutePath();
						Bitmap image = BitmapFactory.decodeFile(filepath);
						Bitmap inputThumbnail = BitmapUtil.scale(image, MAX_INPUT_WIDTH, MAX_INPUT_HEIGHT);
						// scale may return the same bitmap; it is recycled only when a new one was
						// made.
						if(image != inputThumbnail){
							image.recycle();
						}

						// The orientation is read before the save below overwrites the file at
						// this path.
						int orientation = BitmapUtil.getBitmapOrientation(filepath);
						inputThumbnail = BitmapUtil.adjustBitmapOrientation(inputThumbnail, orientation);

						try{
							BitmapUtil.save(inputThumbnail, filepath, Bitmap.CompressFormat.PNG, 90);
						} catch (IOException e) {
							e.printStackTrace();
						}finally{
							if(inputThumbnail != null){
								inputThumbnail.recycle();
							}
						}

						handler.obtainMessage(REQUEST_CAMERA).sendToTarget();
					}
				});
			} else if (REQUEST_ALBUM == requestCode) {
				Uri imageUri = imageIntent.getData();
				Log.i(LOG_TAG, "uri " + imageUri);
				// DATA gives the file path and ORIENTATION the rotation, both read from the first
				// row.
				String[] filePathColumn = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION };
				Cursor cursor = MediaStore.Images.Media.query(getContentResolver(), imageUri, filePathColumn);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						int pathColumnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
						int orientationColumnIndex = cursor.getColumnIndexOrThrow(filePathColumn[1]);
						// The values are copied out because the cursor is closed before the posted
						// runnable runs.
						final String filepath = cursor.getString(pathColumnIndex);
						final int orientation = cursor.getInt(orientationColumnIndex);

						handler.post(new Runnable() {
							@Override
							public void run() {
								Bitmap albumImage = BitmapFactory.decodeFile(filepath);
								if (albumImage != null) {
									Bitmap inputThumbnail = BitmapUtil.scale(albumImage, MAX_INPUT_WIDTH, MAX_INPUT_HEIGHT);
									if(albumImage != inputThumbnail){
										albumImage.recycle();
									}
									
									inputThumbnail = BitmapUtil.adjustBitmapOrientation(inputThumbnail, orientation);

									try{
										// Saved to the origin path, so the gallery's own file is
										// left unchanged.
										BitmapUtil.save(inputThumbnail,
												fileManager.getOriginImagePath(), Bitmap.CompressFormat.PNG, 90);
									} catch (IOException e) {
										e.printStackTrace();
										// The editor is not opened on a stale or missing origin file.
										return;
									}finally{
										if(inputThumbnail != null){
											inputThumbnail.recycle();
										}
									}

									Log.i(LOG_TAG, "cursor ready");
									
									// Sent only after a successful save.
									handler.obtainMessage(REQUEST_ALBUM).sendToTarget();
								} else {
									Log.i(LOG_TAG, "decode album file failed");
								}
							}
						});
					}
					cursor.close();
				}
				
			} else if (REQUEST_AVIARY_SDK == requestCode) {
				// The editor's result URI is passed on.
				Uri imageUri = imageIntent.getData();
				gotoReflectionEditor(imageUri);
			}
		}
	}
	
	
	// for slide
	private void startSlideAnimation(){
		if(slideTimer != null){
			slideTimer.cancel();
		}
		
		// A cancelled Timer cannot be rescheduled, so each start makes a new one; delay 0 shows a
		// slide at once, then every 4000 ms.
		slideTimer = new Timer(false);
		slideTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Wraps after the last slide, for example 8 back to 1. The next tag is stored in one
				// write, so the main thread never reads one past the last slide.
				currentSlideTag = currentSlideTag < slideImages.length ? currentSlideTag + 1 : 1;
				
				handler.sendEmptyMessage(WHAT_SLIDE);
			}
		}, 0, SLIDE_TIME);
	}
	
	/**
	 * Cancelling leaves currentSlideTag as it is, so the slideshow resumes with the next slide.
	 */
	private void stopSlideAnimation(){
		if(slideTimer != null){
			slideTimer.cancel();
		}
	}

}
