/*
 * States and outcomes of loading and sending app install data, as a sealed hierarchy so that a
 * when over AppInstallResult can cover every case. Each singleton state overrides toString to
 * print its simple class name and hash code, and falls back to the default when the name is null.
 */
package app.appinstall.epic

import app.config.SiteKey
import app.config.Thinstance
import app.logging2.LogRecord

sealed class AppInstallResult {

    object Idle: AppInstallResult() {
        override fun toString(): String =
            Idle::class.simpleName?.let { "$it@${Idle.hashCode()}" } ?: super.toString()
    }
    object Loading: AppInstallResult() {
        override fun toString(): String =
            Loading::class.simpleName?.let { "$it@${Loading.hashCode()}" } ?: super.toString()
    }
    object Ready: AppInstallResult() {
        override fun toString(): String =
            Ready::class.simpleName?.let { "$it@${Ready.hashCode()}" } ?: super.toString()
    }
    object Sending: AppInstallResult() {
        override fun toString(): String =
            Sending::class.simpleName?.let { "$it@${Sending.hashCode()}" } ?: super.toString()
    }
    data class SendSuccess(val siteKey: SiteKey, val thinstance: Thinstance): AppInstallResult()
    /**
     * Both fields are nullable, so a failure may carry a log record, an error, both or neither.
     */
    data class SendFailure(
        val systemCode: LogRecord?,
        val error: Throwable?
    ): AppInstallResult()
    data class LoadSuccess(val appInstallSent: Boolean): AppInstallResult()
    data class LoadFailure(val systemCode: LogRecord?, val error: Throwable?): AppInstallResult()
    data class UpdateTime(val appInstallTime: Long): AppInstallResult()
}
