package com.zalbetia.mxo.internal.designtime.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import app.state.PokerchipAction
import app.store.Dispatcher
import app.store.Store
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState

/**
 * Started by the draw-over permission epic after it has dispatched [PokerchipAction.Finish] (the
 * chip is taken down). Opens the system screen for drawing over other apps and, once the user comes
 * back with the permission granted, dispatches [PokerchipAction.Stop] so the admin-mode managers
 * attach the chip again.
 * Without the permission the chip stays down.
 */
class DesignTimeRequestDrawOverPermissionsActivity : ComponentActivity() {

    private val store: Dispatcher
        get() = ServiceLocator.getInstance()?.locate(ServiceLocatorKeyState.STORE) as? Dispatcher ?: Store.EMPTY_STORE

    private val request = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (Settings.canDrawOverlays(this)) {
            store.dispatch(PokerchipAction.Stop)
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            request.launch(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")))
        }
    }
}
