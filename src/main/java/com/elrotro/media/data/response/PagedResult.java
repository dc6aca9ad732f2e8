/*
 * Parcelable response that adds page info, a count and a list of lessons to the status fields
 * inherited from StatusResult. writeToParcel writes the parent fields first, then page, count and
 * list, and the Parcel constructor reads them back in that same order, so both must change
 * together.
 */
package com.elrotro.media.data.response;

import android.os.Parcel;

import com.elrotro.media.Lesson;

import java.util.ArrayList;

public class PagedResult extends StatusResult {

	private PageInfo page;
	private int count;
	private ArrayList<Lesson> list;

    public PagedResult() {
    }

    public PageInfo getPage() {
		return page;
	}

	public void setPage(PageInfo page) {
		this.page = page;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public ArrayList<Lesson> getList() {
		return list;
	}

	public void setList(ArrayList<Lesson> list) {
		this.list = list;
	}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(page,flags);
        dest.writeInt(count);
        dest.writeTypedList(list);
    }

    protected PagedResult(Parcel source) {
        super(source);
        page = source.readParcelable(PageInfo.class.getClassLoader());
        count = source.readInt();
        // writeTypedList writes -1 for a null list and createTypedArrayList returns null for it,
        // so a null list comes back as null rather than empty.
        list = source.createTypedArrayList(Lesson.CREATOR);
    }

    public static final Creator<PagedResult> CREATOR = new Creator<PagedResult>() {
        @Override
        public PagedResult createFromParcel(Parcel source) {
            return new PagedResult(source);
        }

        @Override
        public PagedResult[] newArray(int size) {
            return new PagedResult[size];
        }
    };
}
