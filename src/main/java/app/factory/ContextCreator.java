/*
 * A Creator subclass whose create() returns a fresh CreatedContext on every call.
 */
package app.factory;

import contexts.CreatedContext;
import creators.Creator;

public class ContextCreator extends Creator {
    @Override
    public CreatedContext create() {
        return new CreatedContext();
    }
}
