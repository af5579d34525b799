/*
 * Plays the video whose address comes in the "path" extra, full screen with playback controls.
 * When playback ends it sets RESULT_OK with the intent that started it and closes.
 */
package com.brirolio.safety.module;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.brirolio.safety.android.R;

public class VideoActivity  extends Activity  implements OnCompletionListener {
	private VideoView vv;
  protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       // Must come before setContentView, or the window feature request fails.
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
               WindowManager.LayoutParams.FLAG_FULLSCREEN);  
       setContentView(R.layout.video);
       String path=getIntent().getExtras().getString("path");
       vv = (VideoView) findViewById(R.id.video_view);
       // The path is parsed as a URI, so a network address or a local file URI both work.
       Uri uri = Uri.parse(path);
       MediaController mc = new MediaController(this);
       vv.setMediaController(mc);
       vv.setVideoURI(uri); 
       vv.setOnCompletionListener(this);
       vv.requestFocus();
       vv.start();
  }
  
	public void onCompletion(MediaPlayer mp) {
		
		// The result only reaches a caller that used startActivityForResult; CenterWebActivity
		// uses plain startActivity.
		setResult(RESULT_OK, getIntent());
		finish();
	}

}
