/*
 * Presenter contract for the SDK config screen, adding site key dispatch.
 */
package app.sdkconfig

import app.mvp.ChipLifecycle
import app.config.SiteKey

public interface SdkConfigStateConnectedContract : ChipLifecycle<SdkConfigStateConnectedView> {

  public fun sendAction(siteKey: SiteKey)
}
