package callback

/**
 * Implemented by the notebook picker screen and handed to its list adapter.
 */
interface NotebookCallback
