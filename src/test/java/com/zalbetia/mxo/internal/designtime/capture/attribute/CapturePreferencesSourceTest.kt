package com.zalbetia.mxo.internal.designtime.capture.attribute

import com.zalbetia.mxo.internal.designtime.DesignTimeStart
import com.zalbetia.mxo.internal.designtime.settle
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import app.capture.update.CaptureAttributeSelectors
import app.menu.state.menuItemsSelector
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeActivity
import mxobackend.MxoBackend
import eu.fennonex.hvbapptan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The preferences source of a capture attribute as the popover's Preferences row opens it on the error screen in
 * design time: the app's SharedPreferences keys listed under their file typed number, boolean or text, the picked key
 * captured, back returning.
 */
@RunWith(RobolectricTestRunner::class)
class CapturePreferencesSourceTest {

    private val app = DesignTimeStart(MxoBackend.start())
    private val store get() = app.store
    private lateinit var activity: DesignTimeActivity

    @After
    fun tearDown() = app.stop()

    private fun <T : View> view(id: Int): T? = activity.findViewById(id)

    /** The rows of the list: each label's text (a file's name, or a key over its value) and its button. */
    private fun rows(): List<RadioButton> {
        val list = view<RecyclerView>(R.id.mxo_capture_preferences_recycler) ?: return emptyList()
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<RadioButton>(R.id.mxo_list_item_button) }
    }

    @Test
    fun theAppsPreferencesAreListedTypedAndThePickedKeyOpensItsCaptureAndBackReturns() {
        app.context.getSharedPreferences("shop", Context.MODE_PRIVATE).edit()
            .putInt("visits", 3).putBoolean("vip", true).putString("city", "Rome").commit()
        app.start()
        app.openPopover()
        app.row("Preferences").performClick()
        activity = app.front(DesignTimeActivity::class.java)

        fun texts() = rows().map { it.text.toString() }
        assertTrue(settle { texts().contains("shop") && texts().any { it.startsWith("visits") } })
        val shop = texts().dropWhile { it != "shop" }.drop(1).take(3)
        assertEquals(listOf("city\nRome", "vip\ntrue", "visits\n3"), shop)
        // Each key is marked with its type: text, boolean, number.
        val icons = rows().filter { it.text.toString() in shop }.map { it.compoundDrawablesRelative[2] != null }
        assertEquals(listOf(true, true, true), icons)
        // Nothing picked: the menu item is off.
        assertFalse(menuItemsSelector(store.state).single().enabled)

        rows().first { it.text.toString() == "visits\n3" }.performClick()
        assertTrue(settle { menuItemsSelector(store.state).single().enabled })
        menuItemsSelector(store.state).single().action!!.invoke()

        assertTrue(settle { view<EditText>(R.id.mxo_capture_attribute_name_input) != null })
        assertEquals("/pref/shop/visits", CaptureAttributeSelectors.captureAttribute(store.state)?.pointPath?.value)
        assertEquals("DISPLAY_ELEM", CaptureAttributeSelectors.captureAttribute(store.state)?.elementType?.name)

        activity.onBackPressed()
        assertTrue(settle { view<RecyclerView>(R.id.mxo_capture_preferences_recycler) != null })
    }
}
