package app.component

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.fragment.app.Fragment
import component.ComponentProvider

/**
 * ComponentFinder navigates over all available [ComponentProvider]'s and searches for a certain component
 */
object ComponentFinder {

    /**
     * Factories are asked in registration order, and the first result that is an instance of the
     * requested class wins.
     */
    private val applicationFactories = mutableListOf<ApplicationComponentFactory<*>>()
    private val activityFactories = mutableListOf<ActivityComponentFactory<*>>()
    private val fragmentFactories = mutableListOf<FragmentComponentFactory<*>>()

    /**
     * Let's other modules contribute Application components
     */
    fun addApplicationFactory(interceptor: ApplicationComponentFactory<*>) {
        applicationFactories.add(interceptor)
    }

    /**
     * Let's other modules contribute Activity components
     */
    fun addActivityFactory(interceptor: ActivityComponentFactory<*>) {
        activityFactories.add(interceptor)
    }

    /**
     * Let's other modules contribute Fragment components
     */
    fun addFragmentFactory(interceptor: FragmentComponentFactory<*>) {
        fragmentFactories.add(interceptor)
    }

    /**
     * Tries to find a certain component in all (activity, fragment, application) component providers starting at the context
     */
    fun <T : Any> getFromContext(context: Context, clazz: Class<T>): T {
        return findComponent(context, clazz)
    }

    /**
     * Tries to find a certain component in all (activity, fragment, application) component providers starting at the fragment's parent
     */
    fun <T : Any> getFromFragment(fragment: Fragment, clazz: Class<T>): T {
        return findComponent(fragment, clazz)
    }

    /**
     * Walks from [any] up through fragments, activity and application. The provider of the starting
     * object itself is skipped unless it is the application.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> findComponent(any: Any, clazz: Class<T>): T {
        var toProvideFrom: Any? = any
        // The starting object's own provider is skipped, so a fragment or activity gets its
        // component from a parent. A starting application is checked directly.
        var excludingToProvideFrom = any !is Application
        var isFirstStep = true
        // The loop ends when the chain runs out, and then the method throws IllegalStateException.
        // It never returns null for a missing component.
        while (toProvideFrom != null) {
            val current = toProvideFrom
            if (!excludingToProvideFrom && current is ComponentProvider<*>) {
                // Now let other modules contribute to DI
                if (isFirstStep && current is Application) {
                    // Only when the search starts at an application are its factories tried before
                    // its provider. They are tried again in the branch below.
                    findInApplication(clazz, current)?.also {
                        return it
                    }
                }

                // For ancestors, the provider is checked before that ancestor's factories. For a
                // starting fragment or activity, only its factories are checked.
                val component = current.get()

                if (clazz.isInstance(component)) {
                    return component as T
                }
            }
            when (current) {
                is Fragment -> {
                    // Now let other modules contribute to DI
                    findInFragment(clazz, current)?.also {
                        return it
                    }

                    // A top-level fragment falls back to its host context, normally the activity.
                    // A detached fragment has no context, which ends the search.
                    toProvideFrom = current.parentFragment ?: current.context
                }
                is Activity -> {
                    // Now let other modules contribute to DI
                    findInActivity(clazz, current)?.also {
                        return it
                    }

                    toProvideFrom = current.application
                }
                is Application -> {
                    // Now let other modules contribute to DI
                    findInApplication(clazz, current)?.also {
                        return it
                    }

                    toProvideFrom = null
                }
                is Context -> {
                    // Other contexts, such as wrappers, jump straight to the application context.
                    toProvideFrom = current.applicationContext
                }
                else -> {
                    toProvideFrom = null
                }
            }
            excludingToProvideFrom = false
            isFirstStep = false; // don't start with applications for more than 1 iteration
        }
        // could not find component
        throw IllegalStateException("Couldn't find component with type $clazz")
    }

    /**
     * Look in the other modules if your class belongs to their responsibility. Only the first component found is returned
     */
    private fun <T> findInActivity(componentClass: Class<T>, current: Activity): T? {
        // Null results and results of another type are skipped. Each create call runs lazily, only
        // until a match is found.
        @Suppress("UNCHECKED_CAST")
        activityFactories
                .asSequence()
                .map { it.create(current) }
                .find { componentClass.isInstance(it) }
                ?.let { return it as T }
        return null
    }

    /**
     * Look in the other modules if your class belongs to their responsibility. Only the first component found is returned
     */
    private fun <T> findInApplication(componentClass: Class<T>, current: Application): T? {
        @Suppress("UNCHECKED_CAST")
        applicationFactories
                .asSequence()
                .map { it.create(current) }
                .find { componentClass.isInstance(it) }
                ?.let { return it as T }
        return null
    }

    /**
     * Look in the other modules if your class belongs to their responsibility. Only the first component found is returned
     */
    private fun <T> findInFragment(componentClass: Class<T>, current: Fragment): T? {
        @Suppress("UNCHECKED_CAST")
        fragmentFactories
                .asSequence()
                .map { it.create(current) }
                .find { componentClass.isInstance(it) }
                ?.let { return it as T }
        return null
    }
}
