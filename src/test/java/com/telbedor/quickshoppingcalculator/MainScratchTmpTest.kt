package com.telbedor.quickshoppingcalculator

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.ui.Item
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MainScratchTmpTest {
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!done()) {
            if (System.currentTimeMillis() > end) fail("timed out")
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun dlg(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog
    private fun <T : View> find(v: View, c: Class<T>): kotlin.collections.List<T> {
        val r = ArrayList<T>()
        if (c.isInstance(v)) r.add(c.cast(v))
        if (v is ViewGroup) for (i in 0 until v.childCount) r.addAll(find(v.getChildAt(i), c))
        return r
    }
    private fun clickRow(d: Dialog, i: Int) {
        val lv = find(d.window!!.decorView, ListView::class.java)[0]
        lv.performItemClick(lv.adapter.getView(i, null, lv), i, i.toLong()); idle()
    }
    private fun item(a: MainActivity): Item {
        val f = MainActivity::class.java.getDeclaredField("mItem"); f.isAccessible = true; return f.get(a) as Item
    }

    @Test
    fun jobs() {
        val intent = Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), MainActivity::class.java.name)
        val a = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        // J3 price 0.29
        a.findViewById<View>(R.id.MAIN_TextView_RegularPrice).performClick(); idle()
        var d = dlg(); find(d.window!!.decorView, EditText::class.java)[0].setText("0.29")
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertEquals(29L, item(a).price)
        a.findViewById<View>(R.id.MAIN_TextView_RegularPrice).performClick(); idle()
        d = dlg(); assertEquals("0.29", find(d.window!!.decorView, EditText::class.java)[0].text.toString())
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); idle()
        // J8 tax chooser -> input -> TaxRateDialog 8.7
        a.findViewById<View>(R.id.MAIN_TextView_TaxRate).performClick(); idle()
        d = dlg(); val n = find(d.window!!.decorView, ListView::class.java)[0].adapter.count
        clickRow(d, n - 1)
        d = dlg(); val et = find(d.window!!.decorView, EditText::class.java)[0]
        assertEquals("0", et.text.toString()); et.setText("8.7")
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertEquals(870, item(a).taxRate)
        assertEquals("8.70%", a.findViewById<TextView>(R.id.MAIN_TextView_TaxRate).text.toString())
        // tax chooser first entry
        a.findViewById<View>(R.id.MAIN_TextView_TaxRate).performClick(); idle(); clickRow(dlg(), 0)
        println("tax after row0: " + item(a).taxRate)
        // J5 discount rate dialog; cancel then set 12.5 ; invalid 101
        a.findViewById<View>(R.id.MAIN_TextView_DiscountRate).performClick(); idle()
        d = dlg(); find(d.window!!.decorView, EditText::class.java)[0].setText("101")
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertTrue(d.isShowing)
        find(d.window!!.decorView, EditText::class.java)[0].setText("12.5")
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertEquals(1250, item(a).discountRate)
        // J7 discount rounding -> row 0
        a.findViewById<View>(R.id.MAIN_Button_DiscountRate_Rounding).performClick(); idle(); clickRow(dlg(), 0)
        assertEquals(0, item(a).discountRounding)
        println("rate kept: " + item(a).taxRate + " rounding button " + a.findViewById<Button>(R.id.MAIN_Button_DiscountRate_Rounding).text)
        // J9 tax settings: toggle calc, choose rounding 2, set
        val calc0 = item(a).taxCalculation
        a.findViewById<View>(R.id.MAIN_Button_TaxRate_Setting).performClick(); idle()
        clickRow(dlg(), 1)
        clickRow(dlg(), 0)   // opens rounding chooser
        clickRow(dlg(), 2)   // rounding down -> reopens helper
        assertEquals(2, item(a).taxRounding)
        d = dlg(); println("helper title/rows ok"); d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        println("calc0=$calc0 now=" + item(a).taxCalculation + " rounding=" + item(a).taxRounding)
        a.findViewById<View>(R.id.MAIN_Button_TaxRate_Setting).performClick(); idle()
        clickRow(dlg(), 1); dlg().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertEquals(if (calc0 == 0) 1 else 0, item(a).taxCalculation)
        // J11 quantity
        a.findViewById<View>(R.id.MAIN_TextView_Quantity).performClick(); idle()
        d = dlg(); val bs = find(d.window!!.decorView, Button::class.java).filter { it.text == "+" || it.text == "-" }
        bs.first { it.text == "+" }.performClick(); bs.first { it.text == "+" }.performClick(); bs.first { it.text == "-" }.performClick()
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertEquals(2, item(a).quantity)
        a.findViewById<View>(R.id.MAIN_TextView_Quantity).performClick(); idle()
        d = dlg(); find(d.window!!.decorView, EditText::class.java)[0].setText("1000")
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle(); assertTrue(d.isShowing)
        println("qty err shown: " + find(d.window!!.decorView, TextView::class.java).map { it.text }.filter { it.isNotEmpty() })
        d.cancel(); idle()
        println("total " + a.findViewById<TextView>(R.id.MAIN_TextView_TaxedDiscountPrice).text)
        // J15 save to recent (3)
        a.findViewById<View>(R.id.MAIN_Button_Operation).performClick(); idle()
        clickRow(dlg(), 3)
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        println("toast: " + ShadowToast.getTextOfLatestToast())
        // save to list 0 with list name
        item(a).listName = "Shop"
        a.findViewById<View>(R.id.MAIN_Button_Operation).performClick(); idle(); clickRow(dlg(), 0)
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        println("toast2: " + ShadowToast.getTextOfLatestToast())
        a.findViewById<View>(R.id.MAIN_Button_Operation).performClick(); idle(); clickRow(dlg(), 0)
        waitFor { ShadowDialog.getLatestDialog() !is app.ui.ProgressDialogHelper && ShadowDialog.getLatestDialog().isShowing || !ShadowDialog.getLatestDialog().isShowing }
        println("after 2nd save latest: " + ShadowDialog.getLatestDialog().javaClass.name + " toast " + ShadowToast.getTextOfLatestToast())
        // J18 copy/paste on price
        a.findViewById<View>(R.id.MAIN_TextView_RegularPrice).performLongClick(); idle(); clickRow(dlg(), 0)
        a.findViewById<View>(R.id.MAIN_TextView_DiscountAmount).performLongClick(); idle(); clickRow(dlg(), 1)
        println("discount after paste: " + item(a).discountAmount + " price " + item(a).price)
    }
}
