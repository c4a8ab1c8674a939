package app.title.ui

import app.mvp.MvpPresenter

interface TitleView : MvpPresenter {
    fun setTitleById(id: Int)
}
