/*
 * Tracks device motion from the accelerometer, linear acceleration, magnetometer and gyroscope
 * through a single listener. Each callback copies the sensor's three values into its array. Once
 * accelerometer and magnetometer data are both present, it derives an orientation from the
 * rotation matrix, reordered to roll, negated pitch and a shifted, negated azimuth. start()
 * registers the available sensors and resets every array to NaN, so hasData() stays false until
 * fresh readings arrive. stop() unregisters the listener. Getters and the callback share the
 * object's monitor.
 */
package com.evernote.android.pagecam

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.PI

class OrientationTracker(private val context: Context) {

    // Values from accelerometer.
    private val accelerometerSensor: Sensor?
    private val accelerometerValues = FloatArray(3)

    // Values from magnetometer.
    private val magnetometerSensor: Sensor?
    private val magnetometerValues = FloatArray(3)

    // Matrices calculated from the accelerometer and magnetometer, used for orientation calculation.
    private val rotationMatrix = FloatArray(16)
    /**
     * getRotationMatrix fills this together with rotationMatrix; both use the 16-element 4x4
     * layout that SensorManager accepts.
     */
    private val inclinationMatrix = FloatArray(16)

    // Values from orientation.
    private val orientation = FloatArray(3)

    // Values from linear acceleration.
    private val linearAccelerationSensor: Sensor?
    private val linearAcceleration = FloatArray(3)

    // Values from gyroscope.
    private val gyroscopeSensor: Sensor?
    private val gyroscopeValues = FloatArray(3)

    /**
     * Lets start() and stop() run only on a real state change, so the listener is never registered
     * twice or unregistered when idle.
     */
    @Volatile
    private var listening = false

    private val listener: SensorEventListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            // Locks the same monitor as the @Synchronized methods, so hasData(), start() and
            // stop() never interleave with a half-finished update.
            synchronized(this@OrientationTracker) {
                // Unreliable events are dropped whole, so the previous values (or NaN after start)
                // stay in place.
                if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
                    return
                }
                // Only the first three values of each event are copied; events from sensors not
                // listed here change nothing.
                when (event.sensor.type) {
                    Sensor.TYPE_ACCELEROMETER -> System.arraycopy(
                        event.values,
                        0,
                        accelerometerValues,
                        0,
                        accelerometerValues.size
                    )
                    Sensor.TYPE_MAGNETIC_FIELD -> System.arraycopy(
                        event.values,
                        0,
                        magnetometerValues,
                        0,
                        magnetometerValues.size
                    )
                    Sensor.TYPE_GYROSCOPE -> System.arraycopy(
                        event.values, 0,
                        gyroscopeValues,
                        0,
                        gyroscopeValues.size
                    )
                    Sensor.TYPE_LINEAR_ACCELERATION -> System.arraycopy(
                        event.values, 0,
                        linearAcceleration,
                        0,
                        linearAcceleration.size
                    )
                }

                // The arrays are NaN until both sensors have reported since start(), so
                // orientation is not computed from missing data.
                if (!accelerometerValues[0].isNaN() && !magnetometerValues[0].isNaN()) {
                    // getRotationMatrix returns false when it cannot compute a matrix, and
                    // orientation then keeps its previous values.
                    if (SensorManager.getRotationMatrix(
                            rotationMatrix,
                            inclinationMatrix,
                            accelerometerValues,
                            magnetometerValues
                        )
                    ) {
                        // getOrientation writes azimuth, pitch and roll in radians into slots 0, 1
                        // and 2.
                        SensorManager.getOrientation(rotationMatrix, orientation)

                        // Azimuth is saved first because slot 0 is overwritten by roll on the next
                        // line.
                        val azimuth = orientation[0]

                        // Putting the roll value into the first slot.
                        orientation[0] = orientation[2]

                        // Taking negative of pitch.
                        orientation[1] = -orientation[1]

                        // Negated azimuth, shifted by PI/2.
                        orientation[2] = (-azimuth - PI / 2).toFloat()
                    }
                }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    }

    /**
     * sensorManager is a getter with no backing field, so it can be used here even though it is
     * declared below. getDefaultSensor returns null on devices without that sensor, and start()
     * then skips it.
     */
    init {
        val sensorManager = sensorManager
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        linearAccelerationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION)
        magnetometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
    }

    /**
     * Every access calls getSystemService again; no reference is cached.
     */
    private val sensorManager: SensorManager
        get() = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    /**
     * Returns the live internal array, not a copy, so its contents keep changing as events arrive.
     */
    @Synchronized
    fun getLinearAcceleration(): FloatArray {
        return linearAcceleration
    }

    /**
     * Returns the live array laid out as roll, negated pitch and shifted azimuth; it holds NaN
     * until the first computation after start().
     */
    @Synchronized
    fun getOrientation(): FloatArray {
        return orientation
    }

    /**
     * Returns the live gyroscope array, which keeps updating after this call.
     */
    @Synchronized
    fun getGyroscope(): FloatArray {
        return gyroscopeValues
    }

    @Synchronized
    fun hasData(): Boolean {
        // Checks only slot 0 of each array. After start(), it stays false on a device that lacks
        // the gyroscope, linear acceleration, accelerometer or magnetometer, because that array is
        // never written.
        return !linearAcceleration[0].isNaN() && !orientation[0].isNaN() && !gyroscopeValues[0].isNaN()
    }

    @Synchronized
    fun start() {
        // Calling start() again while listening does nothing: there is no re-registration and no
        // reset.
        if (!listening) {
            if (accelerometerSensor != null) {
                sensorManager.registerListener(
                    listener, accelerometerSensor,
                    SensorManager.SENSOR_DELAY_NORMAL
                )
            }
            if (linearAccelerationSensor != null) {
                sensorManager.registerListener(
                    listener, linearAccelerationSensor,
                    SensorManager.SENSOR_DELAY_NORMAL
                )
            }
            if (magnetometerSensor != null) {
                sensorManager.registerListener(
                    listener, magnetometerSensor,
                    SensorManager.SENSOR_DELAY_NORMAL
                )
            }
            if (gyroscopeSensor != null) {
                sensorManager.registerListener(
                    listener, gyroscopeSensor,
                    SensorManager.SENSOR_DELAY_NORMAL
                )
            }
            // Before the first start(), the arrays hold zeros. The NaN fill happens while the lock
            // is held, so a callback that arrives during start() writes only after the reset.
            accelerometerValues.fill(Float.NaN)
            linearAcceleration.fill(Float.NaN)
            magnetometerValues.fill(Float.NaN)
            gyroscopeValues.fill(Float.NaN)
            orientation.fill(Float.NaN)
            listening = true
        }
    }

    @Synchronized
    fun stop() {
        if (listening) {
            // unregisterListener(listener) removes this listener from every sensor. The arrays
            // keep their last values until the next start().
            listening = false
            sensorManager.unregisterListener(listener)
        }
    }
}
