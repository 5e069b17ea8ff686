package app.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.telbedor.quickshoppingcalculator.Globals
import com.telbedor.quickshoppingcalculator.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration

// ── AdBannerController ────────────────────────────────────────────────────────────────────────────
// Shows a banner ad in the phone or tablet container and reloads it after failed loads.
class AdBannerController(pContainerPhone: LinearLayout, pContainerTab: LinearLayout, pTextViewsPhone: ArrayList<TextView>,
                         pTextViewsTab: ArrayList<TextView>) : IntListener
{
	// ── State ──
	private var adView: AdView? = null
	// Built in loadAd and reused by every retry in onValue.
	private lateinit var adRequest: AdRequest
	var retryCount = 0
	var retryTask: DelayedIntentFinisher? = null
		private set
	// The container that owns the visible banner (phone or tablet).
	private var adContainer: LinearLayout? = null
	// The TextViews shown together with the banner.
	private var textViews = ArrayList<TextView>()

	// ── Constructor — decides phone vs tablet, sets up containers ──
	init
	{
		// Smallest width under 600 dp counts as a phone: the phone container and TextViews are
		// shown, the tablet ones hidden.
		if (Globals.appContext.resources.configuration.smallestScreenWidthDp < 600)
		{
			adContainer = pContainerPhone
			if (pTextViewsPhone.size > 0)
			{
				textViews = pTextViewsPhone
			}
			// Hide the unused tablet container.
			pContainerTab.visibility = View.GONE
			if (pTextViewsTab.size > 0)
			{
				val count = pTextViewsTab.size
				for (i in 0 until count)
				{
					pTextViewsTab[i].visibility = View.GONE
				}
			}
		}
		else
		{
			adContainer = pContainerTab
			if (pTextViewsTab.size > 0)
			{
				textViews = pTextViewsTab
			}
			// Hide the unused phone container.
			pContainerPhone.visibility = View.GONE
			if (pTextViewsPhone.size > 0)
			{
				val count = pTextViewsPhone.size
				for (i in 0 until count)
				{
					pTextViewsPhone[i].visibility = View.GONE
				}
			}
		}
		// Reveal the chosen container and its TextViews.
		adContainer!!.visibility = View.VISIBLE
		if (textViews.size > 0)
		{
			val count = textViews.size
			for (i in 0 until count)
			{
				textViews[i].visibility = View.VISIBLE
			}
		}
	}

	// ── Private: creates the banner view and starts loading an ad ──
	private fun loadAd(context: Context?)
	{
		// Devices that receive test ads.
		val testDeviceIds = arrayListOf("YOUR_TEST_DEVICE_ID", context!!.resources.getString(R.string.admob_test_device_id_sov36_knj_release_server_finger_print), context.resources.getString(R.string.admob_test_device_id_sov36_knj_release_local_finger_print), context.resources.getString(R.string.admob_test_device_id_sov36_knj_debug_finger_print), context.resources.getString(R.string.admob_test_device_id_pixel5_knj_release_server_finger_print), context.resources.getString(R.string.admob_test_device_id_pixel5_knj_release_local_finger_print), context.resources.getString(R.string.admob_test_device_id_pixel5_knj_debug_finger_print), context.resources.getString(R.string.admob_test_device_id_pixel5_knj_debug_by_hp), context.resources.getString(R.string.admob_test_device_id_nexus7_1b16))
		val requestConfiguration = RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
		MobileAds.setRequestConfiguration(requestConfiguration)
		// The previous banner is removed here, before adView is replaced.
		adContainer!!.removeView(adView)
		adView = null
		adView = AdView(context)
		adView!!.adUnitId = context.resources.getString(R.string.admob_unit_id)
		// Width under 600 dp selects the phone layout; this must match the container chosen in
		// init.
		if (Globals.appContext.resources.configuration.smallestScreenWidthDp < 600)
		{
			adView!!.setAdSize(AdSize.BANNER)
		}
		else
		{
			adView!!.setAdSize(AdSize.FULL_BANNER)
		}
		adContainer!!.addView(adView)
		adRequest = AdRequest.Builder().build()
		retryCount = 0
		retryTask = null
		// A fresh timer and retryCount of 0 for every new banner, so backoff restarts from 1 s;
		// the timer calls back into onValue.
		retryTask = DelayedIntentFinisher(1, Handler(Looper.getMainLooper()), this)
		adView!!.adListener = AdRetryListener(this)
		adView!!.loadAd(adRequest)
	}

	// ── Public: handleLifecycle ──
	// event: 0 = load, 1 = resume, 2 = pause, 3 = destroy.
	fun handleLifecycle(pContext: Context, event: Int)
	{
		when (event)
		{
			// Load the ad.
			0 ->
			{
				loadAd(pContext)
			}

			// Resume or reload.
			1 ->
			{
				if (adView == null)
				{
					loadAd(pContext)
				}
				// Resume only after a successful load; a fresh loadAd above leaves retryCount at
				// 0, so resume is skipped.
				if (retryCount < 0)
				{
					adView!!.resume()
				}
			}

			// Freeze the ad.
			2 ->
			{
				if (adView != null)
				{
					// A banner that has not loaded yet is not paused, so pending retries keep
					// running.
					if (retryCount < 0)
					{
						adView!!.pause()
					}
				}
			}

			// Tear down.
			3 ->
			{
				if (adView != null)
				{
					// The view is detached before destroy; adView is not cleared, so a later
					// resume does not reload it.
					adContainer!!.removeView(adView)
					adView!!.removeAllViews()
					adView!!.destroy()
				}
			}
		}
	}

	// ── Retry callback ──
	// Called by DelayedIntentFinisher when the retry timer fires.
	override fun onValue(i: Int)
	{
		// Reloads with the same request built in loadAd; nothing happens when no banner exists.
		if (adView != null)
		{
			adView!!.loadAd(adRequest)
		}
	}
}
