/*
 * Receives the result of the checkout request started by SignatureFragment, reading the fragment's
 * package-private loading view to hide the spinner. On success it moves the saved step forward and
 * opens AppointmentEvolutionActivity, closing the current activity. On error it leaves the user on
 * the signature screen with the message.
 */
package br.com.talvonex.talvonex.views.fragments;

import android.content.Intent;
import android.view.View;

import br.com.talvonex.talvonex.dao.IDaoListener;
import br.com.talvonex.talvonex.utils.GeneralUtils;
import br.com.talvonex.talvonex.utils.SaveSharedPreference;
import br.com.talvonex.talvonex.views.activities.AppointmentEvolutionActivity;

class CheckoutListener implements IDaoListener<String> {
    final SignatureFragment fragment;

    CheckoutListener(SignatureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void OnResponse(String response) {
        // A detached fragment has no activity, so nothing below can run. Returning early also
        // leaves the spinner as it is.
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.loading.setVisibility(View.GONE);
        // Moving the step away from "Signature" stops a later SignatureFragment from redrawing the
        // stored signature, because populateView only restores it for that step.
        SaveSharedPreference.setStep(fragment.getActivity(),"Evoluction");
        Intent intent = new Intent(fragment.getActivity(), AppointmentEvolutionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fragment.startActivity(intent);
        fragment.getActivity().finish();
    }

    @Override
    public void OnError(String message) {
        fragment.loading.setVisibility(View.GONE);
        // The step stays "Signature", so reopening the screen restores the drawing that was saved
        // before the request.
        GeneralUtils.showSnackbar(fragment.getView(), message);
    }
}
