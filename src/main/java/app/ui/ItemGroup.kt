package app.ui

class ItemGroup(list: ArrayList<app.ui.Item>?) {
    var listName: String = ""
        private set
    val items: ArrayList<app.ui.Item> = ArrayList()
    var headItem: app.ui.Item? = null
    var specialItem: app.ui.Item? = null
    // Copies of the normal items, for trial calculations that must leave the items unchanged.
    val clonedItems: ArrayList<app.ui.Item>
        get() = ArrayList(items.map { it.clone() })

    init {
        // list が null の場合のガード
        list?.forEach {
            when (it.type) {
                app.ui.Item.RecordTypeList -> items.add(it)
                app.ui.Item.RecordTypeControlTop -> headItem = it
                app.ui.Item.RecordTypeControlBottom -> specialItem = it
            }
        }

        // listName is taken from the first normal item only. It stays empty if there are none.
        if (items.size > 0) {
            listName = items[0].listName
        }

        // 固定行の表示位置を通常アイテムの後ろに設定
        if (headItem != null) {
            // Control rows are placed after the normal items, with head first. Example: 3 items
            // put head at 3 and special at 4.
            headItem!!.listPosition = items.size
            specialItem?.listPosition = items.size + 1
        } else {
            specialItem?.listPosition = items.size
        }
    }
}
