package res;

import eu.fennonex.hvbapptan.R;

/** Views of the generic bindings in app.ui.binding. */
public final class IdRes {
  public static final int panelActionOne = R.id.panelActionOne;
  public static final int panelLabelOne = R.id.panelLabelOne;
  public static final int headerText = R.id.headerText;
  public static final int subheaderText = R.id.subheaderText;
  public static final int panelActionTwo = R.id.panelActionTwo;
  public static final int panelActionThree = R.id.panelActionThree;
  public static final int footerText = R.id.footerText;
  public static final int panelLabelFive = R.id.panelLabelFive;
  public static final int rowImage = R.id.rowImage;
  public static final int actionRowButton = R.id.actionRowButton;
  public static final int actionButton = R.id.actionButton;
  public static final int titleText = R.id.titleText;
  public static final int bodyText = R.id.bodyText;
  public static final int rowButton = R.id.rowButton;
  public static final int primaryText = R.id.primaryText;
  public static final int secondaryText = R.id.secondaryText;
  public static final int cardButtonOne = R.id.cardButtonOne;
  public static final int cardContainer = R.id.cardContainer;
  public static final int cardSpacer = R.id.cardSpacer;
  public static final int cardView = R.id.cardView;
  public static final int cardButtonTwo = R.id.cardButtonTwo;
  public static final int cardButtonThree = R.id.cardButtonThree;
  public static final int cardLinearContainer = R.id.cardLinearContainer;
  public static final int cardImage = R.id.cardImage;
  public static final int cardLabelOne = R.id.cardLabelOne;
  public static final int cardLabelTwo = R.id.cardLabelTwo;
  public static final int cardLabelThree = R.id.cardLabelThree;
  public static final int recyclerView = R.id.recyclerView;
  public static final int listView = R.id.listView;
  public static final int switchToggle = R.id.switchToggle;
  public static final int formLabelOne = R.id.formLabelOne;
  public static final int formLabelTwo = R.id.formLabelTwo;
  public static final int formInputOne = R.id.formInputOne;
  public static final int formInputLayoutOne = R.id.formInputLayoutOne;
  public static final int formLabelThree = R.id.formLabelThree;
  public static final int formInputTwo = R.id.formInputTwo;
  public static final int formInputLayoutTwo = R.id.formInputLayoutTwo;
  public static final int formLabelFour = R.id.formLabelFour;
  public static final int formLabelSeven = R.id.formLabelSeven;
  public static final int formInputThree = R.id.formInputThree;
  public static final int formInputLayoutThree = R.id.formInputLayoutThree;
  public static final int formLabelEight = R.id.formLabelEight;
  public static final int formButton = R.id.formButton;
  public static final int textOne = R.id.textOne;
  public static final int textTwo = R.id.textTwo;
  public static final int textThree = R.id.textThree;
}
