package app.shadow;

public class ShadowCreatorFactory {

    /**
     * Each call returns a new bitmap-based creator, so no paint is shared.
     */
    public ShadowCreator createShadowCreator() {
        return new BitmapShadowCreator();
    }

}
