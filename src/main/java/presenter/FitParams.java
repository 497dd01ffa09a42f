package presenter;

import androidx.annotation.Nullable;

import app.presenter.PresenterBinder;

/**
 * The configuration of every presenter, set once through Presenter.configure. The three options
 * are off unless the builder turns them on; the state store keeps presenter state across process
 * death (none when not set).
 */
public final class FitParams {

    private final boolean optionOne;
    private final boolean optionTwo;
    private final boolean optionThree;
    @Nullable
    private final PresenterBinder stateStore;

    private FitParams(Builder builder) {
        this.optionOne = builder.optionOne;
        this.optionTwo = builder.optionTwo;
        this.optionThree = builder.optionThree;
        this.stateStore = builder.stateStore;
    }

    public boolean isOptionOne() {
        return optionOne;
    }

    public boolean isOptionTwo() {
        return optionTwo;
    }

    public boolean isOptionThree() {
        return optionThree;
    }

    @Nullable
    public PresenterBinder getStateStore() {
        return stateStore;
    }

    public static final class Builder {
        private boolean optionOne;
        private boolean optionTwo;
        private boolean optionThree;
        @Nullable
        private PresenterBinder stateStore;

        public Builder setOptionOne(boolean enabled) {
            this.optionOne = enabled;
            return this;
        }

        public Builder setOptionTwo(boolean enabled) {
            this.optionTwo = enabled;
            return this;
        }

        public Builder setOptionThree(boolean enabled) {
            this.optionThree = enabled;
            return this;
        }

        public Builder setStateStore(@Nullable PresenterBinder stateStore) {
            this.stateStore = stateStore;
            return this;
        }

        public FitParams build() {
            return new FitParams(this);
        }
    }
}
