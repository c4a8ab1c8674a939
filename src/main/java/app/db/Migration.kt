package app.db

import android.database.sqlite.SQLiteDatabase
import app.util.MxoException
import app.util.Result

/**
 * [DatabaseHelper] で使用される移行戦略を定義します
 */
internal interface Migration {

    /**
     * 移行戦略の終了バージョン番号。
     */
    val endVersion: Int

    /**
     * 移行戦略の開始バージョン番号。
     */
    val startVersion: Int

    /**
     * 移行戦略を実行します。
     */
    fun migrate(database: SQLiteDatabase): Result<Boolean, MxoException>
}
