/*
 * Holds the fragment and its join point as closure state. When the around advice proceeds, it runs
 * the plain body of openCamera with them.
 */
package be.evrorio.i3snap_android.fragments;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SlideFragment$AjcClosure1 extends AroundClosure {
    public SlideFragment$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The state order matches the array that openCamera builds: the fragment at index 0, the
        // join point at index 1.
        SlideFragment slideFragment = (SlideFragment) this.state[0];
        JoinPoint thisJoinPoint = (JoinPoint) this.state[1];
        SlideFragment.openCamera_aroundBody0(slideFragment, thisJoinPoint);
        return null;
    }
}
