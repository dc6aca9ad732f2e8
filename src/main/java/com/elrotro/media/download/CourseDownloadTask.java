/*
 * Runs one course download and keeps its listeners and a content provider row in step with it.
 * FileDownloadCallback reports each status and progress change through the main-thread handler,
 * and this task passes it on to every registered listener whose tag still equals its own. When the
 * file is complete, download() inserts or updates the course's row, points the course at the local
 * file and deletes any earlier file. The tag and course must be set before the task is enqueued or
 * given listeners.
 */
package com.elrotro.media.download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.ViewParent;

import com.elrotro.media.Lesson;
import com.elrotro.media.cache.IoUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CourseDownloadTask implements DownloadTask {

	/**
	 * Must be non-null before any notification, since each one compares it with every listener's
	 * tag through tag.equals.
	 */
	protected Object tag;
	protected String url;
	/**
	 * Status that FileDownloadCallback restores after a failure or an unsuccessful response; it
	 * defaults to 1, the same as the initial status.
	 */
	protected int beginStatus = 1;
	/**
	 * Listeners are held weakly, so registering one does not keep it alive; cleared references are
	 * pruned on the next notification.
	 */
	protected Set<WeakReference<DownloadTask>> listeners = new HashSet<>();
	/**
	 * Last status reported, replayed to listeners as they are added; onStatus maps 16 to 1, so 16
	 * is never stored here.
	 */
	protected int status = 1;
	protected Lesson course;
	/**
	 * Last progress values, kept so that addListener can replay them.
	 */
	protected int current;
	protected int total;

	public void setBeginStatus(int status) {
		this.beginStatus = status;
	}

	public void setCourse(Lesson course) {
		this.course = course;
	}

	@Override
	public int getBeginStatus() {
		return beginStatus;
	}

	@Override
	public void onProgress(int total, int current) {
		this.current = current;
		this.total = total;
		// A listener whose tag no longer matches this task's tag is dropped for good, so a
		// listener reused for another item stops getting this task's updates.
		Iterator<WeakReference<DownloadTask>> it = listeners.iterator();
		while (it.hasNext()) {
			WeakReference<DownloadTask> reference = it.next();
			DownloadTask listener = reference.get();
			if (listener == null) {
				it.remove();
			} else if (tag.equals(listener.getTag())) {
				listener.onProgress(total, current);
			} else {
				it.remove();
			}
		}
	}

	@Override
	public void onStatus(int status) {
		// a cancelled task (16) goes back to the initial status
		this.status = status == 16 ? 1 : status;
		Iterator<WeakReference<DownloadTask>> it = listeners.iterator();
		while (it.hasNext()) {
			WeakReference<DownloadTask> reference = it.next();
			DownloadTask listener = reference.get();
			if (listener == null) {
				it.remove();
			} else if (tag.equals(listener.getTag())) {
				listener.onStatus(this.status);
				// refresh the list item once the download has finished (8)
				if (listener instanceof RecyclerView.ViewHolder && status == 8) {
					RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) listener;
					ViewParent parent = holder.itemView.getParent();
					if (parent != null && parent instanceof RecyclerView) {
						RecyclerView recyclerView = (RecyclerView) parent;
						int pos = recyclerView.getChildAdapterPosition(holder.itemView);
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						adapter.notifyItemChanged(pos);
					}
				}
			} else {
				it.remove();
			}
		}
	}

	@Override
	public void addListener(DownloadTask listener) {
		if (listener != null) {
			listeners.add(new WeakReference<>(listener));
			onStatus(status);
			onProgress(total, current);
		}
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	@Override
	public Object getTag() {
		return tag;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String getUrl() {
		return url;
	}

	/**
	 * Shared by all instances and built from the package name on the first download; it addresses
	 * the provider's track table.
	 */
	static Uri trackUri;

	@Override
	public void download(Handler handler, File file) throws IOException {
		if (course != null && DownloadManager2.getContext() != null) {
			Cursor cursor = null;
			ContentValues values;
			try {
				if (trackUri == null) {
					synchronized (CourseDownloadTask.class) {
						trackUri = Uri.parse("content://" + DownloadManager2.getContext().getPackageName() + ".story.provider/track");
					}
				}
				ContentResolver resolver = DownloadManager2.getContext().getContentResolver();
				// The query only checks whether a row exists for this course id, and it reads the
				// save_path of the earlier file so that the file can be replaced.
				cursor = resolver.query(trackUri, new String[] {
						"class_id", "save_path"
				}, "class_id=?", new String[] {
					course.getId()
				}, null);
				// Every call writes the full set of course columns, so an update overwrites all
				// the stored fields with the current values of the course.
				values = new ContentValues();
				values.put("save_path", file.getAbsolutePath());
				values.put("class_id", course.getClass_id());
				values.put("url", course.getUrl());
				values.put("lessions", course.getLessions());
				values.put("class_cover", course.getClass_cover());
				values.put("class_name", course.getClass_name());
				values.put("is_pay", course.getIs_pay());
				values.put("description", course.getDescription());
				values.put("update_int", course.getUpdate());
				values.put("update_time", course.getUpdate_time());
				values.put("pkg_name", course.getPkg_name());
				values.put("play_type", course.getPlay_type());
				values.put("version", course.getVersion());
				values.put("banner_type", course.getBannerType());
				values.put("count", course.getCount());
				values.put("length_time", course.getLengthTime());
				values.put("num_join", course.getNumJoin());
				values.put("number", course.getNumber());
				values.put("point_praise", course.getPointPraise());
				values.put("screen", course.getScreen());
				values.put("size", course.getSize());
				values.put("star", course.getStar());
				values.put("status", course.getStatus());
				values.put("title", course.getTitle());
				values.put("user_id", course.getUserId());
				values.put("voted", course.isVoted() ? 1 : 0);
				if (cursor != null && cursor.moveToNext()) {
					String path = cursor.getString(cursor.getColumnIndex("save_path"));
					int updated = resolver.update(trackUri, values, "class_id=?", new String[] {
						course.getId()
					});
					// On a successful update the course points at the local file and the
					// previously saved file, unless it is this one, is deleted; a failed delete is only logged.
					if (updated > 0) {
						course.setUrl(Uri.fromFile(file).toString());
						course.setIsDownload(1);
						try {
							File oldFile = new File(path);
							if (oldFile.exists() && oldFile.isFile() && !oldFile.equals(file)) {
								// noinspection ResultOfMethodCallIgnored
								oldFile.delete();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						throw new IOException("update db error");
					}
				} else {
					// Without an existing row a new one is inserted, and a null result is treated
					// as a failure.
					Uri result = resolver.insert(trackUri, values);
					if (result != null) {
						course.setUrl(Uri.fromFile(file).toString());
						course.setIsDownload(1);
					} else {
						throw new IOException("insert db error");
					}
				}
			} catch (Exception e) {
				// Any error, including the update and insert failures thrown above, reaches the
				// caller as an IOException, and the callback then runs its failure path.
				throw new IOException(e);
			} finally {
				IoUtils.closeQuietly(cursor);
			}
		}
	}
}
