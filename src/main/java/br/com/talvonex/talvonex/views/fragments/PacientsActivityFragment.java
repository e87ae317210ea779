/*
 * Lists the logged-in user's patients in a RecyclerView and can cover the list with a fading
 * overlay. Each onResume starts an asynchronous PacientDAO request with the saved user's token and
 * passes this fragment as the listener. A result arrives in OnResponse, which installs a fresh
 * adapter, and a failure arrives in OnError, which shows a snackbar. setEnabled fades the overlay
 * in or out, and disableFlag makes a tap on the shown overlay post a DismissEvent only once until
 * the overlay has faded away.
 */
package br.com.talvonex.talvonex.views.fragments;

import android.animation.Animator;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.dao.IDaoListener;
import br.com.talvonex.talvonex.dao.PacientDAO;
import br.com.talvonex.talvonex.events.DismissEvent;
import br.com.talvonex.talvonex.models.Pacient;
import br.com.talvonex.talvonex.utils.BusProvider;
import br.com.talvonex.talvonex.utils.GeneralUtils;
import br.com.talvonex.talvonex.utils.SaveSharedPreference;
import br.com.talvonex.talvonex.views.adapters.PacientsAdapter;

import java.util.List;

public class PacientsActivityFragment extends BaseFragment implements IDaoListener<List<Pacient>> {
    
    RecyclerView recyclerView;
    private FrameLayout disabled;
    private boolean disableFlag;
    
    public PacientsActivityFragment() {
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        try {
            // The list is refetched on every resume. Any exception while starting the request is
            // caught and ignored, so the list keeps whatever it showed before.
            new PacientDAO().getPacientsAsync(getContext(), SaveSharedPreference.getUser(getContext()).getToken(), this);
        } catch (Exception e) {
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("central_de_saude", "Entrando na PacientsActivityFragment");
        View view = inflater.inflate(R.layout.fragment_pacients, container, false);
        recyclerView = view.findViewById(R.id.pacient_list);
        disabled = view.findViewById(R.id.disabled);
        
        disabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap posts the dismissal and sets the flag. Later taps do nothing until
                // the fade-out in setEnabled(true) clears it again.
                if(!disableFlag) {
                    BusProvider.getInstance().post(new DismissEvent());
                    disableFlag = true;
                }
            }
        });
        return view;
    }
    
    @Override
    public void OnResponse(List<Pacient> pacients) {
        // Each response builds a new adapter and layout manager, replacing the previous list
        // completely instead of merging into it.
        PacientsAdapter pacientsAdapter = new PacientsAdapter(pacients);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(pacientsAdapter);
    }
    
    @Override
    public void OnError(String error) {
        GeneralUtils.showSnackbar(getView(), error);
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        if(enabled) {
            // Fades the overlay to transparent over 1000 ms. Only when the fade ends is the view
            // set to GONE, so it stops catching taps, and the flag reset so the next overlay tap
            // can dismiss again.
            disabled.animate().alpha(0).setDuration(1000).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
        
                }
    
                @Override
                public void onAnimationEnd(Animator animation) {
                    disabled.setVisibility(View.GONE);
                    disableFlag = false;
                }
    
                @Override
                public void onAnimationCancel(Animator animation) {
        
                }
    
                @Override
                public void onAnimationRepeat(Animator animation) {
        
                }
            });
        } else {
            // The overlay starts at alpha 0 and becomes visible before fading to opaque.
            // setListener(null) removes the end listener left from an earlier fade-out, which
            // would otherwise hide the overlay again when this fade finishes.
            disabled.setAlpha(0f);
            disabled.setVisibility(View.VISIBLE);
            disabled.animate().alpha(1f).setDuration(1000).setListener(null);
        }
    }
    
    @Override
    public String getName() {
        // Returns the fully qualified class name as this fragment's name.
        return PacientsActivityFragment.class.getName();
    }
    
    
}
