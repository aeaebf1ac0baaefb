/*
 * Stand-in for ijkplayer's IMediaPlayer (not served by any registry), written
 * from its callers (view.NewVideoView and ui.MediaPlayerActivity): the player
 * calls and the listener interfaces they use. AndroidMediaPlayer implements it
 * over android.media.MediaPlayer.
 */
package tv.danmaku.ijk.media.player;

import android.view.SurfaceHolder;

import java.io.IOException;

public interface IMediaPlayer {

	void setDisplay(SurfaceHolder sh);

	void setDataSource(String path) throws IOException;

	void prepareAsync();

	void start();

	void pause();

	void stop();

	void release();

	void seekTo(int msec);

	boolean isPlaying();

	int getCurrentPosition();

	int getDuration();

	int getVideoWidth();

	int getVideoHeight();

	void setOnPreparedListener(OnPreparedListener listener);

	void setOnCompletionListener(OnCompletionListener listener);

	void setOnErrorListener(OnErrorListener listener);

	void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

	interface OnPreparedListener {
		void onPrepared(IMediaPlayer mp);
	}

	interface OnCompletionListener {
		void onCompletion(IMediaPlayer mp);
	}

	interface OnErrorListener {
		boolean onError(IMediaPlayer mp, int what, int extra);
	}

	interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
				int sar_num, int sar_den);
	}
}
