package app.sdkconfig

import app.mvp.MvpPresenter
import app.config.ApiKey
import app.config.SharedSecret
import app.config.SiteKey
import app.config.Thinstance
import app.config.Touchpoint
import app.config.UserId

/**
 * Each show method renders one configuration value, null when the store holds none. refreshView is called before an update of the
 * current config is dispatched.
 */
public interface SdkConfigStateConnectedView : MvpPresenter {

  public fun refreshView()

  public fun showScope(siteKey: SiteKey?)

  public fun showFeatures(userId: UserId?)

  public fun showStatus(touchpoint: Touchpoint?)

  public fun showSettings(thinstance: Thinstance?)

  public fun showVersion(version: String)

  public fun showConfig(apiKey: ApiKey?)

  public fun showTheme(sharedSecret: SharedSecret?)
}
