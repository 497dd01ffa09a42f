/*
 * Turns frames from an ImageReader into byte arrays for the session's preview callback.
 * onImageAvailable takes the latest image and converts it only while camera.previewCallback is
 * set. YUV_420_888 frames go into a two-slot ring of reused arrays: they are copied directly when
 * every row stride equals the width, and repacked by YuvConverter from per-plane copies otherwise.
 * JPEG frames get a fresh array. Each acquired image is closed in a finally block, and because
 * ring slots are reused, an array handed to the callback is overwritten two frames later.
 */
package camera2;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.Image.Plane;
import android.media.ImageReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.camera.CameraController;
import com.evernote.android.camera.CameraUtils;
import com.evernote.android.camera.util.TimeTracker;
import logging2.TagLogger;
import yuv.YuvConverter;

import java.nio.ByteBuffer;

class ImageFrameListener implements ImageReader.OnImageAvailableListener {

	private final boolean debugLogging;
	private final byte[][] pixelBuffers;
	/**
	 * Two output arrays that acquireBuffer hands out alternately.
	 */
	private final byte[][] ringBuffers;
	private final TimeTracker timeTracker;
	private final Camera2Proxy camera;
	/**
	 * Per-plane copies that copyPlanes reuses while the plane sizes stay the same.
	 */
	private final byte[][] planeBuffers;

	private long lastFrameTime;
	private int bufferIndex;

	public ImageFrameListener(Camera2Proxy session) {
		this.camera = session;
		this.ringBuffers = new byte[2][];
		this.pixelBuffers = new byte[3][];
		this.planeBuffers = new byte[3][];
		this.debugLogging = false;
		this.timeTracker = null;
	}

	// True when every plane's row stride equals the image width, so planes can be copied as-is.
	private static boolean hasUniformRowStride(Image image) {
		Plane[] planes = image.getPlanes();
		int width = image.getWidth();
		return width == planes[0].getRowStride()
				&& width == planes[1].getRowStride()
				&& width == planes[2].getRowStride();
	}

	private static int computeBufferSize(Image image) {
		return CameraUtils.getImageBufferSize(image.getWidth(), image.getHeight(), image.getFormat());
	}

	// Hands out the output buffers in turn, reallocating one when the frame size changes.
	private byte[] acquireBuffer(Image image) {
		// Example: after frames have filled slots 0 and 1, the index wraps to 0, so the third
		// frame reuses the first frame's array.
		byte[] buffer = ringBuffers[bufferIndex];
		if (buffer == null || buffer.length != computeBufferSize(image)) {
			buffer = new byte[computeBufferSize(image)];
			ringBuffers[bufferIndex] = buffer;
		}
		bufferIndex = (bufferIndex + 1) % ringBuffers.length;
		return buffer;
	}

	/**
	 * JPEG frames ignore the reusable buffer and allocate a new array per frame. Other formats
	 * throw IllegalStateException, which onImageAvailable catches and logs.
	 */
	private byte[] convertImage(@NonNull Image image, @Nullable byte[] reusableBuffer) {
		switch (image.getFormat()) {
			case ImageFormat.YUV_420_888:
				return convertYuv420(image, reusableBuffer);
			case ImageFormat.JPEG:
				return getJpegBytes(image);
			default:
				throw new IllegalStateException("not implemented");
		}
	}

	private byte[][] copyPlanes(Plane[] planes) {
		for (int i = 0; i < planes.length; i++) {
			ByteBuffer buf = planes[i].getBuffer();
			// Reallocates a slot only when its plane's size changes. Reading advances the plane
			// buffer's position.
			if (planeBuffers[i] == null || planeBuffers[i].length != buf.remaining()) {
				planeBuffers[i] = new byte[buf.remaining()];
			}
			buf.get(planeBuffers[i]);
		}
		return planeBuffers;
	}

	private byte[] convertYuv420(@NonNull Image image, @Nullable byte[] reusableBuffer) {
		if (ImageFormat.YUV_420_888 != image.getFormat()) {
			TagLogger.error("Wrong image format");
			return reusableBuffer;
		}

		int bufferSize = computeBufferSize(image);
		// Allocates a new array when the given one is null or sized for another resolution or
		// format.
		if (reusableBuffer == null || reusableBuffer.length != bufferSize) {
			reusableBuffer = new byte[bufferSize];
		}
		if (hasUniformRowStride(image)) {
			return copyContiguousYuv(image, reusableBuffer);
		} else {
			return convertYuvWithStrides(image, reusableBuffer);
		}
	}

