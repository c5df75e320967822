/*
 * Provides a Quick Settings tile that starts or stops DozeService based on its static running flag
 * and shows the result as the tile's label and active or inactive state. Each tap also stores
 * isselfstop in the setting preferences, true when the tap stopped the service. refreshTileState
 * brings the tile back in line with the flag whenever listening starts or a start command arrives.
 */
package com.bralaza.dozex.service;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.bralaza.dozex.util.PrefsHelper;

@TargetApi(Build.VERSION_CODES.N)
public class MyTileService extends TileService {

    @Override
    public void onClick() {
        super.onClick();
        // The label and state are set right after the start or stop request, before the service
        // itself has changed running.
        if (DozeService.running)
        {
            //停止DozeService
            Intent intent_stop = new Intent(this, DozeService.class);
            stopService(intent_stop);
            getQsTile().setLabel("打盹已关闭");
            getQsTile().setState(Tile.STATE_INACTIVE);

            PrefsHelper.putString(this,"setting","isselfstop", "true");
        }
        else
        {
            //启动DozeService
            Intent intent_start = new Intent(this, DozeService.class);
            startService(intent_start);
            getQsTile().setLabel("打盹已开启");
            getQsTile().setState(Tile.STATE_ACTIVE);

            PrefsHelper.putString(this,"setting","isselfstop", "false");
        }
        // Label and state changes appear only after updateTile pushes them to the system UI.
        getQsTile().updateTile();
    }


    /**
     * Called when the user removes your tile.
     */
    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
    }

    /**
     * Called when the user adds your tile.
     */
    @Override
    public void onTileAdded() {
        super.onTileAdded();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        refreshTileState();
        return super.onStartCommand(intent, flags, startId);
    }

    // 刷新磁贴状态
    private void refreshTileState(){
        // Called from onStartListening, so the tile shows the current flag each time it becomes
        // visible.
        if(DozeService.running)
        {
            getQsTile().setState(Tile.STATE_ACTIVE);
            getQsTile().setLabel("打盹已开启");
        }
        else
        {
            getQsTile().setState(Tile.STATE_INACTIVE);
            getQsTile().setLabel("打盹已关闭");
        }
        getQsTile().updateTile();
    }

    /**
     * Called when this tile begins listening for events.
     */
    @Override
    public void onStartListening() {
        super.onStartListening();
        refreshTileState();
    }

    /**
     * Called when this tile moves out of the listening state.
     */
    @Override
    public void onStopListening() {
        super.onStopListening();
    }
}
