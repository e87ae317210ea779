/*
 * Shows a financial history, one row per service. Each row has service, status, patient, date,
 * start and end time, a valorRepasse amount formatted for the device locale, and a stroke colored
 * by status. setData replaces the list, sorts it in place by date with the oldest first and
 * redraws every row; the constructor keeps its list in the given order. Dates are dd/MM/yyyy
 * strings throughout: they are ordered through byDate and shown through a Calendar.
 */
package br.com.talvonex.talvonex.views.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.models.AtendimentoFinancialHistory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FinancialHistoryAdapter extends RecyclerView.Adapter<FinancialHistoryAdapter.FinancialHistoryVH> {
    private List<AtendimentoFinancialHistory> data;

    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<AtendimentoFinancialHistory> data) {
        // The list passed in is sorted in place, so the caller's list takes the new order too.
        this.data = data;
        // sorted by date: the day-first strings are compared year first
        Collections.sort(this.data, (o1, o2) -> byDate(o1.getData()).compareTo(byDate(o2.getData())));
        // Every row is redrawn because both the contents and the order may have changed.
        notifyDataSetChanged();
    }

    /** "dd/MM/yyyy" as "yyyy/MM/dd", whose text order is the dates' order; other text stays as it is. */
    private static String byDate(String date) {
        // A date's parts dd, MM and yyyy become yyyy/MM/dd, which compares by year, then month,
        // then day, but only while day and month have two digits; getData must not be null.
        String[] parts = date.split("/");
        return parts.length == 3 ? parts[2] + "/" + parts[1] + "/" + parts[0] : date;
    }

    public FinancialHistoryAdapter(List<AtendimentoFinancialHistory> data) {
        this.data = data;
    }

    @Override
    public FinancialHistoryVH onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.financial_history_item, parent, false);

        return new FinancialHistoryVH(itemView);
    }

    @Override
    public void onBindViewHolder(FinancialHistoryVH holder, int position) {
        AtendimentoFinancialHistory currentAtendimento = data.get(position);

        holder.servico.setText(currentAtendimento.getServico());
        holder.status.setText(currentAtendimento.getStatus());
        holder.paciente.setText(currentAtendimento.getPaciente());
        SimpleDateFormat dformat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        // A date that does not parse is ignored and the row shows the current day and month.
        try {
            cal.setTime(dformat.parse(currentAtendimento.getData()));
        } catch (ParseException ignore) {
        }
        holder.day.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
        dformat = new SimpleDateFormat("MMM", Locale.getDefault());
        holder.month.setText(dformat.format(cal.getTime()));
        // Times are cut to their first five characters, so 14:00:00 becomes 14:00.
        holder.start.setText(currentAtendimento.getHoraInicio().substring(0, 5));
        holder.end.setText(currentAtendimento.getHoraFim().substring(0, 5));
        // %,.2f groups thousands and keeps two decimals in the device locale: 1234.5 shows as
        // 1,234.50 in English and 1.234,50 in Brazilian Portuguese.
        holder.valorRepasse.setText(String.format(Locale.getDefault(), "%,.2f", currentAtendimento.getValorRepasse()));

        // Only the exact status text Agendado gives yellow, and any other status, even one
        // differing only in case, gives green; status must not be null.
        if (currentAtendimento.getStatus().equals("Agendado")) {
            holder.stroke.setBackgroundResource(R.color.yellow);
        } else {
            holder.stroke.setBackgroundResource(R.color.green);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class FinancialHistoryVH extends RecyclerView.ViewHolder {
        private TextView day, month, servico, paciente, status, start, end, valorRepasse;
        private View stroke;

        public FinancialHistoryVH(View itemView) {
            super(itemView);
            day = itemView.findViewById(R.id.day);
            month = itemView.findViewById(R.id.month);
            servico = itemView.findViewById(R.id.servico);
            paciente = itemView.findViewById(R.id.paciente);
            status = itemView.findViewById(R.id.status);
            start = itemView.findViewById(R.id.start_time);
            end = itemView.findViewById(R.id.end_time);
            valorRepasse = itemView.findViewById(R.id.valor_repasse);
            stroke = itemView.findViewById(R.id.stroke);
        }
    }
}
