/*
 * Wraps the player library's AndroidMediaPlayer in a surface view. setVideoPath releases any
 * earlier player, creates a new one and starts asynchronous preparation. The display is attached
 * either then or when the surface is created, and detached when the surface is destroyed. Until
 * onPrepared sets mPrepared, start and seekTo are only recorded in mStartWhenPrepared and
 * mSeekWhenPrepared, and the getters return 0. The prepared callback applies whatever was
 * recorded. release, called on a new path, on stop and on detach, drops the player and clears the
 * prepared and start flags.
 */
package cdv.liangping.mobilestation.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放View：设置路径后立即异步准备播放器，Surface创建后再绑定显示。
 * 准备完成前的 start/seekTo 会被记下，准备完成后执行。
 */
public class NewVideoView extends SurfaceView implements SurfaceHolder.Callback {

	private IMediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * True only between onPrepared and the next release or error; every player call is guarded by
	 * it.
	 */
	private boolean mPrepared;
	private boolean mStartWhenPrepared;
	private int mSeekWhenPrepared;

	private IMediaPlayer.OnPreparedListener mOnPreparedListener;
	private IMediaPlayer.OnCompletionListener mOnCompletionListener;
	private IMediaPlayer.OnErrorListener mOnErrorListener;

	public NewVideoView(Context context) {
		this(context, null);
	}

	public NewVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NewVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getHolder().addCallback(this);
	}

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	/**
	 * 设置视频地址并开始准备播放器
	 */
	public void setVideoPath(String path) {
		release();
		// release leaves a pending seek in place, so it is cleared here; otherwise the new video
		// would start at the old position.
		mSeekWhenPrepared = 0;
		mMediaPlayer = new AndroidMediaPlayer();
		mMediaPlayer.setOnPreparedListener(mPreparedListener);
		mMediaPlayer.setOnCompletionListener(mCompletionListener);
		mMediaPlayer.setOnErrorListener(mErrorListener);
		try {
			mMediaPlayer.setDataSource(path);
			// The surface may already exist when a path is set after layout; otherwise
			// surfaceCreated attaches it.
			if (mSurfaceHolder != null) {
				mMediaPlayer.setDisplay(mSurfaceHolder);
			}
			mMediaPlayer.prepareAsync();
		} catch (IOException e) {
			// A failure to set the source is reported through the same internal error listener as
			// player errors, which clears the flags and forwards it to the caller's listener.
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IllegalArgumentException e) {
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	public void start() {
		if (mPrepared) {
			mMediaPlayer.start();
		}
		// Recorded even when playback starts at once. onPrepared starts playback only if this flag
		// is still set, so a pause before preparation ends cancels the pending start.
		mStartWhenPrepared = true;
	}

	public void pause() {
		if (mPrepared && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
		mStartWhenPrepared = false;
	}

	public void seekTo(int msec) {
		if (mPrepared) {
			mMediaPlayer.seekTo(msec);
			// 0 also means "no pending seek", which is the same as starting from the beginning.
			mSeekWhenPrepared = 0;
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	public boolean isPlaying() {
		return mPrepared && mMediaPlayer.isPlaying();
	}

	public void stopPlayback() {
		if (mMediaPlayer != null) {
			// stop is called only on a prepared player; release follows either way.
			if (mPrepared) {
				mMediaPlayer.stop();
			}
			release();
		}
	}

	public int getCurrentPosition() {
		return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return mPrepared ? mMediaPlayer.getDuration() : 0;
	}

	public int getVideoWidth() {
		return mPrepared ? mMediaPlayer.getVideoWidth() : 0;
	}

	public int getVideoHeight() {
		return mPrepared ? mMediaPlayer.getVideoHeight() : 0;
	}

	/**
	 * 设置播放区域的宽高
	 */
	public void setVideoScale(int width, int height) {
		// Needs existing layout params, so call it only after the view has been inflated or added
		// to a parent.
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = width;
		lp.height = height;
		setLayoutParams(lp);
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mPrepared = false;
		mStartWhenPrepared = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The player is freed when the view leaves its window; playing again needs another
		// setVideoPath.
		release();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceHolder = null;
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(null);
		}
	}

	private IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(IMediaPlayer mp) {
			mPrepared = true;
			// The pending seek is applied before the caller's listener runs.
			if (mSeekWhenPrepared != 0) {
				mp.seekTo(mSeekWhenPrepared);
				mSeekWhenPrepared = 0;
			}
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mp);
			}
			// Starts only if start was requested, this is still the current player, and the
			// caller's listener did not already start it.
			if (mStartWhenPrepared && mMediaPlayer == mp && !mp.isPlaying()) {
				mp.start();
			}
		}
	};

	private IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(IMediaPlayer mp) {
			// A finished video does not restart on its own after the next preparation.
			mStartWhenPrepared = false;
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mp);
			}
		}
	};

	private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(IMediaPlayer mp, int what, int extra) {
			// After an error the view is unprepared; the caller's listener decides the return
			// value, and false is returned when no listener is set.
			mPrepared = false;
			mStartWhenPrepared = false;
			if (mOnErrorListener != null) {
				return mOnErrorListener.onError(mp, what, extra);
			}
			return false;
		}
	};
}
