/*
 * Shows store vehicles as a grid of three cells per list row, opens a detail dialog on a tap, and
 * sends and handles the purchase request. Row r shows vehicles 3r, 3r+1 and 3r+2 straight from the
 * list. Confirming in the dialog calls requestBuy, which sends request 200042 through the activity
 * with this adapter's own handler, and the reply reaches handleResponse. The requesting flag is
 * set by requestBuy and cleared by handleResponse, so only one request is pending at a time. A
 * status of -300 opens a confirm dialog leading to recharge; any other status broadcasts a refresh
 * intent and toasts the server message.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsania.net.image.ImageLoader;
import com.mifeng.ui.R;
import com.alsania.data.AppConfig;
import com.alsania.data.UserInfo;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.show.bean.StoreVehicleBean;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.VIPActivity;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.ImageDisplayListener;
import com.alsania.utils.SpanUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.utils.helper.GoldHelper;
import com.alsania.view.DialogBuilder;

import java.util.HashMap;
import java.util.List;

public class VehicleAdapter extends BaseAdapter {
    /**
     * Must be a BaseActivity, because the constructor and requestBuy cast it.
     */
    private Activity activity;
    /**
     * Shown in list order, three per row; getCount treats null as empty.
     */
    private List<StoreVehicleBean> vehicles;
    /**
     * True from requestBuy until handleResponse runs. While it is set, further requestBuy calls
     * return without sending anything.
     */
    private boolean requesting;
    private ImageLoader imageLoader;
    /**
     * A third of the default display width in pixels, applied to each cell.
     */
    private int columnWidth;
    private AppConfig appConfig;

    public VehicleAdapter(Activity context, List<StoreVehicleBean> vehicles) {
        super();
        this.activity = context;
        this.vehicles = vehicles;
        imageLoader = ImageLoader.getInstance(activity);
        Display display = ((BaseActivity)activity).getWindowManager().getDefaultDisplay();
        columnWidth = display.getWidth() / 3;
        appConfig = AppConfig.getInstance();
    }

    @Override
    public int getCount() {
        // The division is in floating point, so Math.ceil rounds a partly filled row up.
        // 7 vehicles give 3 rows and 6 vehicles give 2. A null list gives 0.
        return (int)(vehicles == null ? 0:Math.ceil(vehicles.size()/3.0));
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VehicleViewHolder holder;
        View view;
        // Inflates the row and caches its views in a VehicleViewHolder tag only for a new view.
        // Recycled rows reuse the tag and keep the widths set here.
        if (convertView == null) {
            holder = new VehicleViewHolder();
            view = View.inflate(activity, R.layout.store_vehicle_list_item, null);
            holder.bgLayout = (LinearLayout) view.findViewById(R.id.store_bg);
            holder.itemLayout1 = (RelativeLayout) view
                    .findViewById(R.id.rl_store_item_layout1);
            holder.itemImage1 = (ImageView) view
                    .findViewById(R.id.iv_store_image1);
            holder.nameText1 = (TextView) view
                    .findViewById(R.id.tv_store_nane_money1);
            holder.priceText1 = (TextView) view
                    .findViewById(R.id.tv_store_nane_money_text1);
            holder.durationText1 = (TextView) view
                    .findViewById(R.id.tv_store_duration1);

            holder.itemLayout2 = (RelativeLayout) view
                    .findViewById(R.id.rl_store_item_layout2);
            holder.itemImage2 = (ImageView) view
                    .findViewById(R.id.iv_store_image2);
            holder.nameText2 = (TextView) view
                    .findViewById(R.id.tv_store_nane_money2);
            holder.priceText2 = (TextView) view
                    .findViewById(R.id.tv_store_nane_money_text2);
            holder.durationText2 = (TextView) view
                    .findViewById(R.id.tv_store_duration2);

            holder.itemLayout3 = (RelativeLayout) view
                    .findViewById(R.id.rl_store_item_layout3);
            holder.itemImage3 = (ImageView) view
                    .findViewById(R.id.iv_store_image3);
            holder.nameText3 = (TextView) view
                    .findViewById(R.id.tv_store_nane_money3);
            holder.priceText3 = (TextView) view
                    .findViewById(R.id.tv_store_nane_money_text3);
            holder.durationText3 = (TextView) view
                    .findViewById(R.id.tv_store_duration3);


            holder.itemLayout1.getLayoutParams().width = columnWidth;
            holder.itemLayout2.getLayoutParams().width = columnWidth;
            holder.itemLayout3.getLayoutParams().width = columnWidth;
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (VehicleViewHolder) view.getTag();
        }

        // Each cell shows a vehicle only if its index is within the list. Otherwise the cell is
        // set GONE so a recycled row drops the vehicle it showed before. With 7 vehicles, row 2
        // shows vehicle 6 in the first cell and hides the other two.
        if (3*position < vehicles.size()) {
            StoreVehicleBean vehicleBean = vehicles.get(3*position);
            imageLoader.displayImage(vehicleBean.getPic_url(),
                    holder.itemImage1);

            holder.priceText1.setText("" + vehicleBean.getPrice());
            holder.nameText1.setText(vehicleBean.getName());
            holder.durationText1.setText(vehicleBean.getDuration()+"天");
            // The listener keeps this vehicle so the tap opens the dialog for it.
            holder.itemLayout1.setOnClickListener(new VehicleClickListener(vehicleBean));
            holder.itemLayout1.setVisibility(View.VISIBLE);
        } else {
            holder.itemLayout1.setVisibility(View.GONE);
        }
        // Second cell, index 3*position+1, filled the same way as the first.
        if (3*position+1 < vehicles.size()) {
            StoreVehicleBean vehicleBean = vehicles.get(3*position+1);
            imageLoader.displayImage(vehicleBean.getPic_url(),
                    holder.itemImage2);

            holder.priceText2.setText("" + vehicleBean.getPrice());
            holder.nameText2.setText(vehicleBean.getName());
            holder.durationText2.setText(vehicleBean.getDuration()+"天");
            holder.itemLayout2.setOnClickListener(new VehicleClickListener(vehicleBean));
            holder.itemLayout2.setVisibility(View.VISIBLE);
        } else {
            holder.itemLayout2.setVisibility(View.GONE);
        }
        // Third cell, index 3*position+2.
        if (3*position+2 < vehicles.size()) {
            StoreVehicleBean vehicleBean = vehicles.get(3*position+2);
            imageLoader.displayImage(vehicleBean.getPic_url(),
                    holder.itemImage3);

            holder.priceText3.setText("" + vehicleBean.getPrice());
            holder.nameText3.setText(vehicleBean.getName());
            holder.durationText3.setText(vehicleBean.getDuration()+"天");
            holder.itemLayout3.setOnClickListener(new VehicleClickListener(vehicleBean));
            holder.itemLayout3.setVisibility(View.VISIBLE);
        } else {
            holder.itemLayout3.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Views of one row's three cells, stored as the row view's tag.
     */
    private class VehicleViewHolder {
        LinearLayout bgLayout;

        RelativeLayout itemLayout1;
        RelativeLayout itemLayout2;
        RelativeLayout itemLayout3;

        ImageView itemImage1;
        ImageView itemImage2;
        ImageView itemImage3;

        TextView nameText1;
        TextView priceText1;
        TextView durationText1;

        TextView nameText2;
        TextView priceText2;
        TextView durationText2;

        TextView nameText3;
        TextView priceText3;
        TextView durationText3;
    }

    /**
     * The positive action is chosen by comparing positiveText with the get_money_free string. A
     * match calls GoldHelper.openRecharge; any other text opens VIPActivity. The negative button
     * does nothing here.
     */
    private void showConfirmDialog(String content, final String positiveText,
                                   final String negativeText) {
        Utils.showCustomDialog(activity, null, content,
                negativeText,
                activity.getResources().getColor(R.color.custom_dialog_negative),
                positiveText,
                activity.getResources().getColor(R.color.custom_dialog_positive),
                new UserActionListener() {

                    @Override
                    public void userAction(boolean actionAccept) {
                        if (actionAccept) {
                            // 领蜜钻
                            if (activity.getString(R.string.get_money_free).equals(
                                    positiveText)) {
                                GoldHelper.openRecharge(activity);
                            } else {
                                activity.startActivity(new Intent(activity,
                                        VIPActivity.class));
                            }
                        }
                    }
                }, true);
    }

    /**
     * Sends purchase request 200042 for the vehicle unless one is already pending. The map carries
     * the vehicle's admin_pid and the logged-in uid, used as both uid and fuid, read from
     * AppPreferences.loadLoginInfo. The handler passed to addTask routes the reply to
     * handleResponse. handleResponse clears requesting and dismisses the progress dialog shown at
     * the end of this method.
     */
    private void requestBuy(StoreVehicleBean bean) {
        UserInfo mUserInfo;
        if (requesting) {
            return;
        }
        // Set before the request is queued, so a second confirm during the request returns at the
        // check above.
        requesting = true;

        mUserInfo = AppPreferences.loadLoginInfo(activity);
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("admin_pid", bean.getAdmin_pid());
        map.put("uid", mUserInfo.getUid());
        map.put("fuid", mUserInfo.getUid());
        if (!"".equals(bean.getRemain())) {
            map.put("admin_pid", bean.getAdmin_pid());
        } else {
            map.put("admin_pid", bean.getAdmin_pid());
        }

        TaskRequest taskRequest = new TaskRequest(
                200042, map);
        ((BaseActivity)activity).addTask(taskRequest, activity, handler);
        Utils.showProgressDialog(activity);
    }

    /**
     * Holds one vehicle and opens showVehicleDialog for it on a tap.
     */
    private class VehicleClickListener implements View.OnClickListener {
        private StoreVehicleBean vehicle;

        public VehicleClickListener(StoreVehicleBean vehicle) {
            this.vehicle = vehicle;
        }
        @Override
        public void onClick(View view) {
            showVehicleDialog(vehicle);
        }
    }

    // 显示道具dialog
    public void showVehicleDialog(final StoreVehicleBean vehicle) {
        final DialogBuilder builder = new DialogBuilder();
        View view = View
                .inflate(activity, R.layout.show_store_prop_dialog, null);
        ImageView propImage = (ImageView) view
                .findViewById(R.id.iv_show_prop_pic);
        imageLoader.displayImage(vehicle.getPic_url(), propImage,
                new ImageDisplayListener(propImage, activity));
        ((TextView) view.findViewById(R.id.tv_content)).setText(vehicle
                .getName());
        TextView goldText = (TextView) view.findViewById(R.id.tv_show_prop_gold);
        TextView renewalsText = (TextView) view.findViewById(R.id.tv_show_prop_renewals);
        TextView propDescr = (TextView) view
                .findViewById(R.id.show_prop_descr);
        // This uses the same layout as GoodsAdapter.showPropDialog, but here the text description
        // is shown and the perm list is hidden.
        propDescr.setVisibility(View.VISIBLE);
        ListView propPermList = (ListView)view.findViewById(R.id.vip_show_prop_descr);

        propPermList.setVisibility(View.GONE);

        propDescr.setText(vehicle.getDescr());
        // An empty or null description collapses the scroll view to height 0. Otherwise the scroll
        // view gets a fixed 130dp.
        if (TextUtils.isEmpty(vehicle.getDescr())) {
            view.findViewById(R.id.sv_show_prop).getLayoutParams().height = 0;
        } else {
            view.findViewById(R.id.sv_show_prop).getLayoutParams().height = DensityUtils.dp2px(activity, 130);
        }

        Button buyButton = (Button) view.findViewById(R.id.bt_buy);
        // A non-empty remain value labels the button as a renewal, and an empty one as a purchase;
        // a null remain also takes the renewal label. Only the label changes, and the same
        // requestBuy follows either way.
        if (!"".equals(vehicle.getRemain())) {
            buyButton.setText("续费");
        } else {
            buyButton.setText("购买");
        }
        renewalsText.setText(vehicle.getRenew_price() + "蜜钻");
        goldText.setText(vehicle.getPrice() + "蜜钻");
        ((TextView) view.findViewById(R.id.tv_show_prop_duration))
                .setText(SpanUtils.buildThreeColorText("有效期: ",Color.parseColor("#616161"),
                        vehicle.getDuration()+"", Color.parseColor("#af41cf"), "天",Color.parseColor("#616161")));
        buyButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (Utils.isFastDoubleClick())
                            return;
                        Utils.showCustomDialog(activity, null,
                                activity.getString(R.string.buy_prop_prompt),
                                activity.getString(R.string.negative),
                                activity.getResources().getColor(R.color.custom_dialog_negative),
                                activity.getString(R.string.positive),
                                activity.getResources().getColor(R.color.custom_dialog_positive),
                                new UserActionListener() {

                                    @Override
                                    public void userAction(boolean actionAccept) {
                                        // On accept, a fast double click returns without buying or
                                        // closing. Otherwise requestBuy runs and the dialog closes
                                        // right away, without waiting for the reply.
                                        if (actionAccept) {

                                            if (Utils.isFastDoubleClick())
                                                return;
                                            requestBuy(vehicle);
                                            builder.cancel();
                                        } else {
                                            if (Utils.isFastDoubleClick())
                                                return;
                                            builder.cancel();
                                        }
                                    }
                                }, true);
                    }
                });
        view.findViewById(R.id.iv_close).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        builder.cancel();
                    }
                });
        // Fixed size of 226dp by 276dp, centered.
        builder.showDialog(activity, view, 1.0f, Gravity.CENTER,
                DensityUtils.dp2px(activity, 226), DensityUtils.dp2px(activity, 276), R.style.anim_sclae_inout_style);

    }
    /**
     * Created as a field initializer with the no-argument Handler constructor. It therefore binds
     * to the Looper of the thread constructing the adapter, and it exists before the constructor
     * body runs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handler == null) {
                return;
            }
            int what = msg.what;
            // Passes what as the request id, obj as the response map and arg1 as a third argument;
            // handleResponse reads only the first two.
            handleResponse(Integer.valueOf(msg.what), msg.obj,
                    Integer.valueOf(msg.arg1));
        }
    };

    /**
     * 消息处理
     */
    public void handleResponse(Object... args) {
        int id;
        // Clears requesting and dismisses the progress dialog first, for every response id, so
        // another purchase can be started after any reply.
        requesting = false;
        Utils.dismissProgressDialog(activity);
        id = (Integer) args[0];
        @SuppressWarnings("unchecked")
        HashMap<String, Object> json = (HashMap<String, Object>) args[1];
        int status = (Integer) json.get(ApiConfig.statusCodeKey);
        String statusContent = (String) json.get(ApiConfig.messageKey);

        if (id == 200042) {
            // Status -300 offers a dialog whose positive button is the get_money_free text.
            // showConfirmDialog maps that text to GoldHelper.openRecharge.
            if (status == -300) {
                showConfirmDialog(statusContent,
                        activity.getString(R.string.get_money_free),
                        activity.getString(R.string.negative));

            } else {
                // Asks listeners of this action to refresh. The toast then shows the server
                // message for every status other than -300.
                activity.sendBroadcast(new Intent("com.alsania.refresh.stor"));
                Toast.makeText(activity, statusContent, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
}
