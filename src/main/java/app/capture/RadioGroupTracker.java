package app.capture;

import static com.zalbetia.mxo.internal.services.ServiceLocator.getInstance;
import static com.zalbetia.mxo.internal.services.ServiceLocatorCommonDeclarationsKt.getLogger;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import tracking.listeners.ListenerUtils;

/**
 * Forwards checks to the app's own listener, then schedules a forced capture of the checked
 * button's text.
 */
class RadioGroupTracker
   extends TimedTracker<RadioGroup.OnCheckedChangeListener, RadioGroup> implements
   RadioGroup.OnCheckedChangeListener {
   protected RadioGroupTracker(String interactionId, String elementPath) {
      super(interactionId, elementPath);
   }

   private static String siblingErrorMessage() {
      return "View should be a RadioGroup sibling";
   }

   protected RadioGroup.OnCheckedChangeListener getExistingListener(RadioGroup owner) {
      return ListenerUtils.getRadioGroupListener(owner);
   }

   @Override
   public void attach(View view, String interactionId, String path) {
      if (!RadioGroup.class.isAssignableFrom(view.getClass())) {
         getLogger(getInstance()).error(null, () -> siblingErrorMessage());
         return;
      }
      
      RadioGroup radio = (RadioGroup) view;
      
      RadioGroup.OnCheckedChangeListener existingListener = this.getExistingListener(radio);

      // Skipped when already attached; otherwise this tracker would store itself as the original
      // listener and call itself forever.
      if (existingListener != this) {
         this.originalListener = existingListener;
         radio.setOnCheckedChangeListener(this);
      }
   }

   @Override
   public void onCheckedChanged(RadioGroup group, int checkedId) {
      if (this.originalListener != null) {
         ((RadioGroup.OnCheckedChangeListener) this.originalListener).onCheckedChanged(group, checkedId);
      }
      
      // After clearCheck the id is -1 and findViewById returns null, so a cleared group captures
      // an empty string.
      RadioButton radioSelected = group.findViewById(checkedId);
      if (radioSelected != null) {
         this.scheduleCapture(radioSelected.getText().toString(), true);
      } else {
         this
            .scheduleCapture("", true);
      }
   }
}
