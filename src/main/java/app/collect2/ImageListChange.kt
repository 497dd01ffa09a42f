/*
 * Describes a change to the image list as one of four cases, each carrying the whole image list;
 * the single-image cases also carry the affected image and its position.
 */
package app.collect2

sealed class ImageListChange(open val allImages : List<CollectImage>) {

    data class ImageAdded(val image: CollectImage, val position: Int, val undoDelete: Boolean, override val allImages: List<CollectImage>) : ImageListChange(allImages)
    data class ImageDeleted(val image: CollectImage, val position: Int, override val allImages: List<CollectImage>) : ImageListChange(allImages)
    data class ImageUpdated(val image: CollectImage, val position: Int, val changedFields: Set<CollectImage.Key2<*>>, override val allImages: List<CollectImage>) : ImageListChange(allImages)
    data class ImagesChanged(override val allImages: List<CollectImage>) : ImageListChange(allImages)
}
