/*
 * Forwards each new selection of a spinner to TaskFuncVarActivity.updateFormVisibility without
 * passing which position was chosen. Losing the selection does nothing.
 */
package com.zendeno.nfctools;

import android.view.View;
import android.widget.AdapterView;

/**
 * Function spinner listener of TaskFuncVarActivity: a new function shows or hides the form's
 * second input and updates the function description.
 */
class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    /**
     * The activity this listener calls back into on every selection.
     */
    private final TaskFuncVarActivity activity;

    SpinnerSelectionListener(TaskFuncVarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.updateFormVisibility();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
