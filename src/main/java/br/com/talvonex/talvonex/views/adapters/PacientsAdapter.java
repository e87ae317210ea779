/*
 * Lists patients by name and address, and a tap posts a DetailPacientEvent with the tapped patient
 * on the shared BusProvider bus. All rows share one layout, and the viewType passed to the holder
 * is not kept.
 */
package br.com.talvonex.talvonex.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.events.DetailPacientEvent;
import br.com.talvonex.talvonex.models.Pacient;
import br.com.talvonex.talvonex.utils.BusProvider;

import java.util.List;

public class PacientsAdapter extends RecyclerView.Adapter<PacientsAdapter.PacientVH> {
    private List<Pacient> data;

    public PacientsAdapter(List<Pacient> data) {
        this.data = data;
    }

    @Override
    public PacientVH onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pacient_item, parent, false);
        return new PacientVH(v, viewType);
    }

    @Override
    public void onBindViewHolder(final PacientVH holder, final int position) {
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The patient is looked up by the holder's position at click time, not the bound
                // position, so inserts or removals above the row since binding do not change who
                // is sent.
                BusProvider.getInstance().post(new DetailPacientEvent(data.get(holder.getAdapterPosition())));
            }
        });
        holder.pacient.setText(data.get(position).getName());
        holder.address.setText(data.get(position).getAddress());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class PacientVH extends RecyclerView.ViewHolder {
        public View view;
        TextView pacient, address;

        public PacientVH(View itemView, int viewType) {
            super(itemView);
            // The whole row is the click target.
            view = itemView;
            pacient = itemView.findViewById(R.id.appointment_pacient);
            address = itemView.findViewById(R.id.appointment_address);
        }
    }
}
