/*
 * Lets callers walk a cursor's rows lazily with standard sequence operators.
 */
package app.db

import android.database.Cursor

/**
 * カーソルの残りの行を順に返すシーケンスです。各要素は同じ [Cursor] インスタンスです。
 */
fun Cursor.asSequence(): Sequence<Cursor> = generateSequence {
    if (moveToNext()) this else null
}
