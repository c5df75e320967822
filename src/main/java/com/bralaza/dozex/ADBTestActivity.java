/*
 * Reads a command from the text field, shows a placeholder message and runs the command on an
 * ADBTestThread. That thread posts an ADBTestResultTask back through this activity's handler,
 * which replaces the placeholder with the output.
 */
package com.bralaza.dozex;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Runs a typed shell command through the root shell and shows what it printed.
 */
public class ADBTestActivity extends BaseActivity {
    EditText commandEdit;
    TextView outputText;
    /**
     * Created with the activity on the main thread, so tasks posted to it run where views may be
     * touched.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adbtest);
        changeColor((RelativeLayout) findViewById(R.id.adbTestScreen));
        commandEdit = (EditText) findViewById(R.id.adb_command_et);
        outputText = (TextView) findViewById(R.id.adb_output_tv);
    }

    public void runClick(View view) {
        // Trimmed first, so input made only of spaces counts as empty.
        String command = commandEdit.getText().toString().trim();
        if (command.length() == 0) {
            showToast("请输入命令");
            return;
        }
        outputText.setText("正在执行...");
        new ADBTestThread(this, command).start();
    }
}
