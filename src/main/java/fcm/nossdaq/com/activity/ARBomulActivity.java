/*
 * Shows a camera preview with an image downloaded in the background, and on each orientation
 * reading makes that image visible or invisible depending on whether the device points inside the
 * heading and pitch window taken from the id4, id5 and id6 extras. The sensors start only after
 * the user confirms the opening dialog. Tapping the image plays a sound, stops the sensors, opens
 * WebActivity with the same extras and closes this screen. The close button or the dialog's cancel
 * button also end it.
 */
package fcm.nossdaq.com.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import fcm.nossdaq.com.Const;
import fcm.nossdaq.com.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

@SuppressWarnings("deprecation")
public class ARBomulActivity extends BaseActivity {

	int counter = 0;

	private WebView webView = null;

	private String bmode;
	private String bid1;
	private String bid2;
	private String bid3;
	private String bid4;
	private String bid5;
	private String bid6;

    private float headingAngle;
    private float pitchAngle;
    private float rollAngle;

    float[] accelerometerValues;
    float[] magneticFieldValues;

    Bitmap bitmap;

	MediaPlayer mediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// These run before setContentView because window features can only be requested before
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_carmera);

		final ImageView imgView = findViewById(R.id.view11);

		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		
		Intent intent = getIntent();
		// The extras are read into locals that the listeners below capture; id3 names the image
		// file, and id4 to id6 hold the heading, its half-width and the pitch centre in degrees.
		String bmode = intent.getStringExtra("mode");
		String bid1  = intent.getStringExtra("id1");
		String bid2  = intent.getStringExtra("id2");
		String bid3  = intent.getStringExtra("id3");
		String bid4  = intent.getStringExtra("id4");
		String bid5  = intent.getStringExtra("id5");
		String bid6  = intent.getStringExtra("id6");

		// The preview view registers itself as its holder's callback, so it receives the surface
		// lifecycle events.
		CameraPreview myPreview = findViewById(R.id.main11);
		SurfaceHolder holder = myPreview.getHolder();
		holder.addCallback(myPreview);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);


        // The download runs off the main thread because network access on the main thread throws.
        // The image is set on the main thread when it ends. If the download fails, bitmap stays
        // null and the view shows no image.
        Thread mThread = new Thread() {
            @Override
            public void run() {
                try {
                    // The image URL is Const.IMG_URL followed by the id3 extra as given, so a null
                    // id3 makes the path end in "null".
                    URL imgurl = new URL(Const.IMG_URL + bid3);
                    HttpURLConnection conn = (HttpURLConnection) imgurl.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();

                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    conn.disconnect();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imgView.setImageBitmap(bitmap);
                    }
                });
            }
        };

        mThread.start();

		final TextView textView = findViewById(R.id.textView11);
		final SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mListener = new SensorEventListener() {

            public void onAccuracyChanged(final Sensor sensor, int accuracy) {
			}

			public void onSensorChanged(SensorEvent event) {
				
				// TYPE_ORIENTATION values are in degrees: v[0] is the heading from 0 to 360, v[1]
				// the pitch and v[2] the roll.
				final float[] v = event.values;
				
				if (counter++ % 1 != 0)
					return;

				// Accelerometer and magnetic readings are only stored; the visibility decision
				// uses the orientation sensor alone.
				switch (event.sensor.getType()) {
		           case Sensor.TYPE_ACCELEROMETER:
		        	   accelerometerValues = v;
		                break;
		            case Sensor.TYPE_MAGNETIC_FIELD:
		            	magneticFieldValues = v;
		                break;
		            case Sensor.TYPE_ORIENTATION:
		            	float pitch =  v[1];

		            	Log.e("LOG", "headingAngle = " + v[0] + "\npitchAngle = " + pitch + "\nrollAngle = " + v[2]);
		            	// These are parsed again on every orientation event, and a missing or
		            	// non-numeric extra makes parseInt throw here.
		            	int HD = Integer.parseInt(bid4); // 방향
		            	int LR = Integer.parseInt(bid5); // 범위
		            	int HH = Integer.parseInt(bid6); // 높이


		            	// Example: HD 350 and LR 20 give 330 and 370, which wraps to 10 below; HH
		            	// -30 gives a pitch window of -40 to -20.
		            	int leftAngle = HD - LR;
		            	int rightAngle = HD + LR;
		            	int HTAngle = HH -10;
		            	int HBAngle = HH + 10;


		            	if(rightAngle >= 360)
		            		rightAngle = rightAngle - 360;
		            	if(leftAngle < 0)
		            		leftAngle = leftAngle + 360;

		            	Log.e("LOG", "leftAngle = " + leftAngle + "\nrightAngle = " + rightAngle + "\n높이 위 = "+ HTAngle + "\n높이 아래 = " + HBAngle);

		            	// the heading range wraps past 0 degrees when leftAngle > rightAngle
		            	boolean inHeading = LR >= 180 || (leftAngle <= rightAngle
		            			? (v[0] >= leftAngle && v[0] <= rightAngle)
		            			: (v[0] >= leftAngle || v[0] <= rightAngle));

		            	// With the 350/20 example, a heading of 5 and a pitch of -25 show the
		            	// image and vibrate, while a heading of 20 hides it.
		            	if( inHeading && (pitch >= HTAngle && pitch <= HBAngle))
		            	{
		            		imgView.setVisibility(View.VISIBLE);
							// Waits 10 ms, then vibrates for 100 ms without repeating, and this
							// happens again on every orientation event while the device stays in
							// the window.
							long[] pattern = { 10, 100 };
							vibrator.vibrate(pattern, -1);
		            	}else{
		            		imgView.setVisibility(View.INVISIBLE);
		            	}
		            
		            break;
		        }

				final float[] values = new float[3];
				final float[] R = new float[9];

				if (accelerometerValues != null && magneticFieldValues != null) {							
					SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);
					SensorManager.getOrientation(R, values);
					
					values[0] = (float) Math.toDegrees(values[0]);
					values[1] = (float) Math.toDegrees(values[1]);
					values[2] = (float) Math.toDegrees(values[2]);
				}
				
			}
			
		};

		// Unregistering here stops sensor callbacks as soon as the button is pressed, before
		// onDestroy runs.
		cameraButton = findViewById(R.id.button);
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sensorManager.unregisterListener(mListener);
				finish();
			}
		});


		
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Creates a new player on each tap and releases the one before. The last one is
				// released in onDestroy.
				if (mediaPlayer != null)
					mediaPlayer.release();
				mediaPlayer = MediaPlayer.create(ARBomulActivity.this, R.raw.bomul1);
				mediaPlayer.start();
				
				sensorManager.unregisterListener(mListener);
				sensorManager.unregisterListener(mListener);
				sensorManager.unregisterListener(mListener);
								
				// The original extras are passed on unchanged, including the three window values.
				Intent webIntent = new Intent(ARBomulActivity.this, WebActivity.class);
				webIntent.putExtra("mode", bmode);
				webIntent.putExtra("id1", bid1);
				webIntent.putExtra("id2", bid2);
				webIntent.putExtra("id3", bid3);
				webIntent.putExtra("id4", bid4);
				webIntent.putExtra("id5", bid5);
				webIntent.putExtra("id6", bid6);
				// Request code 0; this activity finishes right after, so no result comes back to
				// it.
				startPageForResult(webIntent, 0);
				
				sensorManager.unregisterListener(mListener);
				sensorManager.unregisterListener(mListener);
				sensorManager.unregisterListener(mListener);
				
				finish();
				sensorManager.unregisterListener(mListener);
				sensorManager.unregisterListener(mListener);
				sensorManager.unregisterListener(mListener);
				
				// The toast uses the application context because this activity is already
				// finishing.
				Toast.makeText(getApplicationContext(), "문제를 풀어 보물을 획득하세요!", Toast.LENGTH_LONG).show();

				sensorManager.unregisterListener(mListener);
				sensorManager.unregisterListener(mListener);
				
			}
		});
		
		// The dialog cannot be dismissed by back or an outside touch, so the user must pick OK to
		// start the sensors or cancel to close the screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(ARBomulActivity.this);
		builder.setTitle("AR보물찾기");
		builder.setMessage("카메라를 회전시키면서 찾아오세요! 보물이 보이면 클릭하세요~")
				.setCancelable(false).setPositiveButton("확인",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog, int whichButton) {
						// The listener is registered for three sensors at the UI rate; all three
						// streams go to the one listener, which tells them apart by sensor type.
						sensorManager.registerListener(
								mListener,
								sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
								SensorManager.SENSOR_DELAY_UI);
						sensorManager.registerListener(
								mListener,
								sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
								SensorManager.SENSOR_DELAY_UI);
						sensorManager.registerListener(
								mListener,
								sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
								SensorManager.SENSOR_DELAY_UI);
					}
				}).setNegativeButton("취소",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog, int whichButton) {
						sensorManager.unregisterListener(mListener);
						finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

    protected void onPause() {
        super.onPause();
    }

	Button cameraButton;

	SensorEventListener mListener;

	/**
	 * Unregistering again here covers a screen that closes without either button, and it releases
	 * whichever player the last tap created.
	 */
	@Override
    protected void onDestroy() {
        super.onDestroy();
		((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(mListener);

		if(mediaPlayer!=null){
			mediaPlayer.release();
			mediaPlayer = null;
		}


    }

    /**
     * Back does nothing on this screen; it replaces BaseActivity's two-press exit.
     */
    @Override
    public void onBackPressed() {
    }
}
