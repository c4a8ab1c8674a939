/*
 * Shows a popover window anchored to a selected on-screen element, where the user views and edits
 * the capture attributes, capture activities and optimization points configured for it. The
 * constructor subscribes to a shared store, and each state update refreshes the selected tab, the
 * current node, the root flag, the screen height and the loading chip. show re-inflates the layout
 * and restores the tab, whose checked-change listener fills the item list. It then places the
 * popup with its arrow and animation, and posts a delayed reposition once the content has been
 * measured. Row taps dispatch store actions, long presses open a delete confirmation that rebuilds
 * the list when confirmed, and hideAndReset and disconnect tear the controller down.
 */
package com.zalbetia.mxo.internal.legacy.popover;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.zalbetia.mxo.internal.legacy.ViewInteractionTracker;
import com.zalbetia.mxo.internal.services.ServiceFactoryLegacyDeclarationsKt;
import com.zalbetia.mxo.internal.services.ServiceLocator;
import com.zalbetia.mxo.internal.services.ServiceLocatorCommonDeclarationsKt;
import com.zalbetia.mxo.internal.services.ServiceLocatorStateDeclarationsKt;
import com.zalbetia.mxo.internal.ui.views.TTFAppCompatTextView;

import app.resources.ThemedLayoutKt;

import popover.epic.TabType;

import app.popover.state.PopOverSelectors;
import app.popover.state.PopOverAction;

import app.interaction.util.HighlightOverlay;

import app.interaction.exchange.ViewTagStore;

import app.loading.ChipController;
import app.loading.ChipControllerFactory;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import app.config3.ConfigSelectors;

import app.store.MapState;
import app.store.Store;
import app.store.StoreSubscribeKt;
import app.store.Subscription;

import app.interactions.PopupStyleIds;
import app.interactions.DimenIds;
import app.interactions.ViewIds;
import app.interactions.LayoutIds;
import app.interactions.StringIds;

import app.navigation.NavigationSelectorsKt;

import app.interactions.config.InteractionSelectorsKt;

import app.interaction2.InteractionConfiguration;

import app.elementtree.DisplayUnits;
import app.elementtree.ElementUtils;
import app.elementtree.ViewElement;

import app.capture3.CaptureDeletionDialogs;
import app.capture3.SelectedInfo;

import app.capture.config.CaptureAttributeConfigurationActions;

import app.capture4.CaptureActivityKt;

import capture.activity.CaptureTrigger;

import capture.activity.http.Interaction;

import designtime.loading.LoadingSelectors;

import app.logging2.Logger2;

import app.optimization.OptimizationPoint;

import app.capture.attribute.CapturePoint;

import preferences2.CloseAction;

import tracing.TraceSection;

/**
 * Fields and methods such as activity, contentView, popupWindow, windowManager, attachTo,
 * showAtLocation, dismiss and reset are not declared here, so they come from PopupWindows;
 * disconnect fulfils the Subscription contract.
 */
public class LegacyPopoverController extends PopupWindows implements Subscription {
  private final static Logger2 logger = ServiceLocatorCommonDeclarationsKt.getLogger(ServiceLocator.getInstance());
  /**
   * rightArrow holds the view with id arrowDown and leftArrow the view with id arrowUp;
   * positionArrows shows one of them and hides the other.
   */
  private TTFAppCompatTextView rightArrow;
  private TTFAppCompatTextView leftArrow;
 private   ViewGroup header;
  private LayoutInflater inflater;

  private Store<MapState> store;
  private Store.StateSubscription unsubscribe;

  /**
   * Set only in the constructor, to 1, and read by applyAnimationStyle to pick one of its cases.
   */
  private int animationMode;
  private int popupWidth;

  /**
   * Smallest allowed top edge in pixels, set through setTopLimit; showAt clamps the anchor to it,
   * and the popup opens above only when its content fits between this edge and the anchor.
   */
  int minTop = 0;
  /**
   * Popup height in pixels as last measured; showAt refreshes it only when not animating, and
   * every delayed reposition refreshes it again.
   */
  int contentHeight = 0;
  /**
   * Expected list height in dp: 155 for the fixed rows plus 80 per region row or 60 per action
   * row; scheduleReposition turns it into a minimum pixel height for the region tab.
   */
  int listHeight = 0;
  ViewElement currentNode;

  /**
   * Copied from currentNode.isRoot() on each store update; decides whether refreshTabs fills the
   * region list directly and how the popup is placed.
   */
  private boolean isRootNode = false;
  /**
   * Decided by computeVerticalPosition and then reused by the delayed reposition and by the arrow
   * and animation choice.
   */
  private boolean openAbove = false;
  /**
   * Mirrors the store's selected tab; onTabChanged changes it locally and dispatches the new value
   * only when it actually differs.
   */
  TabType selectedTab = TabType.ELEMENT_TAB;
  /**
   * True while a delete confirmation is open, which makes row taps return without dispatching;
   * clearPending and show reset it.
   */
  AtomicBoolean actionInProgress = new AtomicBoolean(false);
  /**
   * Lower screen limit in pixels, taken from the store's bottom inset and overwritten by the value
   * passed to show.
   */
  private int screenHeight;
  private boolean showBadge = false;
  /**
   * Lets only the first row tap after each show dispatch an action; getAndSet checks and claims
   * the flag in one atomic step.
   */
  private AtomicBoolean clickHandled = new AtomicBoolean(false);
  /**
   * Loading chip; read and written only through the synchronized accessors, so store callbacks and
   * teardown see one consistent reference.
   */
  private ChipController overlay;

  public LegacyPopoverController(Activity activity) {
    super(activity);
    try {
      inflater = ThemedLayoutKt.themedLayoutInflater(activity, PopupStyleIds.popoverTheme);
      inflateLayout(LayoutIds.popover);
      animationMode = 1;
      // The width comes from the dimension resource but never exceeds the display width, so a 360
      // px popover on a 320 px display becomes 320 px wide.
      popupWidth = (int) this.activity.getResources().getDimension(DimenIds.popoverWidth);
      if (measureDisplayWidth() < popupWidth) {
        popupWidth = measureDisplayWidth();
      }

      store = ServiceLocatorStateDeclarationsKt.getStore(ServiceLocator.getInstance());
      // onStoreState runs on every store change until disconnect invokes the returned handle.
      unsubscribe = StoreSubscribeKt.subscribe(store, this::onStoreState);

      // The group tab stays hidden unless the store already holds an element item.
      if (PopOverSelectors.getHasElementItem().invoke(store.getState())) {
        contentView.findViewById(ViewIds.groupTab).setVisibility(View.VISIBLE);
      }

      // The listener is bound before refreshTabs checks a tab, so that check runs onTabChanged and
      // fills the list.
      bindTabListener();

      // refreshTabs reads currentNode, so when no node is set yet the NullPointerException ends in
      // the catch below.
      refreshTabs(false);
    } catch (Exception e) {
      // Failures are only logged, and the controller keeps whatever state was set up before the
      // exception.
      logger.error(e, null);
    }
  }

