/*
 * Gives presenters read and write access to one ChipWindow.
 */
package capture.preferences.view

import app.resources.ChipWindow

interface PreferencesContract
{
      fun setChipWindow(chipWindow: ChipWindow)

      fun getChipWindow(): ChipWindow
}
