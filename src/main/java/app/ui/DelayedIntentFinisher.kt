/*
 * Delays the delivery of a result by posting a Runnable to a Handler. Each constructor fixes what
 * that Runnable does. The two ActivityResultHandler constructors build a TaskRunnable; they differ
 * in its last argument and in the result code. The IntListener constructor passes only the request
 * code through notifyDelayFinished. schedule() reads delayMillis when it posts, so any change to
 * the delay must be made before it is called.
 */
package app.ui

import android.content.Intent
import android.os.Handler

class DelayedIntentFinisher {
  private var requestCode: Int = 0
  private var resultCode: Int = 0
  private lateinit var handler: Handler
  private var resultIntent: Intent? = null
  private var intentListener: ActivityResultHandler? = null
  private var delayedFinish: Runnable
  /**
   * The setter is renamed because the property's default setter would have the same JVM signature
   * as setDelayMillis.
   */
  var delayMillis: Int = 0
    @JvmName("assignDelayMillis") set
  private var delayListener: IntListener? = null

  constructor(pRequestCode: Int, pResultIntent: Intent?, pHandler: Handler, pFinishedDelayOnIntentListener: ActivityResultHandler) {
    this.requestCode = pRequestCode
    this.handler = pHandler
    this.delayedFinish = TaskRunnable(pFinishedDelayOnIntentListener, this, 0)
    this.intentListener = pFinishedDelayOnIntentListener
    this.resultIntent = pResultIntent
    // -1 is the value of Activity.RESULT_OK.
    this.resultCode = -1
    this.delayMillis = 1000
  }

  constructor(pRequestCode: Int, pResultIntent: Intent?, pHandler: Handler, pFinishedDelayOnIntentListener: ActivityResultHandler, pAllowEdit1: Int) {
    this.requestCode = pRequestCode
    this.handler = pHandler
    this.delayedFinish = TaskRunnable(pFinishedDelayOnIntentListener, this, 1)
    this.intentListener = pFinishedDelayOnIntentListener
    this.resultIntent = pResultIntent
    this.resultCode = 5000
    this.delayMillis = 1000
  }

  constructor(pRequestCode: Int, pHandler: Handler, pFinishedDelayListener: IntListener) {
    this.requestCode = pRequestCode
    this.handler = pHandler
    this.delayedFinish = Runnable { notifyDelayFinished(pFinishedDelayListener, this@DelayedIntentFinisher) }
    this.delayListener = pFinishedDelayListener
    this.resultIntent = null
    this.resultCode = -1
    this.delayMillis = 1000
  }

  /**
   * Starts the delay finishing operation
   */
  fun schedule() {
    // Each call posts another run. Nothing here removes an earlier post, so calling this twice
    // runs the Runnable twice.
    this.handler.postDelayed(this.delayedFinish, delayMillis.toLong())
  }

  /**
   * Sets the delay that will be introduced before [delayedFinish] runs
   *
   * @param pDelayMillis amount of time to delay the finish of the Intent operation, 1000 by default.
   */
  fun setDelayMillis(pDelayMillis: Int) {
    delayMillis = pDelayMillis
  }

  companion object {

    @JvmStatic
    fun notifyIntentFinished(pIntentListener: ActivityResultHandler, delayedIntentFinisher: DelayedIntentFinisher) {
      // Hands over the request code, intent and result code held by the finisher. The intent may
      // be null.
      pIntentListener.onResult(delayedIntentFinisher.requestCode,
          delayedIntentFinisher.resultIntent,
          delayedIntentFinisher.resultCode)
    }

    @JvmStatic
    fun notifyIntentFinishedCopy(pIntentListener: ActivityResultHandler, pDelayedIntentFinisher: DelayedIntentFinisher) {
      pIntentListener.onResult(pDelayedIntentFinisher.requestCode,
          pDelayedIntentFinisher.resultIntent,
          pDelayedIntentFinisher.resultCode)
    }

    @JvmStatic
    fun notifyDelayFinished(pDelayListener: IntListener, pDelayedIntentFinisher: DelayedIntentFinisher) {
      // Only the request code reaches the listener.
      pDelayListener.onValue(pDelayedIntentFinisher.requestCode)
    }
  }
}
