/*
 * Routes the result of an activity launched for a result to one of two static handlers on
 * MainActivity. The kind chosen at construction decides which handler receives the result.
 */
package app.ui;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.telbedor.quickshoppingcalculator.MainActivity;

public final class ActivityResultDispatcher implements ActivityResultCallback {

    public final MainActivity activity;
    public final int kind;

    public ActivityResultDispatcher(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(Object result) {
        // Kind 0 goes to onPickResult; every other value, not only 1, goes to onCaptureResult. The
        // result is cast to ActivityResult, so the launcher must deliver that type.
        switch (kind) {
            case 0:
                MainActivity.onPickResult(activity, (ActivityResult) result);
                break;
            default:
                MainActivity.onCaptureResult(activity, (ActivityResult) result);
                break;
        }
    }
}
