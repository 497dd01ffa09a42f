/*
 * Shows the user's orders that carry gift codes, switching between an empty placeholder and a list
 * as the view model's data changes. Once the view exists, two coroutines in the view lifecycle
 * scope collect the view model's flows. The loading flow shows or removes dialog 828, then resets
 * the flag through clearLoading. The order list flow toggles the two views and feeds non-empty
 * lists to the adapter. Views are looked up before collection starts, so the collectors always
 * find them set.
 */
package com.obnevio.scanner.gift

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.AppHelper
import com.obnevio.scanner.model.OrdersWithAssignGift
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class RedemptionCodeFragment: EvernoteFragment() {

    private val viewModel by viewModels<RedemptionCodeViewModel>()

    private val adapter by lazy { RedemptionCodeOrderAdapter() }

    private var emptyView: LinearLayout? = null
    private var recyclerView: RecyclerView? = null

    /**
     * Maps each loadingState value to showing or removing dialog 828. After either action it calls
     * clearLoading on the view model. A null value is ignored and does not trigger a clear.
     */
    private class DialogVisibilityCollector(
        private val fragment: RedemptionCodeFragment,
    ) : FlowCollector<Boolean?> {
        override suspend fun emit(value: Boolean?) {
            onDialogStateChanged(value)
        }

        private fun onDialogStateChanged(state: Boolean?) {
            if (state == null) {
                return
            }
            if (state) {
                fragment.betterShowDialog(828)
            } else {
                fragment.betterRemoveDialog(828)
            }
            fragment.viewModel.clearLoading()
        }
    }

    /**
     * An empty list only swaps visibility. The adapter keeps its previous rows, hidden behind the
     * INVISIBLE recycler view. A non-empty list shows the recycler view and replaces the adapter's
     * data.
     */
    private class OrderListCollector(
        private val fragment: RedemptionCodeFragment,
    ) : FlowCollector<List<OrdersWithAssignGift>> {
        override suspend fun emit(value: List<OrdersWithAssignGift>) {
            onOrdersChanged(value)
        }

        private fun onOrdersChanged(list: List<OrdersWithAssignGift>) {
            if (list.isEmpty()) {
                fragment.emptyView?.visibility = View.VISIBLE
                fragment.recyclerView?.visibility = View.INVISIBLE
            } else {
                fragment.emptyView?.visibility = View.INVISIBLE
                fragment.recyclerView?.visibility = View.VISIBLE
                fragment.adapter.setData(list)
            }
        }
    }

    private fun initData() {
        // Both collections are bound to viewLifecycleOwner. They stop when the view is destroyed,
        // and the next onViewCreated starts fresh collectors.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.loadingState.collect(DialogVisibilityCollector(this@RedemptionCodeFragment))
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.giftList.collect(OrderListCollector(this@RedemptionCodeFragment))
        }
    }

    private fun initView() {
        emptyView = view?.findViewById(R.id.iv_redemption_code_empty)
        recyclerView = view?.findViewById(R.id.recycler_view)
        recyclerView?.adapter = adapter
        // Every row except the one at adapter position 0 gets a 10dp top offset, so the gap
        // appears only between rows.
        recyclerView?.addItemDecoration(object: RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                if (parent.getChildAdapterPosition(view) != 0) {
                    outRect.top = AppHelper.dpToPx(10f)
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.yx_fragment_redemption_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run before initData so that emptyView and recyclerView are assigned when
        // the collectors first emit. Otherwise the null-safe calls in OrderListCollector would
        // silently skip the first update.
        initView()
        initData()
    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun getFragmentName(): String {
        return "RedemptionCodeFragment"
    }

}
