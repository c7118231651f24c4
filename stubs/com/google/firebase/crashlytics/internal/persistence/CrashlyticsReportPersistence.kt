// Stand-in for the two file-name filters of Crashlytics' report persistence that
// app.persistence.ReportFileFilter calls; the served library has no such members.
// d accepts every name; b accepts only the names of event files, those that start with "event".
package com.google.firebase.crashlytics.internal.persistence

import java.io.File

object CrashlyticsReportPersistence {
    @JvmStatic
    fun d(file: File, name: String): Boolean = true

    @JvmStatic
    fun b(file: File, name: String): Boolean = name.startsWith("event")
}
