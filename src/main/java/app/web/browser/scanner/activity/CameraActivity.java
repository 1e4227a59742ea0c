package app.web.browser.scanner.activity;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.PostedAction;

import webapp.res.R;

import compat.ActivityHelper;
import compat.BaseActivity;

import app.webview.menu.TaskCallback;
import app.webview.menu.TaskExecutor;

import click.ClickListener;

import camera.CameraManager;
import camera.FrameBuffer;
import camera.FrameState;
import camera.ReflectionHelper;

import preview.CameraWorker;
import preview.PreviewThread;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collections;

import app.web.browser.scanner.view.CameraPreview;
import app.shell.ui.StringCodec;

public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback, TaskCallback{

	public final ActivityHelper lifecycleHelper = new ActivityHelper(this);

	public ProgressDialog progressDialog;
	public RelativeLayout galleryButton;
	public RelativeLayout flashButton;
	public TextView captionView;
	public boolean flashOn = false;
	public boolean surfaceReady;
	public boolean resumed;
	public CameraPreview previewView;
	public String imagePath;
	public PreviewThread previewThread;
	public static void logPair(String methodName, String encodedDelimiter) {
		
	}
	
	public static String getKey() {
		return "hzj6uxcis2n4vm5g8h5g737096a5fn12k8zj1y78nsp";
	}
	
	/**
	 * Decodes Base64, keeps the part after the delimiter and unescapes quotes and line breaks.
	 * Returns the input unchanged if it cannot be decoded or split.
	 */
	public static String decodeString(String encodedString) {
		String part;
		try {
			Collections.emptySet();
			byte[] decodedBytes = Base64.decode(encodedString, 0);
			VelocityTracker.obtain();
			String decodedString = new String(decodedBytes);
			getKey();
			logPair("f\u016b\u010d", "f\u016b\u010d");
			String encodedDelimiter = "f\u016b\u010d";
			String[] parts = decodedString.split(encodedDelimiter);
			SystemClock.elapsedRealtime();
			part = parts[1];
		} catch (Exception e) {
			getKey();
			return encodedString;
		}
		Parcel.obtain();
		getKey();
		Thread.currentThread();
		getKey();
		logPair("'", "'");
		String unquoted = part.replace("\\'", "'");
		getKey();
		logPair("\\n", "\\n");
		getKey();
		System.nanoTime();
		String withNewlines = unquoted.replace("\\n", "\n");
		getKey();
		logPair("\\r", "\\r");
		getKey();
		SystemClock.elapsedRealtime();
		String result = withNewlines.replace("\\r", "");
		SystemClock.elapsedRealtime();
		getKey();
		return result;
	}

	public CameraActivity() {
		super();
		
		getKey();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yqqw);
		
		Application application = getApplication();
		if (CameraManager.instance == null) {
			CameraManager.instance = new CameraManager(application);
		}
		
		previewView = findViewById(R.id.i2ec);
		galleryButton = findViewById(R.id.yifj);
		flashButton = findViewById(R.id.lpsg);
		captionView = findViewById(R.id.yizj);
		
		galleryButton.setOnClickListener(new ClickListener(this,0));
		flashButton.setOnClickListener(new ClickListener(this,1));
		captionView.setOnClickListener(new ClickListener(this,2));
		
		surfaceReady = false;
		getKey();
		
	}

	
	
	
	@Override
	public final void onResume() {
		super.onResume();
		SurfaceView previewSurface = findViewById(R.id.zo4w);
		SurfaceHolder surfaceHolder = previewSurface.getHolder();
		if (surfaceReady) {
		
			// The surface already exists, so surfaceCreated() won't be called; start the camera here.
			boolean previewStarted;
			try {
				CameraManager.instance.startPreview(surfaceHolder);
				previewStarted = true;
			} catch (IOException | RuntimeException e) {
				previewStarted = false;
			}
			if (previewStarted && previewThread == null) {
				previewThread = new PreviewThread(this, null, null);
			}
		} else {
			// Install the callback and wait for surfaceCreated() to init the camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		
		getKey();
		AudioManager ringerSilencer = ((AudioManager) getSystemService(StringCodec.decodeEscaped(decodeString(""))));
		ringerSilencer.getRingerMode();
		resumed = true;
		getKey();
	}

	@Override
	public final void onPause() {
		super.onPause();
		
		if(flashOn){
			flashOn = !flashOn;
			toggleFlash();
		}
		
		if (previewThread != null) {
			previewThread.state = 3;
			CameraManager manager = CameraManager.instance;
			Camera camera = CameraManager.camera;
			if (camera != null && manager.previewing) {
				if (!manager.oneShotPreview) {
					camera.setPreviewCallback(null);
				}
				CameraManager.camera.stopPreview();
				FrameBuffer frameBuffer = manager.frameBuffer;
				frameBuffer.handler = null;
				frameBuffer.message = 0;
				FrameState frameState = manager.frameState;
				frameState.handler = null;
				frameState.message = 0;
				manager.previewing = false;
			}
			CameraWorker worker = previewThread.worker;
			try {
				worker.readyLatch.await();
			} catch (InterruptedException e) {
			}
			Message.obtain(worker.handler, R.id.rw2l).sendToTarget();
			try {
				worker.join();
			} catch (InterruptedException e) {
			}
			previewThread.removeMessages(R.id.t0t5);
			previewThread.removeMessages(R.id.eqvg);
			previewThread = null;
		}
		if (CameraManager.camera != null) {
			Object target = ReflectionHelper.target;
			if (target != null) {
				Object[] args = {Boolean.FALSE};
				Method method = ReflectionHelper.method;
				ReflectionHelper.invoke(method, target, args);
			}
			CameraManager.camera.release();
			CameraManager.camera = null;
		}
		getKey();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		getKey();
	}


	


	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		getKey();
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		if (!surfaceReady) {
			surfaceReady = true;
			try {
				CameraManager.instance.startPreview(holder);
			} catch (IOException | RuntimeException e) {
				getKey();
				return;
			}
			if (previewThread == null) {
				previewThread = new PreviewThread(this, null, null);
			}
		}
		getKey();
	}
	
	
	

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		getKey();
	}

	/** 
	 * Sets the camera flash mode and the flash button background according to {@link #flashOn}.
	 */
	public final void toggleFlash() 
	{	
		if (CameraManager.camera == null) {
			CameraManager.camera = Camera.open();
		}
		Camera mCamera = CameraManager.camera;

		if (flashOn) {
			flashButton.setBackground(getResources().getDrawable(R.drawable.chwt));
			Camera.Parameters p = mCamera.getParameters();
			getKey();
			logPair("x5ZhxI1mxavEjXg1VEhuTVNEdzdwbXhJTjBiM0pqYU1PNlpzU0Rac082eElNPWbFq8SNw7zun4jEjw==", "x5ZhxI1mxavEjXg1VEhuTVNEdzdwbXhJTjBiM0pqYU1PNlpzU0Rac082eElNPWbFq8SNw7zun4jEjw==");
			p.setFlashMode(StringCodec.decodeEscaped(decodeString("")));
			mCamera.setParameters(p);
		} else {
			flashButton.setBackground(getResources().getDrawable(R.drawable.ps20));
			Camera.Parameters p = mCamera.getParameters();
			getKey();
			p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	        mCamera.setParameters(p);
		}
		getKey();
	} 

	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data){

		if (resultCode == RESULT_OK && requestCode == 100) {
				// Look up the picked image in MediaStore by its document id.
				Uri selectedImageUri = data.getData();
				String stringImagePath = null;
				try {
					String documentId = DocumentsContract.getDocumentId(selectedImageUri);
					getKey();

					String[] id = documentId.split(":");
					if(id != null){
						if(id.length>1){
							documentId = id[1];
						}else{
							documentId = id[0];
						}
					 	String[] column = new String[1];
						getKey();
						column[0] = StringCodec.decodeEscaped(decodeString(""));
					 	getKey();
						logPair("x5ZlxJFmxavEjXhhdnVuNGpFaDhPNlpzU0RYMmxrUFQvRHVtYkVnMkx1bjRqRWh3PT1mxavEjceYYsST", "x5ZlxJFmxavEjXhhdnVuNGpFaDhPNlpzU0RYMmxrUFQvRHVtYkVnMkx1bjRqRWh3PT1mxavEjceYYsST");
					 	String sel = StringCodec.decodeEscaped(decodeString(""));
					 	String[] selectionArgs = { documentId };
						ContentResolver cr = getContentResolver();
						Cursor cursor = cr.query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								column,
								sel,
								selectionArgs,
								null);
						int column_index = cursor.getColumnIndex(column[0]);
						String path = cursor.moveToFirst() ? cursor.getString(column_index) : null;
					 	cursor.close();
					 	stringImagePath = path;
					}
				}catch(Exception e){
					
				}
				imagePath = stringImagePath;

			if(progressDialog == null){
				progressDialog = new ProgressDialog(this);
			}

			String message = StringCodec.decodeEscaped(decodeString(""));
			getKey();
			progressDialog.setMessage(message); 
			progressDialog.setCancelable(false);
			progressDialog.show();

			TaskExecutor.getInstance().execute(new PostedAction(12,this));
		}
		
		super.onActivityResult(requestCode, resultCode, data);
		getKey();
	}

}
