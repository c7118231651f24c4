/*
 * A filename filter whose accept delegates to one of two static checks in
 * CrashlyticsReportPersistence, chosen by the index fixed at construction.
 */
package app.persistence;

import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence;

import java.io.File;
import java.io.FilenameFilter;

public final class ReportFileFilter implements FilenameFilter {

  public static final ReportFileFilter ANY_FILTER = new ReportFileFilter(0);
  public static final ReportFileFilter OTHER_FILTER = new ReportFileFilter(1);

  public final int index;

  public ReportFileFilter(int index) {
    this.index = index;
  }

  @Override
  public final boolean accept(File file, String filename) {
    // Only index 0 selects the first check; every other index, not just 1, uses the second.
    switch (index) {
      case 0:
        return CrashlyticsReportPersistence.d(file, filename);
      default:
        return CrashlyticsReportPersistence.b(file, filename);
    }
  }

}
