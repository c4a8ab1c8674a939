package app.capture;

import static com.zalbetia.mxo.internal.services.ServiceLocator.getInstance;
import static com.zalbetia.mxo.internal.services.ServiceLocatorCommonDeclarationsKt.getLogger;
import static com.zalbetia.mxo.internal.services.ServiceLocatorCommonDeclarationsKt.getPreferenceEntryDataReadableDataSource;
import static com.zalbetia.mxo.internal.services.ServiceLocatorStateDeclarationsKt.getStore;

import android.os.Handler;
import android.os.Looper;

import app.diagnostics.CaptureErrorCode;
import app.capture2.CaptureAttributePreferencesKt;
import app.elementtree.ViewElement;
import app.interaction.exchange.Interaction;
import app.interaction.exchange.TagStore;
import app.logging2.Logger2;
import app.prefs.PrefEntry;
import app.config.ElementConfig;
import app.config.PropertyRule;
import app.runtime.ViewIds;
import gc.StringUtils;
import app.state.effects.Retriever;
import app.store.Dispatcher;

import com.zalbetia.mxo.internal.legacy.InteractionRegistry;
import com.zalbetia.mxo.internal.runtime.Properties;
import com.zalbetia.mxo.internal.services.ServiceFactoryLegacyDeclarationsKt;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Reads text from the views bound to an interaction and sends it to the store as one
 * CaptureAttributes action. It also starts or stops tracking of those views.
 */
public class DataCapture {
   /**
    * Cached responses, keyed by interaction
    */
   private ResponseCache cache;

   /**
    * Cache of strings used for storing responses
    */
   static class ResponseCache {
      /**
       * Keyed by interaction id. Only removal of a whole interaction happens here.
       */
      private androidx.collection.ArrayMap<String, androidx.collection.ArrayMap<String, String>> entries = new androidx.collection.ArrayMap<>();

      void clearInteraction(String interactionId) {
         this.entries.remove(interactionId);
      }
   }

   /**
    * Private constructor, instances are obtained through create()
    */
   private DataCapture() {
      cache = new ResponseCache();
   }

   static Logger2 logger() {
      return DataCapture.obtainLogger();
   }

   private static Logger2 obtainLogger() {
      return getLogger(getInstance());
   }

   private static String nullMapMessage(String interactionId) {
      return "OneCaptures: Response cached, map is null for an interaction " + interactionId;
   }

   private static String captureErrorMessage() {
      return "Error whilst data capturing.";
   }

   public static DataCapture create() {
      return new DataCapture();
   }

   /**
    * Clears the interaction's cached responses and stops tracking each bound view. Nothing is read
    * or dispatched. Null or empty bindings, or a null map, skip even the cache clear.
    */
   private void captureFromMap(String interactionId, PropertyRule[] bindings, Map<String, ViewElement> elementMap) {
      if (bindings != null) {
         if (bindings.length != 0) {
            if (elementMap != null) {
               this.cache.clearInteraction(interactionId);
               for (int i = 0; i < bindings.length; i += 1) {
                  ViewElement el = elementMap.get(bindings[i].getPath());

                  if (el != null) {
                     TransferIntentService.untrack(el.getView());
                  }
               }
            }
         }
      }
   }

   /**
    * Reads each bound view and resolves "/pref" bindings from stored preferences. Dispatches at
    * most one action, and only if some value is non-blank. Null or empty bindings do nothing; a
    * null map is only logged.
    */
   public void captureData(String interactionId, PropertyRule[] bindings, Map<String, ViewElement> elementMap) {
      if (bindings != null) {
         if (bindings.length != 0) {
            if (elementMap == null) {
               this.logger().debug(null, () -> nullMapMessage(interactionId));
            } else {
               DataCapture.CaptureBuffer buffer = new DataCapture.CaptureBuffer();
               Map<String, String> preferenceRules = new HashMap<>();
               for (int j = 0; j < bindings.length; j += 1) {
                  PropertyRule binding = bindings[j];
                  // Bindings under /pref are resolved from stored preferences
                  if (binding.getPath().startsWith("/pref")) {
                     // The first "/pref" binding for a key wins; later ones with the same key are
                     // ignored.
                     if (!preferenceRules.containsKey(binding.getKey()))
                        preferenceRules.put(binding.getKey(), binding.getPath());
                  } else {
                     ViewElement element = elementMap.get(binding.getPath());
                     // Views that are missing or excluded are neither read nor tracked.
                     if (element != null && element.getView() != null && !ViewIds.isIgnored(element.getView())) {
                        // A failed read is logged and the loop goes on. The view is still tracked
                        // below, because tracking sits outside the try.
                        try {
                           String text = ViewText.getText(element.getView());
                           buffer.put(binding.getKey(), text);
                        } catch (Exception e) {
                           getLogger(getInstance()).error(e, () -> captureErrorMessage());
                        }

                        TransferIntentService.track(element.getView(), binding.getKey(), interactionId);
                     }
                  }
               }

               // Preference lookups happen only after every view binding has been read.
               if (!preferenceRules.isEmpty()) {
                  Retriever<PrefEntry, PrefEntry.Key> dataSource = getPreferenceEntryDataReadableDataSource(getInstance());
                  // Without a data source, preference values are left out and the error is
                  // reported. View values are still dispatched.
                  if (dataSource != null) {
                     Map<String, String> preferences = CaptureAttributePreferencesKt.retrieveCaptureAttributePreferenceValues(dataSource, preferenceRules);
                     buffer.putAll(preferences);
                  } else
                     getLogger(getInstance()).report(CaptureErrorCode.MISSING_DATA_SOURCE, null);
               }
               // If at least one attribute is found
               if (buffer.hasValues()) {
                  Dispatcher store = getStore(getInstance());
                  // With no store the captured values are dropped.
                  if (store != null) {
                     // URI.create throws IllegalArgumentException if the interaction id is not a
                     // valid URI; nothing here catches it.
                     CaptureState.CaptureAttributes action = new CaptureState.CaptureAttributes(new Interaction(URI.create(interactionId)), new Properties(CaptureBuffer.getValues(buffer)));
                     store.dispatch(action);
                  }
               }
            }
         }
      }
   }

