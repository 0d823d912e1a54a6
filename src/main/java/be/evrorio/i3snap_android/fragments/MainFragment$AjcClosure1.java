/*
 * Runs the deferred body of MainFragment's new-presentation action with the fragment and join
 * point it was built with.
 */
package be.evrorio.i3snap_android.fragments;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MainFragment$AjcClosure1 extends AroundClosure {
    public MainFragment$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The args parameter is ignored; state holds the array given to the constructor, in the
        // order fragment, then join point.
        MainFragment.openNewPresentation_aroundBody0((MainFragment) state[0], (JoinPoint) state[1]);
        return null;
    }
}
