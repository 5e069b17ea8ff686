package androidx.transition;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.media.AudioAttributes;
import android.media.MediaCodecInfo;
import android.util.AttributeSet;
import android.view.inspector.InspectionCompanion;
import android.view.inspector.PropertyMapper;

import androidx.viewpager2.widget.ViewPager2;

import java.util.concurrent.Executor;

/**
 * Static wrappers that each forward their arguments directly to one platform or library call.
 */
public abstract class a_2 {

    /**
     * Maps the "iconPadding" int property on the given mapper.
     * @param propertyMapper The property mapper.
     * @param resourceId The identifier of the attribute.
     * @return The id of the mapped property.
     */
    public static int a(PropertyMapper propertyMapper, int resourceId) {
        return propertyMapper.mapInt("iconPadding", resourceId);
    }

    /**
     * Wraps the PerformancePoint constructor, which takes the width and height in pixels and the
     * frame rate in frames per second.
     */
    public static MediaCodecInfo.VideoCapabilities.PerformancePoint f(
            int width,
            int height,
            int frameRate)
    {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate);
    }

    public static InspectionCompanion.UninitializedPropertyMapException i() {
        return new InspectionCompanion.UninitializedPropertyMapException();
    }

    /**
     * capturePolicy is passed through unchanged, so it must be one of the AudioAttributes
     * ALLOW_CAPTURE_BY constants.
     */
    public static void k(AudioAttributes.Builder builder, int capturePolicy) {
        builder.setAllowedCapturePolicy(capturePolicy);
    }

    /**
     * Saves the attribute data of the given styleable for the ViewPager2.
     *
     * @param viewPager2 the viewpager2 whose attribute data is saved
     * @param context The Context the view is running in.
     * @param styleableResId The styleable attribute ids.
     * @param attrs The attribute set of the view.
     * @param typedArray The typed array holding the attribute values.
     */
    public static void r(
            ViewPager2 viewPager2,
            Context context,
            int[] styleableResId,
            AttributeSet attrs,
            TypedArray typedArray)
    {
        // Both default style values are zero, so only the attributes given in attrs and typedArray
        // are recorded.
        viewPager2.saveAttributeDataForStyleable(
                context,
                styleableResId,
                attrs,
                typedArray,
                /*defStyleAttr=*/ 0,
                /*defStyleRes=*/ 0);
    }

    /**
     * Binds to a service with the given <var>intent</var>, delivering the
     * connection callbacks on the given executor.
     *
     * @param intent Identifies the service to connect to.
     * @param conn Receives information as the service is started and stopped.
     * @param flags Operation options for the binding.
     */
    public static boolean s(
            Context context, Intent intent, ServiceConnection conn, int flags, Executor executor)
    {
        // The platform overload takes flags before the executor and the connection, an order
        // different from this method's parameters.
        return context.bindService(intent, flags, executor, conn);
    }
}
