package ixrevex;

import mvp.PresenterView;

/**
 * Marker interface for the PresenterView of recipient views.
 */
public interface RecipientMarker extends PresenterView {
}
