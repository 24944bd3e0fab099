/*
 * After a view's image or background is set through setImageURI, setImageResource or
 * setBackgroundResource, and only while auto instrumentation is enabled, the aspect counts the
 * call and stores the call's first argument on the view as a tag keyed by the view's own id. The
 * image source can then be read back from the view later. A single instance is built in the static
 * initializer, and aspectOf hands it out or reports why it could not be built.
 */
package com.tl.uic.teacuts.aspects;

import android.view.View;

import com.ibm.eo.util.LogInternal;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@SuppressWarnings({"ucd", "unused"})
@Aspect
public class ImageAspect extends BaseAspect {

    ImageAspect() {
        aspectjCounter.increment(toString());
    }

    @Pointcut("if()"
            + " && ("
            + "   call(public void android.widget.ImageView+.setImageURI(..))"
            + "   ||call(public void android.widget.ImageView+.setImageResource(..))"
            + " ||call(public void android.view.View+.setBackgroundResource(..))"
            + " ) "
            + " && target(view)"
    )
    public static boolean swizzleImageView(View view) {
        return ifAutoInstrumentation(view);
    }

    @After("swizzleImageView(view)")
    public void afterImageSet(View view, JoinPoint thisJoinPoint) {
        String methodBeingInvoked = thisJoinPoint.getSignature().getName();
        aspectjCounter.increment(view + methodBeingInvoked);
        // Each of the three matched methods takes one argument. An int resource id arrives boxed
        // and is never null, so only a null Uri reaches the early return.
        Object arg = thisJoinPoint.getArgs()[0];

        if (arg == null) {
            return;
        }
        // Views without an id report View.NO_ID, which is -1, so they are skipped and get no tag.
        if ((methodBeingInvoked.equals("setImageResource")
                || methodBeingInvoked.equals("setBackgroundResource")
                || methodBeingInvoked.equals("setImageURI"))
                && view.getId() >= 0) {
            try {
                view.setTag(view.getId(), arg);
            } catch (IllegalArgumentException e) {
                // setTag(int, Object) rejects keys that are not resource ids of an app package,
                // such as a small id from View.generateViewId. In that case the argument goes to
                // the plain tag instead.
                LogInternal.log(e.toString() + " Assigned id = " + view.getId(), 2);
                // Fall back to the plain tag when the keyed tag is rejected.
                if (view.getTag() == null) {
                    // An existing plain tag is left as it is, so a tag the app set is not
                    // overwritten.
                    view.setTag(arg);
                }
                return;
            }
        }
    }

    // Condition of the if() test above.
    public static final boolean ifAutoInstrumentation(View view){
        return isAutoInstrumentationEnabled();
    }

    static {
        try {
            postClinit();
        } catch(Throwable e) {
            // A failed construction is kept rather than thrown, and aspectOf later passes it on
            // inside NoAspectBoundException.
            ajc$initFailureCause = e;
        }
    }

    public static ImageAspect aspectOf() {
        if(ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_tl_uic_teacuts_aspects_ImageAspect", ajc$initFailureCause);
        } else {
            return ajc$perSingletonInstance;
        }
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    private static void postClinit() {
        ajc$perSingletonInstance = new ImageAspect();
    }

    private static Throwable ajc$initFailureCause;
    public static ImageAspect ajc$perSingletonInstance;
}
