package androidx.core.util;

import android.annotation.SuppressLint;

import java.util.Objects;

/**
 * Represents a predicate (boolean-valued function) of one argument. This is
 * a functional interface whose functional method is {@link #test(Object)}.
 *
 * @param <T> The type of the input to the predicate
 */
@SuppressLint("UnknownNullness")
public interface Predicate<T> {

    /**
     * Tests this predicate on the given argument.
     *
     * @param t The input argument
     * @return {@code true} if the input argument matches the predicate,
     * otherwise {@code false}
     */
    boolean test(T t);

    /**
     * Returns a composed predicate that represents the logical AND of this
     * predicate and another predicate.
     * @param other A predicate that will be logically-ANDed with this
     *              predicate
     * @return A composed predicate
     */
    @SuppressLint("MissingNullability")
    default Predicate<T> and(@SuppressLint("MissingNullability") Predicate<? super T> other) {
        // A null argument fails here, when the composed predicate is built, rather than later when
        // it is tested.
        Objects.requireNonNull(other);
        // Short-circuits: other is never tested for an input this predicate rejects.
        return (t) -> test(t) && other.test(t);
    }

    /**
     * Returns a predicate that represents the logical negation of this
     * predicate.
     * @return A composed predicate
     */
    @SuppressLint("MissingNullability")
    default Predicate<T> negate() {
        // Evaluates this predicate on each call, so any later change in its result is reflected.
        return (t) -> !test(t);
    }

    /**
     * Returns a composed predicate that represents the logical OR of this
     * predicate and another predicate
     * @param other A predicate that will be logically-ORed with this
     *              predicate
     * @return A composed predicate
     */
    @SuppressLint("MissingNullability")
    default Predicate<T> or(@SuppressLint("MissingNullability") Predicate<? super T> other) {
        // Fails at composition time on a null argument, same as and.
        Objects.requireNonNull(other);
        // Short-circuits: other is only tested when this predicate returns false.
        return (t) -> test(t) || other.test(t);
    }

    /**
     * Returns a predicate that represents the logical negation of this
     * predicate.
     *
     * @param target The predicate to negate
     * @return A predicate that represents the logical negation of the
     * supplied predicate
     */
    @SuppressLint("MissingNullability")
    static <T> Predicate<T> not(@SuppressLint("MissingNullability") Predicate<T> target) {
        // Checked here, because calling negate on a null target would throw a less clear
        // exception.
        Objects.requireNonNull(target);
        return target.negate();
    }

    /**
     * Returns a predicate that tests if two arguments are equal according to
     * {@link Objects#equals(Object, Object)}.
     * @param targetRef The object reference with which to compare for equality
     * @return A predicate that tests if two arguments are equal according to
     * {@link Objects#equals(Object, Object)}
     */
    @SuppressLint("MissingNullability")
    static <T> Predicate<T> isEqual(@SuppressLint("MissingNullability") Object targetRef) {
        // A null target gets a null check, since calling equals on null would throw; otherwise
        // equals is called on the target, never on the tested object.
        return (null == targetRef)
                ? Objects::isNull
                : object -> targetRef.equals(object);
    }
}
