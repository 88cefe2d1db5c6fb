/*
 * Queues map actions and runs a background loop that, while not paused, hands the executor a TICK
 * action each frame and reports once map parameters stop changing. addAction appends under the
 * queue's lock and posts a wake signal. runNextAction performs the head action and drops it once
 * it reports done. cancelActions empties the queue but keeps actions marked keepOnCancel, and fps
 * sets the frame length.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class ActionScheduler implements MapParamListener, MapRenderListener {
  public interface ActionExecutor {
    void perform(BaseAnimation action);
  }

  private LoopThread thread;
  private ActionExecutor executor;
  private ArrayList<BaseAnimation> actions;
  private LinkedList<Object> signals;
  private boolean changePending;
  private long lastChangeTime;
  private ArrayList<BaseAnimation> keptActions;
  private ArrayList<BaseAnimation> cancelledActions;
  private int fps;
  private MapStableListener listener;

  public void start() {
    // Stops any earlier loop first, so only the new loop keeps running; the old one exits at its
    // next running check or its interrupted wait.
    if (thread != null)
      thread.destroy();
    thread = new LoopThread();
    thread.start();
  }

  public void stop() {
    if (thread != null)
      thread.destroy();
  }

  public void pause() {
    if (thread != null)
      thread.pause();
  }

  public void resume() {
    if (thread != null)
      thread.resumeLoop();
    // Resuming also cancels queued actions, firing onCancel for every one not marked keepOnCancel.
    cancelActions();
  }

  public void setFps(int newFps) {
    // Zero or negative values are ignored, which keeps getFrameDelay from dividing by zero.
    if (newFps > 0)
      fps = newFps;
  }

  public void resetFps() {
    fps = 60;
  }

  public int getFps() {
    return fps;
  }

  public void checkThread() {
    if (thread == null) {
    }
  }

  public long getFrameDelay() {
    // At 60 fps this gives 1000 / 60 = 16 ms. Above 1000 fps the quotient is 0 and is raised to 1,
    // because wait(0) would block until notified.
    long delay = 1000 / fps;
    if (delay == 0L)
      delay = 1L;
    return delay;
  }

  public void setListener(MapStableListener listener) {
    this.listener = listener;
  }

  @Override
  public synchronized void onMapParamChanged(MapParam mapParam) {
    changePending = true;
    lastChangeTime = System.currentTimeMillis();
  }

  private class LoopThread extends Thread {
    private boolean running;
    private boolean paused;

    public synchronized void start() {
      running = true;
      super.start();
    }

    public synchronized void pause() {
      paused = true;
    }

    public synchronized void resumeLoop() {
      paused = false;
    }

    public synchronized void destroy() {
      // The interrupt cuts short a wait in progress, so the loop breaks out at once instead of at
      // its next check.
      running = false;
      interrupt();
    }

    public void run() {
      do {
        if (!running)
          break;
        if (!paused) {
          if (executor != null)
            executor.perform(BaseAnimation.TICK);
          // Notify once the map parameters have not changed for 500 ms; checked and cleared
          // under the lock that onMapParamChanged sets them under, and told outside it.
          boolean stable = false;
          synchronized (ActionScheduler.this) {
            if (changePending && System.currentTimeMillis() - lastChangeTime > 500L) {
                changePending = false;
                stable = true;
            }
          }
          if (stable && listener != null) {
              listener.onMapStable();
          }
        }
        try {
          synchronized (this) {
            // Nothing in this class notifies this monitor, so the wait acts as a frame-length
            // sleep; while paused the loop still wakes each frame but does no work.
            wait(getFrameDelay());
          }
        } catch (InterruptedException e) {
          e.printStackTrace();
          break;
        }
      } while (true);
    }
  }

  public ActionScheduler(ActionExecutor actionexecutor) {
    keptActions = new ArrayList<>();
    cancelledActions = new ArrayList<>();
    fps = 60;
    actions = new ArrayList<>();
    executor = actionexecutor;
    signals = new LinkedList<>();
    AnimationTimer.setFrameDelay(getFrameDelay());
  }

  public void addAction(BaseAnimation baseanimation) {
    synchronized (actions) {
      // Past 200 queued actions, the whole queue is dropped without onCancel: the 202nd add clears
      // 201 entries and leaves just itself.
      if (actions.size() > 200)
        actions.clear();
      actions.add(baseanimation);
    }
    wakeUp();
  }

  public void wakeUp() {
    synchronized (signals) {
      // Nothing takes signals off, so at most one is kept pending.
      if (signals.isEmpty())
        signals.add(BaseAnimation.TICK);
    }
  }

  public void cancelActions() {
    boolean hasKept = false;
    synchronized (actions) {
      cancelledActions.clear();
      keptActions.clear();
      BaseAnimation baseanimation;
      for (Iterator<BaseAnimation> i = actions.iterator(); i.hasNext(); ) {
        baseanimation = i.next();
        if (baseanimation.keepOnCancel) {
          hasKept = true;
          keptActions.add(baseanimation);
        } else {
          cancelledActions.add(baseanimation);
        }
      }

      actions.clear();
      // Copy rather than swap: actions is the lock, so the live queue stays the same list.
      // keptActions is cleared at the top of the next call.
      if (hasKept) {
        actions.addAll(keptActions);
      }
      if (cancelledActions.size() > 0) {
          BaseAnimation cancelled;
          for (Iterator<BaseAnimation> i = cancelledActions.iterator(); i.hasNext(); cancelled.onCancel()) {
              cancelled = i.next();
          }
      }
    }
  }

  public boolean runNextAction() {
    boolean hasMore = false;
    BaseAnimation baseanimation = null;
    synchronized (actions) {
      if (actions.isEmpty())
        return hasMore;
      baseanimation = actions.get(0);
    }
    if (baseanimation != null) {
      // The lock is released during perform so addAction is not blocked while the executor runs;
      // an action that is not done stays at the head and is performed again on the next call.
      boolean removable = baseanimation.perform(executor);
      if (removable) {
        baseanimation.onFinish();
        synchronized (actions) {
          actions.remove(baseanimation);
        }
      }
    }
    synchronized (actions) {
      // True when actions remain. For example, [a, b] with a done gives true, and [a] with a done
      // gives false.
      hasMore = !actions.isEmpty();
    }
    return hasMore;
  }
}
