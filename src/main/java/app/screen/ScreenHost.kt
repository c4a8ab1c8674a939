/*
 * Presenter contract that renders an ElveLor and takes AttributeValues through setListener.
 */
package app.screen

import app.capture.attribute.AttributeValues
import app.mvp.MvpPresenter
import elvelor.ElveLor

interface ScreenHost : MvpPresenter {
    fun render(elveLor: ElveLor)
    fun setListener(attributeValues: AttributeValues)
}
