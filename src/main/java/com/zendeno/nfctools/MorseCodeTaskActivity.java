/*
 * Accepts any non-empty text for the Morse code task through TaskTextFieldActivity.
 */
package com.zendeno.nfctools;

import com.zendeno.libs.permission.mapping.TaskType;

/**
 * Edits a Morse code task. The typed text, in which the runner expands the variables, is both the
 * task value and its description.
 */
public class MorseCodeTaskActivity extends TaskTextFieldActivity {

    public MorseCodeTaskActivity() {
        super(TaskType.TASK_MISC_MORSE_CODE.id, R.layout.task_text_vars);
    }

    @Override
    protected int checkValue(String value) {
        // Returns 0 to accept or a message id to refuse; only "" is refused, so " " passes.
        return value.isEmpty() ? R.string.err_text_is_empty : 0;
    }
}
