/*
 * Shows one producer order's details and runs the actions allowed for its status. initData reads
 * the order id from the launching intent and posts message 1 to the handler. Every network call
 * starts from a handler message to GetDataHelper, and each result comes back to onDataSuccess or
 * onDataError under the same request type number. A successful detail load stores the order in
 * detailed, which setData renders and which the click handlers read later, so those handlers
 * depend on a detail load having succeeded. Closing an order chains a reason request, a picker
 * dialog and a cancellation request. Child screens started with request code 257 trigger a reload
 * and set isRefresh, so the calling screen is told to refresh.
 */
package com.torlatec.producer.core.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.torlatec.annotations.ViewUtils;
import com.torlatec.annotations.annotation.ContentView;
import com.torlatec.annotations.annotation.ViewInject;
import com.torlatec.annotations.annotation.event.OnClick;
import com.torlatec.producer.BaseApplication;
import com.torlatec.producer.R;
import com.torlatec.producer.adapter.OrderProductAdapter;
import com.torlatec.producer.bean.OrderDetailed;
import com.torlatec.producer.bean.OrderProduct;
import com.torlatec.producer.bean.Post;
import com.torlatec.producer.bean.Reason;
import com.torlatec.producer.bean.Shipment;
import com.torlatec.producer.interfaces.DataCallBack;
import com.torlatec.producer.util.ActivityHelper;
import com.torlatec.producer.util.CommonHelper;
import com.torlatec.producer.util.LoadingDialog;
import com.torlatec.producer.util.ToastUtil;
import com.torlatec.producer.util.UserHelper;
import com.torlatec.producer.view.BaseLayout;
import com.torlatec.producer.view.ListViewForScrollView;
import com.torlatec.producer.volley.GetDataHelper;
import com.torlatec.producer.volley.RequestManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单详情
 */
