/*
 * A help page that inflates the cast_screen_info layout and gives TutorialFragment
 * CAST_SCREEN_INFO as its help state and TAG as its name.
 */
package com.belledor.miracastwidget.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belledor.miracastwidget.R;
import com.belledor.miracastwidget.utils.Utils;

/**
 * Second help page: how casting the screen works.
 */
public class CastScreenInfoFragment extends TutorialFragment {

    private final String TAG = "CastScreenInfoFragment";

    public static CastScreenInfoFragment newInstance() {
        return new CastScreenInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cast_screen_info, container, false);
    }

    /**
     * RootHelpActivityTest expects this value as the stored help progress once the pager moves to
     * the second page.
     */
    @Override
    protected Utils.HelpState getHelpState() {
        return Utils.HelpState.CAST_SCREEN_INFO;
    }

    @Override
    protected String getName() {
        return TAG;
    }
}
