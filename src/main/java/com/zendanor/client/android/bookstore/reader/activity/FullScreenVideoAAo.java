/*
 * Opens a full-screen activity with no title bar that holds a single VideoView with media
 * controls. It turns the path extra into a URI, starts playback at once and closes itself when the
 * video ends.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.epub.vo.TOCItem;

import java.io.File;

/**
 * Plays a video of the book full screen. The path comes in the extra "VIDEOPATHSTREAM"; a
 * relative path is taken from the folder of the chapter being read.
 */
public class FullScreenVideoAAo extends Activity {

	public static final String VIDEO_PATH = "VIDEOPATHSTREAM";
	VideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mVideoView = new VideoView(this);
		setContentView(mVideoView);
		MediaController controller = new MediaController(this);
		controller.setAnchorView(mVideoView);
		mVideoView.setMediaController(controller);
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		mVideoView.setVideoURI(getVideoUri(getIntent().getStringExtra(VIDEO_PATH)));
		mVideoView.start();
	}

	Uri getVideoUri(String path) {
		if (path == null || path.contains("://")) {
			return Uri.parse(path == null ? "" : path);
		}
		File video = new File(path);
		if (!video.isAbsolute()) {
			EPUBManager manager = EPUBManager.getInstance();
			TOCItem toc = manager.getTocItem();
			if (toc != null) {
				String chapter = manager.getFileSystemURLWithoutInitial(toc);
				// Example: a chapter at "/book/OEBPS/ch1.xhtml" with path "media/v.mp4" gives
				// "/book/OEBPS/media/v.mp4". With no current TOC item, the relative path is used
				// unchanged.
				video = new File(chapter.substring(0, chapter.lastIndexOf('/')), path);
			}
		}
		return Uri.fromFile(video);
	}
}
