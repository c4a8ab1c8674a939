/*
 * Presenter contract bound to DrameVanView, adding a save for an ElveLor and a refresh.
 */
package elvelor.create

import app.mvp.ChipLifecycle
import elvelor.ElveLor

interface DrameVanPresenter : ChipLifecycle<DrameVanView> {

    fun saveAttribute(attribute: ElveLor?)

    fun refresh()
}
