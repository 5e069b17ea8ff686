/*
 * Shows a list of operations as soon as the dialog is constructed and reports the user's choice to
 * the listener. Tapping an entry reports its index with false; the cancel button and a cancel
 * event both report -1 with true. Every path closes the dialog after reporting.
 */
package app.ui

import android.content.Context
import android.content.DialogInterface
import com.telbedor.quickshoppingcalculator.R

/**
 * リスト操作選択ダイアログ。
 *
 * @param pSelectedOperation 選択結果反映コールバック
 */
class OperationDialog(
    pContext: Context,
    detailedMode: Boolean,
    pSelectedOperation: IntBoolListener
) : BaseAlertDialog(pContext) {
    // 選択結果反映先
    private val selectedOperation: IntBoolListener = pSelectedOperation

    init {
        // 表示項目
        val items: MutableList<String> = ArrayList<String>()

        // 詳細モードなら、リスト操作メニュー全項目、通常モードなら末尾3項目をカット
        val count = hostContext.resources.getStringArray(R.array.dialog_operation_list).size
        // Outside detailed mode the last three entries are left out. With eight entries, only
        // indices 0 to 4 are shown, so a reported index still matches the full array.
        for (i in 0..<count) if (detailedMode || i < hostContext.resources.getStringArray(R.array.dialog_operation_list).size - 3)
            items.add(hostContext.resources.getStringArray(R.array.dialog_operation_list)[i])

        // 選択反映ハンドラ
        val listener = ItemClickListener(this, 2)

        // ダイアログ表示
        setTitle(hostContext.resources.getString(R.string.dialog_operation_list_title))
        // キャンセルボタン
        setButton(
            DialogInterface.BUTTON_POSITIVE,
            hostContext.resources.getString(android.R.string.cancel),
            ClickDispatcher(this, 4)
        )
        // キャンセル時の処理
        setOnCancelListener(CancelDispatcher(this, 8))
        // 選択項目表示
        setView(createListView(items, listener))
        show()
    }

    /**
     * Reports before dismissing, so the listener runs while the dialog is still showing.
     */
    fun onItemClick(which: Int) {
        // 選択として反映、ダイアログクローズ
        selectedOperation.onOperationSelected(which, false)
        dismiss()
    }

    /**
     * キャンセルボタン押下ハンドラ。
     */
    fun onCancelClick() {
        // 選択無として反映、ダイアログクローズ
        selectedOperation.onOperationSelected(-1, true)
        dismiss()
    }

    fun onCancelled() {
        // 選択無として反映、ダイアログクローズ
        selectedOperation.onOperationSelected(-1, true)
        dismiss()
    }

    // The static form ItemClickListener calls.
    companion object { @JvmStatic fun onItemClick(pDialog: OperationDialog, which: Int) = pDialog.onItemClick(which) }
}
