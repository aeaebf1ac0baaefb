/*
 * Stand-in for ijkplayer's player (not served by any registry), written from
 * its callers: implements IMediaPlayer over android.media.MediaPlayer, which
 * does the playing, and passes its callbacks on to the IMediaPlayer listeners.
 * Android reports no sample aspect ratio, so size changes pass sar 1:1.
 */
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Passes each IMediaPlayer call to one android.media.MediaPlayer and wraps each listener so that
 * it receives this object. A null listener is not checked here and fails when its event fires,
 * unlike ijkplayer, which skips listeners left null.
 */
public class AndroidMediaPlayer implements IMediaPlayer {

	private final MediaPlayer mMediaPlayer = new MediaPlayer();

	@Override
	public void setDisplay(SurfaceHolder sh) {
		mMediaPlayer.setDisplay(sh);
	}

	@Override
	public void setDataSource(String path) throws IOException {
		mMediaPlayer.setDataSource(path);
	}

	@Override
	public void prepareAsync() {
		mMediaPlayer.prepareAsync();
	}

	@Override
	public void start() {
		mMediaPlayer.start();
	}

	@Override
	public void pause() {
		mMediaPlayer.pause();
	}

	@Override
	public void stop() {
		mMediaPlayer.stop();
	}

	@Override
	public void release() {
		mMediaPlayer.release();
	}

	@Override
	public void seekTo(int msec) {
		mMediaPlayer.seekTo(msec);
	}

	@Override
	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	@Override
	public int getCurrentPosition() {
		return mMediaPlayer.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return mMediaPlayer.getDuration();
	}

	@Override
	public int getVideoWidth() {
		return mMediaPlayer.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return mMediaPlayer.getVideoHeight();
	}

	@Override
	public void setOnPreparedListener(final OnPreparedListener listener) {
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				listener.onPrepared(AndroidMediaPlayer.this);
			}
		});
	}

	@Override
	public void setOnCompletionListener(final OnCompletionListener listener) {
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				listener.onCompletion(AndroidMediaPlayer.this);
			}
		});
	}

	@Override
	public void setOnErrorListener(final OnErrorListener listener) {
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return listener.onError(AndroidMediaPlayer.this, what, extra);
			}
		});
	}

	@Override
	public void setOnVideoSizeChangedListener(
			final OnVideoSizeChangedListener listener) {
		mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				listener.onVideoSizeChanged(AndroidMediaPlayer.this, width,
						height, 1, 1);
			}
		});
	}
}
