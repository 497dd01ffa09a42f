/*
 * HTTP handler that answers every request with the content of one configured URI, opened through
 * the Android content resolver. setUri must be called before a request arrives, or handle throws
 * IOException.
 */
package pdf.server;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class PdfRequestHandler implements HttpRequestHandler {

    private final Context context;

    private Uri pdfUri;

    public PdfRequestHandler(Context context) {
        this.context = context;
    }

    public void setUri(Uri uri) {
        this.pdfUri = uri;
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        if(pdfUri == null)
            throw new IOException("could not find uri");
        // this.context is the Android Context field. The HttpContext parameter shadows the name,
        // so the qualifier is needed here.
        InputStream stream = this.context.getContentResolver().openInputStream(pdfUri);
        // length is not known up front
        response.setEntity(new InputStreamEntity(stream, -1L));
    }
}
