/*
 * Loads one work entry by id and, if it has constraints, adds it to the dispatcher's B and C under
 * the dispatcher's lock y.
 */
package foreground;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.foreground.SystemForegroundDispatcher;

import workmodel.WorkEntry;
import workmodel.WorkEntryDaoImpl;

public final class WorkInfoUpdater implements Runnable {

  public final SystemForegroundDispatcher foregroundProcessor;
  public final WorkDatabase workDatabase;
  public final String workSpecId;

  public WorkInfoUpdater(SystemForegroundDispatcher foregroundProcessor, WorkDatabase workDatabase,
      String workSpecId) {
    this.foregroundProcessor = foregroundProcessor;
    this.workDatabase = workDatabase;
    this.workSpecId = workSpecId;
  }

  @Override
  public void run() {
    WorkEntry workSpec = ((WorkEntryDaoImpl) workDatabase.n()).getWorkEntry(workSpecId);
    if (workSpec != null && workSpec.hasConstraints()) {
      // B, C and the D call are updated together under y, and D.b receives the whole updated C,
      // not just the new entry.
      synchronized (foregroundProcessor.y) {
        foregroundProcessor.B.put(workSpecId, workSpec);
        foregroundProcessor.C.add(workSpec);
        foregroundProcessor.D.b(foregroundProcessor.C);
      }
    }
  }
}
