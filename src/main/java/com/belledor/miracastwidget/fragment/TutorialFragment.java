/*
 * Base class for help pages. When the pager marks a page visible while it is attached to an
 * activity, the page's help state is passed to Utils, which keeps it only if it is higher than the
 * saved one.
 */
package com.belledor.miracastwidget.fragment;

import androidx.fragment.app.Fragment;

import com.belledor.miracastwidget.utils.Utils;

public abstract class TutorialFragment extends Fragment {
    protected abstract Utils.HelpState getHelpState();
    protected abstract String getName();

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        if (isVisible && getActivity() != null) {
            Utils.setHelpViewState(getContext(), getHelpState());
        }
    }
}
