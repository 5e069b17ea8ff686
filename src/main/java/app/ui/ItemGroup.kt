package app.ui

class ItemGroup(list: ArrayList<Item>?) {
    var listName: String = ""
        private set
    val items: ArrayList<Item> = ArrayList()
    var headItem: Item? = null
    var specialItem: Item? = null
    // Copies of the normal items, for trial calculations that must leave the items unchanged.
    val clonedItems: ArrayList<Item>
        get() = ArrayList(items.map { it.clone() })

    init {
        // list が null の場合のガード
        list?.forEach {
            when (it.type) {
                Item.RecordTypeList -> items.add(it)
                Item.RecordTypeControlTop -> headItem = it
                Item.RecordTypeControlBottom -> specialItem = it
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
