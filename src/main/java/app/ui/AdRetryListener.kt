/*
 * Retries a failed banner load after a delay that grows with the owner's retry count, and marks a
 * successful load with -1.
 */
package app.ui

import com.google.android.gms.ads.LoadAdError

class AdRetryListener(private val owner: AdBannerController) : com.google.android.gms.ads.AdListener()
{
	override fun onAdFailedToLoad(pLoadAdError: LoadAdError)
	{
		super.onAdFailedToLoad(pLoadAdError)
		// The count is read before it is incremented: failures 1 to 10 wait 1 s, 11 to 20 wait 2
		// s, later ones 3 s.
		if (owner.retryCount < 10)
		{
			owner.retryTask!!.delayMillis = 1000
		}
		else if (owner.retryCount >= 10 && owner.retryCount < 20)
		{
			owner.retryTask!!.delayMillis = 2000
		}
		else if (owner.retryCount >= 20)
		{
			owner.retryTask!!.delayMillis = 3000
		}
		owner.retryCount++
		owner.retryTask!!.schedule()
	}

	override fun onAdLoaded()
	{
		owner.retryCount = -1
	}
}
