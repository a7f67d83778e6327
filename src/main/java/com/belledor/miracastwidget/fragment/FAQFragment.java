/*
 * A help page that inflates the faq layout, makes the links in its text respond to taps, and gives
 * TutorialFragment FAQ as its help state and TAG as its name.
 */
package com.belledor.miracastwidget.fragment;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belledor.miracastwidget.R;
import com.belledor.miracastwidget.utils.Utils;

/**
 * Last help page: questions and answers. Its link to the cast app's store page goes through
 * StoreTrackActivity.
 */
public class FAQFragment extends TutorialFragment {

    private final String TAG = "FAQFragment";

    public static FAQFragment newInstance() {
        return new FAQFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.faq, container, false);
        TextView faqText = view.findViewById(R.id.faq_text);
        // Without a LinkMovementMethod, taps on the URLSpan in faq_text do nothing;
        // StoreTrackActivityTest expects exactly one such link there.
        faqText.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    /**
     * FAQ is the highest help state; the stored progress stays at it even after the user pages
     * back.
     */
    @Override
    protected Utils.HelpState getHelpState() {
        return Utils.HelpState.FAQ;
    }

    @Override
    protected String getName() {
        return TAG;
    }
}
