/*
 * Abstract button group that also takes view clicks; built unclickable with no listener.
 */
package toolbar;

import android.view.View;

public abstract class ClickableButtonGroup extends ButtonGroup implements View.OnClickListener, View.OnLongClickListener
{
    protected ClickableButtonGroup()
    {
        super(null, 0, false);
    }
}
