package androidx.profileinstaller;

/**
 * Runnable that captures its arguments; kind picks which static method runs with them.
 */
public final class a_2 implements Runnable {

    public final int b;
    public final Object c;
    public final int d;
    public final Object f;

    public a_2(Object target, int index, Object payload, int kind) {
        // Only 0 and 1 are matched explicitly; every other value falls through to
        // DeviceProfileWriter.
        this.b = kind;
        this.c = target;
        this.d = index;
        this.f = payload;
    }

    @Override
    public final void run() {
        int kind = this.b;
        Object payload = this.f;
        int index = this.d;
        Object target = this.c;
        // kind selects which callback receives the index and payload
        switch (kind) {
            case 0:
                ProfileInstaller.b((ProfileInstaller.DiagnosticsCallback) target, index, payload);
                return;

            case 1:
                ProfileInstaller.a((ProfileInstaller.DiagnosticsCallback) target, index, payload);
                return;

            default:
                // target must be a DeviceProfileWriter here, or the cast throws
                // ClassCastException.
                DeviceProfileWriter.a((DeviceProfileWriter) target, index, payload);
                return;
        }
    }
}
