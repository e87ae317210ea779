/*
 * Shows history entries, each row with day of month and short month from a dd/MM/yyyy date, start
 * and end times as given, service, observations and a valorRepasse amount with grouping and two
 * decimals. It only displays data: there are no click handlers, and the list passed to the
 * constructor is used as is.
 */
package br.com.talvonex.talvonex.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.models.History;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HistoryRecyclerViewAdapter extends RecyclerView.Adapter<HistoryRecyclerViewAdapter.ViewHolder> {
    private List<History> historyList;
    /**
     * onBindViewHolder reassigns this field to a date format and then to a month format on every
     * bind, so between binds it holds the MMM format.
     */
    SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    public HistoryRecyclerViewAdapter(List<History> items) {
        historyList = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_history_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Calendar cal = Calendar.getInstance();
        try {
            // Recreated because the previous bind left df holding the MMM format, which cannot
            // parse a full date.
            df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            cal.setTime(df.parse(historyList.get(position).getData()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.day.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
        df = new SimpleDateFormat("MMM", Locale.getDefault());
        holder.month.setText(df.format(cal.getTime()));
        holder.timeStart.setText(historyList.get(position).getHoraInicio());
        holder.timeEnd.setText(historyList.get(position).getHoraFim());
        holder.service.setText(historyList.get(position).getServico());
        holder.observations.setText(historyList.get(position).getObservacoes());
        // Without a Locale argument, String.format uses the default format locale, so 1234.5
        // prints as 1,234.50 in English and 1.234,50 in Brazilian Portuguese.
        holder.valorRepasse.setText(String.format("%,.2f", historyList.get(position).getValorRepasse()));
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    /**
     * Non-static, so each holder keeps a reference to its adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView day, month, timeStart, timeEnd, service, observations, valorRepasse;

        public ViewHolder(View itemView) {
            super(itemView);
            day = itemView.findViewById(R.id.history_day);
            month = itemView.findViewById(R.id.history_month);
            timeStart = itemView.findViewById(R.id.history_start_time);
            timeEnd = itemView.findViewById(R.id.history_end_time);
            service = itemView.findViewById(R.id.history_service);
            observations = itemView.findViewById(R.id.history_observations);
            valorRepasse = itemView.findViewById(R.id.valor_repasse);
        }
    }
}
