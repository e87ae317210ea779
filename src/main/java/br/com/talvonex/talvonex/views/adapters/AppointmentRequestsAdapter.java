/*
 * Shows appointment requests as list rows: the patient, the address, the day of month and short
 * month name taken from a dd/MM/yyyy date, and the start and end times as given. The adapter reads
 * the list it was constructed with and does not change it, so the caller must notify the adapter
 * after changing that list. A tap posts a DetailRequestEvent with the tapped request on the shared
 * BusProvider bus instead of calling back into the adapter's owner.
 */
package br.com.talvonex.talvonex.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.events.DetailRequestEvent;
import br.com.talvonex.talvonex.models.AppointmentRequest;
import br.com.talvonex.talvonex.utils.BusProvider;

import com.daimajia.swipe.SwipeLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AppointmentRequestsAdapter extends RecyclerView.Adapter<AppointmentRequestsAdapter.AppointmentVH> {
    private List<AppointmentRequest> data;

    public AppointmentRequestsAdapter(List<AppointmentRequest> data) {
        this.data = data;
    }

    @Override
    public AppointmentVH onCreateViewHolder(ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout's size attributes apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.request_item, parent, false);
        return new AppointmentVH(v, viewType);
    }

    @Override
    public void onBindViewHolder(final AppointmentVH holder, final int position) {
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // swipeLayout is never set by this holder, so it stays null and every tap posts
                // the event, but for one on a row with no position yet (the list is reloading).
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION
                        && (holder.swipeLayout == null || holder.swipeLayout.getOpenStatus() == SwipeLayout.Status.Close))
                    BusProvider.getInstance().post(new DetailRequestEvent(data.get(holder.getAdapterPosition())));
            }
        });
        holder.pacient.setText(data.get(position).getPacient());
        holder.address.setText(data.get(position).getAddress());

        // The date is parsed on every bind; if parsing fails, the calendar keeps the current date
        // and time, so the row shows today's day and month instead of failing.
        SimpleDateFormat dformat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(dformat.parse(data.get(position).getDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // DAY_OF_MONTH has no leading zero, so a day part of 05 shows as 5.
        holder.day.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
        // MMM gives the month's short name in the device language, such as Mar in English.
        dformat = new SimpleDateFormat("MMM", Locale.getDefault());
        holder.month.setText(dformat.format(cal.getTime()));
        holder.start.setText(data.get(position).getTimeStart());
        holder.end.setText(data.get(position).getTimeEnd());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the row's views once per inflated row, so binding only has to set text.
     */
    static class AppointmentVH extends RecyclerView.ViewHolder {
        public View view;
        TextView pacient, address;
        ImageView checkButton;
        TextView day, month, start, end;
        SwipeLayout swipeLayout;
        int viewType;

        public AppointmentVH(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            pacient = itemView.findViewById(R.id.appointment_pacient);
            address = itemView.findViewById(R.id.appointment_address);
            view = itemView.findViewById(R.id.swipe_item_wrapper);
            day = itemView.findViewById(R.id.appointment_day);
            month = itemView.findViewById(R.id.appointment_month);
            start = itemView.findViewById(R.id.appointment_start);
            end = itemView.findViewById(R.id.appointment_end);
            view = itemView;
        }
    }
}
