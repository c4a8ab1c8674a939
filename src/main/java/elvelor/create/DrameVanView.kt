package elvelor.create

import app.mvp.MvpPresenter

/**
 * View contract for the DrameVan screen, adding no members to MvpPresenter.
 */
interface DrameVanView : MvpPresenter
