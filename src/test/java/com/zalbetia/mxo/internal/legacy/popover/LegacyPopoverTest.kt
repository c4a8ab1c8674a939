package com.zalbetia.mxo.internal.legacy.popover

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import app.popover.state.PopOverSelectors
import com.zalbetia.mxo.internal.designtime.DesignTimeStart
import com.zalbetia.mxo.internal.designtime.settle
import eu.fennonex.hvbapptan.R
import mxobackend.MxoBackend
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import popover.epic.TabType
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * With design time on, the elements of the screen that its interaction configuration names are highlighted; a tap
 * opens the popover with its tabs.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyPopoverTest {

    private val app = DesignTimeStart(MxoBackend.start())

    @After
    fun stop() = app.stop()

    private fun drawableOf(view: View) = shadowOf(view.background).createdFromResId

    private fun popover() = app.popover()!!.contentView

    private fun text(id: Int) = popover().findViewById<TextView>(id)!!.text.toString()

    @Test
    fun theElementTheConfigurationNamesIsHighlightedAndItsPopoverTabsSwitch() {
        // The error screen's interaction captures the retry button's text into a customer attribute.
        val point = JSONObject().put("id", "cp1").put("name", "Retry text").put("type", "PAGE")
            .put("path", "/ImageErrorActivity/image_error_retry_button").put("dataAdapterAttributeName", "Reason")
        app.backend.captureAttributes.of(app.workspace)["cp1"] = point
        app.start(JSONObject().put("id", "ia1").put("name", "Error").put("capturePointsSummaries", JSONArray().put(point)))
        val retry = app.screen.findViewById<View>(R.id.image_error_retry_button)!!

        val named = drawableOf(app.overlayOver(retry)!!)
        assertTrue(named in setOf(R.drawable.mxo_overlay_selected, R.drawable.mxo_overlay_selected_disabled))
        assertNotEquals(named, drawableOf(app.overlayOver(app.screen.findViewById(R.id.image_error_exit_button)!!)!!))

        app.openPopover(retry)
        assertEquals("Error", text(R.id.mxo_popover_title_text))
        assertTrue(popover().findViewById<RadioButton>(R.id.mxo_popover_element_tab)!!.isChecked)
        assertEquals("Attribute: Reason", text(R.id.mxo_popover_attribute_value))

        popover().findViewById<RadioButton>(R.id.mxo_popover_region_tab)!!.performClick()
        assertTrue(settle { PopOverSelectors.selectedTab(app.store.state) == TabType.REGION_TAB })
        assertTrue(settle { popover().findViewById<View>(R.id.mxo_popover_region_header)!!.visibility == View.VISIBLE })
        assertTrue(popover().findViewById<RadioButton>(R.id.mxo_popover_region_tab)!!.isChecked)
        popover().findViewById<RadioButton>(R.id.mxo_popover_element_tab)!!.performClick()
        assertTrue(settle { PopOverSelectors.selectedTab(app.store.state) == TabType.ELEMENT_TAB })
        assertTrue(settle { popover().findViewById<View?>(R.id.mxo_popover_attribute_name) != null })
    }
}
