/*
 * Hosts the design-time screens: onCreate picks the theme, inflates the binding and places the
 * navigation, menu and message components as fragments in its containers. It then looks up five
 * presenters through ServiceLocator and attaches itself to each one. The presenters drive the
 * screen back through the view interfaces this class implements. onDestroy releases the presenters
 * and destroys the components. Because every component and presenter field is nullable and used
 * with safe calls, callbacks that arrive before setup or after teardown do nothing.
 */
package com.zalbetia.mxo.internal.designtime.ui

import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import interaction.AnimRes
import app.designtime.interaction.CaptureStyles
import app.menu.model.MenuItem as MenuEntry
import menu.MenuPresenter
import menu.MenuView
import message.MessageListener
import message.MessagePresenter
import message.MessageView
import app.navigation.FragmentDescriptor
import app.navigation.ui.NavigationCallbacks as NavigationPresenter
import app.navigation.ui.DesignTimeUiNavigationView as NavigationView
import app.loading.LoadingPresenter
import app.loading.LoadingView
import app.resources.Message2
import app.resources.Title
import app.resources.activityLoggerOf
import app.title.ui.TitleCallbacks as TitlePresenter
import app.title.ui.TitleView
import tracing.TraceSection
import sections.TransferIntentService
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyDesignTime
import com.zalbetia.mxo.internal.ui.components.menu.UiComponentMenu
import com.zalbetia.mxo.internal.ui.components.menu.UiComponentMenuImpl
import com.zalbetia.mxo.internal.ui.components.message.UiComponentMessage
import com.zalbetia.mxo.internal.ui.components.message.UiComponentMessageConfig
import com.zalbetia.mxo.internal.ui.components.message.UiComponentMessageImpl
import com.zalbetia.mxo.internal.ui.components.navigation.UiComponentNavigation
import com.zalbetia.mxo.internal.ui.components.navigation.UiComponentNavigationImpl
import java.util.Deque

