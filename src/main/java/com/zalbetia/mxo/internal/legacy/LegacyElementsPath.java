package com.zalbetia.mxo.internal.legacy;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.StackView;
import android.widget.TabHost;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTabHost;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import app.elementtree.CaptureAttributes;
import app.elementtree.ViewElement;

/**
 * Element paths of the legacy tracking: a child is named by its resource id's entry name, else by
 * its class and its index among its parent's children of that class; an item of a list is "LI"
 * and its position, the form list wildcards are replaced with. Every element carries the
 * interaction's id (the root's path) as its name, and its view's type code as the short name of its
 * capture attributes (the code its tracking is installed by).
 */
public final class LegacyElementsPath implements InteractionElementsPath {

    private static final LegacyElementsPath INSTANCE = new LegacyElementsPath();

    /** Every element of the last collection, by path. */
    private ArrayMap<String, ViewElement> collected = new ArrayMap<>();

    private LegacyElementsPath() {}

    public static InteractionElementsPath elementsPath() {
        return INSTANCE;
    }

    @Override
    public void collectElements(String rootPath, View root, ArrayMap<String, ViewElement> elementMap,
                                ArrayMap<View, ViewElement> elementViewMap, ArrayMap<String, ViewElement> genericMap) {
        ViewElement element = new ViewElement(root, rootPath, rootPath);
        element.setCaptureAttributes(captureAttributes(root));
        genericMap.put(rootPath, element);
        collectChildren(element, root, rootPath, rootPath, elementMap, elementViewMap, genericMap);
        collected = genericMap;
    }

    @Override
    public ViewElement findByName(String name) {
        return collected.get(name);
    }

    @Override
    public ViewElement findByNameAndPath(String name, String path) {
        ViewElement element = collected.get(path);
        return element != null && name != null && name.equals(element.getName()) ? element : null;
    }

    @Override
    public ViewElement createOwner(String path, ViewElement element, View anchor, ArrayMap<String, ViewElement> elementMap,
                                   ArrayMap<View, ViewElement> elementViewMap, boolean matched) {
        ViewElement owner = new ViewElement(anchor, path, path);
        owner.setForceMatchState(matched);
        elementViewMap.put(anchor, owner);
        return owner;
    }

    private static void collectChildren(ViewElement parentElement, View view, String path, String interactionId, ArrayMap<String, ViewElement> elementMap,
                                        ArrayMap<View, ViewElement> elementViewMap, ArrayMap<String, ViewElement> genericMap) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            String childPath = path + "/" + segment(group, child, i);
            ViewElement element = new ViewElement(child, childPath, interactionId);
            element.setCaptureAttributes(captureAttributes(child));
            element.setParentElement(parentElement);
            parentElement.addChild(element);
            elementMap.put(childPath, element);
            elementViewMap.put(child, element);
            genericMap.put(childPath, element);
            collectChildren(element, child, childPath, interactionId, elementMap, elementViewMap, genericMap);
        }
    }

    private static CaptureAttributes captureAttributes(View view) {
        return new CaptureAttributes(typeCode(view), view.isShown(), view instanceof TextView,
                view instanceof ImageView, view instanceof WebView);
    }

    /** The type code of a view; a view of no known type is named by its class. */
    private static String typeCode(View view) {
        if (view instanceof NavigationMenuView) return "NMV";
        if (view instanceof RecyclerView) return "RV";
        if (view instanceof NavigationView) return "NV";
        if (view instanceof ExpandableListView) return "ELV";
        if (view instanceof ListView) return "LV";
        if (view instanceof GridView) return "GV";
        if (view instanceof AbsListView) return "ALV";
        if (view instanceof StackView) return "STAV";
        if (view instanceof AppCompatSpinner) return "ACS";
        if (view instanceof Spinner) return "SP";
        if (view instanceof AppCompatRatingBar) return "ACRB";
        if (view instanceof RatingBar) return "RB";
        if (view instanceof RadioGroup) return "RG";
        if (view instanceof FragmentTabHost) return "FTH";
        if (view instanceof TabHost) return "TH";
        if (view instanceof TabLayout) return "TAL";
        if (view instanceof ActionMenuItemView) return "AMIV";
        if (view.getClass().getSimpleName().equals("ActionMenuView")) return "AMV";
        if (view instanceof FloatingActionButton) return "FAB";
        if (view instanceof DrawerLayout) return "DL";
        return view.getClass().getSimpleName();
    }

    private static String segment(ViewGroup parent, View child, int index) {
        if (parent instanceof RecyclerView) {
            return "LI" + ((RecyclerView) parent).getChildAdapterPosition(child);
        }
        if (parent instanceof AdapterView) {
            return "LI" + ((AdapterView<?>) parent).getPositionForView(child);
        }
        if (child.getId() != View.NO_ID) {
            try {
                return child.getResources().getResourceEntryName(child.getId());
            } catch (Resources.NotFoundException ignored) {
                // an id made at run time has no name: the class and index stand for it
            }
        }
        int sameClass = 0;
        for (int i = 0; i < index; i++) {
            if (parent.getChildAt(i).getClass() == child.getClass()) sameClass++;
        }
        return child.getClass().getSimpleName() + sameClass;
    }
}
