package com.obnevio.notebook.viewmodel

import androidx.lifecycle.ViewModel

/**
 * State holder of the notebook screen; the screen creates it and keeps no state in it yet.
 */
class NotebookViewModel : ViewModel()