internal class DesignTimeActivity :
    AppCompatActivity(),
    NavigationView,
    LoadingView,
    TitleView,
    MenuView,
    MessageView,
    MessageListener {

    /**
     * Set in onCreate and cleared in onDestroy. If component setup throws partway, the later
     * components stay null.
     */
    private var componentNavigation: UiComponentNavigation? = null
    private var componentMenu: UiComponentMenu? = null
    private var componentMessage: UiComponentMessage? = null

    /**
     * Each presenter stays null when the locator instance is missing or the located object is not
     * of the expected type, because of the as? casts.
     */
    private var navigationPresenter: NavigationPresenter? = null
    private var loadingPresenter: LoadingPresenter? = null
    private var titlePresenter: TitlePresenter? = null
    private var menuPresenter: MenuPresenter? = null
    private var messagePresenter: MessagePresenter? = null
    /**
     * Set in onCreate; showLoading returns early while it is null.
     */
    private var binding: TransferIntentService? = null

    override fun setTitleById(id: Int) {
        title = getString(id)
    }

    override fun setMenuItems(menuItems: List<MenuEntry>) {
        componentMenu?.setMenuItems(menuItems)
    }

    override fun showLoading(show: Boolean) {
        try {
            // The Elvis return exits before any visibility change when the binding was never
            // created.
            val loadingView: View = binding?.loadingView ?: return
            // The flag maps to VISIBLE or GONE rather than INVISIBLE, so a hidden loading view
            // takes no layout space.
            loadingView.visibility = when (show) {
                true -> View.VISIBLE
                false -> View.GONE
            }
        } catch (error: Throwable) {
            activityLoggerOf(this).e(error)
        }
    }

    override fun navigate(navigateStack: Deque<FragmentDescriptor>) {
        // The head of the deque is the screen being shown. peekFirst returns null on an empty
        // deque, which counts as not a dialog.
        val currentFragment = navigateStack.peekFirst()
        val isDialogFragment = currentFragment?.isDialog == true
        if (isDialogFragment) {
            // An open message is dismissed only when the new top screen is a dialog; otherwise it
            // stays up across navigation.
            messagePresenter?.dismiss()
        }
        hideKeyboard()
        componentNavigation?.navigate(navigateStack)
    }

    private fun hideKeyboard() {
        // Hide Keyboard, if it is already open
        try {
            val currentFocus = currentFocus
            // Only a focused non-container view has its keyboard hidden. After hiding, the decor
            // view clears focus so the field does not keep it.
            if ((currentFocus != null) && (currentFocus !is ViewGroup)) {
                val imm = currentFocus.context.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocus.windowToken, 0)
                window.decorView.clearFocus()
            }
        } catch (error: Exception) {
            activityLoggerOf(this).e(error)
        }
    }

    /**
     * Only finishes the activity; presenters and components are released later in onDestroy.
     */
    override fun close() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set the theme
        try {
            // The extra defaults to false, so the normal theme is used when the starter does not
            // set it.
            val presentAsDialog = intent.getBooleanExtra(EXTRA_PRESENT_AS_DIALOG_KEY, false)
            if (presentAsDialog) {
                // The theme is chosen before super.onCreate and setContentView so that the
                // inflated views use it.
                setTheme(CaptureStyles.dialogTheme)

                // Make the activity translucent
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    setTranslucent(true)
                }
            } else {
                setTheme(CaptureStyles.defaultTheme)
            }
        } catch (error: Throwable) {
            // If theme setup fails, it is logged and creation continues with whatever theme is
            // already in effect.
            activityLoggerOf(this).e(error)
        }
        super.onCreate(savedInstanceState)
        // Initialize our view binding
        try {
            val presenterBinding = TransferIntentService(this)
            binding = presenterBinding
            // The content view comes from the binding root; its container ids are the targets for
            // the component fragments below.
            setContentView(presenterBinding.root)
            // Navigation component
            componentNavigation = UiComponentNavigationImpl().also { component ->
                supportFragmentManager.beginTransaction().apply {
                    // replace swaps out any fragment already in the container, so recreating the
                    // activity does not stack copies. commit schedules the transaction instead of
                    // running it at once.
                    replace(binding?.navigationContainer ?: 0, component)
                    commit()
                }
            }
            // Menu component
            componentMenu = UiComponentMenuImpl().also { component ->
                supportFragmentManager.beginTransaction().apply {
                    replace(binding?.menuContainer ?: 0, component)
                    commit()
                }
            }
            // Message component
            componentMessage = UiComponentMessageImpl().also { component ->
                supportFragmentManager.beginTransaction().apply {
                    replace(binding?.messageContainer ?: 0, component)
                    commit()
                }
            }
            // Display the home back button
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            // The enter animation runs against a hold on the outgoing screen; onPause sets the
            // matching hold and exit pair.
            overridePendingTransition(AnimRes.enter, AnimRes.hold)
        } catch (error: Throwable) {
            activityLoggerOf(this).e(error)
        }
        // Service locator
        try {
            // Lookup runs in its own try block, so presenters are still attached even if component
            // setup failed. If one lookup throws, the presenters after it stay unset.
            navigationPresenter = ServiceLocator.instance?.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_NAVIGATION_PRESENTER, false) as? NavigationPresenter
            navigationPresenter?.attach(this)
            loadingPresenter = ServiceLocator.instance?.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_LOADING_PRESENTER, false) as? LoadingPresenter
            loadingPresenter?.attach(this)
            titlePresenter = ServiceLocator.instance?.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_TITLE_PRESENTER, false) as? TitlePresenter
            titlePresenter?.attach(this)
            menuPresenter = ServiceLocator.instance?.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_MENU_PRESENTER, false) as? MenuPresenter
            menuPresenter?.attach(this)
            messagePresenter = ServiceLocator.instance?.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_MESSAGE_PRESENTER, false) as? MessagePresenter
            messagePresenter?.attach(this)
        } catch (error: Throwable) {
            activityLoggerOf(this).e(error)
        }
    }

    /**
     * Only the message component is destroyed here; the other components and the presenters live
     * on until onDestroy.
     */
    override fun destroy() {
        componentMessage?.destroy()
    }

    override fun onPause() {
        super.onPause()
        overridePendingTransition(AnimRes.hold, AnimRes.exit)
    }

    override fun onDestroy() {
        // Presenters are released before the components they drive are destroyed. Every field is
        // nulled so that late callbacks become no-ops.
        super.onDestroy()
        try {
            // Service locator
            navigationPresenter?.release()
            navigationPresenter = null
            loadingPresenter?.release()
            loadingPresenter = null
            titlePresenter?.release()
            titlePresenter = null
            menuPresenter?.release()
            menuPresenter = null
            messagePresenter?.release()
            messagePresenter = null
            // View components
            componentMenu?.destroy()
            componentMenu = null
            componentNavigation?.destroy()
            componentNavigation = null
            componentMessage?.destroy()
            componentMessage = null
        } catch (error: Exception) {
            activityLoggerOf(this).e(error)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (menu != null) {
            // The menu component populates a non-null menu; the super result still decides whether
            // the menu is shown.
            componentMenu?.bindMenu(menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The exit hook runs in finally, so the trace section is closed even if handling throws.
        TraceSection.onOptionsItemSelectedEnter(item)
        try {
            return when (item.itemId) {
                // The home arrow enabled in onCreate is routed through the same path as the back
                // button.
                android.R.id.home -> {
                    onBackPressed()
                    true
                }
                else -> super.onOptionsItemSelected(item)
            }
        } finally {
            TraceSection.onOptionsItemSelectedExit()
        }
    }

    /**
     * super is not called, so the default back behaviour of finishing the activity does not run;
     * the navigation presenter decides what happens.
     */
    override fun onBackPressed() {
        navigationPresenter?.onNavigateUp()
        messagePresenter?.dismiss()
        hideKeyboard()
    }

    /**
     * Failures from the presenter's click handling are logged instead of propagating into the
     * message component.
     */
    override fun onMessagePositiveClick() {
        try {
            messagePresenter?.onPositiveClick()
        } catch (error: Throwable) {
            activityLoggerOf(this).e(error)
        }
    }

    override fun onMessageNegativeClick() {
        try {
            messagePresenter?.onNegativeClick()
        } catch (error: Throwable) {
            activityLoggerOf(this).e(error)
        }
    }

    override fun show(messageKey: Message2?, titleKey: Title?, positiveKey: Message2?, negativeKey: Message2?) {
        try {
            // Missing title or message keys leave those texts null. A button config is only
            // assigned when its key is given, so an absent key leaves that button unconfigured.
            componentMessage?.showMessage {
                titleText = titleKey?.let { key -> key.value }
                messageText = messageKey?.let { key -> key.value }
                positiveKey?.let { key ->
                    positiveButtonConfig = UiComponentMessageConfig.ButtonConfig().also {
                        it.text = key.value
                    }
                }
                negativeKey?.let { key ->
                    negativeButtonConfig = UiComponentMessageConfig.ButtonConfig().also {
                        it.text = key.value
                    }
                }
            }
        } catch (error: Throwable) {
            activityLoggerOf(this).e(error)
        }
    }

    /**
     * Name of the boolean intent extra that onCreate reads to choose dialog presentation.
     */
    companion object {
        @JvmStatic
        val EXTRA_PRESENT_AS_DIALOG_KEY: String = "EXTRA_PRESENT_AS_DIALOG"
    }
}
