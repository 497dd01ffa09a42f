package app.platform

/**
 * Adapter to the platform of the running API level; made by [ProviderFactory].
 */
interface Tracker
