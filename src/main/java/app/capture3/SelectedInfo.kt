package app.capture3

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The interaction configuration of the element the popover has selected: its id, path and title,
 * as the popover's buildSelectedInfo reads them. Parcelable so a dialog can keep it in its
 * arguments.
 */
@Parcelize
data class SelectedInfo(val id: String, val path: String, val title: String) : Parcelable