   /**
    * Delegates to captureFromMap, which untracks the views rather than reading them.
    */
   public void captureInteraction(String interactionId,
      PropertyRule[] bindings, InteractionRegistry interactionIntegrations) {
      Map<String, ViewElement> elementMap = interactionIntegrations.getElements(interactionId);
      this.captureFromMap(interactionId, bindings, elementMap);
   }

   public void captureAndClear(String interactionId,
      PropertyRule[] bindings, InteractionRegistry interactionIntegrations) {
      // Clears the cache even when bindings are empty or the map is null, unlike captureFromMap.
      this.cache.clearInteraction(interactionId);
      Map<String, ViewElement> elementMap = interactionIntegrations.getElements(interactionId);
      this.captureData(interactionId, bindings, elementMap);
   }

   /**
    * Captures values from list items as they are added. Values are batched into one dispatch 500
    * ms after the last one stored.
    */
   public static class ListElementTracker {
      PropertyRule[] bindings;
      DataCapture.CaptureBuffer pending;
      private FlushTask flushTask;
      /**
       * Shared by all trackers and bound to the main looper, so flushes run on the UI thread.
       */
      private static Handler handler = new Handler(Looper.getMainLooper());
      private String interactionId;

      private class FlushTask implements Runnable {
         @Override
         public void run() {
            Dispatcher store = getStore(getInstance());
            if (store != null) {
               // Sends whatever is pending, even if every stored value was blank and the buffer is
               // empty.
               CaptureState.CaptureAttributes action = new CaptureState.CaptureAttributes(new Interaction(URI.create(ListElementTracker.getInteractionId(ListElementTracker.this))), new Properties(CaptureBuffer.getValues(ListElementTracker.this.pending)));
               store.dispatch(action);
            }
            // The buffer is marked, not cleared; the next storeData clears it. Values are dropped
            // this way even when there was no store to dispatch to.
            ListElementTracker.this.pending.markDirty();
         }
      }

      public ListElementTracker(String interactionId) {
         this.interactionId = interactionId;
      }

      static String getInteractionId(ListElementTracker tracker) {
         return tracker.interactionId;
      }

      /**
       * A path missing from the map, a null view or an ignored view is skipped. A read failure is
       * logged, but the view is still tracked.
       */
      private void captureItem(PropertyRule binding, androidx.collection.ArrayMap<String, ViewElement> elementMap) {
         ViewElement element = elementMap.get(binding.getPath());
         if (element == null || element.getView() == null || ViewIds.isIgnored(element.getView()))
            return;
         try {
            String text = ViewText.getText(element.getView());
            this.storeData(binding.getKey(), text);
         } catch (Exception e) {
            getLogger(getInstance()).error(e, () -> errorMessage());
         }
         TransferIntentService.track(element.getView(), binding.getKey(), this.interactionId);
      }

      /**
       * Depth first: children are untracked before the node itself.
       */
      private void handleRemovedTree(ViewElement child) {
         if (child == null) {
            DataCapture.logger().debug(null, () -> removedNullMessage());
            return;
         }

         DataCapture.logger().debug(null, () -> removedMessage(child));

         ArrayList<ViewElement> children = (ArrayList<ViewElement>) child.getChildren();
         for (int i = 0; i < children.size(); i += 1) {
            this.handleRemovedTree(children.get(i));
         }
         TransferIntentService.untrack(child.getView());
      }

      private static String errorMessage() {
         return "Error whilst data capturing.";
      }

