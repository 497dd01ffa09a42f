/*
 * Contract for any value that can create an e.a animation typed by K and A.
 */
package animation.value;

public interface AnimatableValue<K, A>
{
    e.a<K, A> createAnimation();
}
