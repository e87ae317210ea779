/*
 * Presents reasons for a single choice: one row at a time is marked selected, and the
 * SelectionListener hears each selection. selectedPos holds that row's index, or NO_POSITION when
 * nothing is chosen. A click redraws the old and new rows so their selected state follows. The
 * three-argument constructor starts with a given row already chosen.
 */
package br.com.talvonex.talvonex.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.models.Reason;

import java.util.List;

public class ReasonsAdapter extends RecyclerView.Adapter<ReasonsAdapter.ViewHolder> {
    /**
     * The only selection state; each row reads it when bound to decide whether it is selected.
     */
    private int selectedPos = RecyclerView.NO_POSITION;

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView text;

        ViewHolder(View view) {
            super(view);
            text = view.findViewById(R.id.text);
        }
    }

    SelectionListener listener;

    public interface SelectionListener {
        void onItemSelected(Reason reason);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.reason_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Binding the selected row calls the listener again. A selection passed to the constructor
        // is therefore reported as soon as that row is bound. Every other row, a recycled one too,
        // is bound unselected.
        holder.itemView.setSelected(selectedPos == position);
        if (selectedPos == position) {
            listener.onItemSelected(reasons.get(holder.getAdapterPosition()));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old row is redrawn first so it binds unselected; then the new index is
                // stored and that row is redrawn selected.
                notifyItemChanged(selectedPos);
                selectedPos = holder.getAdapterPosition();
                notifyItemChanged(selectedPos);

                // This report comes straight from the click, separately from the one made when the
                // redrawn row is bound.
                listener.onItemSelected(reasons.get(holder.getAdapterPosition()));
            }
        });

        holder.text.setText(reasons.get(position).getText());
    }

    private List<Reason> reasons;

    public ReasonsAdapter(List<Reason> reasons, SelectionListener listener) {
        // NO_POSITION means no row starts selected.
        this(reasons, RecyclerView.NO_POSITION, listener);
    }

    /**
     * selectedPos must be NO_POSITION or an index within reasons.
     */
    public ReasonsAdapter(List<Reason> reasons, int selectedPos, SelectionListener listener) {
        super();

        this.reasons = reasons;
        this.listener = listener;
        this.selectedPos = selectedPos;
    }

    @Override
    public int getItemCount() {
        return reasons.size();
    }
}
