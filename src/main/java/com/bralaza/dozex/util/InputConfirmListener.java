/*
 * Positive-button handler for the duration input dialog. When tapped, it reads the EditText and
 * shows a long toast if the text is empty. Otherwise it passes the text, with the stored option
 * index, to the callback.
 */
package com.bralaza.dozex.util;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

final class InputConfirmListener implements DialogInterface.OnClickListener {
    final EditText editText;
    final Context context;
    final ResultCallback callback;
    final int optionIndex;

    InputConfirmListener(EditText editText, Context context, ResultCallback callback, int optionIndex) {
        this.editText = editText;
        this.context = context;
        this.callback=callback;
        this.optionIndex=optionIndex;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String input = editText.getText().toString();
        // Empty text never reaches the callback, though the dialog still closes.
        if (input.equals("")) {
            Toast.makeText(context.getApplicationContext(),
                    "不能为空！" + input, Toast.LENGTH_LONG).show();
        } else {
            callback.onResult(input,optionIndex);
        }
    }
}
