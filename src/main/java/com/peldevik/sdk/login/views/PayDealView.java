/*
 * Shows a paged list of bill entries for either the current month or the month before it.
 * Scrolling to the end of the list makes onScroll increase pageIndex and start a LoadBillsTask.
 * The task builds a year-month number, queries AccountService off the main thread, parses the JSON
 * and appends the rows to a BillAdapter. The loading, pageIndex, totalPages and detached fields
 * are shared between onScroll, the task and the detach callback. A spinner footer is shown while a
 * page is being fetched.
 */
package com.peldevik.sdk.login.views;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldevik.sdk.common.util.AsyncTaskCompat;
import com.peldevik.sdk.common.util.JsonUtil;
import com.peldevik.sdk.common.entity.BaseActivity;
import com.peldevik.sdk.common.entity.Response;
import com.peldevik.sdk.common.views.BaseView;
import com.peldevik.sdk.login.model.BillItem;
import com.peldevik.sdk.login.model.BillListResponse;
import com.peldevik.sdk.login.service.AccountService;
import com.peldevik.sdk.login.request.ChargeDetailRequest;
import com.peldevik.sdk.utils.ResUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PayDealView extends BaseView implements AbsListView.OnScrollListener {
    LinearLayout headView;
    ListView listView;
    BillAdapter adapter;
    /**
     * Starts at 0 and is increased before each request, so the first request asks for page 1.
     */
    int pageIndex = 0;
    /**
     * Set to 1 until a response reports the real count, so the first load is allowed.
     */
    int totalPages = 1;
    /**
     * Set by onScroll and cleared in onPostExecute, so only one page request runs at a time.
     */
    boolean loading = false;
    BaseActivity activity = null;
    /**
     * 0 for the current month, otherwise the preceding month
     */
    int monthOffset;

    LinearLayout footerView;

    public PayDealView(BaseActivity activity, int monthOffset) {
        super(activity, ResUtil.getLayoutId(activity, "slyx_pay_deal_view"));
        this.activity = activity;
        this.monthOffset = monthOffset;
        bindViews();
    }

    /**
     * bindviews
     */
    private void bindViews() {
        headView = (LinearLayout) findViewById(ResUtil.getId(activity, "slyx_paydeal_head"));
        // A fixed background colour is applied to the header row in code.
        headView.setBackgroundColor(Color.parseColor("#313133"));
        listView = (ListView) findViewById(ResUtil.getId(activity, "slyx_paydeal"));
        // The footer is attached here, before any bill adapter exists, so the first load shows the
        // spinner.
        addLoadingFooter(listView);
        listView.setOnScrollListener(this);
    }

    public void addLoadingFooter(ListView lv) {
        footerView = new LinearLayout(activity);
        footerView.setOrientation(LinearLayout.HORIZONTAL);

        ProgressBar pb = new ProgressBar(activity);
        pb.setPadding(0, 0, 15, 0);
        footerView.addView(pb, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView tv = new TextView(activity);
        tv.setText("加载中...");
        tv.setGravity(Gravity.CENTER_VERTICAL);
        footerView.addView(tv, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        footerView.setGravity(Gravity.CENTER);
        // The footer is added as not selectable, with no data object.
        lv.addFooterView(footerView, null, false);
        // Setting a null adapter lets ListView wrap its footer now, before a real BillAdapter is
        // set.
        lv.setAdapter(null);
    }

    @Override
    protected void onAttachedToWindow() {
        activity.showTitleBar(true);
        // The menu is shown with 1 for the current month and 2 for any other offset.
        if (monthOffset == 0) {
            activity.showMenuDeal(View.VISIBLE, 1);
        } else {
            activity.showMenuDeal(View.VISIBLE, 2);
        }
        super.onAttachedToWindow();
    }


    class LoadBillsTask extends AsyncTaskCompat<String> {

        @Override
        protected Object doInBackground() {
            return fetchBills();
        }

        @Override
        public Activity getOwnerActivity() {
            return activity;
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared before showBills, so a later scroll can request again even when this page
            // failed.
            loading = false;
            showBills(result);
        }

        @Override
        protected void onCancelled() {
        }

        protected String fetchBills() {
            // Example: the number is the year times 100 plus the month, six digits in all.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
            int dateInt = 0;
            if (monthOffset == 0) {
                dateInt = Integer.parseInt(sdf.format(new Date()));
            } else {
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                // Calendar handles the year change, so January moves back to December of the
                // previous year.
                cal.add(Calendar.MONTH, -1);
                dateInt = Integer.parseInt(sdf.format(cal.getTime()));
            }
            // pageIndex is read when the task runs, so it holds the value onScroll has just
            // increased.
            ChargeDetailRequest request = new ChargeDetailRequest(pageIndex, dateInt);
            return AccountService.getInstance(activity).queryChargeDetails(request);
        }

        protected void showBills(String json) {
            // Nothing is shown once the view has left the window.
            if (detached) return;
            // The JSON is parsed twice: first as a base Response to check the code, then as a
            // BillListResponse for the rows.
            Response response = JsonUtil.parse(Response.class, json);
            if (response == null || response.code != 0) {
                return;
            }
            BillListResponse billList = JsonUtil.parse(BillListResponse.class, json);
            // An empty page removes the spinner and leaves totalPages unchanged.
            if (billList == null || billList.bills == null || billList.bills.length <= 0) {
                listView.removeFooterView(footerView);
                return;
            }
            totalPages = billList.totalPages;
            List<BillItem> items = new ArrayList<BillItem>();
            for (BillItem item : billList.bills) {
                items.add(item);
            }
            // The first page creates and sets the adapter; later pages append to it.
            if (adapter != null) {
                adapter.appendItems(items);
            } else {
                adapter = new BillAdapter(items);
                listView.setAdapter(adapter);
            }
            listView.removeFooterView(footerView);
        }

    }


    boolean detached = false;

    @Override
    protected void onDetachedFromWindow() {
        activity.showTitleBar(false);
        activity.showMenuDeal(View.GONE, 0);
        detached = true;
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View arg0) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // True when the last visible row is the last item; the footer counts as an item, so with
        // only the footer visible, 0 + 1 == 1 starts the first load.
        boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount;
        if (loadMore && !loading && pageIndex < totalPages) {
            loading = true;
            pageIndex++;
            // The first load reuses the footer added in bindViews; later loads add it again,
            // because showBills removes it.
            if (pageIndex != 1) {
                listView.addFooterView(footerView);
            }
            new LoadBillsTask().execute();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }


    class BillAdapter extends BaseAdapter {

        private List<BillItem> bills;

        public BillAdapter(List<BillItem> bills) {
            this.bills = bills;
        }

        public void appendItems(List<BillItem> items) {
            for (int i = 0; i < items.size(); i++) {
                bills.add(items.get(i));
            }
            // Notifying the change makes the ListView draw the new rows.
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return bills.size();
        }

        @Override
        public Object getItem(int position) {
            return bills.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; a new one is inflated only when none is passed in.
            LinearLayout layout = (LinearLayout) convertView;
            if (layout == null) {
                layout = (LinearLayout) LayoutInflater.from(activity).inflate(
                        ResUtil.getLayoutId(activity, "slyx_pay_deal_item"), null);
            }
            TextView timeTv = (TextView) layout.findViewById(ResUtil.getId(activity, "slyx_paydeal_textView1"));
            if (bills.get(position).time == null || bills.get(position).time.length() == 0) {
                timeTv.setText("");
            } else {
                // Keeps the 11 characters at indexes 5 through 15 of the trimmed time.
                timeTv.setText(bills.get(position).time.trim().substring(5, 16));
            }

            TextView desc = (TextView) layout.findViewById(ResUtil.getId(activity,
                    "slyx_paydeal_textView2"));
            if (bills.get(position).description == null
                    || bills.get(position).description.length() == 0) {
                desc.setText("");
            } else {
                desc.setText(bills.get(position).description);
            }

            TextView charge = (TextView) layout.findViewById(ResUtil.getId(activity,
                    "slyx_paydeal_textView3"));
            // The amount is shown as received.
            charge.setText(bills.get(
                    position).amount);
            return layout;
        }

    }


}
