/*
 * Shows a list of lessons, each row with cover, name, description, like count, play count and
 * duration, and lets the user like, remove or play a row. setAudioList copies lessons into the
 * adapter's own list, and setCurrentAudio marks one lesson that bindItem highlights and shows
 * without a delete button. Taps go to the PlaybackServiceClient singleton, which queues the list
 * from the tapped row, stops the selected lesson while it plays, or removes a lesson. Before a row
 * is drawn, its like state may be filled in from the track with the same class id in
 * DownloadManager2's tracks map.
 */
package com.elrotro.appstore.pb.ui.adapter;

import android.graphics.Color;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.jobs.BannerDetailVoteJob;
import com.elrotro.appstore.pb.util.MkbPreferences;
import com.elrotro.appstore.pb.util.TaskExecutor;
import com.elrotro.appstore.pb.view.DownloadView;
import com.elrotro.media.Lesson;
import com.elrotro.media.cache.DownloadManager2;
import com.elrotro.media.player.PlaybackServiceClient;

import java.util.ArrayList;
import java.util.List;

public class AudioListAdapter2 extends RecyclerView.Adapter {

	/**
	 * The adapter's own list; callers' lists are copied in, and delete clicks remove from this
	 * list directly.
	 */
	private List<Lesson> audioList = new ArrayList<>();
	/**
	 * The lesson last passed to setCurrentAudio; null means no row is highlighted.
	 */
	private Lesson selectedAudio;


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((AudioViewHolder) holder, position);
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createAudioViewHolder(parent, viewType);
	}

	public void setAudioList(List<Lesson> audioList) {

		// A null or empty argument leaves the adapter empty; otherwise the elements are copied, so
		// later changes to the caller's list only show after another call.
		if (audioList != null && audioList.size() > 0) {
			this.audioList.clear();
			this.audioList.addAll(audioList);
			notifyDataSetChanged();
		} else {
			this.audioList.clear();
			notifyDataSetChanged();
		}
	}

	public AudioViewHolder createAudioViewHolder(ViewGroup parent, int viewType) {
		return new AudioViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_audio_item, parent, false));
	}

	public void bindItem(AudioViewHolder holder, final int position) {
		final Lesson lesson = audioList.get(position);
		// Drops the listener a recycled row may still hold from its previous lesson.
		holder.itemView.setOnClickListener(null);
		holder.coverView.setImageURI(lesson.getClass_cover());
		holder.nameText.setText(lesson.getClass_name());
		// An empty description falls back to one of two fixed labels, picked by whether the banner
		// type is 7.
		holder.subNameText.setText(TextUtils.isEmpty(lesson.getDescription()) ?
				(7 == lesson.getBannerType() ? "晚安故事" : "5分钟悄悄话") : lesson.getDescription());

		// These three views are hidden on every row this adapter binds.
		holder.downloadView.setVisibility(View.GONE);
		holder.selectSignImage.setVisibility(View.GONE);
		holder.freeFlag.setVisibility(View.GONE);
		holder.praiseText.setText(lesson.getPointPraise() + "");


		// A lesson not voted here takes its vote flag and like count from the cached track with
		// the same class id; with no such track it keeps its own values.
		if (!lesson.isVoted()) {
			Lesson track = DownloadManager2.getInstance(MBKApplication.instance).tracks.get(lesson.getClass_id());
			if (track != null) {
				lesson.setVoted(track.isVoted());
				lesson.setPointPraise(track.getPointPraise());
			}
		}

		// The click marks the lesson voted, raises its count by one in memory (12 becomes 13),
		// queues a BannerDetailVoteJob with banner type, class id and the stored user id, then
		// rebinds every row so the icon changes and this listener is removed.
		if (!lesson.isVoted()) {
			holder.praiseText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lesson.setVoted(true);
					lesson.setPointPraise(lesson.getPointPraise() + 1);
					TaskExecutor.getInstance(MBKApplication.instance).addJobInBackground
							(new BannerDetailVoteJob(lesson.getBannerType(), lesson.getClass_id(), MkbPreferences.getString(MBKApplication.instance, "SP_KEY_USER_ID")));
					notifyDataSetChanged();
				}
			});
		} else {
			// A row recycled from an unvoted lesson would otherwise keep a listener that votes
			// again.
			holder.praiseText.setOnClickListener(null);
		}
		holder.praiseText.setCompoundDrawablesWithIntrinsicBounds(MBKApplication.instance.getResources().getDrawable
				(lesson.isVoted() ? R.drawable.ic_like_press : R.drawable.ic_like_nor), null, null, null);


		holder.playText.setText(lesson.getNumJoin() + "");
		// Shown as minutes:seconds, the seconds padded to two digits. For example, 125 gives "2:05".
		holder.timeText.setText(lesson.getLengthTime() / 60 + ":" + (lesson.getLengthTime() % 60 < 10 ? "0" : "") + lesson.getLengthTime() % 60);
		// Only a row equal to selectedAudio hides its delete button.
		holder.deleteButton.setVisibility((selectedAudio == null || !selectedAudio.equals(lesson)) ? View.VISIBLE : View.GONE);
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is the one captured at bind time; notifyDataSetChanged rebinds every
				// row, so each listener gets the shifted positions after a removal.
				PlaybackServiceClient.getInstance(MBKApplication.instance).removeItem(lesson);
				audioList.remove(position);
				notifyDataSetChanged();
			}
		});


		// The highlight compares class ids ignoring case, while the delete button above uses
		// equals on the lessons.
		if (selectedAudio != null &&
				selectedAudio.getClass_id().equalsIgnoreCase(lesson.getClass_id())) {
			holder.nameText.setTextColor(Color.parseColor("#ff7656"));
			holder.subNameText.setTextColor(Color.parseColor("#ff7656"));
		} else {
			holder.nameText.setTextColor(Color.parseColor("#585858"));
			holder.subNameText.setTextColor(Color.parseColor("#949494"));
		}


		// Tapping the selected lesson while it plays stops it. Any other tap
		// replaces the queue with the whole list, starting at this row.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// the selected item is playing
				if (selectedAudio != null && selectedAudio.equals(lesson) &&
						PlaybackServiceClient.getInstance(MBKApplication.instance).getState() == PlaybackStateCompat.STATE_PLAYING) {
					PlaybackServiceClient.getInstance(MBKApplication.instance).stop();
				} else {
					// Passes the adapter's own list and the bind-time position, so playback starts
					// at this row.
					PlaybackServiceClient.getInstance(MBKApplication.instance).setQueue(audioList,position);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return audioList.size();
	}

	/**
	 * Rebinds every row so the highlight and the hidden delete button move to the new lesson.
	 */
	public void setCurrentAudio(Lesson current) {
		this.selectedAudio = current;
		notifyDataSetChanged();
	}

	/**
	 * Returns -1 with no selection or when indexOf, which uses equals, finds no matching lesson.
	 */
	public int getCurrentIndex()
	{
		if(audioList!=null&&selectedAudio!=null)
		{
			return audioList.indexOf(selectedAudio);
		}
		return -1;
	}

	/**
	 * Looks up its child views by id once, so bindItem only sets their content.
	 */
	class AudioViewHolder extends RecyclerView.ViewHolder {
		AppCompatTextView praiseText;
		AppCompatTextView timeText;
		AppCompatTextView playText;
		AppCompatTextView freeFlag;
		AppCompatTextView subNameText;
		AppCompatTextView nameText;
		SimpleDraweeView coverView;
		AppCompatImageView deleteButton;
		AppCompatImageView selectSignImage;
		DownloadView downloadView;

		public AudioViewHolder(View itemView) {
			super(itemView);
			downloadView = (DownloadView) itemView.findViewById(R.id.downloadStatus);
			selectSignImage = (AppCompatImageView) itemView.findViewById(R.id.selectSign);
			deleteButton = (AppCompatImageView) itemView.findViewById(R.id.buttonDelete);
			praiseText = (AppCompatTextView) itemView.findViewById(R.id.voiceStarText);
			timeText = (AppCompatTextView) itemView.findViewById(R.id.voiceTimeText);
			playText = (AppCompatTextView) itemView.findViewById(R.id.voicePlayText);
			subNameText = (AppCompatTextView) itemView.findViewById(R.id.subNameText);
			nameText = (AppCompatTextView) itemView.findViewById(R.id.nameText);
			coverView = (SimpleDraweeView) itemView.findViewById(R.id.cover);
			freeFlag = (AppCompatTextView) itemView.findViewById(R.id.freeFlag);
		}
	}
}
