package app.capture;

import static com.zalbetia.mxo.internal.services.ServiceLocator.getInstance;
import static com.zalbetia.mxo.internal.services.ServiceLocatorCommonDeclarationsKt.getLogger;

import android.view.View;

import app.interactions.ViewIds;
import app.logging2.Logger2;
import app.tracking.TrackingContext;

import tracking.listeners.BaseTrackingListener;

/**
 * Keeps one ViewTagState per view, stored as a keyed view tag. Readers return null or false for a
 * null view or a missing tag. A tag of another type gives the same result and is logged.
 */
public class ViewTagStore {
   /**
    * Mutable through setTagKey. After a change, states stored under the old key are no longer
    * found.
    */
   private static int tagKey = ViewIds.viewMetaTag;

   /**
    * Per-view tracking state. A view has one instance, shared by all the setters below.
    */
   private static class ViewTagState {
      private BaseTrackingListener callback;
      private TransferIntentService listener;
      private TrackingContext context;
      private boolean attached;
      private boolean reported;

      public BaseTrackingListener getCallback() {
         return this.callback;
      }

      public TransferIntentService getListener() {
         return this.listener;
      }

      public TrackingContext getContext() {
         return this.context;
      }

      public boolean isAttached() {
         return this.attached;
      }

      public boolean isReported() {
         return this.reported;
      }

      public void setCallback(BaseTrackingListener callback) {
         this.callback = callback;
      }

      public void setListener(TransferIntentService listener) {
         this.listener = listener;
      }

      public void setAttached(boolean attached) {
         this.attached = attached;
      }

      public void setContext(TrackingContext context) {
         this.context = context;
      }

      public void setReported(boolean reported) {
         this.reported = reported;
      }
   }

   public static TrackingContext getTrackingContext(View view) {
      if (view == null) {
         return null;
      }

      TrackingContext context = null;
      Object obj = view.getTag(tagKey);
      if (obj != null) {
         try {
            ViewTagState state = (ViewTagState) obj;
            context = state.getContext();
         } catch (ClassCastException e) {
            Logger2 l = getLogger(getInstance());
            Object finalObj = obj;
            l.error(e, () -> castErrorForContext(finalObj));
         }
      }

      return context;
   }

   public static TransferIntentService getTargetListener(View view) {
      if (view == null) {
         return null;
      }

      TransferIntentService targetListener = null;
      Object obj = view.getTag(tagKey);
      if (obj != null) {
         try {
            ViewTagState state = (ViewTagState) obj;
            targetListener = state.getListener();
         } catch (ClassCastException e) {
            Logger2 l = getLogger(getInstance());
            Object finalObj = obj;
            l.error(e, () -> castErrorForListener(finalObj));
         }
      }

      return targetListener;
   }

   public static BaseTrackingListener getOwnerTracker(View view) {
      if (view == null) {
         return null;
      }

      BaseTrackingListener ownerTracker = null;
      Object obj = view.getTag(tagKey);
      if (obj != null) {
         try {
            ViewTagState state = (ViewTagState) obj;
            ownerTracker = state.getCallback();
         } catch (ClassCastException e) {
            Logger2 l = getLogger(getInstance());
            Object finalObj = obj;
            l.error(e, () -> castErrorForOwner(finalObj));
         }
      }

      return ownerTracker;
   }

   /**
    * Returns the attached flag written by setTracking.
    */
   public static boolean isVisible(View view) {
      if (view == null) {
         return false;
      }

      boolean visible = false;
      Object obj = view.getTag(tagKey);
      if (obj != null) {
         try {
            ViewTagState state = (ViewTagState) obj;
            visible = state.isAttached();
         } catch (ClassCastException e) {
            Logger2 l = getLogger(getInstance());
            Object finalObj = obj;
            l.error(e, () -> castErrorForVisible(finalObj));
         }
      }

      return visible;
   }

   /**
    * Returns the flag written by setSiblingTracking's visible argument.
    */
   public static boolean isReported(View view) {
      if (view == null) {
         return false;
      }

      boolean reported = false;
      Object obj = view.getTag(tagKey);
      if (obj != null) {
         try {
            ViewTagState state = (ViewTagState) obj;
            reported = state.isReported();
         } catch (ClassCastException e) {
            Logger2 l = getLogger(getInstance());
            Object finalObj = obj;
            l.error(e, () -> castErrorForReported(finalObj));
         }
      }

      return reported;
   }

