package app.gesture2;

/**
 * A two-finger gesture in progress: its focus, the change of span since the last event as a
 * scale factor, the movement of the focus and the rotation.
 */
public interface ScaleEvent {

	/**
	 * Told about the gesture by the detector that reports it.
	 */
	public interface Listener {
		/**
		 * @return true to take the gesture; false holds it back
		 */
		public boolean onScaleBegin(ScaleEvent event);

		/**
		 * @return true when the event was used, so the next scale factor is measured from here
		 */
		public boolean onScale(ScaleEvent event);

		public void onScaleEnd(ScaleEvent event);
	}

	public float getFocusX();

	public float getFocusY();

	public float getScaleFactor();

	public float getCurrentSpan();

	public float getCurrentSpanX();

	public float getCurrentSpanY();

	public float getPreviousSpan();

	public float getMoveX();

	public float getMoveY();

	public float getRotation();
}
