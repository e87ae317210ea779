/*
 * Lists patient service frequencies with service, specialty and the indicated and accepted values,
 * and hands a tapped item to the FrequencyAdapterListener given at construction. update writes new
 * indicated and accepted values into the matching item already in the list and redraws only that
 * row. The adapter shares the caller's list and edits its items in place, so the caller's objects
 * change too.
 */
package br.com.talvonex.talvonex.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.models.PatientServiceFrequency;

import java.util.List;

public class FrequencyAdapter extends RecyclerView.Adapter<FrequencyAdapter.FrequencyViewHolder> {
    private final List<PatientServiceFrequency> frequencies;
    private final FrequencyAdapterListener listener;

    public FrequencyAdapter(List<PatientServiceFrequency> frequencies, FrequencyAdapterListener listener) {
        this.frequencies = frequencies;
        this.listener = listener;
    }

    /**
     * Finds the first item whose id matches with ==, copies just the two fields and stops; other
     * fields of the argument are ignored, and with no match nothing changes or redraws.
     */
    public void update(PatientServiceFrequency frequency) {
        for (int i = 0; i < frequencies.size(); i++) {
            if (frequencies.get(i).id == frequency.id) {
                frequencies.get(i).indicated = frequency.indicated;
                frequencies.get(i).accepted = frequency.accepted;
                notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public FrequencyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.frequency_item, parent, false);
        return new FrequencyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final FrequencyViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so the item reported is the one the row
                // shows now even after rows above it were inserted or removed.
                listener.onItemSelected(frequencies.get(holder.getAdapterPosition()));
            }
        });
        PatientServiceFrequency currentFrequency = frequencies.get(position);
        // All four strings are trimmed, so none may be null; trimming changes only what is shown,
        // not the stored text.
        holder.service.setText(currentFrequency.service.trim());
        holder.specialty.setText(currentFrequency.specialty.trim());
        holder.indicou.setText(currentFrequency.indicated.trim());
        holder.aceitou.setText(currentFrequency.accepted.trim());
    }

    @Override
    public int getItemCount() {
        return frequencies.size();
    }

    static class FrequencyViewHolder extends RecyclerView.ViewHolder {
        TextView service;
        TextView specialty;
        TextView indicou;
        TextView aceitou;

        public FrequencyViewHolder(View itemView) {
            super(itemView);
            service = itemView.findViewById(R.id.service);
            specialty = itemView.findViewById(R.id.specialty);
            indicou = itemView.findViewById(R.id.indicou);
            aceitou = itemView.findViewById(R.id.aceitou);
        }
    }

    /**
     * Callback for taps, called on the main thread with the item at the tapped row.
     */
    public interface FrequencyAdapterListener {
        void onItemSelected(PatientServiceFrequency frequencyItem);
    }
}
