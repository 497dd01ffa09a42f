/*
 * Computes one scale factor per call and writes it onto the given document. The constructor used
 * decides the branch: a FitMatrix wins, then a divisor and multiplier pair, else the bare display
 * density.
 */
package daltetro.style;

import android.content.res.Resources;

import com.evernote.skitchkit.models.DaltetroDomDocument;

import daltetro.transform.FitMatrix;

// Sets a document's content scale factor from the display density,
// adjusted by an optional scale source or divisor/multiplier pair.

public class DocumentScaler {
    private Resources resources;
    private FitMatrix scaleSource;
    private Float scaleDivisor, scaleMultiplier;

    /**
     * Shared by both public constructors so a null Resources fails at construction instead of at
     * scaleDocument.
     */
    private DocumentScaler(Resources resources) {
        if (resources == null) {
            throw new IllegalArgumentException("Can not give null resources");
        }
        this.resources = resources;
    }

    public DocumentScaler(Resources resources, FitMatrix scaleSource) {
        this(resources);
        this.scaleSource = scaleSource;
    }

    public DocumentScaler(Resources resources, Float divisor, Float mult) {
        this(resources);
        this.scaleDivisor = divisor;
        this.scaleMultiplier = mult;
    }

    public void scaleDocument(DaltetroDomDocument document) {
        float retinaMultiplier = resources.getDisplayMetrics().density;
        float scaleFactor;
        if (scaleSource != null) {
            scaleFactor = (1f / scaleSource.getScale()) * scaleSource.getAspectRatio() * retinaMultiplier;
        } else if (scaleDivisor != null) {
            // With density 2, divisor 4 and multiplier 2: (1 / 4) * 2 * 2 = 1.
            scaleFactor = (1f / scaleDivisor) * scaleMultiplier * retinaMultiplier;
        } else {
            scaleFactor = retinaMultiplier;
        }

        document.setContentScaleFactor(scaleFactor);
    }
}
