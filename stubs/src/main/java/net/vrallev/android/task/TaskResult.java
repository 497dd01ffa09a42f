// Stands for android-task's net.vrallev.android.task.TaskResult (not served): marks the method of an
// Activity or Fragment that receives a task's result; id matches the annotation id given at execute.
package net.vrallev.android.task;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TaskResult {
    String id() default "";
}
