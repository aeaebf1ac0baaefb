/*
 * Shows the downloads held by the shared DownloadManager as a list with progress, and lets the
 * user pause, resume, remove or play each one. The adapter keeps no copy of the data: its count
 * and items are read from the manager every time the list is drawn. The activity listens to the
 * manager only while it is resumed, and each reported change redraws the list. Each row's buttons
 * carry their row position as a tag, and the click handler uses that position to act on the
 * manager.
 */
package cdv.liangping.mobilestation.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cdv.liangping.mobilestation.MyApplication;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.down.DownloadInfo;
import cdv.liangping.mobilestation.down.DownloadManager;
import cdv.liangping.mobilestation.down.DownloadService;

import com.lidroid.xutils.exception.DbException;

/**
 * 离线下载列表：显示进度，暂停、继续、删除，下载完成的视频在本地播放
 */
public class DownLoadActivity extends AbsActionUI implements DownloadManager.DownloadListener {
	private ListView mList;
	private TextView mTips;
	private DownloadManager downloadManager;
	private DownloadAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_list);
		String title = getIntent().getStringExtra("name");
		setTitle(TextUtils.isEmpty(title) ? "离线下载" : title);
		mList = (ListView) findViewById(R.id.download_list);
		mTips = (TextView) findViewById(R.id.download_tips);
		// Going through DownloadService starts the service if it is not running, and every screen
		// gets the same manager instance.
		downloadManager = DownloadService.getDownloadManager(this);
		mAdapter = new DownloadAdapter();
		// When the manager has no downloads the tips view is shown instead of the list.
		mList.setEmptyView(mTips);
		mList.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is set here and cleared in onPause, so progress callbacks redraw the list
		// only while the screen is visible. The redraw also picks up any changes made while the
		// screen was paused.
		downloadManager.setDownloadListener(this);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		downloadManager.setDownloadListener(null);
		super.onPause();
	}

	@Override
	public void onDownloadChanged(DownloadInfo info) {
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * CANCELLED and any state not listed above fall through to the paused text.
	 */
	private String stateText(DownloadInfo.State state) {
		switch (state) {
		case WAITING:
			return "等待中";
		case STARTED:
			return "连接中";
		case LOADING:
			return "下载中";
		case SUCCESS:
			return "已完成";
		case FAILURE:
			return "下载失败";
		default:
			return "已暂停";
		}
	}

	private void play(DownloadInfo info) {
		Intent intent = new Intent(this, MediaPlayerActivity.class);
		intent.putExtra("type", "local");
		intent.putExtra("localTitle", info.getTitle());
		intent.putExtra("loaclFilePath", info.getFileSavePath());
		startActivity(intent);
	}

	private class DownloadAdapter extends BaseAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			// Because the count comes straight from the manager, each notifyDataSetChanged shows
			// the manager's current list.
			return downloadManager.getDownloadInfoListCount();
		}

		@Override
		public DownloadInfo getItem(int position) {
			return downloadManager.getDownloadInfo(position);
		}

		@Override
		public long getItemId(int position) {
			return getItem(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Click listeners are set only once, when the row is inflated. The adapter handles
				// every click and finds the row through the button's tag.
				convertView = LayoutInflater.from(DownLoadActivity.this).inflate(R.layout.download_item, parent, false);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.imgView_down_img);
				holder.label = (TextView) convertView.findViewById(R.id.download_label);
				holder.state = (TextView) convertView.findViewById(R.id.download_state);
				holder.pb = (ProgressBar) convertView.findViewById(R.id.download_pb);
				holder.percentage = (TextView) convertView.findViewById(R.id.download_percentage);
				holder.stop = (Button) convertView.findViewById(R.id.download_stop_btn);
				holder.remove = (Button) convertView.findViewById(R.id.download_remove_btn);
				holder.play = (Button) convertView.findViewById(R.id.download_play_btn);
				holder.stop.setOnClickListener(this);
				holder.remove.setOnClickListener(this);
				holder.play.setOnClickListener(this);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DownloadInfo info = getItem(position);
			// The thumbnail path is kept in the image view's tag, so a reused row loads its image
			// again only when the thumbnail actually changes, and not on every progress refresh.
			if (!TextUtils.equals(info.getThumb(), (String) holder.img.getTag())) {
				holder.img.setTag(info.getThumb());
				MyApplication.mbitmapUtils.display(holder.img,
						"http://client.example:8089/upload/cmsupload" + info.getThumb());
			}
			holder.label.setText(info.getTitle());
			DownloadInfo.State state = info.getState();
			holder.state.setText(stateText(state));
			// For example, 2,500,000 of 10,000,000 bytes gives 25. An unknown or zero file length
			// shows 0 and avoids dividing by zero.
			int percent = info.getFileLength() > 0 ? (int) (info.getProgress() * 100 / info.getFileLength()) : 0;
			holder.pb.setProgress(percent);
			holder.percentage.setText(percent + "%");
			// Tags are set again on every bind because a reused row can now stand for a different
			// position.
			holder.stop.setTag(position);
			holder.remove.setTag(position);
			holder.play.setTag(position);
			// A finished download shows play in place of stop; remove stays visible in every
			// state.
			if (state == DownloadInfo.State.SUCCESS) {
				holder.stop.setVisibility(View.GONE);
				holder.play.setVisibility(View.VISIBLE);
			} else {
				holder.stop.setVisibility(View.VISIBLE);
				// This label test must stay the same as the branch in onClick, so that "继续" always
				// resumes and "暂停" always stops.
				holder.stop.setText(state == DownloadInfo.State.CANCELLED || state == DownloadInfo.State.FAILURE
						? "继续" : "暂停");
				holder.play.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			// The tag may point past the end if a removal shrank the list before the rows were
			// redrawn.
			if (position >= getCount()) {
				return;
			}
			DownloadInfo info = getItem(position);
			try {
				switch (v.getId()) {
				case R.id.download_stop_btn:
					if (info.getState() == DownloadInfo.State.CANCELLED || info.getState() == DownloadInfo.State.FAILURE) {
						downloadManager.resumeDownload(position);
					} else {
						downloadManager.stopDownload(position);
					}
					break;
				case R.id.download_remove_btn:
					downloadManager.removeDownload(position);
					break;
				case R.id.download_play_btn:
					play(info);
					break;
				}
			} catch (DbException e) {
				makeToast("操作失败");
			}
			// The list is redrawn after every click, so a removed or changed row updates at once.
			notifyDataSetChanged();
		}
	}

	private static class ViewHolder {
		ImageView img;
		TextView label;
		TextView state;
		ProgressBar pb;
		TextView percentage;
		Button stop;
		Button remove;
		Button play;
	}
}
