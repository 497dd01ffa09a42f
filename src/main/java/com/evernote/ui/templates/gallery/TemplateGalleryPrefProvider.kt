package com.evernote.ui.templates.gallery

/**
 * Settings of the template gallery screen, handed to [TemplateGalleryViewModel] with its other
 * dependencies.
 */
class TemplateGalleryPrefProvider