	private byte[] copyContiguousYuv(@NonNull Image image, @NonNull byte[] output) {
		Plane[] planes = image.getPlanes();

		ByteBuffer y = planes[0].getBuffer();
		int ySize = y.remaining();
		ByteBuffer u = planes[1].getBuffer();
		int uSize = u.remaining();
		ByteBuffer v = planes[2].getBuffer();
		int vSize = v.remaining();

		y.get(output, 0, ySize);
		// With interleaved chroma, only the V plane's bytes follow Y. Otherwise U and then V are
		// written back to back after Y.
		if (isInterleavedChroma(image)) {
			v.get(output, ySize, vSize);
		} else {
			u.get(output, ySize, uSize);
			v.get(output, ySize + uSize, vSize);
		}
		return output;
	}

	private byte[] convertYuvWithStrides(@NonNull Image image, @NonNull byte[] output) {
		Plane[] planes = image.getPlanes();
		byte[][] pixelBuffers = copyPlanes(planes);
		// YuvConverter writes the packed result into output, using each plane's row and pixel
		// stride to step through the plane copies.
		YuvConverter.INSTANCE.convertImageToYuv(
				output,
				image.getWidth(),
				image.getHeight(),
				pixelBuffers[0], planes[0].getRowStride(), planes[0].getPixelStride(),
				pixelBuffers[1], planes[1].getRowStride(), planes[1].getPixelStride(),
				pixelBuffers[2], planes[2].getRowStride(), planes[2].getPixelStride()
		);
		return output;
	}

	// Chroma samples are interleaved when the U plane has a pixel stride above one.
	private static boolean isInterleavedChroma(Image image) {
		Plane[] planes = image.getPlanes();
		return planes != null && planes.length >= 3 && planes[1] != null && planes[1].getPixelStride() > 1;
	}

	public byte[] getJpegBytes(Image image) {
		if (image == null || image.getFormat() != ImageFormat.JPEG) {
			TagLogger.error("Wrong image format");
			return null;
		}

		// JPEG data sits entirely in the first plane.
		ByteBuffer buffer = image.getPlanes()[0].getBuffer();
		if (buffer == null) {
			return null;
		}
		byte[] byteArray = new byte[buffer.remaining()];
		buffer.get(byteArray);
		return byteArray;
	}

	@Override
	public void onImageAvailable(ImageReader reader) {
		long start = 0;
		if (debugLogging) {
			start = System.nanoTime();
			TagLogger.debug("Time between frames " + (start - lastFrameTime) / 1000000);
			lastFrameTime = start;
		}

		Image image;
		try {
			// acquireLatestImage can throw at runtime, for example when the reader's image limit
			// is reached; the frame is then logged and skipped.
			image = reader.acquireLatestImage();
		} catch (RuntimeException ex) {
			TagLogger.warn(ex);
			return;
		}

		// Null means no new frame is queued.
		if (image == null) {
			return;
		}

		boolean trackTime = false;
		try {
			// Without a callback no conversion happens, but the image is still closed in the
			// finally block.
			if (camera.previewCallback != null) {
				if (timeTracker != null) {
					timeTracker.start();
					trackTime = true;
				}
				byte[] buffer = acquireBuffer(image);
				byte[] bytes = convertImage(image, buffer);

				if (timeTracker != null) {
					timeTracker.stop();
					TagLogger.debug("Image to YUV %d ms", timeTracker.getAverageMillis());
					trackTime = false;
				}

				// Reading the field once into a local ensures that the callback invoked is the one
				// just null-checked, even if the field changes meanwhile.
				CameraController.FrameCallback frameCallback = camera.previewCallback;
				if (frameCallback != null) {
					frameCallback.onFrame(bytes, image.getWidth(), image.getHeight(), image.getFormat());
				}
			}
		} catch (IllegalStateException | NullPointerException ex) {
			TagLogger.warn(ex);
		} finally {
			try {
				// Closing returns the image to the reader; unclosed images would exhaust the
				// reader's limit for later acquisitions.
				image.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (trackTime) {
				timeTracker.stop();
			}
		}

		if (debugLogging) {
			TagLogger.debug("Time processing " + (System.nanoTime() - start) / 1000000);
		}
	}
}
