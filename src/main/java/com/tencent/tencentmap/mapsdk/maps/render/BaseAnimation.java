package com.tencent.tencentmap.mapsdk.maps.render;

public class BaseAnimation {
  public static final BaseAnimation ACTION_TYPE_1 = new BaseAnimation(1, null);
  // Posted by the loop thread on every frame; survives cancelActions()
  public static final BaseAnimation TICK = new BaseAnimation(2, null, true);
  public static final BaseAnimation ACTION_TYPE_104 = new BaseAnimation(104, null);

  private MapChangeEvent listener;
  public int type;
  public double[] params;
  public boolean keepOnCancel;
  public Runnable runnable;
  public long timestamp = -1L;
  public boolean finished = false;

  /**
   * Subclasses return false to stay at the head of the queue and be performed again on the next
   * call.
   */
  protected boolean canBeRemoved() {
    return finished;
  }

  /**
   * Runs one frame of the action and returns true once it is done; a plain action is done after
   * one run.
   */
  protected boolean step() {
    return true;
  }

  /**
   * Ends the action early: the next perform finishes it.
   */
  public void finish() {
    finished = true;
  }

  boolean perform(ActionScheduler.ActionExecutor actionexecutor) {
    if (listener != null)
      listener.onStart();
    // Read before the executor runs, so the result reflects state before this perform.
    // runNextAction removes the action and calls onFinish only when this is true.
    finished = step() || finished;
    boolean removable = canBeRemoved();
    long time = System.currentTimeMillis();
    actionexecutor.perform(this);
    time = System.currentTimeMillis() - time;
    // Actions slower than 20 ms are logged with their type. The log does not change the return
    // value.
    if (time > 20L)
      com.tencent.map.lib.MapLog.log("mActionExecutor.onPerformAction action used time:" + time + " action type:" + type);
    return removable;
  }

  public void setListener(MapChangeEvent mapchangeevent) {
    listener = mapchangeevent;
  }

  public void onCancel() {
    if (listener != null)
      listener.onCancel();
  }

  public void onFinish() {
    if (listener != null)
      listener.onFinish();
  }

  public BaseAnimation() {
  }

  public BaseAnimation(int actionType, double values[], boolean keep) {
    type = actionType;
    params = values;
    keepOnCancel = keep;
  }

  public BaseAnimation(int actionType, double values[]) {
    this(actionType, values, false);
  }

  /**
   * Runnable actions always use type 6 and are dropped by cancelActions.
   */
  public BaseAnimation(Runnable runnable) {
    type = 6;
    this.runnable = runnable;
  }
}
