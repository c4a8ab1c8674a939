/*
 * Inflates layouts through a ContextThemeWrapper, so views resolve theme attributes from
 * CaptureStyles.defaultTheme unless a theme id is given. Both inflate helpers go through
 * themedLayoutInflater, which wraps the context via themedContextFor. Each call builds a new
 * wrapper.
 */
@file:JvmName("ThemedLayoutKt")

package app.resources

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.appcompat.view.ContextThemeWrapper
import app.designtime.interaction.CaptureStyles

/**
 * Never attaches the view; root only supplies the layout params for the inflated view.
 */
fun Context.inflateThemed(id: Int, root: ViewGroup?) = inflateThemedAttached(
    id = id,
    root = root,
    attachToRoot = false
)

/**
 * Always uses the default theme, because no theme id is passed to themedLayoutInflater.
 */
fun Context.inflateThemedAttached(
    @LayoutRes id: Int,
    root: ViewGroup? = null,
    attachToRoot: Boolean = false
): View = themedLayoutInflater().inflate(id, root, attachToRoot)

fun Context.themedContext(): Context = themedContextFor()

// Falls back to the SDK's default theme when no theme is given.
fun Context.themedContextFor(@StyleRes themeId: Int? = null): Context =
    themeId?.let { ContextThemeWrapper(this, themeId) } ?: ContextThemeWrapper(
        this,
        CaptureStyles.defaultTheme
    )

fun Context.themedLayoutInflater(@StyleRes themeId: Int? = null) =
    LayoutInflater.from(themedContextFor(themeId))
