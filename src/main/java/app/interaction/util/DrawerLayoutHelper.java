/*
 * Finds which child of a DrawerLayout is currently open by reading the openState field of each
 * child's layout params through reflection. Any reflection failure is logged and read as 0, so
 * that child counts as closed and the search moves on.
 */
package app.interaction.util;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.zalbetia.mxo.internal.services.ServiceLocator;
import com.zalbetia.mxo.internal.services.ServiceLocatorCommonDeclarationsKt;

import java.lang.reflect.Field;

import app.logging2.Logger2;

/**
 * Abstracts away usage of the DrawerLayout and ensures usage of non-public API protected.
 */
final class DrawerLayoutHelper {
    /**
     * Checks every child, the content view included, and returns the first one whose bit 0 is set,
     * or null. Each child's layout params must be DrawerLayout.LayoutParams, or the cast throws.
     */
    static View findOpenDrawer(DrawerLayout drawerLayout) {
        for (int i = 0, childCount = drawerLayout.getChildCount(); i < childCount; i++) {
            View drawerView = drawerLayout.getChildAt(i);
            // bit 0 of the open state marks an opened drawer
            if ((getOpenState((DrawerLayout.LayoutParams) drawerView.getLayoutParams()) & 1) == 1) {
                return drawerView;
            }
        }

        return null;
    }

    @SuppressWarnings({"PMD.ProhibitPublicStaticMethods", "ProhibitPublicStaticMethods"})
    private static int getOpenState(DrawerLayout.LayoutParams layoutParams) {
        final Logger2 logger = ServiceLocatorCommonDeclarationsKt.getLogger(ServiceLocator.getInstance());
        // A return value of 0 means closed. It is what callers get whenever reflection fails.
        int openState = 0;

        try {
            // keeps the ClassNotFoundException handler below reachable
            if (false) {
                throw (ClassNotFoundException) null;
            }
            // If the field does not exist, getDeclaredField throws NoSuchFieldException rather
            // than returning null.
            Field openStateField = DrawerLayout.LayoutParams.class.getDeclaredField("openState");
            if (openStateField != null) {
                // Lets the field be read whatever its access modifier.
                openStateField.setAccessible(true);
                // layoutParams must be non-null: Field.get on an instance field throws
                // NullPointerException for a null target, and that exception is not among those
                // caught here.
                openState = (int) openStateField.get(layoutParams);
            }
        } catch (NoSuchFieldException e) {
            logger.error(e, DrawerLayoutHelper::noSuchFieldMessage);
        } catch (IllegalAccessException e) {
            logger.error(e, DrawerLayoutHelper::illegalAccessMessage);
        } catch (ClassNotFoundException e) {
            logger.error(e, DrawerLayoutHelper::classNotFoundMessage);
        }

        return openState;
    }

    private static String noSuchFieldMessage() {
        return "DrawerLayoutHelper - Reflection: No Such Field. ";
    }

    private static String illegalAccessMessage() {
        return "DrawerLayoutHelper - Reflection: Illegal Access. ";
    }

    private static String classNotFoundMessage() {
        return "DrawerLayoutHelper - Reflection: Class Not Found. ";
    }
}
