package toolbar;

/**
 * The bar above the ink toolbar. ToolbarView keeps a reference to it only for its click log; no
 * bar is attached yet, so the reference stays null.
 */
public class UpperBar
{
}