@ContentView(R.layout.activity_order_detailed)
public class OrderDetailedActivity extends BaseActivity implements DataCallBack,
		BaseLayout.ClickListener, PullToRefreshBase.OnRefreshListener<ScrollView> {

	@ViewInject(R.id.scrollView)
	PullToRefreshScrollView scrollView;// 刷新

	@ViewInject(R.id.title)
	TextView title;// 标题

	@ViewInject(R.id.linearLayout)
	LinearLayout linearLayout;// 底部操作

	@ViewInject(R.id.linearLayout1)
	LinearLayout linearLayout1;

	@ViewInject(R.id.pay_linearLayout)
	LinearLayout pay_linearLayout;// 支付状态

	@ViewInject(R.id.send_linearLayout)
	LinearLayout send_linearLayout;// 发货状态

	@ViewInject(R.id.receive_linearLayout)
	LinearLayout receive_linearLayout;// 收货状态

	@ViewInject(R.id.order_state)
	TextView order_state;// 订单状态

	@ViewInject(R.id.order_account)
	TextView order_account;

	@ViewInject(R.id.order_amount)
	TextView order_amount;// 订单金额

	@ViewInject(R.id.refund)
	LinearLayout refund;// 自动处理时间信息

	@ViewInject(R.id.consignee)
	TextView consignee;// 收货人

	@ViewInject(R.id.mobile)
	TextView mobile;// 电话

	@ViewInject(R.id.address)
	TextView address;// 地址

	@ViewInject(R.id.buyer_message)
	TextView buyer_message;// 买家留言

	@ViewInject(R.id.express)
	LinearLayout express;// 物流信息

	@ViewInject(R.id.original_amount)
	TextView original_amount;// 原价

	@ViewInject(R.id.freight)
	TextView freight;// 运费

	@ViewInject(R.id.actual_payment)
	TextView actual_payment;// 实付款

	@ViewInject(R.id.order_sn)
	TextView order_sn;// 订单编号

	@ViewInject(R.id.order_time)
	TextView order_time;// 下单时间

	@ViewInject(R.id.pay_time)
	TextView pay_time;// 付款时间

	@ViewInject(R.id.send_time)
	TextView send_time;// 发货时间

	@ViewInject(R.id.receive_time)
	TextView receive_time;// 收货时间

	@ViewInject(R.id.refund_time)
	TextView refund_time;// 自动关闭/收货/退款时间

	@ViewInject(R.id.express_info)
	TextView express_info;// 物流信息

	@ViewInject(R.id.express_name)
	TextView express_name;// 快递公司

	@ViewInject(R.id.express_sn)
	TextView express_sn;// 快递单号

	@ViewInject(R.id.express_track)
	TextView express_track;// 快递轨迹

	@ViewInject(R.id.operate_left)
	TextView operate_left;// 操作左侧按钮

	@ViewInject(R.id.operate_right)
	TextView operate_right;// 操作右侧按钮

	@ViewInject(R.id.listView)
	ListViewForScrollView listView;// 订单商品

	private OrderProductAdapter adapter;// 订单商品适配器

	private List<OrderProduct> list;// 订单商品列表

	@ViewInject(R.id.baseLayout)
	BaseLayout baseLayout;// 基本布局

	// 订单详情接口
	private final String ORDERDETAILED = "http://api.orders.example/order/producer/details/";

	// 关闭交易接口
	private final String CANCELLATION = "http://api.orders.example/order/cancellation/";

	// 交易关闭原因
	private final String REASON = "http://api.orders.example/order/reason";

	// 快递信息重定向路径
	private final String SHIPMENTS = "http://app.orders.example/shipments/query/";

	// 快递信息
	private final String SHIPMENT = "http://app.orders.example/shipments/api/";

	/**
	 * Replaced on every successful type 264 result. setData, the click handlers and handler
	 * message 5 all read the latest value.
	 */
	private OrderDetailed detailed;// 订单详情

	private String order_id;// 订单id

	private String order_status;// 订单状态

	private String factory_id;// 工厂id

	/**
	 * Set by the reason picker in showReason just before message 3 is sent, and read when that
	 * message builds the cancellation body.
	 */
	private String reason;// 交易关闭原因

	/**
	 * Starts false and becomes true only after a child screen returns RESULT_OK. backClick then
	 * passes RESULT_OK back to the caller.
	 */
	private boolean isRefresh;// 是否需要刷新上个界面数据

	/**
	 * The handler is created with the activity, on the main thread, so handleMessage runs there.
	 * Messages 1 and 4 both fetch the detail under type 264: 1 serves the first load, retries and
	 * reloads without the loading dialog, and 4 serves pull-to-refresh with it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 获取订单详情
				GetDataHelper.getData(OrderDetailedActivity.this,
						264, false, ORDERDETAILED
								+ factory_id + "/" + order_id,
						OrderDetailedActivity.this);

				break;
			case 2:// 交易关闭原因
				GetDataHelper.getData(OrderDetailedActivity.this,
						265, true, REASON,
						OrderDetailedActivity.this);

				LoadingDialog.showLoading(OrderDetailedActivity.this, null);
				break;
			case 3:// 交易关闭
				Map<String, String> map = new HashMap<String, String>();
				map.put("factory_id", UserHelper.init(OrderDetailedActivity.this).getUserInfo().getFactory_id());
				map.put("reason", reason);
				// Posts the current user's factory id and the picked reason. The reply arrives as
				// type 257, which onDataSuccess treats as the order being closed.
				GetDataHelper.getData(OrderDetailedActivity.this,
						257, true, CANCELLATION
								+ order_id, map, OrderDetailedActivity.this);

				LoadingDialog.showLoading(OrderDetailedActivity.this, null);
				break;

			case 4:// 刷新
				GetDataHelper.getData(OrderDetailedActivity.this,
						264, true, ORDERDETAILED
								+ factory_id + "/" + order_id,
						OrderDetailedActivity.this);

				LoadingDialog.showLoading(OrderDetailedActivity.this, null);
				break;

			case 5://物流追踪
				// Sent only from onDataSuccess after detailed is set and its invoice number is
				// non-empty, so the tracking URL is built from the loaded order's shipping code
				// and invoice number.
				GetDataHelper.getData(OrderDetailedActivity.this,
						772, false, SHIPMENT
								+ detailed.getShipping_code() + "/"
								+ detailed.getInvoice_no(),
						OrderDetailedActivity.this);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Filled by a type 265 result. Its close_reason string is pipe-separated and becomes the
	 * picker items in showReason.
	 */
	private Reason closeReasons;// 关闭交易的原因

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 将此activity添加到管理栈
		BaseApplication.getInstance().addActivity(this);
		// initData uses the injected views, so it must run after inject.
		ViewUtils.inject(this);

		initData();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Asks RequestManager to cancel the requests started for this activity, so their callbacks
		// are not expected after the screen stops.
		RequestManager.cancelAll(this);
	}

	@Override
	public void initData() {
		// Read once here. Both detail URL forms in the handler append it before the order id.
		factory_id = UserHelper.init(this).getUserInfo().getFactory_id();
		title.setText("订单详情");

		isRefresh = false;

		// The launcher must pass a bundle extra named bundle that holds order_id. chatClick reads
		// shop_name from the same bundle later.
		order_id = getIntent().getBundleExtra("bundle").getString("order_id");

		// Only a pull from the top is allowed, and scrolling is locked while a refresh runs.
		// onRefresh checks the same mode before reloading.
		scrollView.setScrollingWhileRefreshingEnabled(false);
		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		scrollView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		scrollView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"正在刷新");
		scrollView.getLoadingLayoutProxy(true, false).setReleaseLabel(
				"释放立即刷新");
		scrollView.setOnRefreshListener(this);

		// The adapter shares this list. setData refills it in place and then notifies the adapter,
		// so the adapter keeps the same list reference.
		list = new ArrayList<OrderProduct>();
		adapter = new OrderProductAdapter(this);
		adapter.setList(list);
		listView.setAdapter(adapter);

		baseLayout.setListener(this);

		// First load. It goes through message 1, so no loading dialog appears; the detail result
		// decides between content, empty and error states.
		handler.sendEmptyMessage(1);
	}

	public void setData() {
		// A result with an empty order id counts as no order and shows the empty state instead of
		// the fields.
		if (TextUtils.isEmpty(detailed.getOrder_id())) {
			baseLayout.showEmpty();
		} else {
			baseLayout.showContent();

			// setData runs again on every reload, so all sections go back to a known baseline
			// first. Otherwise sections shown for the previous status would stay visible after the
			// status changes.
			linearLayout.setVisibility(View.VISIBLE);
			linearLayout1.setVisibility(View.VISIBLE);
			operate_left.setVisibility(View.VISIBLE);
			operate_right.setVisibility(View.VISIBLE);
			refund.setVisibility(View.GONE);
			pay_linearLayout.setVisibility(View.GONE);
			send_linearLayout.setVisibility(View.GONE);
			receive_linearLayout.setVisibility(View.GONE);
			original_amount.setVisibility(View.GONE);
			express_info.setVisibility(View.GONE);
			express.setVisibility(View.GONE);

			order_account.setText(detailed.getAccount());
			// Both the header amount and the actual payment show total_amount. The original price
			// appears only when is_changed is "1".
			order_amount.setText("￥" + detailed.getTotal_amount());

			consignee.setText(detailed.getConsignee());
			mobile.setText(detailed.getMobile());
			// Region and address are joined with no separator.
			address.setText(detailed.getRegion() + detailed.getAddress());
			if (TextUtils.isEmpty(detailed.getMessage())) {
				buyer_message.setText("无");
			} else {
				buyer_message.setText(detailed.getMessage());
			}

			freight.setText("￥" + detailed.getShipping_fee());
			actual_payment.setText("￥" + detailed.getTotal_amount());

			list.clear();
			// Clearing and then adding replaces the rows from the previous load rather than
			// appending to them.
			list.addAll(detailed.getList());
			adapter.notifyDataSetChanged();

			if ("1".equals(detailed.getIs_changed())) {
				original_amount.setText("原价：￥" + detailed.getOriginal_amount());
				original_amount.setVisibility(View.VISIBLE);
			}

			order_sn.setText(detailed.getOrder_sn());
			// Timestamps arrive as seconds and are multiplied by 1000 to get the milliseconds Date
			// expects. For example, "60" becomes 60000 ms, one minute after the epoch.
			order_time.setText(CommonHelper.with().formatDate(new Date(
					Long.parseLong(detailed.getCreate_time()) * 1000),
					"yyyy-MM-dd  HH:mm:ss"));

			// Kept in a field for this branch chain. The click handlers compare
			// detailed.getOrder_status() directly instead.
			order_status = detailed.getOrder_status();

			// Status "1" keeps both buttons. Statuses 2, 3, 4 and 6 hide the left button and its
			// container and relabel the right one. Statuses 5, 7 and any unknown value hide the
			// whole action bar.
			if (order_status.equals("1")) {// 等待买家付款
				operate_left.setText("关闭订单");
				operate_right.setText("修改金额");
				order_state.setText("等待买家付款");

				refund.setVisibility(View.VISIBLE);
				refund_time.setText(CommonHelper.with().formatDate(
						new Date(Long.parseLong(detailed.getSys_close_time())
								* 1000), "yyyy-MM-dd  HH:mm:ss")
						+ "    自动关闭");
			} else if (order_status.equals("2")) {// 等待卖家发货
				operate_left.setVisibility(View.GONE);
				linearLayout1.setVisibility(View.GONE);
				operate_right.setText("发货");

				pay_linearLayout.setVisibility(View.VISIBLE);
				pay_time.setText(CommonHelper
						.with()
						.formatDate(
								new Date(Long.parseLong(detailed
										.getPayment_time()) * 1000),
								"yyyy-MM-dd  HH:mm:ss"));
				order_state.setText("等待卖家发货");
			} else if (order_status.equals("3")) {// 等待买家收货
				operate_left.setVisibility(View.GONE);
				linearLayout1.setVisibility(View.GONE);
				operate_right.setText("查看物流");

				express_info.setVisibility(View.VISIBLE);
				express.setVisibility(View.VISIBLE);
				express_sn.setText(detailed.getInvoice_no());
				express_name.setText(detailed.getShipping_name());

				pay_linearLayout.setVisibility(View.VISIBLE);
				pay_time.setText(CommonHelper
						.with()
						.formatDate(
								new Date(Long.parseLong(detailed
										.getPayment_time()) * 1000),
								"yyyy-MM-dd  HH:mm:ss"));

				send_linearLayout.setVisibility(View.VISIBLE);
				send_time.setText(CommonHelper
						.with()
						.formatDate(
								new Date(Long.parseLong(detailed
										.getShipping_time()) * 1000),
								"yyyy-MM-dd  HH:mm:ss"));

				refund.setVisibility(View.VISIBLE);
				refund_time.setText(CommonHelper
						.with()
						.formatDate(
								new Date(Long.parseLong(detailed
										.getSys_receipt_time()) * 1000),
								"yyyy-MM-dd  HH:mm:ss") + "    自动收货");
				order_state.setText("等待买家收货");
			} else if (order_status.equals("4")) {// 买家申请退款
				operate_left.setVisibility(View.GONE);
				linearLayout1.setVisibility(View.GONE);
				operate_right.setText("退款详情");

				pay_linearLayout.setVisibility(View.VISIBLE);
				pay_time.setText(CommonHelper
						.with()
						.formatDate(
								new Date(Long.parseLong(detailed
										.getPayment_time()) * 1000),
								"yyyy-MM-dd  HH:mm:ss"));

				refund.setVisibility(View.GONE);
				refund_time.setText(CommonHelper
						.with()
						.formatDate(
								new Date(Long.parseLong(detailed
										.getSys_refund_time()) * 1000),
								"yyyy-MM-dd  HH:mm:ss") + "    自动退款");

				order_state.setText("买家申请退款");
			} else if (order_status.equals("5")) {// 无效订单
				linearLayout.setVisibility(View.GONE);

				order_state.setText("无效订单");
			} else if (order_status.equals("6")) {// 已确认收货
				operate_left.setVisibility(View.GONE);
				linearLayout1.setVisibility(View.GONE);
				operate_right.setText("查看物流");

				express_info.setVisibility(View.VISIBLE);
				express.setVisibility(View.VISIBLE);
				express_sn.setText(detailed.getInvoice_no());
				express_name.setText(detailed.getShipping_name());

				pay_linearLayout.setVisibility(View.VISIBLE);
				pay_time.setText(CommonHelper
						.with()
						.formatDate(
								new Date(Long.parseLong(detailed
										.getPayment_time()) * 1000),
								"yyyy-MM-dd  HH:mm:ss"));

				send_linearLayout.setVisibility(View.VISIBLE);
				send_time.setText(CommonHelper
						.with()
						.formatDate(
								new Date(Long.parseLong(detailed
										.getShipping_time()) * 1000),
								"yyyy-MM-dd  HH:mm:ss"));

				receive_linearLayout.setVisibility(View.VISIBLE);
				receive_time.setText(CommonHelper.with().formatDate(
						new Date(Long.parseLong(detailed.getReceipt_time())
								* 1000), "yyyy-MM-dd  HH:mm:ss"));

				order_state.setText("已确认收货");
			} else if (order_status.equals("7")) {// 取消订单
				linearLayout.setVisibility(View.GONE);

				order_state.setText("取消订单");
			} else {// 其它，未知订单
				linearLayout.setVisibility(View.GONE);

				order_state.setText("未知状态，请联系客服");
			}
		}
	}

	/**
	 * 显示交易关闭原因
	 */
	public void showReason() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// split takes a regex, so the pipe must be escaped; an unescaped "|" would split the
		// string into single characters. For example, "a|b|c" gives three items, and tapping
		// which=1 picks "b".
		final String[] items = closeReasons.getClose_reason().split("\\|");

		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The reason is stored in a field because message 3 reads it from there, not from
				// the dialog.
				reason = items[which];

				// Removing any pending message 3 first means several quick taps queue only one
				// cancellation.
				handler.removeMessages(3);
				handler.sendEmptyMessage(3);

				dialog.cancel();
			}
		});

		// Only dismisses the dialog, so no cancellation request is sent.
		builder.setPositiveButton("取消 ", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Making the title focusable and requesting focus on every resume puts focus on the title
		// rather than on another view in the layout.
		title.setFocusable(true);
		title.setFocusableInTouchMode(true);
		title.requestFocus();
	}

	@Override
	public void onBackPressed() {
		// Sends the hardware back key through the same path as the back button, so RESULT_OK is
		// still reported when isRefresh is set.
		backClick(null);
	}

	@OnClick(R.id.back)
	public void backClick(View view) {
		// The caller sees RESULT_OK only if a child screen reported a change during this visit.
		if (isRefresh) {
			setResult(RESULT_OK);
		}

		finish();
	}

	@OnClick(R.id.call)
	public void callClick(View view) {
		if (TextUtils.isEmpty(detailed.getMobile())) {
			ToastUtil.show(this, "抱歉,暂无客户电话");
		} else {
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
			Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + detailed.getMobile()));
			phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(phoneIntent);
		}
	}

	@OnClick(R.id.chat)
	public void chatClick(View view) {
		Bundle bundle = new Bundle();
		bundle.putString("shop_id", detailed.getShop_id());
		// shop_id comes from the loaded order, while shop_name comes from the launching intent's
		// bundle.
		bundle.putString("shop_name", getIntent().getBundleExtra("bundle")
				.getString("shop_name"));
		ActivityHelper.init(this).startActivity(ChatActivity.class, bundle);
	}

	@OnClick(R.id.operate_left)
	public void operateLeftClick(View view) {
		// The left button is visible only for status "1", and only that status starts the close
		// flow by requesting reasons.
		if ("1".equals(detailed.getOrder_status())) {
			handler.sendEmptyMessage(2);
		}
	}

	@OnClick(R.id.operate_right)
	public void operateRightClick(View view) {
		Bundle bundle = new Bundle();
		// Amount editing and shipping both use request code 257, so onActivityResult handles both
		// with one case.
		if ("1".equals(detailed.getOrder_status())) {// 修改金额
			bundle.putString("order_id", detailed.getOrder_id());
			bundle.putString("total_amount", detailed.getTotal_amount());
			bundle.putString("shipping_fee", detailed.getShipping_fee());
			ActivityHelper.init(OrderDetailedActivity.this).startActivityForResult(
					ModifyMoneyActivity.class, bundle,
					257);
		} else if ("2".equals(detailed.getOrder_status())) {// 发货
			bundle.putString("order_id", detailed.getOrder_id());
			ActivityHelper.init(OrderDetailedActivity.this).startActivityForResult(
					DeliverGoodsActivity.class, bundle,
					257);
		} else if ("3".equals(detailed.getOrder_status())
				|| "6".equals(detailed.getOrder_status())) {// 查看物流
			// Statuses 3 and 6 are the ones where setData shows the express section. The web page
			// URL uses the shipping code and invoice number in the same shape as the tracking API
			// path.
			bundle.putString("title", "物流查询");
			bundle.putString(
					"url",
					SHIPMENTS + detailed.getShipping_code() + "/"
							+ detailed.getInvoice_no());
			ActivityHelper.init(OrderDetailedActivity.this).startActivity(
					WebActivity.class, bundle);
		} else if ("4".equals(detailed.getOrder_status())) {// 退款详情
			bundle.putString("order_sn", detailed.getOrder_sn());
			ActivityHelper.init(OrderDetailedActivity.this).startActivity(
					RefundActivity.class, bundle);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Only PULL_FROM_START is configured in initData, so this check accepts every refresh the
		// view can start.
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			handler.sendEmptyMessage(4);
		}
	}

	@Override
	public void onErrorClick() {
		// Retries through message 1, which shows no dialog, so the base layout shows its own
		// loading state while the request runs.
		handler.sendEmptyMessage(1);
		baseLayout.showLoading();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A child screen that returns without RESULT_OK causes no reload.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 257:// 修改金额或发货后刷新
				isRefresh = true;
				// The reload goes through message 1, the same no-dialog path as the first load.
				handler.sendEmptyMessage(1);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onDataSuccess(int type, int isNetwork, Object object) {
		switch (type) {
		case 264:// 订单详情
			// Ends the pull-to-refresh indicator on every detail result, including the first load,
			// where no refresh was started.
			scrollView.onRefreshComplete();

			if (object instanceof OrderDetailed) {
				detailed = (OrderDetailed) object;
				setData();// 显示数据
				
				// 物流追踪
				if(isNetwork == 1 && !TextUtils.isEmpty(detailed.getInvoice_no())){
					handler.sendEmptyMessage(5);
				}
			} else {
				baseLayout.showError();
			}
			break;
		case 265:// 关闭交易原因
			if (object instanceof Reason) {
				closeReasons = (Reason) object;
				// The picker opens only after the reasons arrive, so closeReasons is always set
				// when showReason reads it.
				showReason();
			} else {
				// Any other result object is passed to ToastUtil.show instead of opening the
				// picker.
				ToastUtil.show(OrderDetailedActivity.this, object);
			}
			break;
		case 257:// 关闭交易
			if (object instanceof Post) {
				// A successful close ends the screen at once with RESULT_OK, so the caller
				// refreshes its list without any reload happening here.
				setResult(RESULT_OK);
				finish();
			} else {
				ToastUtil.show(OrderDetailedActivity.this, object);
			}
			break;
		case 772:// 物流追踪
			if (object instanceof Shipment) {
				Shipment shipment = (Shipment) object;
				// A non-Shipment result leaves the track text unchanged and shows nothing.
				express_track.setText(shipment.getContext());
			}
			break;
		default:
			break;
		}

		// Runs for every type, including those that never opened the dialog, so each loading
		// dialog shown by messages 2, 3 and 4 is closed here.
		LoadingDialog.closeLoading();
	}

	@Override
	public void onDataError(int type, String message) {
		LoadingDialog.closeLoading();
		// Only a failed detail request changes the layout. Failures of other types only close the
		// dialog.
		if (type == 264) {
			scrollView.onRefreshComplete();
			baseLayout.showError();
		}
	}

}
