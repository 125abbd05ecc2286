package com.zalvidor.cs.internal.messaging.design;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * The generic class is responsible for calling registered
 * listeners.<br>
 * It has weak references to the registered listeners
 * so the listeners could be garbage collected.
 */
public class GenericNotifier<T>
{
  /**
   * The current listeners.
   */
  protected List<WeakReference<T>> mListeners = new LinkedList<WeakReference<T>>();

  /**
   * Ended instances (garbage collected) listens
   */
  protected List<WeakReference<T>> listeners2Remove = new LinkedList<WeakReference<T>>();

  public synchronized boolean addListener(T aListener)
  {
    // Duplicates are checked with equals() on the live referents, so adding an equal listener
    // twice returns false and leaves one entry.
    return !containsListner(aListener) && mListeners.add(new WeakReference<T>(aListener));
  }

  public synchronized boolean removeListener(T listener)
  {
    // The list holds weak references, so look up the reference wrapping the listener.
    for (WeakReference<T> w : mListeners)
    {
      // A cleared reference never matches, so a collected listener cannot be removed here;
      // runTasksOnListeners prunes those entries.
      T listenerTemp = w.get();
      if (listenerTemp != null && listenerTemp.equals(listener))
      {
        return mListeners.remove(w);
      }
    }
    return false;
  }

  private boolean containsListner(T listener)
  {
    return getListner(listener) != null;
  }

  /**
   * @return The listener if the notifier contains a listener with the same address,
   * or null if doesn't.
   */
  protected synchronized T getListner(T listener)
  {
    for (WeakReference<T> w : mListeners)
    {
      T listenerTemp = (w.get());
      if (listenerTemp != null && listenerTemp.equals(listener))
      {
        return (listenerTemp);
      }
    }

    return null;
  }

  public interface IGenericTask<T>
  {
    void run(T listener);
  }

  /**
   *
   * @param task The running task on each listener.
   */
  public void runTasksOnListeners(IGenericTask task)
  {
    // Cleared references are gathered into listeners2Remove and removed only after the loop.
    // The loop iterates over a copy, so a task may add or remove listeners without
    // ConcurrentModificationException. Tasks run while holding this lock.
    synchronized (this)
    {
      T listener;
      for (WeakReference<T> w : new LinkedList<WeakReference<T>>(mListeners))
      {
        listener = w.get();
        if (listener != null)
        {
          task.run(listener);
        }
        else
        {
          listeners2Remove.add(w);
        }
      }
      for (WeakReference<T> w : listeners2Remove)
      {
        mListeners.remove(w);
      }
      listeners2Remove.clear();
    }
  }

  /**
   *
   * @return true if there is at least one listener.
   */
  public boolean hasListeners()
  {
    return mListeners.isEmpty() == false;
  }

}
