package cdv.liangping.mobilestation.down;

/**
 * 一条离线下载：内容id、地址、缩略图、标题、保存路径、进度、文件长度和状态。
 * Kept by {@link DownloadManager}; progress, length and state are written by the
 * download thread and read by the list screen.
 */
public class DownloadInfo {

	public enum State {
		WAITING, STARTED, LOADING, SUCCESS, FAILURE, CANCELLED
	}

	private final long id;
	private final String url;
	private final String thumb;
	private final String title;
	volatile String fileSavePath;
	final boolean autoResume;
	final boolean autoRename;
	volatile long progress;
	volatile long fileLength;
	volatile State state;

	DownloadInfo(long id, String url, String thumb, String title, String fileSavePath,
			boolean autoResume, boolean autoRename) {
		this.id = id;
		this.url = url;
		this.thumb = thumb;
		this.title = title;
		this.fileSavePath = fileSavePath;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
		this.state = State.WAITING;
	}

	public long getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getThumb() {
		return thumb;
	}

	public String getTitle() {
		return title;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	/** Bytes downloaded so far. */
	public long getProgress() {
		return progress;
	}

	/** Total bytes, 0 while unknown. */
	public long getFileLength() {
		return fileLength;
	}

	public State getState() {
		return state;
	}
}
