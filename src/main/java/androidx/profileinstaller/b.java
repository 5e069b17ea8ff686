package androidx.profileinstaller;

import android.content.Context;

/**
 * Runnable that captures a Context; inflaterType 0 calls b, any other value calls c.
 */
public final class b implements Runnable {
    public final int b;
    public final Context c;

    public b(Context context, int inflaterType) {
        this.b = inflaterType;
        this.c = context;
    }

    @Override
    public final void run() {
        int inflaterType = this.b;
        Context context = this.c;
        switch (inflaterType) {
            case 0:
                ProfileInstallerInitializer.b(context);
                return;

            default:
                ProfileInstallerInitializer.c(context);
                return;
        }
    }
}