   private static String castErrorForContext(Object obj) {
      return String.format("Error while trying to obtain view meta information: %s can't be casted to %s", obj.getClass().getName(), ViewTagState.class.getSimpleName());
   }

   private static String castErrorForListener(Object obj) {
      return String.format("Error while trying to obtain view meta information: %s can't be casted to %s", obj.getClass().getName(), ViewTagState.class.getSimpleName());
   }

   private static String castErrorForOwner(Object obj) {
      return String.format("Error while trying to obtain view meta information: %s can't be casted to %s", obj.getClass().getName(), ViewTagState.class.getSimpleName());
   }

   private static String castErrorForVisible(Object obj) {
      return String.format("Error while trying to obtain view meta information: %s can't be casted to %s", obj.getClass().getName(), ViewTagState.class.getSimpleName());
   }

   private static String castErrorForReported(Object obj) {
      return String.format("Error while trying to obtain view meta information: %s can't be casted to %s", obj.getClass().getName(), ViewTagState.class.getSimpleName());
   }

   private static String castErrorForSetVisible(Object obj) {
      return String.format("Error while trying to obtain view meta information: %s can't be casted to %s", obj.getClass().getName(), ViewTagState.class.getSimpleName());
   }

   private static String castErrorForSetContext(Object obj) {
      return String.format("Error while trying to obtain view meta information: %s can't be casted to %s", obj.getClass().getName(), ViewTagState.class.getSimpleName());
   }

   private static String castErrorForSetOwner(Object obj) {
      return String.format("Error while trying to obtain view meta information: %s can't be casted to %s", obj.getClass().getName(), ViewTagState.class.getSimpleName());
   }

   /**
    * Creates the state on first use. If the tag holds another type, the error is logged and the
    * view is left unchanged. Both the attached flag and the listener are overwritten, so a null
    * listener clears it.
    */
   public static void setTracking(View view, boolean visible, TransferIntentService listener) {
      if (view == null) {
         return;
      }

      Object obj = view.getTag(tagKey);
      ViewTagState state;
      if (obj == null) {
         state = new ViewTagState();
         obj = state;
      } else {
         try {
            state = (ViewTagState) obj;
         } catch (ClassCastException e) {
            Logger2 l = getLogger(getInstance());
            Object finalObj = obj;
            l.error(e, () -> castErrorForSetVisible(finalObj));
            return;
         }
      }

      state.setAttached(visible);
      state.setListener(listener);

      // Needed for a new state. For an existing one it stores the same object again.
      view.setTag(tagKey, obj);
   }

   /**
    * Android's View.setTag(int, Object) throws IllegalArgumentException unless the key is an
    * application resource id.
    */
   public static void setTagKey(int tagKey) {
      ViewTagStore.tagKey = tagKey;
   }

   /**
    * Changes only the context; the other fields of an existing state are kept.
    */
   public static void setListenerContext(View view, TrackingContext context) {
      if (view == null) {
         return;
      }

      Object obj = view.getTag(tagKey);
      ViewTagState state;
      if (obj == null) {
         state = new ViewTagState();
         obj = state;
      } else {
         try {
            state = (ViewTagState) obj;
         } catch (ClassCastException e) {
            Logger2 l = getLogger(getInstance());
            Object finalObj = obj;
            l.error(e, () -> castErrorForSetContext(finalObj));
            return;
         }
      }

      state.setContext(context);
      view.setTag(tagKey, obj);
   }

   /**
    * The visible argument is stored as the reported flag, not the attached flag.
    */
   public static void setSiblingTracking(View view, boolean visible, BaseTrackingListener callback)
   {
      if (view == null) {
         return;
      }

      Object obj = view.getTag(tagKey);
      ViewTagState state;
      if (obj == null) {
         state = new ViewTagState();
         obj = state;
      } else {
         try {
            state = (ViewTagState) obj;
         } catch (ClassCastException e) {
            Logger2 l = getLogger(getInstance());
            Object finalObj = obj;
            l.error(e, () -> castErrorForSetOwner(finalObj));
            return;
         }
      }

      state.setCallback(callback);
      state.setReported(visible);
      view.setTag(tagKey, obj);
   }
}
