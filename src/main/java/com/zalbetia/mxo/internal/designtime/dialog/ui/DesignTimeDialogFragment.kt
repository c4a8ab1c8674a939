/*
 * Supplies a fragment whose only view is an empty View, hidden with GONE and created with the
 * inflater's context wrapped in the design-time dialog theme from CaptureStyles, so it draws
 * nothing.
 */
package com.zalbetia.mxo.internal.designtime.dialog.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.Fragment
import app.designtime.interaction.CaptureStyles

internal class DesignTimeDialogFragment : Fragment() {
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    return View(
      ContextThemeWrapper(inflater.context, CaptureStyles.designTimeDialogTheme),
    ).apply {
      visibility = View.GONE
    }
  }
}
