/*
 * Runs queued tasks on the calling thread at default priority, taking each from the front of the
 * owner's queue until it is empty. An exception from any task ends the loop early, and the owner's
 * static call in finally runs on every exit.
 */
package com.alipay.apmobilesecuritysdk.g;

import android.os.Process;

final class QueueDrainer
  implements Runnable
{
  final b owner;

  QueueDrainer(b owner)
  {
    this.owner = owner;
  }

  public final void run()
  {
    try
    {
      Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
      while (!this.owner.c.isEmpty())
      {
        Runnable task = (Runnable)this.owner.c.pollFirst();
        if (task != null)
          task.run();
      }
    }
    catch (Exception e)
    {
      return;
    }
    finally
    {
      b.access$2900(this.owner);
    }
  }
}
