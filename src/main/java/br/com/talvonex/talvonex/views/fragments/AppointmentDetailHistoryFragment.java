/*
 * Shows an appointment's history entries as a vertical RecyclerView list. newInstance stores the
 * list as a parcelable list argument, and onCreate reads it back, falling back to an empty list.
 * onCreateView then hands the list to HistoryRecyclerViewAdapter with a LinearLayoutManager.
 */
package br.com.talvonex.talvonex.views.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.models.History;
import br.com.talvonex.talvonex.views.adapters.HistoryRecyclerViewAdapter;

import java.util.ArrayList;

public class AppointmentDetailHistoryFragment extends Fragment {

    private static final String ARG_PARAM1 = "arg1";
    private ArrayList<History> historyList;

    public AppointmentDetailHistoryFragment() {
    }

    public static AppointmentDetailHistoryFragment newInstance(ArrayList<History> items) {
        AppointmentDetailHistoryFragment fragment = new AppointmentDetailHistoryFragment();
        Bundle args = new Bundle();
        // A null list is simply not stored, so the key is absent and onCreate supplies the empty
        // fallback.
        if (items != null) {
            args.putParcelableArrayList(ARG_PARAM1, items);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            historyList = getArguments().getParcelableArrayList(ARG_PARAM1);
        }
        // Guarantees the adapter never receives null; an empty list just renders no rows.
        if (historyList == null) {
            historyList = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("central_de_saude", "Entrando na AppointmentDetailHistoryFragment");

        View view = inflater.inflate(R.layout.fragment_history_list, container, false);

        // The list is wired only when the inflated root is itself a RecyclerView; any other root
        // is returned without an adapter.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(new HistoryRecyclerViewAdapter(historyList));
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
