/*
 * Puts a fixed account string on the clipboard and confirms it with a toast on JuanZengActivity.
 */
package com.bralaza.dozex;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

class CopyAlipayAccountClickListener implements View.OnClickListener {
    final JuanZengActivity activity;
    CopyAlipayAccountClickListener(JuanZengActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View view) {
        // This is the android.content ClipboardManager, whose setText replaces the current
        // clipboard contents with plain text.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText("donor@mail.example");
        activity.showToast("支付宝账号已复制到你的粘贴板");
    }
}
