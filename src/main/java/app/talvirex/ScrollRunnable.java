/*
 * LogFragment passes this to its crossfade as the fade-out action. It reads the list and adapter
 * through the observer's owner at run time, and does nothing when the adapter is empty.
 */
package app.talvirex;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scrolls the log list to its last entry.
 */
public class ScrollRunnable implements Runnable {
  private final LogFragment.ScrollObserver observer;

  public ScrollRunnable(LogFragment.ScrollObserver observer) {
    this.observer = observer;
  }

  @Override
  public synchronized void run() {
    RecyclerView view = observer.owner.logList;
    int count = observer.owner.adapter.getItemCount();
    if(count > 0) {
      view.scrollToPosition(count - 1);
    }
  }
}
