package app.capture;

import static com.zalbetia.mxo.internal.services.ServiceLocator.getInstance;
import static com.zalbetia.mxo.internal.services.ServiceLocatorStateDeclarationsKt.getStore;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.capture2.PointId;
import app.capture2.PointIdFactoryKt;
import app.interaction.exchange.Interaction;
import app.store.Dispatcher;

import java.net.URI;

/**
 * Debounces value changes: only the last value within a 2000 ms quiet period is captured.
 */
public abstract class TimedTracker<T, V> extends TransferIntentService<T, V> {
   private TimedTracker<T, V>.DelayedCapture delayedTask;
   private Handler handler;
   private long lastEventTime;
   
   protected TimedTracker(String interactionId, String elementPath) {
      super(interactionId, elementPath);
      this.handler = new Handler(Looper.getMainLooper());
   }

   /**
    * One DelayedCapture is reused and each call restarts the timer. Changes at 0 and 1500 ms give
    * a single capture at 3500 ms with the second value.
    */
   protected void scheduleCapture(String data, boolean forceSample) {
      this.lastEventTime = System.currentTimeMillis();
      if (this.delayedTask == null) {
         this.delayedTask = new DelayedCapture();
      }

      this.handler.removeCallbacks(this.delayedTask);
      // The interaction id goes into elementId and the element path into elementType. run() builds
      // the Interaction URI from the first and the point id from the second.
      this.delayedTask.set(this.interactionId, this.elementPath, data, forceSample);
      this.handler.postDelayed(this.delayedTask, 2000L);
   }

   @Override
   public void detach(View view) throws ClassCastException {
      long time = System.currentTimeMillis();
      // A detach within 150 ms of the last event cancels the pending capture. Later detaches let
      // it fire: event at t, detach at t+100 cancels, detach at t+200 does not.
      if (time - this.lastEventTime < 150L) {
         // there was probably a capture recently, so cancel this one ...
         
         if (this.delayedTask != null) {
            this.handler.removeCallbacks(this.delayedTask);
         }
      }
   }
   
   protected void scheduleDelayed(String data) {
      this.scheduleCapture(data, false);
   }

   private class DelayedCapture implements Runnable {
      String elementId;
      String elementType;

      String value;
      boolean forceSample;

      void set(String elementId, String elementType, String value, boolean forceSample) {
         this.elementId = elementId;
         this.elementType = elementType;
         this.value = value;
         this.forceSample = forceSample;
      }

      @Override
      public void run() {
         TimedTracker.this.captureValue(this.elementId, this.elementType, this.value);
         // Only forced captures also dispatch CaptureActivity, and only with both a point id and a
         // store.
         if (this.forceSample) {
            PointId pointId = PointIdFactoryKt.createPointId(this.elementType);
            Dispatcher store = getStore(getInstance());
            if (store != null && pointId != null) {
               CaptureState.CaptureActivityDependentUponAttribute action = new CaptureState.CaptureActivityDependentUponAttribute(new Interaction(URI.create(this.elementId)), pointId);
               store.dispatch(action);
            }
         }
      }
   }
}
