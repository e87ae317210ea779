/*
 * Abstract fragment whose subclasses must report a name and take an enabled flag.
 */
package br.com.talvonex.talvonex.views.fragments;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    public abstract String getName();
    public abstract void setEnabled(boolean enabled);
}
