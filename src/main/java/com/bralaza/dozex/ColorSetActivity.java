/*
 * Prefills the field from ColorNavBarService.colors, the shared map keyed by package name.
 * Confirming checks the input, updates that map and writes the whole map to the file, then
 * finishes with RESULT_OK.
 */
package com.bralaza.dozex;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralaza.dozex.service.ColorNavBarService;
import com.bralaza.dozex.util.ComponentStateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Sets the navigation bar colour of one app (extras appname, apppkg) as six hex digits and saves
 * all colours to the "navcolor" file.
 */
public class ColorSetActivity extends BaseActivity {
    private EditText colorEdit;
    private String packageName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colorset);
        changeColor((RelativeLayout) findViewById(R.id.colorsetScreen));
        packageName = getIntent().getStringExtra("apppkg");
        ((TextView) findViewById(R.id.colorset_name)).setText(getIntent().getStringExtra("appname"));
        colorEdit = (EditText) findViewById(R.id.colorset_et);
        // Left empty when no colour is stored for the package.
        if (ColorNavBarService.colors.get(packageName) != null)
            colorEdit.setText(ColorNavBarService.colors.get(packageName));
    }

    public void confirmClick(View view) {
        String color = colorEdit.getText().toString().trim();
        // Exactly six hex digits: "2196F3" passes, while "#2196f3" or "fff" shows a toast and
        // keeps the screen open.
        if (!color.matches("[0-9a-fA-F]{6}")) {
            showToast("请输入六位十六进制颜色，如2196f3");
            return;
        }
        // Stored as typed, without "#" and in whatever letter case was entered.
        ColorNavBarService.colors.put(packageName, color);
        File file = new File(ComponentStateUtils.baseDir, "navcolor");
        // Creates the folder when it is missing, since the file cannot be opened without it.
        file.getParentFile().mkdirs();
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(ColorNavBarService.colors);
            out.close();
        } catch (IOException e) {
            // A failed write is only logged: the map in memory still holds the colour, and the
            // result is still RESULT_OK.
            e.printStackTrace();
        }
        setResult(RESULT_OK);
        finish();
    }

    public void cancelClick(View view) {
        finish();
    }
}
