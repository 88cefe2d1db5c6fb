/*
 * Interpolates one camera move over a time span, producing per-frame values for pan, zoom,
 * geographic center, rotation and skew. Setters mark which channels are active and store their
 * targets. The first step() call reads the starting state from the AnimationHost, so setHost must
 * come before it whenever a zoom level or scale is animated, because those branches read the
 * host's map scale without a null check. Each later step() turns elapsed time into an interpolated
 * fraction and updates the getters, reporting pan and zoom as increments since the previous frame
 * rather than totals. On completion or finish(), the CancelableCallback is run through
 * host.postAction.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.os.SystemClock;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.tencent.map.lib.basemap.data.GeoPoint;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;

public class CameraAnimation extends BaseAnimation {
   /**
    * Posted through the host when step() reaches the full duration; it calls onFinish only if a
    * callback is set.
    */
   private final Runnable finishRunner;
   /**
    * Posted by finish() to report cancellation through onCancel.
    */
   private final Runnable cancelRunner;
   private boolean useAltCenter;
   private CameraAnimation.AnimationHost host;
   /**
    * Length of the animation in milliseconds, 500 unless setDuration changes it; step() divides
    * elapsed time by it.
    */
   protected long duration;
   /**
    * Set on the first step() so the starting camera state is sampled only once.
    */
   private boolean started;
   protected long startTime;
   private Interpolator interpolator;
   private TencentMap.CancelableCallback callback;
   /**
    * True when no channel still had a real distance to cover in the last frame; the next step()
    * then skips the clock, uses a time fraction of 1 and ends. finish() also sets it.
    */
   private boolean frameDone;
   private boolean hasTranslation;
   private int translateX;
   private int translateY;
   /**
    * After step(), deltaX and deltaY hold the pan for this frame alone; lastX and lastY hold the
    * running total.
    */
   private int deltaX;
   private int lastX;
   private int deltaY;
   private int lastY;
   private boolean hasZoomLevel;
   private boolean hasZoomBy;
   private boolean hasZoomScale;
   /**
    * Set when the target zoom already equals the current one, or the zoom-by amount is near zero,
    * so the zoom channel alone does not keep frames going.
    */
   private boolean zoomReached;
   private float targetZoomLevel;
   private float zoomByAmount;
   private double baseScale;
   /**
    * After step(), the scale factor relative to the previous frame; lastScale holds the
    * accumulated scale.
    */
   private double currentScale;
   private double targetScale;
   private double lastScale;
   private boolean hasScreenOffset;
   private int screenX;
   private int screenY;
   private boolean hasGeoTarget;
   /**
    * Geographic target, start and current position are integer microdegrees, as returned by
    * GeoPoint's E6 getters.
    */
   int targetLat;
   int targetLng;
   int startLat;
   int startLng;
   int deltaLat;
   int deltaLng;
   int currentLat;
   int currentLng;
   private boolean hasRotate;
   float targetRotate;
   float startRotate;
   float deltaRotate;
   float currentRotate;
   private boolean hasSkew;
   float targetSkew;
   float startSkew;
   float deltaSkew;
   float currentSkew;

   public CameraAnimation(int type) {
      super(type, null);
      this.finishRunner = new Runnable() {
         @Override
         public void run() {
            if(CameraAnimation.this.callback != null) {
               CameraAnimation.this.callback.onFinish();
            }

         }
      };
      this.cancelRunner = new Runnable() {
         @Override
         public void run() {
            if(CameraAnimation.this.callback != null) {
               CameraAnimation.this.callback.onCancel();
            }

         }
      };
      this.useAltCenter = false;
      this.host = null;
      this.duration = 500L;
      this.started = false;
      this.startTime = 0L;
      this.interpolator = new LinearInterpolator();
      this.callback = null;
      this.frameDone = false;
      this.hasTranslation = false;
      this.translateX = 0;
      this.translateY = 0;
      this.deltaX = 0;
      this.lastX = 0;
      this.deltaY = 0;
      this.lastY = 0;
      this.hasZoomLevel = false;
      this.hasZoomBy = false;
      this.hasZoomScale = false;
      this.zoomReached = false;
      this.targetZoomLevel = 0.0F;
      this.zoomByAmount = 0.0F;
      this.baseScale = 0.0D;
      this.currentScale = 0.0D;
      this.targetScale = 0.0D;
      this.lastScale = 1.0D;
      this.hasScreenOffset = false;
      this.screenX = 0;
      this.screenY = 0;
      this.hasGeoTarget = false;
      this.targetLat = 0;
      this.targetLng = 0;
      this.startLat = 0;
      this.startLng = 0;
      this.deltaLat = 0;
      this.deltaLng = 0;
      this.currentLat = 0;
      this.currentLng = 0;
      this.hasRotate = false;
      this.targetRotate = 0.0F;
      this.startRotate = 0.0F;
      this.deltaRotate = 0.0F;
      this.currentRotate = 0.0F;
      this.hasSkew = false;
      this.targetSkew = 0.0F;
      this.startSkew = 0.0F;
      this.deltaSkew = 0.0F;
      this.currentSkew = 0.0F;
   }

   public void setHost(CameraAnimation.AnimationHost listener) {
      this.host = listener;
   }

   @Override
   protected boolean step() {
      if(!this.started) {
         this.started = true;
         if(this.hasTranslation) {
            this.lastX = 0;
            this.lastY = 0;
         }

         int imaxlevel;
         float fcurlevel;
         if(this.hasZoomScale) {
            // The scale-based target is expressed relative to the host's present map scale, so a
            // value of 1 means no change.
            this.targetScale = this.baseScale / this.host.getMapScale();
            this.lastScale = 1.0D;
         } else if(this.hasZoomLevel) {
            imaxlevel = MapEngine.MAX_ZOOM_LEVEL;
            if(this.host != null) {
               imaxlevel = this.host.getMaxZoomLevel();
            }

            // Targets at or above the host's maximum zoom are clamped to it.
            if(imaxlevel <= this.targetZoomLevel) {
               this.targetZoomLevel = imaxlevel;
            }

            if(this.host != null) {
               fcurlevel = this.host.getZoomLevel();
               if(Math.abs(this.targetZoomLevel - fcurlevel) < 0.001D) {
                  this.zoomReached = true;
               }
            }

            // Each level below the maximum halves the scale: with maximum 20 and target 18,
            // baseScale is 1/2^2 = 0.25, which is then divided by the current map scale.
            this.baseScale = 1.0D / Math.pow(2.0D, imaxlevel - this.targetZoomLevel);
            this.targetScale = this.baseScale / this.host.getMapScale();
            this.lastScale = 1.0D;
         } else if(this.hasZoomBy) {
            if(Math.abs(this.zoomByAmount) < 0.001D) {
               this.zoomReached = true;
            }

            float fSpanRate;
            // Positive amounts zoom in and negative amounts zoom out: zoomBy(2) gives 1/0.5^2 = 4,
            // and zoomBy(-1) gives 1/2^1 = 0.5.
            if(this.zoomByAmount < 0.0F) {
               this.zoomByAmount = -this.zoomByAmount;
               fSpanRate = (float)(1.0D / Math.pow(2.0D, this.zoomByAmount));
            } else {
               fSpanRate = (float)(1.0D / Math.pow(0.5D, this.zoomByAmount));
            }

            this.targetScale = fSpanRate;
            this.lastScale = 1.0D;
         }

         GeoPoint geoCenter;
         if(this.hasGeoTarget && this.host != null) {
            // The start point comes from the alternate center when useAltCenter is set, otherwise
            // from the regular center; a null point leaves the start and delta values unchanged.
            if(this.useAltCenter) {
               geoCenter = this.host.getAltCenterGeo();
            } else {
               geoCenter = this.host.getCenterGeo();
            }

            if(geoCenter != null) {
               this.startLat = geoCenter.getLatitudeE6();
               this.startLng = geoCenter.getLongitudeE6();
               this.deltaLat = this.targetLat - this.startLat;
               this.deltaLng = this.targetLng - this.startLng;
            }
         }

         if(this.hasRotate) {
            if(this.host != null) {
               this.startRotate = this.host.getRotate();
            }

            // rotate the shorter way round
            this.deltaRotate = this.targetRotate - this.startRotate;
            // For example, going from 350 to 10 turns the raw delta of -340 into +20.
            if(this.deltaRotate > 180.0D) {
               this.deltaRotate -= 360.0F;
            } else if(this.deltaRotate < -180.0D) {
               this.deltaRotate += 360.0F;
            }
         }

         if(this.hasSkew && this.host != null) {
            this.startSkew = this.host.getSkew();
            this.deltaSkew = this.targetSkew - this.startSkew;
         }

         // The clock starts only after sampling, so the first frame gets a time fraction near
         // zero.
         this.startTime = this.now();
      }

      float fTimeRate = 1.0F;
      // When the previous frame left nothing noticeable to move, the clock is skipped and the
      // fraction stays at 1.
      if(!this.frameDone) {
         long ltimeCurrent = this.now();
         long ltimeSpan = ltimeCurrent - this.startTime;
         // For example, 250 ms into a 500 ms animation gives 0.5; past the duration the fraction
         // is capped at 1.
         fTimeRate = (float)ltimeSpan / this.duration;
         if(fTimeRate > 1.0F) {
            fTimeRate = 1.0F;
         }
      }

      float fInterValue = this.interpolator.getInterpolation(fTimeRate);
      // This frame is first assumed to be the last; each active channel below sets the flag back
      // to false if it still has a real distance to cover.
      this.frameDone = true;
      if(this.hasTranslation) {
         // turn the total offset so far into the offset of this frame only
         this.deltaX = (int)(this.translateX * fInterValue);
         this.deltaY = (int)(this.translateY * fInterValue);
         // With translateX 100, fractions 0.3 and then 0.7 give totals of 30 and then 70, so
         // deltaX is 30 and then 40.
         int temx = this.deltaX - this.lastX;
         int temy = this.deltaY - this.lastY;
         this.lastX = this.deltaX;
         this.lastY = this.deltaY;
         this.deltaX = temx;
         this.deltaY = temy;
         if(Math.abs(this.translateX) > 0 || Math.abs(this.translateY) > 0) {
            this.frameDone = false;
         }
      }

      if(this.hasZoomLevel || this.hasZoomBy || this.hasZoomScale) {
         // scale relative to the previous frame
         this.currentScale = 1.0D + (this.targetScale - 1.0D) * fInterValue;
         // With a target of 4, fractions 0.5 and then 1 give cumulative scales of 2.5 and then 4,
         // so getScale returns 2.5 and then 1.6; their product reaches the target.
         double temrate = this.currentScale / this.lastScale;
         this.lastScale = this.currentScale;
         this.currentScale = temrate;
         if(!this.zoomReached) {
            this.frameDone = false;
         }
      }

      if(this.hasGeoTarget) {
         this.currentLat = this.startLat + (int)(this.deltaLat * fInterValue);
         this.currentLng = this.startLng + (int)(this.deltaLng * fInterValue);
         // A move of one microdegree or less on both axes does not keep the animation running.
         if(Math.abs(this.deltaLat) > 1 || Math.abs(this.deltaLng) > 1) {
            this.frameDone = false;
         }
      }

      if(this.hasRotate) {
         this.currentRotate = this.startRotate + this.deltaRotate * fInterValue;
         if(Math.abs(this.deltaRotate) > 1.0F) {
            this.frameDone = false;
         }
      }

      if(this.hasSkew) {
         this.currentSkew = this.startSkew + this.deltaSkew * fInterValue;
         if(Math.abs(this.deltaSkew) > 1.0F) {
            this.frameDone = false;
         }
      }

      boolean bFinished = false;
      // Finishing depends only on elapsed time; the callback is posted through the host rather
      // than called directly here.
      if(fTimeRate >= 1.0F) {
         bFinished = true;
         if(this.callback != null && this.host != null) {
            this.host.postAction(this.finishRunner);
         }
      }

      return bFinished;
   }

   protected long now() {
      return SystemClock.uptimeMillis();
   }

   /**
    * The offset is spread over the animation, and getDeltaX and getDeltaY report it one frame's
    * piece at a time.
    */
   public void setTranslation(int x, int y) {
      if(x == 0 && y == 0) {
         this.hasTranslation = false;
      }

      this.translateX = x;
      this.translateY = y;
      this.hasTranslation = true;
   }

   public boolean isTranslating() {
      return this.hasTranslation;
   }

   public int getDeltaX() {
      return this.deltaX;
   }

   public int getDeltaY() {
      return this.deltaY;
   }

   /**
    * Zero or negative levels are ignored and leave the zoom-level channel off.
    */
   public void setZoomLevel(float zoomto) {
      if(!(zoomto <= 0.0F)) {
         this.targetZoomLevel = zoomto;
         this.hasZoomLevel = true;
      }

   }

   /**
    * A zero amount is ignored.
    */
   public void zoomBy(float zoomby) {
      if(zoomby != 0.0F) {
         this.zoomByAmount = zoomby;
         this.hasZoomBy = true;
      }

   }

   public boolean isZooming() {
      return this.hasZoomBy || this.hasZoomLevel || this.hasZoomScale;
   }

   public float getScale() {
      return (float)this.currentScale;
   }

   public void setScreenOffset(int x, int y) {
      this.screenX = x;
      this.screenY = y;
      this.hasScreenOffset = true;
   }

   public boolean hasScreenOffset() {
      return this.hasScreenOffset;
   }

   public int getScreenX() {
      return this.screenX;
   }

   public int getScreenY() {
      return this.screenY;
   }

   public void setGeoTarget(int lat, int lng) {
      this.targetLat = lat;
      this.targetLng = lng;
      this.hasGeoTarget = true;
   }

   public boolean hasGeoTarget() {
      return this.hasGeoTarget;
   }

   public int getCurrentLat() {
      return this.currentLat;
   }

   public int getCurrentLng() {
      return this.currentLng;
   }

   /**
    * Angles are normalized into [0, 360) before being stored, so -30 becomes 330.
    */
   public void setRotate(float rotate) {
      this.targetRotate = this.normalizeAngle(rotate);
      this.hasRotate = true;
   }

   public float getCurrentRotate() {
      return this.currentRotate;
   }

   public boolean hasRotate() {
      return this.hasRotate;
   }

   /**
    * Skew is reduced into [0, 360) and then capped at 45, so 60 becomes 45, and -10, which reduces
    * to 350, also becomes 45.
    */
   public void setSkew(float skew) {
      this.targetSkew = this.clampSkew(skew);
      this.hasSkew = true;
   }

   public boolean hasSkew() {
      return this.hasSkew;
   }

   public float getCurrentSkew() {
      return this.currentSkew;
   }

   private float normalizeAngle(float angle) {
      float normalized = angle % 360.0F;
      normalized = (normalized + 360.0F) % 360.0F;
      return normalized;
   }

   private float clampSkew(float angle) {
      float skew = angle % 360.0F;
      skew = (skew + 360.0F) % 360.0F;
      if(skew > 45.0D) {
         skew = 45.0F;
      }

      return skew;
   }

   public boolean isAltCenter() {
      return this.useAltCenter;
   }

   public void setCallback(TencentMap.CancelableCallback cb) {
      this.callback = cb;
   }

   /**
    * Ends the animation early: it sets frameDone so a further step() uses the full time fraction,
    * and it posts onCancel through the host when a callback is set.
    */
   @Override
   public void finish() {
      super.finish();
      this.frameDone = true;
      if(this.callback != null && this.host != null) {
         this.host.postAction(this.cancelRunner);
      }

   }

   public void setDuration(long time) {
      this.duration = time;
   }

   /**
    * Supplies the current camera state and a way to post callbacks; step() reads the state only on
    * its first call, and uses postAction to deliver results.
    */
   public interface AnimationHost {
      void postAction(Runnable action);

      GeoPoint getCenterGeo();

      GeoPoint getAltCenterGeo();

      float getZoomLevel();

      int getMaxZoomLevel();

      float getMapScale();

      float getRotate();

      float getSkew();
   }
}
