package com.evernote.ui.templates.gallery

/**
 * Found through ComponentFinder by the template gallery screen; hands out a new component builder.
 */
interface TemplateGalleryComponentFactory {
    fun create(): TemplateGalleryComponent.Builder = TemplateGalleryComponentBuilder()
}
