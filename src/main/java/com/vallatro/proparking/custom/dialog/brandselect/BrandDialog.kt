/*
 * Shows a full-screen brand picker that loads the brand list, groups brands into runs that share a
 * first letter, and shows them in a list with sticky letter headers and a letter side bar. Tapping
 * a brand passes its Chinese name and id to the constructor callback and closes the dialog.
 * onCreate wires the views, onShow fetches the data unless a result is already held, and detaching
 * cancels a fetch that is still running. The side bar jumps to a header position recorded while
 * the list is built.
 */
package com.vallatro.proparking.custom.dialog.brandselect

import android.content.Context
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lxj.xpopup.impl.FullScreenPopupView
import com.vallatro.proparking.R
import com.vallatro.proparking.model.CodeRepository
import com.vallatro.proparking.model.bean.XWCList
import com.vallatro.proparking.utils.CommonUtils
import com.vallatro.proparking.utils.StatusbarUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class BrandDialog(
    context: Context, brandSelect: (Pair<String, String>) -> Unit
) : FullScreenPopupView(context), CoroutineScope by MainScope() {

    /**
     * Once assigned, even with a non-zero result code, later shows skip the fetch.
     */
    private lateinit var brandResult: XWCList<BrandItem>

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_brand
    }

    /**
     * Maps each header letter to its adapter position. Insertion order keeps the side-bar letters
     * in list order, and a letter seen again in a later run keeps its first slot but points at the
     * later header.
     */
    private val titleWithPos = LinkedHashMap<String, Int>()

    /**
     * Rows are either BrandTitle headers or BrandItem entries, told apart by item type and cast to
     * match in convert.
     */
    private val mAdapter =
        object : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(null) {
            init {
                addItemType(TITLE, R.layout.item_brand_title)
                addItemType(COMMON, R.layout.item_brand_common)
            }

            override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
                when (helper.itemViewType) {
                    TITLE -> {
                        val title = item as BrandTitle
                        helper.setText(R.id.title, title.title)
                    }
                    COMMON -> {
                        val common = item as BrandItem
                        CommonUtils.loadImg(
                            common.logo,
                            helper.getView<ImageView>(R.id.img)
                        )
                        helper.setText(R.id.name, common.zhName)
                    }
                }
            }

        }.apply {
            val mAdapter = this
            // Only brand rows react; taps on headers are ignored.
            setOnItemClickListener { adapter, view, position ->
                val item = mAdapter.getItem(position)
                if (item != null) {
                    if (item.itemType == COMMON) {
                        val brand = item as BrandItem
                        // Sends the pair (Chinese name, brand id) to the caller before closing.
                        brandSelect.invoke(brand.zhName to brand.brandid)
                        dismiss()
                    }
                }
            }
        }

    override fun onCreate() {
        super.onCreate()
        StatusbarUtil.setTitlePadding(context, findViewById<ConstraintLayout>(R.id.navigation))
        val rv = findViewById<RecyclerView>(R.id.rv)
        rv.adapter = mAdapter
        rv.layoutManager = LinearLayoutManager(rv.context)
        // The sticky-header decoration calls this lambda to ask whether a given adapter position
        // holds a header.
        rv.addItemDecoration(StickyHeader<MultiItemEntity>(isTitle = {
            val item = mAdapter.getItem(it)
            item!!.itemType == TITLE
        }))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { dismiss() }
        // Scrolls so the tapped letter's header sits at the top; the letter must be one recorded
        // in titleWithPos.
        findViewById<LetterSideBar>(R.id.slide_bar).setListener {
            val position = titleWithPos[it]
            val layoutManager = findViewById<RecyclerView>(R.id.rv).layoutManager
            (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position!!, 0)
        }
    }

    override fun onShow() {
        super.onShow()
        // A failed or cancelled fetch leaves brandResult unset, so the next show tries again.
        if (this::brandResult.isInitialized) return
        // Runs on the MainScope dispatcher, so the adapter and side bar are updated on the main
        // thread after the suspending call returns.
        launch {
            try {
                brandResult = CodeRepository.instance.getBrandList()
                // Only a zero result code fills the list; any other code leaves it empty.
                if (brandResult.result == 0) {
                    val result = ArrayList<MultiItemEntity>()
                    // An empty list returns before any header or letter is added.
                    val data = brandResult.data!!
                    if (data.isEmpty()) return@launch
                    // A letter header is inserted before each run of brands sharing the same first pinyin letter
                    val firstLetter = data[0].pyName.first().uppercaseChar().toString()
                    result.add(BrandTitle(firstLetter))
                    titleWithPos[firstLetter] = result.size - 1
                    // Example: pyNames aodi, baoma, benchi give the rows [A, aodi, B, baoma,
                    // benchi] and titleWithPos {A=0, B=2}.
                    for (index in data.indices) {
                        result.add(data[index])
                        // Each brand is compared with the next one, and a header is added after it
                        // whenever the uppercased first letter changes.
                        if (index != data.size - 1) {
                            val nextLetter = data[index + 1].pyName.first().uppercaseChar().toString()
                            if (nextLetter != data[index].pyName.first().uppercaseChar().toString()) {
                                result.add(BrandTitle(nextLetter))
                                titleWithPos[nextLetter] = result.size - 1
                            }
                        }
                    }
                    mAdapter.run {
                        replaceData(result)
                    }
                    // Letters reach the side bar in the map's insertion order.
                    val list = ArrayList<String>()
                    for (entry in titleWithPos) {
                        list.add(entry.key)
                    }
                    findViewById<LetterSideBar>(R.id.slide_bar).setLetters(list)
                }
            } catch (e: Exception) {
                // Any failure is only logged, including an empty pyName making first() throw.
                e.printStackTrace()
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only the running fetch is cancelled; the scope stays open, so the next show fetches again.
        coroutineContext.cancelChildren()
    }

}
