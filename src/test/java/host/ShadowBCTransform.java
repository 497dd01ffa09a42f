// Stands for the page engine's native library (libBCTransform, a device maker's, not served) behind the Java side
// com.evernote.BCTransform: the whole picture is taken as the page, and it is handed on as it is, turned or flipped as
// the caller asks and scaled to the output size asked for, through Android's Bitmap. Nothing is straightened or enhanced.
package host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.evernote.android.pagecam.ImageFormat2;
import com.evernote.android.pagecam.ResultCode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

@Implements(className = "com.evernote.BCTransform")
public class ShadowBCTransform {
    private Bitmap picture;

    @Implementation
    protected long PageCamInitN(int flags) {
        return 1;
    }

    @Implementation
    protected void PageCamSetFlagsN(long handle, int flags) {
    }

    @Implementation
    protected int PageCamGetLocateFlagsN(long handle) {
        return 0;
    }

    @Implementation
    protected void PageCamSetContextIntN(long handle, int param, int value) {
    }

    @Implementation
    protected void PageCamSetContextFloatArrayN(long handle, int param, float[] values) {
    }

    @Implementation
    protected int PageCamSetImageCompressedN(long handle, byte[] data, int rot) {
        Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (decoded == null) {
            return ResultCode.BAD_IMAGE.getValue();
        }
        picture = turned(decoded, rot);
        return ResultCode.OKAY.getValue();
    }

    /** RGBA bytes, width by height (the Java side passes them as fmt and stride). */
    @Implementation
    protected int PageCamSetImageRawN(long handle, byte[] data, int width, int height, int rot) {
        picture = turned(rgba(data, width, height), rot);
        return ResultCode.OKAY.getValue();
    }

    @Implementation
    protected int PageCamVideoFrameLocateN(long handle, byte[] frame, int width, int height, int rot, int[] points) {
        picture = turned(rgba(frame, width, height), rot);
        return PageCamDocLocateExN(handle, points);
    }

    /** The whole picture is the page: confidence, type, then top left, top right, bottom left, bottom right. */
    @Implementation
    protected int PageCamDocLocateExN(long handle, int[] quad) {
        int w = picture.getWidth();
        int h = picture.getHeight();
        int[] values = {100, 0, 0, 0, w, 0, 0, h, w, h};
        System.arraycopy(values, 0, quad, 0, values.length);
        return 1; // AutoCaptureState.QUAD_ACQUIRED
    }

    @Implementation
    protected int PageCamProcessImageN(long handle) {
        return picture != null ? ResultCode.OKAY.getValue() : ResultCode.ERROR.getValue();
    }

    @Implementation
    protected String PageCamGetXMLN(long handle) {
        int w = picture.getWidth();
        int h = picture.getHeight();
        return "<PageCamera><ProcType>Plain</ProcType><ProcUnit>CPU</ProcUnit><DocType>Unspecified</DocType>"
                + "<DocArea Conf=\"100\" x0=\"0\" y0=\"0\" x1=\"" + w + "\" y1=\"0\" x2=\"" + w + "\" y2=\"" + h
                + "\" x3=\"0\" y3=\"" + h + "\"/></PageCamera>";
    }

    /** params: the output width and height (0: as it is); result[0]: the result code. */
    @Implementation
    public byte[] PageCamGetImageN(long handle, int format, int outputType, int[] params, int[] result) {
        if (picture == null) {
            return null;
        }
        Bitmap out = params != null && params.length > 1 && params[0] > 0 && params[1] > 0
                ? Bitmap.createScaledBitmap(picture, params[0], params[1], true) : picture;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageFormat2 type = ImageFormat2.values()[format];
        if (type == ImageFormat2.RAW) {
            ByteBuffer buffer = ByteBuffer.allocate(out.getByteCount());
            out.copyPixelsToBuffer(buffer);
            bytes.write(buffer.array(), 0, buffer.array().length);
        } else if (type == ImageFormat2.PNG || type == ImageFormat2.PNG_NO_FRAME) {
            out.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        } else if (type == ImageFormat2.DEFAULT || type == ImageFormat2.JPEG) {
            out.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        } else {
            result[0] = ResultCode.ERROR.getValue();
            return null;
        }
        result[0] = ResultCode.OKAY.getValue();
        return bytes.toByteArray();
    }

    @Implementation
    protected void PageCamResetN(long handle) {
        picture = null;
    }

    @Implementation
    protected void PageCamDestroyN(long handle) {
        picture = null;
    }

    private static Bitmap rgba(byte[] data, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data, 0, width * height * 4));
        return bitmap;
    }

    /** rot: degrees to turn clockwise (0, 90, 180, 270), or -1 to flip upside down, -2 to flip left to right. */
    private static Bitmap turned(Bitmap bitmap, int rot) {
        if (rot == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        if (rot == -1) {
            matrix.setScale(1, -1);
        } else if (rot == -2) {
            matrix.setScale(-1, 1);
        } else {
            matrix.setRotate(rot);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
