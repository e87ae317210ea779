/*
 * Lists appointments in two row layouts, chosen per item by getEmAtendimento: a swipeable one for
 * appointments not in progress and a simpler one for those in progress. Binding fills patient and
 * address for both, and only the swipeable rows also get date, times and swipe actions. A row tap
 * posts a DetailAppointmentEvent and check-in posts an OnCheckinEvent on the BusProvider bus,
 * while cancel goes straight to the MainActivityFragment given at construction.
 */
package br.com.talvonex.talvonex.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.events.DetailAppointmentEvent;
import br.com.talvonex.talvonex.events.OnCheckinEvent;
import br.com.talvonex.talvonex.models.Appointment;
import br.com.talvonex.talvonex.utils.BusProvider;
import br.com.talvonex.talvonex.views.fragments.MainActivityFragment;

import com.daimajia.swipe.SwipeLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AppointmentsAdapter extends RecyclerView.Adapter<AppointmentsAdapter.AppointmentVH> {
    private List<Appointment> data;
    private MainActivityFragment fragment;

    public AppointmentsAdapter(List<Appointment> data, MainActivityFragment fragment) {
        this.data = data;
        this.fragment = fragment;
    }

    @Override
    public AppointmentVH onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = null;
        // Type 0 gets the swipeable appointment_item; any other value, here only 1, gets
        // appointment_item_running.
        if (viewType == 0) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.appointment_item, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.appointment_item_running, parent, false);
        }
        return new AppointmentVH(v, viewType);
    }

    /**
     * Returns 1 for an appointment in progress and 0 otherwise; RecyclerView hands this value to
     * onCreateViewHolder, so the inflated layout and the holder's lookups match the item's state.
     */
    @Override
    public int getItemViewType(int position) {
        return data.get(position).getEmAtendimento() ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(final AppointmentVH holder, final int position) {
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from the lookup or the post is printed and goes no further than
                // this click.
                try {
                    int pos = holder.getAdapterPosition();
                    // NO_POSITION means the row is being removed or the list changed and has not
                    // been laid out again, so the tap is dropped. Running rows have no swipeLayout
                    // and always pass; swipeable rows pass only while the swipe is closed, so
                    // tapping a row with its actions revealed does not open details.
                    if (pos != RecyclerView.NO_POSITION && (holder.swipeLayout == null || holder.swipeLayout.getOpenStatus() == SwipeLayout.Status.Close))
                        BusProvider.getInstance().post(new DetailAppointmentEvent(data.get(pos)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        holder.pacient.setText(data.get(position).getPaciente());
        holder.address.setText(data.get(position).getEndereco());

        // Only type 0 rows have the date, time and swipe views; in type 1 holders those fields are
        // null, so every use of them must stay inside this branch.
        if (holder.viewType == 0) {
            holder.pacientSwipe.setText(data.get(position).getPaciente());
            holder.addressSwipe.setText(data.get(position).getEndereco());
            // If the date fails to parse, the calendar stays at the current moment and today's day
            // and month fill both the front and swipe copies.
            SimpleDateFormat dformat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            Calendar cal = Calendar.getInstance();
            try {
                cal.setTime(dformat.parse(data.get(position).getData()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.day.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
            holder.daySwipe.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
            dformat = new SimpleDateFormat("MMM", Locale.getDefault());
            holder.month.setText(dformat.format(cal.getTime()));
            holder.monthSwipe.setText(dformat.format(cal.getTime()));
            // The first five characters of the time are kept, so 08:30:00 shows as 08:30; both
            // times must have at least five characters.
            holder.start.setText(data.get(position).getHoraInicio().substring(0, 5));
            holder.end.setText(data.get(position).getHoraFim().substring(0, 5));

            // Check-in posts an OnCheckinEvent for this row's appointment on the bus for any
            // subscriber to act on.
            holder.checkinSwipe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BusProvider.getInstance().post(new OnCheckinEvent(data.get(position)));
                }
            });

            // Cancel does not use the bus; it calls callCanceledFragment on the fragment passed to
            // the constructor.
            holder.cancelSwipe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.callCanceledFragment(data.get(position));
                }
            });

            // Tapping the front content posts the details event without the closed-swipe check
            // applied to the whole row.
            holder.swipeContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BusProvider.getInstance().post(new DetailAppointmentEvent(data.get(position)));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * One holder class serves both layouts; viewType records which lookups were done, and
     * onBindViewHolder branches on it.
     */
    static class AppointmentVH extends RecyclerView.ViewHolder {
        public View view;
        TextView pacient, daySwipe, monthSwipe, pacientSwipe, addressSwipe;
        TextView address, day, month, start, end;
        ImageView checkButton, checkinSwipe, cancelSwipe;
        SwipeLayout swipeLayout;
        View swipeContent;
        int viewType;

        public AppointmentVH(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            pacient = itemView.findViewById(R.id.appointment_pacient);
            address = itemView.findViewById(R.id.appointment_address);
            if (viewType == 0) {
                day = itemView.findViewById(R.id.appointment_day);
                month = itemView.findViewById(R.id.appointment_month);
                start = itemView.findViewById(R.id.appointment_start);
                end = itemView.findViewById(R.id.appointment_end);
                daySwipe = itemView.findViewById(R.id.appointment_day_swipe);
                monthSwipe = itemView.findViewById(R.id.appointment_month_swipe);
                pacientSwipe = itemView.findViewById(R.id.appointment_pacient_swipe);
                addressSwipe = itemView.findViewById(R.id.appointment_address_swipe);
                // The swipe container exists only in the swipeable layout; LayDown keeps the
                // revealed buttons in place under the sliding front view.
                swipeLayout = itemView.findViewById(R.id.swipe);
                swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
                checkinSwipe = itemView.findViewById(R.id.btn_checkin_swipe);
                cancelSwipe = itemView.findViewById(R.id.btn_cancel_swipe);
                swipeContent = itemView.findViewById(R.id.swipe_item_wrapper);
            } else {
                checkButton = itemView.findViewById(R.id.check_button);
            }
            view = itemView;
        }
    }
}
