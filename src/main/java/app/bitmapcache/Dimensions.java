package app.bitmapcache;

/**
 * The counts of an {@link ImageDecoder} store, as its getInfo() reports them.
 */
public class Dimensions {

    private final int mappedMaps;
    private final int totalMaps;
    private final int keysDeleted;
    private final int keysAlive;
    private final int size;

    public Dimensions(int mappedMaps, int totalMaps, int keysDeleted, int keysAlive, int size) {
        this.mappedMaps = mappedMaps;
        this.totalMaps = totalMaps;
        this.keysDeleted = keysDeleted;
        this.keysAlive = keysAlive;
        this.size = size;
    }

    public int getMappedMaps() {
        return mappedMaps;
    }

    public int getTotalMaps() {
        return totalMaps;
    }

    public int getKeysDeleted() {
        return keysDeleted;
    }

    public int getKeysAlive() {
        return keysAlive;
    }

    /**
     * Bytes of the mapped data files plus the index file.
     */
    public int getSize() {
        return size;
    }
}
