/*
 * Marks a view whose UI event stream the carousel presenter consumes.
 */
package com.evernote.messages.card

import com.evernote.ui.UiEventSource

interface HvaCarouselView : UiEventSource<HvaCarouselUiEvent>