      private static String addedNullMessage() {
         return "ListElementTracking: Handle item added: null input";
      }

      private static String addedMessage(ViewElement list_item) {
         return "ListElementTracking: Handle item added: " + list_item.getPath();
      }

      private static String childrenMessage(ViewElement root) {
         StringBuilder el = new StringBuilder("ListElementTracking: Children:");
         for (int i = 0; i < root.getChildren().size(); i += 1) {
            el.append("\n");
            el.append("Child item: ");
            el.append(((ViewElement) root.getChildren().get(i)).getPath());
         }
         return el.toString();
      }

      private static String removedNullMessage() {
         return "ListElementTracking Handle item removed: null item!!!!";
      }

      private static String removedMessage(ViewElement el) {
         return "ListElementTracking Handle item removed: " + el.getPath();
      }

      /**
       * Each call restarts the 500 ms timer, so a burst flushes once. Values stored at 0, 300 and
       * 700 ms all go out in one flush at 1200 ms.
       */
      private void storeData(String key, String value) {
         if (this.flushTask == null)
            this.flushTask = new FlushTask();
         if (this.pending == null)
            this.pending = new DataCapture.CaptureBuffer();
         // Only the first value stored after a flush drops what was already sent.
         if (this.pending.isDirty())
            this.pending.clear();
         this.pending.put(key, value);
         handler.removeCallbacks(this.flushTask);
         handler.postDelayed(this.flushTask, 500L);
      }

      /**
       * Bindings are reloaded on every add. Only bindings strictly below the item are captured:
       * item "/list/3" matches "/list/3/title" but not "/list/30/title" or "/list/3".
       */
      public void handleItemAdded(ViewElement list_item, androidx.collection.ArrayMap<String, ViewElement> elementMap) {
         if (list_item == null || elementMap == null) {
            DataCapture.logger().debug(null, () -> addedNullMessage());
            return;
         }

         DataCapture.logger().debug(null, () -> addedMessage(list_item));

         DataCapture.logger().verbose(null, () -> childrenMessage(list_item));

         this.loadBindings();
         // Null only if bindings were never loaded; a failed reload keeps the previous ones.
         if (this.bindings == null)
            return;

         for (int i = 0; i < this.bindings.length; i += 1) {
            PropertyRule binding = this.bindings[i];
            if (binding.getPath().startsWith(list_item.getPath() + "/"))
               this.captureItem(binding, elementMap);
         }
      }

      /**
       * Untracks the removed item and every descendant.
       */
      public void handleItemRemoved(ViewElement list_item, androidx.collection.ArrayMap<String, ViewElement> elementMap) {
         this.handleRemovedTree(list_item);
      }

      /**
       * Leaves the current bindings unchanged when there is no tag store or no config for this
       * interaction.
       */
      public void loadBindings() {
         TagStore tagStore = ServiceFactoryLegacyDeclarationsKt.getInteractionsRuntimeWebCache(getInstance());

         if (tagStore == null)
            return;

         ElementConfig elementConfig = tagStore.getTag(this.interactionId);
         if (elementConfig == null)
            return;

         this.bindings = elementConfig.getPropertyRules();
      }
   }

   /**
    * Maps binding keys to trimmed values. "dirty" means the contents were already flushed and must
    * be cleared before the next write.
    */
   private static class CaptureBuffer {
      private androidx.collection.ArrayMap<String, String> values;
      private boolean dirty;

      private CaptureBuffer() {
         this.values = new androidx.collection.ArrayMap<>();
      }

      /**
       * Returns the buffer's own map, not a copy.
       */
      static androidx.collection.ArrayMap<String, String> getValues(DataCapture.CaptureBuffer captureBuffer) {
         return captureBuffer.values;
      }

      private static String dataCapturedMessage(String path, String value) {
         return "Data captured: element " + path + " data " + value;
      }

      boolean hasValues() {
         return this.values.size() > 0;
      }

      /**
       * Null, empty and whitespace-only values are dropped, and values are stored trimmed: "  42 "
       * becomes "42". The log shows the untrimmed value.
       */
      void put(String path, String value) {
         if (value != null) {
            if (!StringUtils.isBlank(value.trim())) {
               DataCapture.logger().verbose(null, () -> dataCapturedMessage(path, value));
               this.values.put(path, value.trim());
            }
         }
      }

      /**
       * Preference values go through put, so blank ones are dropped too.
       */
      void putAll(Map<String, String> preferences) {
         Set<Map.Entry<String, String>> ps = preferences.entrySet();
         for (Map.Entry<String, String> p : ps)
            this.put(p.getKey(), p.getValue());
      }

      public boolean isDirty() {
         return this.dirty;
      }

      void clear() {
         this.values.clear();
         this.dirty = false;
      }

      public void markDirty() {
         this.dirty = true;
      }
   }
}
