package app.capture;

import static com.zalbetia.mxo.internal.services.ServiceLocator.getInstance;
import static com.zalbetia.mxo.internal.services.ServiceLocatorCommonDeclarationsKt.getLogger;

import android.view.View;
import android.widget.RatingBar;

/**
 * Captures rating changes through the 2000 ms debounce, without forcing a sample.
 */
class RatingBarTracker extends TimedTracker<RatingBar.OnRatingBarChangeListener, RatingBar> implements RatingBar.OnRatingBarChangeListener {
   protected RatingBarTracker(String interactionId, String elementId) {
      super(interactionId, elementId);
   }
   
   private static String ratingSiblingErrorMessage() {
      return "View should be a sibling of RatingBar";
   }

   protected RatingBar.OnRatingBarChangeListener getExistingRatingListener(RatingBar owner) {
      return owner.getOnRatingBarChangeListener();
   }

   @Override
   public void detach(View view) throws ClassCastException {
      // Runs first so a capture from an event under 150 ms ago is cancelled before the listener is
      // swapped back.
      super.detach(view);
      RatingBar rating = (RatingBar) view;
      // Restores the listener found at attach, which may be null.
      rating.setOnRatingBarChangeListener(this.originalListener);
   }

   @Override
   public void attach(View view, String interactionId, String elementId) {
      if (!(view instanceof RatingBar)) {
         getLogger(getInstance()).error(null, () -> ratingSiblingErrorMessage());
         return;
      }

      RatingBar rating = (RatingBar) view;
      RatingBar.OnRatingBarChangeListener existingListener = this.getExistingRatingListener(rating);

      // Skipped when already attached, so this tracker never becomes its own original listener.
      if (existingListener != this) {
         this.originalListener = existingListener;
         rating
            .setOnRatingBarChangeListener(this);
      }
   }

   @Override
   public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
      if (this.originalListener != null) {
         ((RatingBar.OnRatingBarChangeListener) this.originalListener).onRatingChanged(ratingBar, rating, fromUser);
      }
      
      // Also runs for changes not made by the user. A rating of 3.5 is captured as "3.5".
      this.scheduleDelayed(String.valueOf(rating));
   }
}
