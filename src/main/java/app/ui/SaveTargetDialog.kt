/*
 * Shows every save-target entry as soon as the dialog is constructed. Tapping an entry passes its
 * index to MainActivity.startDataOperation and then closes the dialog. The cancel button and a
 * cancel event only close it and report nothing.
 */
package app.ui

import android.content.Context
import android.content.DialogInterface
import com.telbedor.quickshoppingcalculator.MainActivity
import com.telbedor.quickshoppingcalculator.R

/**
 * 保存操作対象選択ダイアログ。選択結果は MainActivity へ反映。
 */
class SaveTargetDialog(pContext: Context, pSelectedSaveTarget: PlainMarker) : BaseAlertDialog(pContext) {
    // 選択結果反映先
    private val target: PlainMarker = pSelectedSaveTarget

    init {
        // 表示項目
        val items: ArrayList<String?> = ArrayList<String?>()
        val s = hostContext.resources.getStringArray(R.array.dialog_save_target_list)
        // All entries are listed, so the index received in onTargetClick is the position in
        // dialog_save_target_list.
        for (value in s) items.add(value)

        // 選択時のリスナ
        val listener = ItemClickListener(this, 3)

        // 表示
        setTitle(hostContext.resources.getString(R.string.dialog_save_target_title))
        setButton(
            DialogInterface.BUTTON_POSITIVE,
            hostContext.resources.getString(android.R.string.cancel),
            ClickDispatcher(this, 5)
        )
        setOnCancelListener(CancelDispatcher(this, 9))
        setView(createListView(items, listener))
        show()
    }

    /**
     * ダイアログ キャンセルボタン押下処理。
     */
    fun onCancelClick() {
        // 選択無 - キャンセル
        dismiss()
    }

    /**
     * The cast requires the PlainMarker given to the constructor to be a MainActivity; any other
     * implementation makes this call throw ClassCastException.
     */
    fun onTargetClick(which: Int) {
        // 選択 - 操作実施
        (target as MainActivity).startDataOperation(which)
        dismiss()
    }

    /**
     * ダイアログ CANCEL 時の処理。
     */
    fun onCancelled() {
        // 選択無 - CANCEL
        this.dismiss()
    }

    // Java-visible entry points for the dispatchers (ItemClickListener 3, ClickDispatcher 5,
    // CancelDispatcher 4/9, NoOpDialogClickListener, ActionClickListener).
    companion object {
        const val NO_ACTION: Int = 0

        /**
         * Static entry point that forwards to the instance method.
         */
        @JvmStatic
        fun onTargetClick(dialog: SaveTargetDialog, which: Int) = dialog.onTargetClick(which)

        @JvmStatic
        fun onCancelClick(dialog: SaveTargetDialog) = dialog.onCancelClick()

        @JvmStatic
        fun onCancelled(dialog: SaveTargetDialog) = dialog.onCancelled()
    }
}
