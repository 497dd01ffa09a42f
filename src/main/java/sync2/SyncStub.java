package sync2;

/**
 * Package-private and empty: it declares no fields, constructors or methods.
 */
class SyncStub {
}
