package app.tracing

import android.os.Trace
import android.view.View

/** Marks a view's click handling as a section of the system trace, named after the view's class. */
object TraceSection {
    fun enter(view: View) = Trace.beginSection(view.javaClass.simpleName)

    fun exit() = Trace.endSection()
}
