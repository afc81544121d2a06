/*
 * Shows the stored history log as plain text in a single TextView. The log is read once each time
 * the view is created, so the activity replaces the fragment to show a cleared log.
 */
package com.zendeno.droidautomation;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendeno.droidautomation.model.HistoryLog;

public class HistoryFragment extends Fragment {

    private View rootView;
    private int highlightColor = Color.RED;

    public static HistoryFragment newInstance(int sectionNumber) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs rootView from onCreateView. When readHistory returns null, the text view keeps the
     * text its layout gave it.
     */
    public void refreshHistory() {
        TextView historyTextView = (TextView) rootView.findViewById(R.id.textview_history);
        String history = HistoryLog.readHistory();
        if (null != history) {
            historyTextView.setText(history);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Like the other section fragments, this needs a SectionCallback host and the arguments
        // set by newInstance.
        super.onAttach(activity);
        ((SectionCallback) activity).updateSectionTitle(getArguments().getInt("section_number"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_history, container, false);
        refreshHistory();
        return rootView;
    }

}
