package elvelor.create

import app.presenter.MvpPresenter

/**
 * Declares no members of its own; everything comes from MvpPresenter.
 */
interface DrameVanView : MvpPresenter
