// Stands for the state-saving library's @State (not usable here): marks a field whose value
// StateSaver saves into the instance-state Bundle and restores from it. value names a Bundler for a
// type that a Bundle cannot hold by itself.
package com.evernote.android.state;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface State {

    Class<? extends Bundler> value() default Bundler.class;
}
