package res;

import eu.fennonex.hvbapptan.R;

/** Layouts of the generic bindings in app.ui.binding. */
public final class LayoutRes {
  public static final int actionPanel = R.layout.mxo_action_panel;
  public static final int actionRow = R.layout.mxo_action_row;
  public static final int buttonRow = R.layout.mxo_button_row;
  public static final int cardPanel = R.layout.mxo_card_panel;
  public static final int listLayout = R.layout.mxo_list_layout;
  public static final int listScreen = R.layout.mxo_list_screen;
  public static final int settingsForm = R.layout.mxo_settings_form;
  public static final int threeText = R.layout.mxo_three_text;
}
