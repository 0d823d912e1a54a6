/*
 * Shows calendar events in a RecyclerView, each row with the event title and either an all-day
 * label or its start and end times. The caller supplies the list through addMeetings and a
 * listener through setOnclickListener; a tap reports the row's stored position and the full event
 * list. getDate turns an epoch-millisecond value into text using a SimpleDateFormat pattern.
 */
package be.evrorio.i3snap_android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.evrorio.i3snap_android.R;
import be.evrorio.i3snap_android.models.Event;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MeetingAdapter extends RecyclerView.Adapter<MeetingAdapter.MeetingViewholder> {

	Context mContext;
	List<Event> events = new ArrayList<>();
	public AdapterOnClickListener adapterOnClickListener;


	public MeetingAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Uses the caller's list directly as the data source and rebinds every row.
	 */
	public void addMeetings(List<Event> events) {
		this.events = events;
		notifyDataSetChanged();
	}

	public void setOnclickListener(AdapterOnClickListener adapterOnClickListener) {
		this.adapterOnClickListener = adapterOnClickListener;
	}

	@Override
	public MeetingViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.meeting_item, parent, false);
		MeetingAdapter.MeetingViewholder vh = new MeetingAdapter.MeetingViewholder(v, adapterOnClickListener);
		return vh;
	}

	@Override
	public void onBindViewHolder(MeetingViewholder holder, int position) {
		Event event = events.get(position);
		holder.tv_meeting_title.setText(event.getTitle());
		if (event.isAll_day()) {
			holder.tv_meeting_hours.setText(R.string.all_day);
		} else {
			// Pattern "HH" is hour 0-23, so an event starting at midnight shows 00:00. A 09:30 to
			// 11:00 event on a Monday reads "Mon, 09:30-11:00" in an English locale; the end time
			// has no day name.
			String time = getDate(event.getStart(), "EEE, HH:mm") + "-" + getDate(event.getEnd(), "HH:mm");
			holder.tv_meeting_hours.setText(time);
		}

		// Saved at each bind so the tap callback gets the index and the list from the last bind.
		holder.position = position;
		holder.events = events;
	}

	@Override
	public int getItemCount() {

		return events.size();
	}

	public static class MeetingViewholder extends RecyclerView.ViewHolder implements View.OnClickListener {

		AdapterOnClickListener aaListener;
		@Bind(R.id.tv_meeting_title)
		TextView tv_meeting_title;
		@Bind(R.id.tv_meeting_hours)
		TextView tv_meeting_hours;
		Context context;
		int position;
		List<Event> events;

		/**
		 * The listener is captured here, so setOnclickListener must run before the first rows are
		 * created for those rows to use it.
		 */
		public MeetingViewholder(View itemView, AdapterOnClickListener aaListener) {
			super(itemView);
			ButterKnife.bind(this, itemView);
			itemView.setOnClickListener(this);
			this.aaListener = aaListener;
		}

		@Override
		public void onClick(View v) {
			aaListener.onClick(v, position, events);

		}

	}

	public interface AdapterOnClickListener {
		void onClick(View v, int position, List<Event> eventList);
	}


	/**
	 * Formats in the device's default time zone and locale, since Calendar.getInstance() and the
	 * one-argument SimpleDateFormat constructor both use them, and builds a new formatter on every
	 * call. For example, 0 ms with pattern HH:mm gives 01:00 in a zone one hour ahead of UTC.
	 */
	public static String getDate(long milliSeconds, String dateFormat) {
		// Create a DateFormatter object for displaying date in specified format.
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

		// Create a calendar object that will convert the date and time value in milliseconds to date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}
}
