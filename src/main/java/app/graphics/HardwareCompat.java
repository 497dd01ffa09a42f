/*
 * Looks up platform methods by reflection once, when the class loads, and keeps each as a static
 * Method that stays null when its lookup fails. getToolType2 is the only method here that calls
 * one of them. It invokes the looked-up method and falls back to an unknown tool type when the
 * method is missing, the event is null or the call throws. The other looked-up methods are only
 * stored by this class.
 */
package app.graphics;

import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Method;

import logging2.TagLogger;

/**
 * Looks up platform methods via reflection so that they are only used where they exist.
 */
public class HardwareCompat {

    private static Method getRotationMethod;
    private static Method hasSystemFeatureMethod;
	private static Method setLayerTypeMethod;
    private static Method getLayerTypeMethod;
	private static Method viewHardwareAcceleratedMethod;
	private static Method canvasHardwareAcceleratedMethod;
	private static Method buildLayerMethod;
    private static Method getToolTypeMethod;

    static {
        // Runs once at class load, before any static method can be called, so getToolType2 always
        // sees the lookups done. A failed lookup leaves its field null instead of failing class
        // loading.
        initMethods();
    }

	/**
	 * Returns the tool type for a pointer, or 0 if it can't be determined.
	 *
	 * @param pointerIndex index of the pointer to query
	 */
    public static int getToolType2(MotionEvent ev, int pointerIndex) {

    	// A null event or a missing method both give TOOL_TYPE_UNKNOWN instead of throwing.
    	if( ev == null || getToolTypeMethod == null ){
    		return MotionEvent.TOOL_TYPE_UNKNOWN;
    	}

    	try {
			Object toolType = getToolTypeMethod.invoke(ev, pointerIndex);
			// invoke returns the int boxed, so the cast unboxes it. Any exception thrown by the
			// call is caught below and also yields TOOL_TYPE_UNKNOWN.
			return (Integer) toolType;
		} catch (Throwable e) {
			// Invalid invocation. It should not happen if compatibility is correct
			TagLogger.verbose("============= getToolType(): invocation exception: " + e);
			return MotionEvent.TOOL_TYPE_UNKNOWN;
		}
    }
    
    /**
     * Each lookup has its own try, so one missing method leaves only its own field null and does
     * not stop the lookups after it.
     */
    private static void initMethods() {

        try {
            getRotationMethod = Display.class.getMethod("getRotation");
        } catch (Throwable e) {
        }

        try {
            hasSystemFeatureMethod = PackageManager.class.getMethod("hasSystemFeature", new Class[] { String.class });
        } catch (Throwable e) {
        }

        try {
            getLayerTypeMethod = View.class.getMethod("getLayerType");
        } catch (Throwable e) {
        }

        try {
            setLayerTypeMethod = View.class.getMethod("setLayerType", int.class, Paint.class);
        } catch (Throwable e) {
        }

        try {
            viewHardwareAcceleratedMethod = View.class.getMethod("isHardwareAccelarated");
        } catch (Throwable e) {
        }

        try {
            canvasHardwareAcceleratedMethod = Canvas.class.getMethod("isHardwareAccelarated");
        } catch (Throwable e) {
        }

        try {
            buildLayerMethod = View.class.getMethod("buildLayer");
        } catch (Throwable e) {
        }

        try {
            // Declared with one int parameter, matching the single pointer index that getToolType2
            // passes to invoke.
            getToolTypeMethod = MotionEvent.class.getMethod("getToolType", int.class );
        } catch( Throwable e ) {
        }
    }
    
}
