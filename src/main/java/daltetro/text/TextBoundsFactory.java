/*
 * Holds one FitMatrix and hands out a new TextBoundsCalculator built on that shared matrix for
 * each call.
 */
package daltetro.text;

import com.evernote.skitchkit.models.DaltetroDomText;

import daltetro.transform.FitMatrix;

public class TextBoundsFactory {

    private FitMatrix matrix;

    public TextBoundsFactory(FitMatrix matrix) {
        this.matrix = matrix;
    }

    public TextBoundsCalculator createCalculator(DaltetroDomText text) {
        return new TextBoundsCalculator(this.matrix);
    }
}
