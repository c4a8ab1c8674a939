/*
 * Drives the design-time login screen as the LoginView for a LoginPresenter taken from the
 * ServiceLocator. Once the binding is ready, listeners enable the submit button only while both
 * inputs hold text, and a submit sends the username, password and keep-signed-in flag to the
 * presenter. After the presenter attaches, a global layout listener scrolls the keep-signed-in
 * switch above the keyboard; onDestroyView removes that listener again. The presenter pushes state
 * back through setConnected and setCredentials, which give way to anything the user has already
 * toggled or typed.
 */
package com.zalbetia.mxo.internal.designtime.login.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import app.auth.ClientCredentials
import app.ui.sections.LoginScopeBinding
import com.google.android.material.textfield.TextInputLayout
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyDesignTime
import com.zalbetia.mxo.internal.ui.mvp.UiViewBaseScopeFragment
import app.diagnostics.CaptureErrorCode
import app.resources.fragmentLogger as logger
import login.EmulatorDetector
import login.LoginPresenter
import login.LoginView
import login.isEmpty
import login.onTextChanged
import login.setWidth
import login.textOf
import app.designtime.interaction.DimenResources
import tracing.TraceSection

internal class LoginScopeFragment :
  UiViewBaseScopeFragment<LoginView, LoginPresenter, LoginScopeBinding>(),
  LoginView {
  /**
   * Holds the last value passed to setConnected; together with an emptied password field it brings
   * back the password toggle icon.
   */
  private var isErrorShown = false
  /**
   * Set once the user flips the switch; after that, setConnected leaves both the switch and the
   * end icon alone.
   */
  private var isUserToggled = false
  /**
   * Set by any text change in either input; once it is true, setCredentials no longer overwrites
   * the fields.
   */
  private var isCredentialsPrefilled = false
  /**
   * The listener and the view it was added to are kept as a pair, so removal goes through the same
   * view's tree observer.
   */
  private var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null
  private var keyboardListenerView: View? = null

  /**
   * Called before each registration so listeners never pile up, and from onDestroyView so none
   * outlives the view.
   */
  private fun removeKeyboardListener() {
    keyboardListener?.let { keyboardListenerView?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
    keyboardListener = null
    keyboardListenerView = null
  }

  private companion object

  /**
   * Updates the enabled state of the submit button based on whether or not the requirements for
   * successful enabling have been met.
   */
  private fun updateSubmitButtonEnabled() {
    bindingOrNull()?.let { binding ->
      val isEnabled =
        binding.usernameInput?.isEmpty() == false && binding.passwordInput?.isEmpty() == false
      binding.submitButton?.isEnabled = isEnabled
    }
  }

  /**
   * Adjust the layout of this screen by room available.
   */
  private fun adjustLayoutForScreenSize() {
    val displayMetrics = resources.displayMetrics
    // Converts the height to dp: for example, 1920 px at density 3 gives 640 dp, which is above
    // the 350 dp limit, so the logo stays visible.
    val deviceHeightDp = displayMetrics.heightPixels / displayMetrics.density

    if (deviceHeightDp < 350f) {
      // Hide the logo if the device height is smaller than 350dp
      bindingOrNull()?.logo?.visibility = View.GONE
    } else {
      bindingOrNull()?.logo?.visibility = View.VISIBLE
    }

    val screenSideMargin =
      resources.getDimension(
        DimenResources.screenSideMargin,
      )
    val deviceWidthPixel = displayMetrics.widthPixels
    // The width is the screen width minus the side margin, truncated to Int: 1080 px minus a 48 px
    // margin gives 1032 px.
    var contentWidth = (deviceWidthPixel - screenSideMargin).toInt()
    // When the height is shorter than the width, 60% of the width is used instead and the margin
    // is ignored: a 1920 px width gives 1920 * 6 / 10 = 1152 px in integer math.
    if (displayMetrics.heightPixels < deviceWidthPixel) {
      contentWidth = deviceWidthPixel * 6 / 10
    }

    // Top margins come from dimension resources, while the side and bottom margins are reset to 0
    // on every call.
    bindingOrNull()?.let { binding ->
      binding.logo?.let {
        setViewMargins(
          it,
          0,
          resources.getDimension(
            DimenResources.logoTopMargin,
          ).toInt(),
          0,
          0,
        )
      }
      binding.passwordContainer?.let {
        setViewMargins(
          it,
          0,
          resources.getDimension(
            DimenResources.passwordTopMargin,
          ).toInt(),
          0,
          0,
        )
      }
      binding.usernameContainer?.let {
        setViewMargins(
          it,
          0,
          resources.getDimension(
            DimenResources.usernameTopMargin,
          ).toInt(),
          0,
          0,
        )
      }
      binding.submitButton?.let {
        setViewMargins(
          it,
          0,
          resources.getDimension(
            DimenResources.submitTopMargin,
          ).toInt(),
          0,
          0,
        )
      }
      binding.toggleView?.let {
        setViewMargins(
          it,
          0,
          resources.getDimension(
            DimenResources.toggleTopMargin,
          ).toInt(),
          0,
          0,
        )
      }
    }

    // Only the two input containers, the submit button and the footer get the computed width; the
    // logo and the toggle keep their own.
    bindingOrNull()?.let { it.usernameContainer?.setWidth(contentWidth) }
    bindingOrNull()?.let { it.passwordContainer?.setWidth(contentWidth) }
    bindingOrNull()?.let { it.submitButton?.setWidth(contentWidth) }
    bindingOrNull()?.let { it.footer?.setWidth(contentWidth) }
  }

  /**
   * Uses the keyboard height and the last known distance of the focused item from the top of the
   * screen to determine if the focused view is below the top offset of the keyboard and adjust
   * the view accordingly.
   *
   * @param [keyboardHeight] The current height of the keyboard.
   * @param [lastKnownDistanceFocusedToTop] The potential distance from the top of the screen.
   */
  @Suppress("SwallowedException")
  private fun scrollFocusedIntoView(
    keyboardHeight: Int,
    lastKnownDistanceFocusedToTop: Int,
  ) {
    // Scrolls up 15 px per recursive call while the switch's screen Y plus 50 px is at or past
    // keyboardHeight. For example, with keyboardHeight 800, a switch at 790 gives 840 >= 800, so
    // the view scrolls and the method recurses; this repeats until the switch reaches 745 (795 <
    // 800). Recursion also stops when the switch has not moved since the last call, and a
    // StackOverflowError from deep recursion is caught and logged.
    try {
      val locationOnWindow = intArrayOf(0, 0)
      bindingOrNull()?.keepSignedInSwitch?.getLocationOnScreen(locationOnWindow)

      val keepSignedInSwitchDistanceFromTopOfScreen = locationOnWindow[1]

      if (lastKnownDistanceFocusedToTop == keepSignedInSwitchDistanceFromTopOfScreen) {
        return
      }

      if (keepSignedInSwitchDistanceFromTopOfScreen + 50 >= keyboardHeight) {
        bindingOrNull()?.scrollView?.scrollTo(
          0,
          (bindingOrNull()?.scrollView?.scrollY ?: 0) + 15,
        )
        scrollFocusedIntoView(
          keyboardHeight,
          keepSignedInSwitchDistanceFromTopOfScreen,
        )
      }
    } catch (e: StackOverflowError) {
      logger.logError(e)
    }
  }

  /**
   * Registers a listener to handle keyboard events.
   */
  private fun registerKeyboardListener() {
    // The listener watches the first child of contentGroup; if either one is missing, nothing is
    // registered and only an error is logged.
    val rootLayout = bindingOrNull()?.contentGroup
    val rootView = rootLayout?.getChildAt(0)
    if (rootLayout != null && rootView != null) {
      removeKeyboardListener()
      keyboardListenerView = rootView
      // onHidden resets the scroll to the top, and onShown starts scrollFocusedIntoView with 0 as
      // the last known distance, so the first check returns early only if the switch sits at Y 0.
      rootView.viewTreeObserver.addOnGlobalLayoutListener(
        EmulatorDetector(
          (rootView),
          object : EmulatorDetector.Callback {
            override fun onHidden() {
              bindingOrNull()?.scrollView?.scrollTo(0, 0)
            }

            override fun onShown(
              keyboardHeight: Int,
            ) {
              scrollFocusedIntoView(keyboardHeight, 0)
            }
          },
        ).also { keyboardListener = it },
      )
    } else {
      logger.logError { "Could not set login keyboard listener." }
    }
  }

  private fun setViewMargins(
    view: View,
    leftMargin: Int,
    topMargin: Int,
    rightMargin: Int,
    bottomMargin: Int,
  ) {
    // Layout params without margin support leave the view unchanged; requestLayout is needed
    // because the params are changed in place.
    if (view.layoutParams is ViewGroup.MarginLayoutParams) {
      val marginLayoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
      marginLayoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin)
      view.requestLayout()
    }
  }

  /**
   * Set up the UI listeners of the Login screen.
   */
  @SuppressLint("WrongConstant")
  @Suppress("LongMethod")
  private fun setupListeners() {
    bindingOrNull()?.let {
      it.toggleView?.setOnClickListener { v -> onToggleClick(it, v) }
      // The username field gets initial focus, and any edit in either field marks the credentials
      // as user-entered and rechecks the submit button.
      it.usernameInput
        ?.apply { requestFocus() }
        ?.let { input ->
          input.onTextChanged {
            isCredentialsPrefilled = true
            updateSubmitButtonEnabled()
          }
        }

      it.passwordInput?.let { passwordInput ->
        passwordInput.onTextChanged { editable ->
          isCredentialsPrefilled = true
          updateSubmitButtonEnabled()

          // When there is an error showing and the user clears the password, the password
          // toggle end icon is shown again.
          if (isErrorShown && editable?.length == 0) {
            it.passwordLayout?.endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
          }
        }
      }

      // A switch that is already checked at setup shows the password visibility toggle from the
      // start.
      it.passwordLayout?.let { layout ->
        if (it.keepSignedInSwitch?.isChecked == true) {
          layout.endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
        }
      }

      it.submitButton?.setOnClickListener { v -> onSubmitClick(it, v) }
    }
    // Sets the button state once for the initial field contents, before any text change has fired.
    updateSubmitButtonEnabled()
  }

  private fun onToggleClick(
    binding: LoginScopeBinding,
    v: View,
  ) {
    // The exit call sits in finally, so every trace enter is closed even if the handler throws.
    TraceSection.onClickEnter(v)
    try {
      toggleSwitch(binding, v)
    } finally {
      TraceSection.onClickExit()
    }
  }

  private fun onSubmitClick(
    binding: LoginScopeBinding,
    v: View,
  ) {
    // Uses the same paired enter and exit tracing as onToggleClick.
    TraceSection.onClickEnter(v)
    try {
      submitCredentials(binding, v)
    } finally {
      TraceSection.onClickExit()
    }
  }

  private fun toggleSwitch(
    binding: LoginScopeBinding,
    v: View,
  ) {
    binding.keepSignedInSwitch?.let {
      it.isChecked = !it.isChecked
    }
    // Marks the switch as set by the user, so setConnected stops syncing it.
    isUserToggled = true
  }

  private fun submitCredentials(
    binding: LoginScopeBinding,
    v: View,
  ) {
    // With no presenter the submit is dropped, and a missing switch sends false.
    presenter?.login(
      binding.usernameInput?.textOf(),
      binding.passwordInput?.textOf(),
      binding.keepSignedInSwitch?.isChecked ?: false,
    )
  }

  @SuppressLint("WrongConstant")
  override fun setConnected(isErrorShown: Boolean) {
    try {
      this.isErrorShown = isErrorShown

      // Until the user toggles, the switch mirrors isErrorShown and is written only when it
      // differs; a false value also restores the password toggle icon.
      if (!isUserToggled) {
        val binding = bindingOrNull()

        binding?.let {
          val switch = it.keepSignedInSwitch
          if (switch?.isChecked != this.isErrorShown) {
            switch?.isChecked = this.isErrorShown
          }
        }

        if (!this.isErrorShown) {
          bindingOrNull()?.passwordLayout?.endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
        }
      }
    } catch (e: Exception) {
      logger.logError(e)
    }
  }

  override fun createBinding(context: Context): LoginScopeBinding = LoginScopeBinding(context)

  @Suppress("PrintStackTrace", "SwallowedException")
  override fun createPresenter(): LoginPresenter? {
    return try {
      // The as? cast gives null for a located object that is not a LoginPresenter, and any
      // exception during lookup is logged and also yields null.
      ServiceLocator
        .getInstance()
        ?.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_LOGIN_PRESENTER, false) as? LoginPresenter
    } catch (e: Exception) {
      logger.error(CaptureErrorCode.ERROR_ACTIVITY_CONFIGURATION, e)
      null
    }
  }

  override fun onBindingReady(binding: LoginScopeBinding) {
    super.onBindingReady(binding)
    setupListeners()
  }

  override fun onPresenterAttached(presenter: LoginPresenter) {
    try {
      // Attaching comes before the keyboard listener is registered; if attach throws, no listener
      // is registered and the error is only logged.
      presenter.attach(this)
      registerKeyboardListener()
    } catch (e: Exception) {
      logger.logError(e)
    }
  }

  override fun onDestroyView() {
    // Drops the layout listener and the stored root view so that neither outlives this view
    // hierarchy.
    removeKeyboardListener()
    super.onDestroyView()
  }

  override fun onResume() {
    super.onResume()
    try {
      // Layout sizing is reapplied on every resume, and failures are logged rather than thrown.
      adjustLayoutForScreenSize()
    } catch (e: Exception) {
      logger.logError(e)
    }
  }

  override fun setCredentials(clientCredentials: ClientCredentials) {
    try {
      // The fields are filled only if no text change has been recorded, and focus moves to the
      // password only when a non-empty password is supplied.
      val clearEntry = !isCredentialsPrefilled

      if (clearEntry) {
        bindingOrNull()?.usernameInput?.setText(clientCredentials.username.value)
        bindingOrNull()?.passwordInput?.let {
          it.setText(clientCredentials.password.value)
          if (clientCredentials.password.value.isNotEmpty()) {
            it.requestFocus()
          }
        }
      }
    } catch (e: Exception) {
      logger.logError(e)
    }
  }
}
