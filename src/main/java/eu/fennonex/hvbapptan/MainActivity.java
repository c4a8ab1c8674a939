package eu.fennonex.hvbapptan;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/** The app's start: Cordova's WebView with the plugins named in res/xml/config.xml. */
public class MainActivity extends CordovaActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    loadUrl(launchUrl);
  }
}
