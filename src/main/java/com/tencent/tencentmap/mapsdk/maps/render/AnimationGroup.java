/*
 * Runs a list of child actions as one queued action, performing each child once in list order.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import java.util.ArrayList;
import java.util.Iterator;

public class AnimationGroup extends BaseAnimation {
  private ArrayList<BaseAnimation> animations;

  @Override
  boolean perform(ActionScheduler.ActionExecutor actionexecutor) {
    if (!animations.isEmpty()) {
      BaseAnimation animation;
      for (Iterator<BaseAnimation> i = animations.iterator(); i.hasNext(); animation.perform(actionexecutor))
        animation = i.next();
    }
    // Reports done regardless of the children's results, so the group runs once.
    return true;
  }

  public AnimationGroup(ArrayList<BaseAnimation> animationlist) {
    animations = animationlist;
  }
}
