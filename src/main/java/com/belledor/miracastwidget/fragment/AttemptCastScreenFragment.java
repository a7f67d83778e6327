/*
 * The first help page. It remembers the outcome of the last cast attempt as one of three states
 * and applies that state to its views whenever they exist. showResult records the state even when
 * there is no view. showResultInternal re-applies it from onCreateView, onAttach, onResume and
 * after a state restore, so a result delivered while the view is gone appears later. The state is
 * saved to and restored from the instance-state bundle under the key "error".
 */
package com.belledor.miracastwidget.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belledor.miracastwidget.R;
import com.belledor.miracastwidget.utils.Utils;

public class AttemptCastScreenFragment extends TutorialFragment {

    private final String TAG = "AttemptCastScreenFragment";
    private final String ERROR_STATE_KEY = "error";

    /**
     * NONE means no attempt has been reported, so showResultInternal leaves the views as the
     * layout inflates them.
     */
    private final int ERROR_STATE_NONE = 0;
    private final int ERROR_STATE_SUCCESS = 1;
    private final int ERROR_STATE_FAILURE = 2;

    private int mErrorState = ERROR_STATE_NONE;

    public static AttemptCastScreenFragment newInstance() {
        return new AttemptCastScreenFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.attempt_cast_screen, container, false);
        // getView() is still null here because the view is only returned below, so this only
        // re-records the state. The visible update comes later, from onResume.
        showResultInternal();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // No view exists yet at attach time, so this likewise only re-records the state.
        showResultInternal();
    }

    @Override
    public void onResume() {
        super.onResume();
        showResultInternal();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the state only when a bundle was saved. A missing key reads as 0, which is
        // NONE.
        if (savedInstanceState != null) {
            mErrorState = savedInstanceState.getInt(ERROR_STATE_KEY);
            showResultInternal();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ERROR_STATE_KEY, mErrorState);
    }

    private void showResultInternal() {
        if (mErrorState == ERROR_STATE_SUCCESS) {
            showResult(false);
        } else if (mErrorState == ERROR_STATE_FAILURE) {
            showResult(true);
        }
    }

    /**
     * true sets FAILURE, shows the error title and body, hides the success views and disables the
     * cast button. false sets SUCCESS and does the reverse. Without a view, or once detached, only
     * the state is stored.
     */
    public void showResult(boolean shouldShow) {
        if (shouldShow) {
            mErrorState = ERROR_STATE_FAILURE;
        } else {
            mErrorState = ERROR_STATE_SUCCESS;
        }
        if (getView() == null || isDetached()) {
            return;
        }

        View errorTitle = getView().findViewById(R.id.error);
        View errorBody = getView().findViewById(R.id.error_body);
        if (errorTitle != null && errorBody != null) {
            errorTitle.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
            errorBody.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        }

        View successTitle = getView().findViewById(R.id.success);
        View successBody = getView().findViewById(R.id.success_body);
        if (successTitle != null) {
            successTitle.setVisibility(shouldShow ? View.GONE : View.VISIBLE);
            successBody.setVisibility(shouldShow ? View.GONE : View.VISIBLE);
        }
        View castButton = getView().findViewById(R.id.attempt_cast_button);
        if (castButton != null) {
            castButton.setEnabled(!shouldShow);
        }
    }

    @Override
    protected Utils.HelpState getHelpState() {
        return Utils.HelpState.ACTIVITY_OPENED;
    }

    @Override
    protected String getName() {
        return TAG;
    }
}
