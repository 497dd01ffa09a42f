package daltetro.style;

/**
 * Five ordered size steps that Sizes implementations map to dimension resources.
 */
public enum Size2 {
    SMALL, MEDIUM, LARGE, XLARGE, XXLARGE
}
