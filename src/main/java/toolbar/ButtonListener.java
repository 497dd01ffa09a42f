/*
 * Callback contract through which a button group reports clicks and state changes.
 */
package toolbar;

public interface ButtonListener
{
    void onButtonClick(ToolbarItem button);

    void onChanged();
}
