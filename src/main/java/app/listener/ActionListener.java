package app.listener;

import app.interaction.Interaction;

/**
 * Callback receiving an interaction.
 */
public interface ActionListener {
    /**
     * Implementations receive each interaction passed to them and return nothing.
     */
    void onAction(Interaction interaction);
}