  private void setTitle(String title) {
    ((AppCompatTextView) header.findViewById(ViewIds.titleText)).setText(title);
  }

  /**
   * Adds one row for the node's capture attribute to the item container, matching on the wildcard
   * path when wildcards are on and on the raw path otherwise; nothing is added without a config.
   */
  private void addElementItems(ViewElement selectedNode, InteractionConfiguration selectedConfig, boolean isWildcardEnabled) {
    if (selectedConfig != null) {
      String selectedSelector = isWildcardEnabled ? buildWildcardPath(selectedNode) : selectedNode.getPath();
      CapturePoint selectedAttr = null;
      Iterator<CapturePoint> attrCondition = selectedConfig.getCaptureAttributeSummaries().iterator();
      while (attrCondition.hasNext()) {
        CapturePoint attr = attrCondition.next();
        // Attributes need exact path equality, and the first match stops the search.
        if (attr.getElementPath().equals(selectedSelector)) {
          selectedAttr = attr;
          break;
        }
      }
      View listElements;
      ViewGroup language = contentView.findViewById(ViewIds.itemContainer);
      if (selectedAttr != null) {
        listElements = inflater.inflate(LayoutIds.attributeItem, null);
        String attrId = selectedAttr.getId().toString();
        ((TextView) listElements.findViewById(ViewIds.attributeName)).setText(selectedAttr.getName());
        ((TextView) listElements.findViewById(ViewIds.attributeValue)).setText(activity.getString(StringIds.attributeLabel) + ' ' + selectedAttr.getDescription());
        // Tapping an existing attribute edits it by id, while a long press asks to delete it and
        // passes the wildcard flag on to the deferred rebuild.
        listElements.setOnClickListener(view -> onElementClick(this, selectedSelector, selectedNode, selectedConfig, attrId, view));
        listElements.setOnLongClickListener(view -> onElementLongClick(selectedConfig, selectedNode, attrId, isWildcardEnabled, view));
      } else {
        listElements = inflater.inflate(LayoutIds.attributeEmptyItem, null);
        // The empty row has no attribute id, so its tap dispatches a create action with a null id.
        listElements.setOnClickListener(view -> onElementOpenClick(this, selectedSelector, selectedNode, selectedConfig, view));
      }
      language.addView(listElements);
    }
  }

  /**
   * Titles the header with the name of the configuration whose path equals position, or with
   * position itself when none matches; the loop does not break, so the last match wins.
   */
  private void updateTitle(String position) {
    List<InteractionConfiguration> configs = InteractionSelectorsKt.getConfigurationsSelector().invoke(store.getState());
    InteractionConfiguration match = null;
    for (int i = 0; i < configs.size(); ++i) {
      if (configs.get(i).getPathString().equals(position))
        match = configs.get(i);
    }
    if (match != null) {
      setTitle(match.getNameOrEmpty());
    } else {
      setTitle(position);
    }
  }

  private void addRegionItems(ViewElement selectedNode, InteractionConfiguration selectedConfig, boolean isWildcardEnabled) {
    if (selectedConfig != null) {
      Boolean isRoot = false;
      // Here isRoot is true when the node is not a region itself but sits under one, so the lookup
      // below uses the parent's path.
      if (selectedNode.getType().isRegion() || !selectedNode.hasRegionParent()) {
        isRoot = false;
      } else {
        isRoot = true;
      }
      String selectorToRegion = isWildcardEnabled ? (isRoot ? buildWildcardPath(selectedNode.getParentElement()) : buildWildcardPath(selectedNode))
              : ((isRoot) ? selectedNode.getParentElement().getPath() : selectedNode.getPath());
      Interaction selectedRegion = null;
      Iterator<Interaction> selector = selectedConfig.getCaptureActivitySummaries().iterator();
      while (selector.hasNext()) {
        Interaction region = selector.next();
        // Regions match through Interaction.matchesElement, while attributes use exact path equality.
        if (region.matchesElement(selectorToRegion)) {
          selectedRegion = region;
          break;
        }
      }

      View listRegions;
      ViewGroup content = contentView.findViewById(ViewIds.itemContainer);
      if (selectedRegion != null) {
        listRegions = inflater.inflate(LayoutIds.regionItem, null);
        String regionId = selectedRegion.getId().toString();
        String regionStatus = selectedRegion.getStatus();
        // An empty status shows the default status string instead of a blank label.
        if (regionStatus.equals(""))
          regionStatus = activity.getString(StringIds.defaultRegionStatus);
        ((TextView) listRegions.findViewById(ViewIds.regionName)).setText(selectedRegion.getName());
        ((TextView) listRegions.findViewById(ViewIds.regionStatus)).setText(regionStatus);
        ((TextView) listRegions.findViewById(ViewIds.regionDetail)).setText(selectedRegion.getDetail());
        // Taps and long presses carry the matched activity's id, while the deleted row's rebuild
        // receives the wildcard flag.
        listRegions.setOnClickListener(view -> onRegionClick(this, selectedNode, selectedConfig, regionId, view));
        listRegions.setOnLongClickListener(view -> onGroupLongClick(selectedConfig, selectedNode, regionId, isWildcardEnabled, view));
      } else {
        listRegions = inflater.inflate(LayoutIds.regionEmptyItem, null);
        listRegions.setOnClickListener(view -> onGroupClick(this, selectedNode, selectedConfig, view));
      }
      content.addView(listRegions);
    }
  }

