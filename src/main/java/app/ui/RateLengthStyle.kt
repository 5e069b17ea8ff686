package app.ui

import android.content.Context
import android.util.AttributeSet

/**
 * Rate and length display settings, read from styled attributes or set from a preset.
 * Modes, limits and unit selections outside their accepted range fall back to 0.
 */
class RateLengthStyle() {

    /** True once the settings were set, either from the attributes or from one of the presets. */
    var isConfigured: Boolean = false
        private set

    // rate mode and its limits
    var rateMode: Int = 0
        private set
    var rateLimit: Int = 0
        private set
    var rateStep: Int = 0
        private set
    var rateStart: Int = 0
        private set
    var rateEnd: Int = 0
        private set

    // length mode and its limits
    var lengthMode: Int = 0
        private set
    var lengthWidth: Int = 0
        private set
    var lengthHeight: Int = 0
        private set
    var lengthDepth: Int = 0
        private set
    var lengthThickness: Int = 0
        private set

    // unit selections, 0 when not set
    var sizeUnit: Int = 0
        private set
    var weightUnit: Int = 0
        private set

    /** Preset: length mode 2 with a width of 60; marks the settings as configured. */
    fun applyLengthDefaults() {
        // The presets set only mode and one limit, so any values already present in the other
        // fields are kept.
        isConfigured = true
        lengthMode = 2
        lengthWidth = 60
    }

    /** Rate counterpart of [applyLengthDefaults]: rate mode 2 with a limit of 60. */
    fun applyRateDefaults() {
        isConfigured = true
        rateMode = 2
        rateLimit = 60
    }

    /** Construct by reading the styleable attributes off [context] via [attrs]. */
    constructor(context: Context, attrs: AttributeSet) : this() {
        val pa = context.obtainStyledAttributes(attrs, ThemeAttrIds.listAttrs)
        isConfigured = true

        // rate column: the limits are only read for a known mode (1..4), negative limits become 0
        rateMode = pa.getInteger(7, 0)
        // Any mode outside 1..4, including the default 0, leaves all four rate limits at 0 because
        // they are never read.
        if (rateMode != 1 && rateMode != 2 && rateMode != 3 && rateMode != 4) {
            rateMode = 0
        } else {
            rateLimit = pa.getInteger(10, 0)
            if (rateLimit < 0) rateLimit = 0
            rateStep = pa.getInteger(11, 0)
            if (rateStep < 0) rateStep = 0
            rateStart = pa.getInteger(9, 0)
            if (rateStart < 0) rateStart = 0
            rateEnd = pa.getInteger(8, 0)
            if (rateEnd < 0) rateEnd = 0
        }

        // length column, same validation pattern
        lengthMode = pa.getInteger(0, 0)
        // The length limits follow the same rule: an unknown mode skips reading width, height,
        // depth and thickness.
        if (lengthMode != 1 && lengthMode != 2 && lengthMode != 3 && lengthMode != 4) {
            lengthMode = 0
        } else {
            lengthWidth = pa.getInteger(3, 0)
            if (lengthWidth < 0) lengthWidth = 0
            lengthHeight = pa.getInteger(4, 0)
            if (lengthHeight < 0) lengthHeight = 0
            lengthDepth = pa.getInteger(2, 0)
            if (lengthDepth < 0) lengthDepth = 0
            lengthThickness = pa.getInteger(1, 0)
            if (lengthThickness < 0) lengthThickness = 0
        }

        // unit selections: anything out of range collapses to 0
        sizeUnit = pa.getInteger(6, 0)
        // Only units 1 and 2 are accepted for size, while weight below also accepts 3; any other
        // value reads as unset.
        if (sizeUnit != 1 && sizeUnit != 2) sizeUnit = 0
        weightUnit = pa.getInteger(5, 0)
        if (weightUnit != 1 && weightUnit != 2 && weightUnit != 3) weightUnit = 0

        // The typed array is released only after every index has been read; reading from it after
        // recycle() is not allowed.
        pa.recycle()
    }
}
