package app.loading

import app.mvp.MvpPresenter

interface LoadingView : MvpPresenter {
    fun showLoading(show: Boolean)
}