  /**
   * Wraps a fixed-height ScrollView around a vertical LinearLayout inside parent and returns the
   * inner list, so callers add rows there instead of to parent; height is in dp.
   */
  private ViewGroup createScrollContainer(ViewGroup parent, int height) {
    ScrollView scrollView = new ScrollView(ThemedLayoutKt.themedContextFor(activity, PopupStyleIds.popoverTheme));
    FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
    // Converts the dp height to pixels; for example, 4 rows of 80 dp become 320 dp, which is 960
    // px at a density of 3.
    scrollParams.height = DisplayUnits.toPixels(activity, height);
    scrollView.setLayoutParams(scrollParams);
    LinearLayout list = new LinearLayout(ThemedLayoutKt.themedContextFor(activity, PopupStyleIds.popoverTheme));
    list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));
    list.setOrientation(LinearLayout.VERTICAL);
    scrollView.addView(list);
    parent.addView(scrollView);
    return list;
  }

  // Picks the tab for the current node unless the previous tab is being restored.
  private void refreshTabs(boolean restoring) {
    AppCompatRadioButton regionTab = contentView.findViewById(ViewIds.regionTab);
    regionTab.setAllCaps(true);
    AppCompatRadioButton groupTab = contentView.findViewById(ViewIds.groupTab);
    groupTab.setAllCaps(true);
    AppCompatRadioButton elementTab = contentView.findViewById(ViewIds.elementTab);
    elementTab.setAllCaps(true);
    // When restoring, the caller checks the tab itself, so the tab choice is skipped and only the
    // title and enabled state are refreshed.
    if (!restoring) {
      // A root node or a region tab selection always checks the region tab. Under a region, the
      // element tab wins unless the node or its parent prefers groups or the group tab was
      // selected, though any element preference forces it anyway. Outside a region, a group
      // preference without an element preference, or a prior group selection, picks the group tab.
      if (!currentNode.isRoot() && selectedTab != TabType.REGION_TAB) {
        if (currentNode.hasRegionParent()) {
          if (!currentNode.prefersGroup() && !currentNode.getParentElement().prefersGroup() && selectedTab != TabType.GROUP_TAB
                  || currentNode.prefersElement() || currentNode.getParentElement().prefersElement()) {
            elementTab.setChecked(true);
          } else {
            groupTab.setChecked(true);
          }
        } else if (currentNode.prefersGroup() && !currentNode.prefersElement() || selectedTab == TabType.GROUP_TAB) {
          groupTab.setChecked(true);
        } else {
          elementTab.setChecked(true);
        }
      } else {
        regionTab.setChecked(true);
      }
    }
    // Root nodes are titled by path and get their region list filled right here, while other nodes
    // are titled by name.
    if (isRootNode) {
      updateTitle(currentNode.getPath());
      populateList(currentNode);
      setTabsEnabled(true);
    } else {
      updateTitle(currentNode.getName());
      setTabsEnabled(false);
    }
  }

  // Places the popup above the anchor when it fits there, otherwise below it.
  private int[] computeVerticalPosition(Rect anchor, int windowWidth) {
    int xPos;
    if (anchor.centerX() > popupWidth) {
      // This centres the popup on the anchor: for a width of 600 and centerX 1000, xPos is 700,
      // and on a 1080 px window 700 + 600 overflows, so xPos becomes 480.
      xPos = anchor.centerX() - popupWidth + popupWidth / 2;
      if (xPos + popupWidth > windowWidth)
        xPos = windowWidth - popupWidth;
    } else {
      xPos = anchor.centerX() - popupWidth + popupWidth / 2;
      if (xPos < 0)
        xPos = 0;
      else if (xPos + popupWidth > windowWidth)
        xPos = windowWidth - popupWidth;
    }
    // It first tries to place the popup above, with its bottom at the anchor's top.
    int yPos = anchor.top - contentHeight;
    openAbove = true;
    // If the content plus minTop does not fit above the anchor, the popup switches to below and
    // drops to anchor.bottom under the condition shown. For example, with top 300, content 500 and
    // minTop 100, 600 > 300.
    if (contentHeight + minTop > anchor.top) {
      if (!isRootNode && getDisplayHeight() - anchor.height() > contentHeight || contentHeight > anchor.height())
        yPos = anchor.bottom;
      openAbove = false;
    }
    // A popup that overflows the display is lifted so that its bottom sits at screenHeight.
    if (contentHeight + yPos > getDisplayHeight())
      yPos = screenHeight - contentHeight;
    // When opening below for a root node or a tall anchor, the top never rises above the anchor's
    // top.
    if ((isRootNode || anchor.height() + contentHeight > getDisplayHeight()) && !openAbove) {
      if (yPos < anchor.top)
        yPos = anchor.top;
    }
    return new int[]{xPos, yPos};
  }

  /**
   * The row is inflated against parent only to get layout params and is then added explicitly. Its
   * tap dispatches a close action with configId, which is null when the region tab finds no root.
   */
  private void addActionRow(ViewGroup parent, String configId) {
    try {
      View row = inflater.inflate(LayoutIds.actionRow, parent, false);
      parent.addView(row);
      row.setOnClickListener(view -> onActionClick(this, configId, view));
    } catch (Exception e) {
      ServiceLocatorCommonDeclarationsKt.getLogger(ServiceLocator.getInstance()).error(e, null);
    }
  }

  /**
   * Uses the same horizontal rule as computeVerticalPosition, but keeps the existing openAbove
   * instead of deciding it again. The delayed reposition uses it to follow the anchor without
   * flipping sides.
   */
  private int[] computeAnchorPosition(Rect anchor, int windowWidth) {
    int xPos;
    if (anchor.centerX() > popupWidth) {
      xPos = anchor.centerX() - popupWidth + popupWidth / 2;
      if (xPos + popupWidth > windowWidth)
        xPos = windowWidth - popupWidth;
    } else {
      xPos = anchor.centerX() - popupWidth + popupWidth / 2;
      if (xPos < 0)
        xPos = 0;
      else if (xPos + popupWidth > windowWidth)
        xPos = windowWidth - popupWidth;
    }
    return new int[]{xPos, openAbove ? anchor.top - contentHeight : anchor.bottom};
  }

  /**
   * Shows the up arrow when the popup opens below and the down arrow when it opens above, with its
   * left margin centring it on the anchor. For example, anchor centre 500, popup x 200 and a 40 px
   * arrow give a margin of 280.
   */
  private void positionArrows(int orientation, int offset, int position) {
    View showView = orientation == ViewIds.arrowUp ? leftArrow : rightArrow;
    View hideView = orientation == ViewIds.arrowUp ? rightArrow : leftArrow;
    int temp = (int) (leftArrow.getMeasuredWidth() / 2);
    showView.setVisibility(View.VISIBLE);
    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) showView.getLayoutParams();
    params.leftMargin = offset - temp - position;
    hideView.setVisibility(View.INVISIBLE);
  }

  /**
   * Marks an action as in progress so that row taps are ignored, then asks for deletion.
   * Cancelling runs clearPending, and confirming runs runDeferredAction with the tapped row.
   */
  private void showConfirmation(String semanticId, ViewElement node, boolean regionChange, String captureId, View clicked, boolean isElementSel) {
    actionInProgress.set(true);
    CaptureDeletionDialogs.showDeleteConfirm(captureId, regionChange,
            () -> clearPending(),
            () -> runDeferredAction(clicked, node, isElementSel, regionChange));
  }

  /**
   * Drops the view references after a dismiss; delayed reposition runnables check contentView and
   * return when it is null.
   */
  private void clearViews() {
    rightArrow = null;
    leftArrow = null;
    header = null;
    inflater = null;
    contentView = null;

  }

  /**
   * Keeps the chip only while show is true and hide is false, creating it on first need and
   * starting its loading animation. Every other combination destroys the chip and clears the
   * reference.
   */
  private synchronized void updateOverlay(boolean show, boolean hide) {
    ChipController tempBadgeOverlay = getOverlay();

    if (show && !hide) {
      if (tempBadgeOverlay == null) {
        tempBadgeOverlay = ChipControllerFactory.create(activity);
        setOverlay(tempBadgeOverlay);
      }
      if (tempBadgeOverlay != null) {
        tempBadgeOverlay.startLoading();
      }
    } else {
      if (tempBadgeOverlay != null) {
        tempBadgeOverlay.destroy();
        setOverlay(null);
      }
    }
  }

  /**
   * Returns the anchor's bounds relative to the decor group, with the top raised by yoffset and
   * the height grown by it. For example, a 50 px view at screen y 500 with yoffset 20 and the
   * decor at y 60 spans 420 to 490.
   */
  private Rect getAnchorRect(View anchorView, int yoffset) {
    int[] location = new int[2];
    anchorView.getLocationOnScreen(location);
    location[1] -= yoffset;
    int[] bounds = HighlightOverlay.getScreenLocation(HighlightOverlay.getDecorGroup(activity));
    return new Rect(location[0] - bounds[0], location[1] - bounds[1],
            location[0] - bounds[0] + anchorView.getWidth(),
            location[1] - bounds[1] + anchorView.getHeight()
                    + yoffset);
  }

  private void showAt(View anchorView, boolean animate, int yoffset) {
    Rect anchor = getAnchorRect(anchorView, yoffset);
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
    // contentView is measured before placement so that its height is known.
    contentView.measure(layoutParams.width, layoutParams.height);
    // When animating, the previous contentHeight is kept, and the delayed reposition corrects it
    // later.
    if (!animate)
      contentHeight = contentView.getMeasuredHeight();
    int windowWidth = measureDisplayWidth();
    // The anchor is clipped to the display bottom and to minTop before placing the popup.
    if (anchor.bottom > getDisplayHeight())
      anchor.bottom = getDisplayHeight();
    if (anchor.top < minTop)
      anchor.top = minTop;
    int[] pos = computeVerticalPosition(anchor, windowWidth);
    positionArrows(openAbove ? ViewIds.arrowDown : ViewIds.arrowUp, anchor.centerX(), pos[0]);
    applyAnimationStyle(windowWidth, anchor.centerX(), openAbove);
    showAtLocation(anchorView, Gravity.NO_GRAVITY, pos[0], pos[1]);
  }

  // Replaces the index at the nearest list-like ancestor's level of the path with a wildcard.
  private String buildWildcardPath(ViewElement node) {
    // Walks up from the node to the first LI, STI, STS or TI ancestor and returns the plain path
    // when there is none.
    String template = node.getPath();
    ViewElement selectedItem = node;
    String wildcard = selectedItem.getType().getCode();
    while ((!wildcard.equals("LI")) && (!wildcard.equals("STI")) && (!wildcard.equals("STS")) && (!wildcard.equals("TI"))) {
      selectedItem = selectedItem.getParentElement();
      if (selectedItem == null) {
        return template;
      }
      wildcard = selectedItem.getType().getCode();
    }
    // The ancestor's segment count minus one is the index of its last segment within the node's
    // path, which assumes the node's path starts with the ancestor's path. For example, ancestor
    // root/list2 and node root/list2/item give index 1, and list2 becomes list*.
    int wildcardLevel = selectedItem.getPath().split("/").length - 1;
    String[] wildcardArr = node.getPath().split("/");
    // Every digit in that segment is removed, not only a trailing index, and a star is appended.
    wildcardArr[wildcardLevel] = wildcardArr[wildcardLevel].replaceAll("\\d", "").concat("*");
    return ElementUtils.joinPath(wildcardArr);
  }

  private void updatePopupWindow(int xPos, int yPos, int width, int height, boolean force) {
    // popupWindow can still be null before the first show, so updates are skipped until then.
    if (popupWindow != null)
      popupWindow.update(xPos, yPos, width, height, force);
  }

  private Unit onStoreState(MapState state) {
    selectedTab = PopOverSelectors.getSelectedTab().invoke(state);
    currentNode = PopOverSelectors.getElementItem().invoke(state);
    // A null node leaves isRootNode at its last value.
    if (currentNode != null) {
      isRootNode = currentNode.isRoot();
    }
    showBadge = PopOverSelectors.getHasElementItem().invoke(state);
    screenHeight = ConfigSelectors.getBottomInset().invoke(state);
    // The chip shows only while loading is on and the navigation stack is empty.
    updateOverlay(LoadingSelectors.getHasLoading().invoke(state), NavigationSelectorsKt.getHasStackSelector().invoke(state));

    // The subscriber has a Kotlin Unit-returning signature, so null stands in for the result.
    return null;
  }

  private ChipController getOverlay() {
    synchronized (this) {
      return overlay;
    }
  }

  /**
   * Caps how many rows of itemHeight dp fit: screenHeight converted to dp, minus 200, divided by
   * the row height, and at most 4. For example, 2400 px at 3 px per dp gives (800 - 200) / 80 = 7,
   * which is capped to 4.
   */
  private int computeMaxItems(int itemHeight) {
    int systemHeight = DisplayUnits.toPixels(activity, 1);
    // A zero-pixel dp cannot divide, so one row is allowed.
    if (systemHeight <= 0)
      return 1;
    int maxItems = ((screenHeight / systemHeight) - 200) / itemHeight;
    return (maxItems > 4 ? 4 : maxItems);
  }

  private int getDisplayHeight() {
    Point size = new Point();
    windowManager.getDefaultDisplay().getSize(size);
    return size.y;
  }

  private int measureDisplayWidth() {
    Point size = new Point();
    windowManager.getDefaultDisplay().getSize(size);
    return size.x;
  }

  private void bindTabListener() {
    ((RadioGroup) contentView.findViewById(ViewIds.tabGroup)).setOnCheckedChangeListener((rg, id) -> onTabChanged(rg, id));
  }

  /**
   * Builds a fresh layout for each show, then restores the previously selected tab instead of
   * choosing one from the node.
   */
  private void resetViews() {
    inflater = ThemedLayoutKt.themedLayoutInflater(activity, PopupStyleIds.popoverTheme);
    inflateLayout(LayoutIds.popover);
    if (showBadge)
      contentView.findViewById(ViewIds.groupTab).setVisibility(View.VISIBLE);

    bindTabListener();

    // Passing true skips the tab choice in refreshTabs, since the switch below checks the stored
    // tab.
    refreshTabs(true);

    AppCompatRadioButton elementsTab = contentView.findViewById(ViewIds.elementTab);
    elementsTab.setAllCaps(true);
    AppCompatRadioButton groupsTab = contentView.findViewById(ViewIds.groupTab);
    groupsTab.setAllCaps(true);
    AppCompatRadioButton regionTab = contentView.findViewById(ViewIds.regionTab);
    regionTab.setAllCaps(true);
    // Checking a button fires onTabChanged, which fills the item list for that tab.
    switch (selectedTab) {
      case ELEMENT_TAB: {
        elementsTab.setChecked(true);
        break;
      }
      case GROUP_TAB: {
        groupsTab.setChecked(true);
        break;
      }
      case REGION_TAB: {
        regionTab.setChecked(true);
        break;
      }
    }
  }

  /**
   * These static wrappers open a trace section for the tapped view and close it in finally, even
   * when the dispatch throws.
   */
  private static void onElementClick(LegacyPopoverController controller, String selector, ViewElement selectedNode, InteractionConfiguration selectedConfig, String attrId, View view) {
    TraceSection.enter(view);
    try {
      controller.dispatchElementTap(selector, selectedNode, selectedConfig, attrId, view);
    } finally {
      TraceSection.exit();
    }
  }

  private static void onRegionClick(LegacyPopoverController controller, ViewElement selectedNode, InteractionConfiguration selectedConfig, String regionId, View view) {
    TraceSection.enter(view);
    try {
      controller.dispatchRegionTap(selectedNode, selectedConfig, regionId, view);
    } finally {
      TraceSection.exit();
    }
  }

  private static void onLoadClick(LegacyPopoverController controller, ViewElement selectedNode, InteractionConfiguration selectedConfig, View view) {
    TraceSection.enter(view);
    try {
      controller.dispatchLoadTap(selectedNode, selectedConfig, view);
    } finally {
      TraceSection.exit();
    }
  }

  private static void onActionClick(LegacyPopoverController controller, String selector, View view) {
    TraceSection.enter(view);
    try {
      controller.dispatchCloseEvent(selector, view);
    } finally {
      TraceSection.exit();
    }
  }

  private static void onSubItemClick(LegacyPopoverController controller, ViewElement selectedNode, InteractionConfiguration selectedConfig, String regionId, View view) {
    TraceSection.enter(view);
    try {
      controller.dispatchSubItemLoad(selectedNode, selectedConfig, regionId, view);
    } finally {
      TraceSection.exit();
    }
  }

  private static void onElementOpenClick(LegacyPopoverController controller, String selector, ViewElement selectedNode, InteractionConfiguration selectedConfig, View view) {
    TraceSection.enter(view);
    try {
      controller.dispatchOpenTap(selector, selectedNode, selectedConfig, view);
    } finally {
      TraceSection.exit();
    }
  }

  private static void onGroupClick(LegacyPopoverController controller, ViewElement selectedNode, InteractionConfiguration selectedConfig, View view) {
    TraceSection.enter(view);
    try {
      controller.dispatchGroupTap(selectedNode, selectedConfig, view);
    } finally {
      TraceSection.exit();
    }
  }

  /**
   * Switches the list for the checked tab. The region tab lists the root's activities and actions,
   * the element tab lists exact-path items, and the group tab lists wildcard-path items.
   */
  private void onTabChanged(RadioGroup group, int checkedId) {
    TabType initialTab = selectedTab;
    RadioButton radio = (RadioButton) group.findViewById(checkedId);
    // The listener also reports buttons that have just been unchecked, so only a checked button
    // changes the content.
    if (radio.isChecked()) {
      if (checkedId == ViewIds.regionTab) {
        selectedTab = TabType.REGION_TAB;
        clearContainer();
        contentView.findViewById(ViewIds.regionHeader).setVisibility(View.VISIBLE);
        contentView.findViewById(ViewIds.regionToggle).setVisibility(View.VISIBLE);
        ViewElement region = findRootNode(currentNode);
        // With no root, only the action row is shown, and it carries a null config id.
        if (region != null) {
          populateList(region);
        } else {
          addActionRow(contentView.findViewById(ViewIds.itemContainer), null);
        }
      } else {
        contentView.findViewById(ViewIds.regionHeader).setVisibility(View.GONE);
        contentView.findViewById(ViewIds.regionToggle).setVisibility(View.GONE);
        contentView.findViewById(ViewIds.actionContainer).setVisibility(View.GONE);
        contentView.findViewById(ViewIds.itemContainer).setVisibility(View.VISIBLE);
        if (checkedId == ViewIds.elementTab) {
          selectedTab = TabType.ELEMENT_TAB;
          populateItems(currentNode, false);
        } else {
          selectedTab = TabType.GROUP_TAB;
          populateItems(currentNode, true);
        }
      }
    }
    // Re-checking the same tab produces no store update.
    if (selectedTab != initialTab)
      store.dispatch(new PopOverAction.UpdateSelectedTab(selectedTab));
    // The list height changed, so the popup is measured and placed again after layout.
    scheduleReposition();
  }

  private void dispatchElementTap(String selector, ViewElement selectedNode, InteractionConfiguration selectedConfig, String selectedAttrId, View view) {
    // The first tap claims clickHandled even when a confirmation is open and the method returns,
    // so later taps stay ignored until the next show.
    if (!clickHandled.getAndSet(true)) {
      if (actionInProgress.get())
        return;

      store.dispatch(CaptureAttributeConfigurationActions.createCaptureAttributeConfigurationAction(selector, selectedNode.getType().getValue(), selectedConfig.getIdString(), selectedAttrId));
    }
  }

  /**
   * Returning false leaves the long press unconsumed, so the click listener may still run on
   * release, where actionInProgress stops it from dispatching.
   */
  private boolean onElementLongClick(InteractionConfiguration selectedConfig, ViewElement selectedNode, String attrId, boolean isWildcardEnabled, View view) {
    showConfirmation(selectedConfig.getIdString(), selectedNode, false, attrId, view, isWildcardEnabled);
    return false;
  }

  private void dispatchOpenTap(String selector, ViewElement selectedNode, InteractionConfiguration selectedConfig, View view) {
    if (!clickHandled.getAndSet(true)) {
      if (actionInProgress.get())
        return;

      store.dispatch(CaptureAttributeConfigurationActions.createCaptureAttributeConfigurationAction(selector, selectedNode.getType().getValue(), selectedConfig.getIdString(), null));
    }
  }

  private void dispatchRegionTap(ViewElement selectedNode, InteractionConfiguration selectedConfig, String regionId, View view) {
    if (!clickHandled.getAndSet(true)) {
      if (actionInProgress.get())
        return;

      // The activity is recorded on the node's raw path with an on-click trigger, even when the
      // row was matched on a wildcard path.
      store.dispatch(CaptureActivityKt.createCaptureAction(selectedNode.getPath(), selectedConfig.getIdString(), CaptureTrigger.ON_CLICK, regionId));
    }
  }

  private boolean onGroupLongClick(InteractionConfiguration selectedConfig, ViewElement selectedNode, String regionId, boolean isWildcardEnabled, View view) {
    showConfirmation(selectedConfig.getIdString(), selectedNode, true, regionId, view, isWildcardEnabled);
    return false;
  }

  private void dispatchGroupTap(ViewElement selectedNode, InteractionConfiguration selectedConfig, View view) {
    if (!clickHandled.getAndSet(true)) {
      if (actionInProgress.get())
        return;

      store.dispatch(CaptureActivityKt.createCaptureAction(selectedNode.getPath(), selectedConfig.getIdString(), CaptureTrigger.ON_CLICK, null));
    }
  }

  /**
   * Swaps between the region list (checked) and the action list (unchecked) and updates listHeight
   * for the delayed reposition. The first flag is the region scroll flag from populateList, and
   * overflow marks a scrolled action list.
   */
  private void onListCheckedChanged(boolean wildcardEnabled, int maxElementItems, LinkedList<Interaction> selectedRegionList, boolean overflow, List<OptimizationPoint> selectedActions, CompoundButton buttonView, boolean isChecked) {
    if (isChecked) {
      contentView.findViewById(ViewIds.itemContainer).setVisibility(View.VISIBLE);
      contentView.findViewById(ViewIds.actionContainer).setVisibility(View.GONE);
      // For example, 3 regions without scrolling give 155 + 3 × 80 = 395 dp, and a scrolled list
      // with at most 4 rows gives 475 dp.
      listHeight = wildcardEnabled ? 155 + (maxElementItems * 80) : 155 + (selectedRegionList.size() * 80);
    } else {
      contentView.findViewById(ViewIds.itemContainer).setVisibility(View.GONE);
      contentView.findViewById(ViewIds.actionContainer).setVisibility(View.VISIBLE);
      if (overflow)
        listHeight = 155 + (maxElementItems * 60);
      else if (selectedActions != null)
        listHeight = 155 + (selectedActions.size() * 60);
      else
        listHeight = 155;
    }
    scheduleReposition();
  }

  private void dispatchLoadTap(ViewElement selectedNode, InteractionConfiguration selectedConfig, View view) {
    if (!clickHandled.getAndSet(true)) {
      if (actionInProgress.get())
        return;

      store.dispatch(CaptureActivityKt.createCaptureAction(selectedNode.getPath(), selectedConfig.getIdString(), CaptureTrigger.ON_LOAD, null));
    }
  }

  private void dispatchSubItemLoad(ViewElement selectedNode, InteractionConfiguration selectedConfig, String regionId, View view) {
    if (!clickHandled.getAndSet(true)) {
      if (actionInProgress.get())
        return;

      store.dispatch(CaptureActivityKt.createCaptureAction(selectedNode.getPath(), selectedConfig.getIdString(), CaptureTrigger.ON_LOAD, regionId));
    }
  }

  private boolean onSubItemLongClick(InteractionConfiguration selectedConfig, ViewElement selectedNode, String regionId, View view) {
    showConfirmation(selectedConfig.getIdString(), selectedNode, true, regionId, view, false);
    return false;
  }

  /**
   * Close taps are not gated by clickHandled or actionInProgress.
   */
  private void dispatchCloseEvent(String selector, View view) {
    store.dispatch(CloseAction.INSTANCE.createAction(selector));
  }

  /**
   * Cancel callback of the delete confirmation, which lets row taps dispatch again; it returns
   * null for the Kotlin Unit result.
   */
  private Unit clearPending() {
    actionInProgress.set(false);
    return null;
  }

  private Unit runDeferredAction(View toRemove, ViewElement selected, boolean wildcard, boolean isRegion) {
    try {
      final Map<Activity, ViewTagStore> captureManager = ServiceFactoryLegacyDeclarationsKt.getLegacyOnScreenInteractionsManager(ServiceLocator.getInstance());
      // Runs on-screen interaction tracking for this activity with its tag store before the row is
      // removed.
      new ViewInteractionTracker(activity, captureManager.get(activity), ServiceLocatorCommonDeclarationsKt.getLogger(ServiceLocator.getInstance())).runTracking2();
      ViewGroup group = contentView.findViewById(ViewIds.itemContainer);
      group.removeView(toRemove);
      // Non-root nodes rebuild their element or group items, and a root node rebuilds the region
      // list only when a region was deleted.
      if (!selected.isRoot()) {
        populateItems(selected, wildcard);
      } else if (isRegion) {
        clearContainer();
        populateList(selected);
      }
      // The flag received as wildcard picks an idle action over a no-op action.
      if (wildcard)
        this.store.dispatch(PopOverAction.IdleAction.INSTANCE);
      else
        this.store.dispatch(PopOverAction.NoopAction.INSTANCE);
      scheduleReposition();
    } catch (Exception e) {
      logger.error(e, null);
    }
    return null;
  }

  /**
   * Called with the window width and the anchor centre. Mode 4 splits the width into quarters: a
   * centre up to one quarter animates from the left, one below three quarters from the centre, and
   * any other from the right.
   */
  private void applyAnimationStyle(int xPos, int yPos, boolean above) {
    int centerpoint = yPos - leftArrow.getMeasuredWidth() / 2;
    switch (animationMode) {
      case 1: {
        popupWindow.setAnimationStyle(above ? PopupStyleIds.animAboveLeft : PopupStyleIds.animBelowLeft);
        break;
      }
      case 2: {
        popupWindow.setAnimationStyle(above ? PopupStyleIds.animAboveRight : PopupStyleIds.animBelowRight);
        break;
      }
      case 3: {
        popupWindow.setAnimationStyle(above ? PopupStyleIds.animAboveCenter
                : PopupStyleIds.animBelowCenter);
        break;
      }
      case 4: {
        int third = xPos / 4;
        if (centerpoint <= third) {
          popupWindow.setAnimationStyle(above ? PopupStyleIds.animAboveLeft : PopupStyleIds.animBelowLeft);
        } else if (centerpoint > third && centerpoint < third * 3) {
          popupWindow.setAnimationStyle(above ? PopupStyleIds.animAboveCenter : PopupStyleIds.animBelowCenter);
        } else {
          popupWindow.setAnimationStyle(PopupStyleIds.animBelowRight);
        }
        break;
      }
    }

  }

  private void setOverlay(ChipController overlayListener) {
    synchronized (this) {
      this.overlay = overlayListener;
    }
  }

  /**
   * Inflates the layout, looks up the header and arrows, fixes its width to popupWidth and makes
   * it the popup content.
   */
  public void inflateLayout(int layoutResource) {
    contentView = inflater.inflate(layoutResource, null);
    header = contentView.findViewById(ViewIds.header);
    rightArrow = (TTFAppCompatTextView) contentView.findViewById(ViewIds.arrowDown);
    leftArrow = (TTFAppCompatTextView) contentView.findViewById(ViewIds.arrowUp);
    rightArrow = (TTFAppCompatTextView) contentView.findViewById(ViewIds.arrowDown);
    leftArrow = (TTFAppCompatTextView) contentView.findViewById(ViewIds.arrowUp);
    ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    layout.width = popupWidth;
    contentView.setLayoutParams(layout);
    setContentView(contentView);
  }

  /**
   * Fills the region tab for the configuration whose path equals the element's path, with the last
   * match winning. It adds an action row, a load row and one row per active capture activity, then
   * fills the action container with the optimization points.
   */
  void populateList(ViewElement selectedElement) {
    List<InteractionConfiguration> configurations = InteractionSelectorsKt.getConfigurationsSelector().invoke(store.getState());
    InteractionConfiguration selectedConfig = null;
    for (int i = 0; i < configurations.size(); ++i) {
      if (configurations.get(i).getPathString().equals(selectedElement.getPath()))
        selectedConfig = configurations.get(i);
    }
    if (selectedConfig != null) {
      List<Interaction> selectedRegionList = selectedConfig.getCaptureActivitySummaries();
      List<OptimizationPoint> selectedActionList = selectedConfig.getOptimizationPointsSummaries();
      LinkedList<Interaction> selectedRegions = new LinkedList<Interaction>();
      for (Interaction region : selectedRegionList) {
        if (region.isActive())
          selectedRegions.add(region);
      }
      // The counters show the number of active activities and of optimization points, with 0 for a
      // null or empty list.
      if (selectedRegions.size() == 0)
        ((TextView) contentView.findViewById(ViewIds.regionsButton)).setText("0");
      else
        ((TextView) contentView.findViewById(ViewIds.regionsButton)).setText("" + selectedRegions.size());
      if (selectedActionList == null || selectedActionList.size() == 0)
        ((TextView) contentView.findViewById(ViewIds.actionsButton)).setText("0");
      else
        ((TextView) contentView.findViewById(ViewIds.actionsButton)).setText("" + selectedActionList.size());

      ViewGroup regionContainer = contentView.findViewById(ViewIds.itemContainer);
      // If the region list is visible, its toggle is checked so that the toggle state matches.
      if (regionContainer.getVisibility() == View.VISIBLE) {
        ((RadioButton) contentView.findViewById(ViewIds.regionsButton)).setChecked(true);
      }

      regionContainer.removeAllViews();
      addActionRow(regionContainer, selectedConfig.getIdString());
      final InteractionConfiguration config = selectedConfig;
      View close = inflater.inflate(LayoutIds.loadItem, null, false);
      close.setOnClickListener(view -> onLoadClick(this, selectedElement, config, view));
      regionContainer.addView(close);

      boolean useScrollContainer = false;
      int maxElementCount = computeMaxItems(80);
      listHeight = 155;
      // When there are more active activities than fit, they move into a scroll container capped
      // at maxElementCount rows. For example, 6 regions with a cap of 4 give a 320 dp scroll area
      // and a listHeight of 475.
      if (selectedRegions.size() > maxElementCount) {
        regionContainer = createScrollContainer(regionContainer, maxElementCount * 80);
        useScrollContainer = true;
        listHeight += maxElementCount * 80;
      }
      for (int i = 0; i < selectedRegions.size(); i++) {
        View selectedRegionView = inflater.inflate(LayoutIds.regionItem, null, false);
        String regionStatus = selectedRegions.get(i).getStatus();
        if (regionStatus.isEmpty())
          regionStatus = activity.getString(StringIds.defaultRegionStatus);
        ((TextView) selectedRegionView.findViewById(ViewIds.regionName)).setText(selectedRegions.get(i).getName());
        ((TextView) selectedRegionView.findViewById(ViewIds.regionStatus)).setText(regionStatus);
        ((TextView) selectedRegionView.findViewById(ViewIds.regionDetail)).setText(selectedRegions.get(i).getDetail());
        String captureId = selectedRegions.get(i).getId().toString();
        selectedRegionView.setOnClickListener(view -> onSubItemClick(this, selectedElement, config, captureId, view));
        selectedRegionView.setOnLongClickListener(view -> onSubItemLongClick(config, selectedElement, captureId, view));
        regionContainer.addView(selectedRegionView);
        if (!useScrollContainer)
          listHeight += 80;
      }

      ViewGroup actionContainer = contentView.findViewById(ViewIds.actionContainer);
      actionContainer.removeAllViews();
      actionContainer.addView(inflater.inflate(LayoutIds.actionsHeader, null, false));

      boolean overflow = false;
      int maxActionCount = computeMaxItems(60);
      if (selectedActionList != null) {
        if (selectedActionList.size() > maxActionCount) {
          actionContainer = createScrollContainer(actionContainer, maxActionCount * 60);
          overflow = true;
        }

        for (int i = 0; i < selectedActionList.size(); ++i) {
          View selectedActionView = inflater.inflate(LayoutIds.actionItem, null, false);
          ((TextView) selectedActionView.findViewById(ViewIds.actionName)).setText(selectedActionList.get(i).getName());
          // An empty viewpoint name falls back to the default action description.
          if (selectedActionList.get(i).getViewpointName().isEmpty())
            ((TextView) selectedActionView.findViewById(ViewIds.actionDescription)).setText(activity.getResources().getString(StringIds.defaultActionDescription));
          else
            ((TextView) selectedActionView.findViewById(ViewIds.actionDescription)).setText(selectedActionList.get(i).getViewpointName());
          actionContainer.addView(selectedActionView);
        }
      }
      // Effectively final copies let the lambda capture the values for onListCheckedChanged.
      boolean scrolling = useScrollContainer;
      boolean actionsOverflow = overflow;
      ((RadioButton) contentView.findViewById(ViewIds.regionsButton)).setOnCheckedChangeListener((button, checked) -> onListCheckedChanged(scrolling, maxElementCount, selectedRegions, actionsOverflow, selectedActionList, button, checked));
    }
  }

  /**
   * Applies the computed width before measuring and placing the popup.
   */
  public void showAnchored(View anchorView, boolean animate, int yoffset) {
    setWidth(popupWidth);
    showAt(anchorView, animate, yoffset);
  }

  /**
   * Clears only the node; the views and the store subscription stay in place.
   */
  public void clearSelection() {
    currentNode = null;
  }

  void clearContainer() {
    ViewGroup container = contentView.findViewById(ViewIds.itemContainer);
    container.removeAllViews();
  }

  public ViewGroup getTitleContainer() {
    return header;
  }

  /**
   * Repositions 20 ms later on the decor view, after layout has updated the measured height. The
   * branch is picked from openAbove now, while computeAnchorPosition reads openAbove again when it
   * runs.
   */
  void scheduleReposition() {
    if (openAbove) {
      activity.getWindow().getDecorView().postDelayed(new Runnable() {
        @Override
        public void run() {
          if (contentView == null)
            return;
          contentHeight = contentView.getMeasuredHeight();
          if (selectedTab == TabType.REGION_TAB) {
            // The region tab never uses less than listHeight converted to pixels; for example, 395
            // dp at a density of 2.75 gives 1086 + 1 = 1087 px.
            int minListHeight = (int) (listHeight * (Resources.getSystem().getDisplayMetrics().density)) + 1;
            if (contentHeight < minListHeight)
              contentHeight = minListHeight;
          }
          int[] position = computeAnchorPosition(getAnchorRect(currentNode.getView(), currentNode.getPosition()), measureDisplayWidth());
          // Opening above with too little room puts the top at minTop.
          if (position[1] < 0)
            position[1] = minTop;
          updatePopupWindow(position[0], position[1], -1, -1, false);
        }
      }, 20);
    } else
      activity.getWindow().getDecorView().postDelayed(new Runnable() {
        @Override
        public void run() {
          if (contentView == null)
            return;
          contentHeight = contentView.getMeasuredHeight();
          if (selectedTab == TabType.REGION_TAB) {
            int minListHeight = (int) (listHeight * (Resources.getSystem().getDisplayMetrics().density)) + 1;
            if (contentHeight < minListHeight)
              contentHeight = minListHeight;
          }
          int[] position = computeAnchorPosition(getAnchorRect(currentNode.getView(), currentNode.getPosition()), measureDisplayWidth());
          // Opening below, the popup is lifted to end 10 px above screenHeight.
          if (position[1] + contentHeight > screenHeight)
            position[1] = screenHeight - contentHeight - 10;
          updatePopupWindow(position[0], position[1], -1, -1, false);
        }
      }, 20);
  }

  /**
   * Follows parent links until a node reports isRoot.
   */
  ViewElement findRootNode(ViewElement currentNode) {
    ViewElement rootNode = currentNode;
    while (!rootNode.isRoot()) {
      rootNode = rootNode.getParentElement();
    }

    return rootNode;
  }

  /**
   * Finds the configuration for the current node, by path for a root and by name otherwise, with
   * the last match winning. Returns its id, path and name, or null when there is no node or no
   * match.
   */
  public SelectedInfo buildSelectedInfo() {
    if (currentNode != null) {

      String elementPosition = currentNode.isRoot() ? currentNode.getPath() : currentNode.getName();
      List<InteractionConfiguration> configurations = InteractionSelectorsKt.getConfigurationsSelector().invoke(store.getState());
      InteractionConfiguration selectedConfig = null;
      for (int i = 0; i < configurations.size(); ++i) {
        if (configurations.get(i).getPathString().equals(elementPosition))
          selectedConfig = configurations.get(i);
      }
      if (selectedConfig != null)
        return new SelectedInfo(selectedConfig.getIdString(), selectedConfig.getPathString(), selectedConfig.getNameOrEmpty());

    }

    return null;
  }

  /**
   * The subscription is ended once, and the overlay reference is cleared in finally even if
   * destroying the chip throws.
   */
  @Override
  public void disconnect() {
    try {
      if (unsubscribe != null) {
        unsubscribe.invoke();
        unsubscribe = null;
      }
      ChipController captureOverlay = getOverlay();
      if (captureOverlay != null) {
        captureOverlay.destroy();
      }
    } catch (Exception e) {
      logger.error(e, null);
    } finally {
      setOverlay(null);
    }
  }

  /**
   * Views are dropped after dismissing, and later reposition runnables then return early.
   */
  public void hideAndReset() {
    dismiss();
    clearViews();
  }

  /**
   * Resets the tap gates and removes the chip, re-attaches to activity, rebuilds and shows the
   * layout, and refills the region list for the root when the region tab is checked.
   */
  public void show(Activity activity, View anchorView, int yOffset, int screenHeight) {
    try {
      clickHandled.set(false);
      actionInProgress.set(false);
      updateOverlay(false, false);
      this.attachTo(activity);
      resetViews();
      this.showAnchored(anchorView, true, yOffset);
      if (((AppCompatRadioButton) contentView.findViewById(ViewIds.regionTab)).isChecked()) {
        selectedTab = TabType.REGION_TAB;
        clearContainer();
        if (currentNode.isRoot()) {
          populateList(currentNode);
        } else {
          ViewElement region = findRootNode(currentNode);
          if (region != null) {
            populateList(region);
          }
        }
      }
      // screenHeight is set only after showAnchored, so placement there uses the earlier value
      // while the delayed reposition uses this one.
      this.screenHeight = screenHeight;
      scheduleReposition();
    } catch (Exception e) {
      logger.error(e, null);
    }

  }

  /**
   * The new limit takes effect at the next show or reposition.
   */
  public void setTopLimit(int topOffset) {
    try {
      minTop = topOffset;
    } catch (Exception e) {
      logger.error(e, null);
    }

  }

  /**
   * Matches the configuration on the element's name, not its path. A node can get both a region
   * row and an element row, and with no match the base class reset runs.
   */
  void populateItems(ViewElement selectedElement, boolean wildcardSearch) {
    clearContainer();
    List<InteractionConfiguration> configurations = InteractionSelectorsKt.getConfigurationsSelector().invoke(store.getState());
    InteractionConfiguration selectedConfig = null;
    for (int i = 0; i < configurations.size(); ++i) {
      if (configurations.get(i).getPathString().equals(selectedElement.getName()))
        selectedConfig = configurations.get(i);
    }
    if (selectedConfig != null) {
      if (selectedElement.getType().isRegion() || selectedElement.hasRegionParent()) {
        addRegionItems(selectedElement, selectedConfig, wildcardSearch);
      }
      if (selectedElement.getType().isElement()) {
        addElementItems(selectedElement, selectedConfig, wildcardSearch);
      }
    } else {
      super.reset();
    }
  }

  /**
   * Passing true disables all three tabs and false enables them; refreshTabs passes true for root
   * nodes.
   */
  void setTabsEnabled(boolean isEnabled) {
    AppCompatRadioButton regionTab = contentView.findViewById(ViewIds.regionTab);
    regionTab.setAllCaps(true);
    AppCompatRadioButton groupTab = contentView.findViewById(ViewIds.groupTab);
    groupTab.setAllCaps(true);
    AppCompatRadioButton elementTab = contentView.findViewById(ViewIds.elementTab);
    elementTab.setAllCaps(true);
    if (isEnabled) {
      regionTab.setEnabled(false);
      groupTab.setEnabled(false);
      elementTab.setEnabled(false);
    } else {
      regionTab.setEnabled(true);
      groupTab.setEnabled(true);
      elementTab.setEnabled(true);
    }
  }

  /**
   * Replaces the node without refreshing the views, which happens at the next show or tab change.
   */
  public void setCurrentNode(ViewElement selected) {
    currentNode = selected;
  }
}
