package app.mvp

/**
 * Marker of a view that a presenter drives.
 */
interface MvpPresenter
