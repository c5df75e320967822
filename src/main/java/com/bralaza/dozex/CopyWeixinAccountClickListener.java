/*
 * Copies a fixed account name to the clipboard and shows a toast on JuanZengActivity once it is
 * there.
 */
package com.bralaza.dozex;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

class CopyWeixinAccountClickListener implements View.OnClickListener {
    final JuanZengActivity activity;
    CopyWeixinAccountClickListener(JuanZengActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View view) {
        // setText on this ClipboardManager overwrites whatever plain text the clipboard held
        // before.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText("sample_wechat_user");
        activity.showToast("微信账号已复制到你的粘贴板");
    }
}
