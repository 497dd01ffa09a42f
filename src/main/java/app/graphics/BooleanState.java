/*
 * Holds one mutable boolean flag, set from the constructor argument and then read or replaced
 * through the getter and setter.
 */
package app.graphics;

/**
 * State of binary type 
 */
public class BooleanState {

    private boolean enabled = false;

    public BooleanState(boolean initialState) {
        super();
        setEnabled(initialState); 
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) { 
        this.enabled = enabled;
    }

}
