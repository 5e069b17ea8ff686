package app.ui

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.telbedor.quickshoppingcalculator.R

/**
 * LinearLayout that hosts the customized action bar layout.
 */
class ActionBarContainer(pContext: Context) : LinearLayout(pContext) {

    companion object {
        /**
         * Inflates the `actionbar_customized` layout into [container], shows it as the custom view
         * of [bar] and gives the surrounding Toolbar zero insets and the theme's primary color.
         * Does nothing when [bar] is null.
         */
        @JvmStatic
        fun setupActionBar(container: ActionBarContainer?, pContext: Context, bar: ActionBar?) {
            // Without an action bar nothing is inflated, so the container stays empty.
            if (bar != null) {
                // setup our actionbarcontainer to be a custom one and inflate the layout
                val toolbar = LayoutInflater.from(pContext)
                    .inflate(R.layout.actionbar_customized, container, true)
                // set the status for the visible parts of the actionbar
                bar.setDisplayHomeAsUpEnabled(false) // Hide Up button
                // Title, home icon and Up button are hidden so that only the custom layout shows.
                bar.setDisplayShowTitleEnabled(false) // Hide Title
                bar.setDisplayShowHomeEnabled(false) // Hide App-Icon
                // now set it to the newly inflated one
                bar.customView = toolbar
                // show the custom view
                bar.setDisplayShowCustomEnabled(true)
                // to remove the padding around the custom view
                val parentToolbar = toolbar.parent as Toolbar
                // The default content insets would leave a gap at the start of the custom layout;
                // zero lets it span the full width.
                parentToolbar.setContentInsetsAbsolute(0, 0)
                // background in the theme's primary color
                parentToolbar.setBackgroundColor(
                    ContextCompat.getColor(
                        pContext,
                        UiUtils.resolveAttrResId(
                            pContext,
                            R.attr.colorPrimary
                        )
                    )
                )
            }
        }
    }
}
