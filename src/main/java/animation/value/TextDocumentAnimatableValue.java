/*
 * Keyframes of g.b_2 values; createAnimation narrows its return type to e.n_2.
 */
package animation.value;

import java.util.List;

public class TextDocumentAnimatableValue extends BaseAnimatableValue<g.b_2, g.b_2>
{
    public TextDocumentAnimatableValue(List<n.a<g.b_2>> keyframes)
    {
        super(keyframes);
    }

    @Override
    public e.n_2 createAnimation()
    {
        return new e.n_2(keyframes);
    }
}
